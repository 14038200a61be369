// Stand-in for the platform: the users of a role, "perm_userrole" rows in the store.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    public static List<Long> getUsersByRoleID(String roleId) {
        return QueryServiceHelper.query("perm_userrole", "user", new QFilter[]{new QFilter("role", "=", roleId)}, null)
                .stream().map(row -> row.getLong("user")).collect(Collectors.toList());
    }
}
