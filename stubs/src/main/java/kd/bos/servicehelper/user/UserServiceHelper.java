// Stand-in for the platform: the users of orgs, "bos_user" rows in the store with their "org".
package kd.bos.servicehelper.user;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {
    /** The stand-in has no org tree, so sub-orgs add no one. */
    public static List<Long> getAllUsersOfOrg(int orgViewType, List<Long> orgIds, boolean includeSubOrg, boolean onlyEnabled) {
        return QueryServiceHelper.query("bos_user", "id", new QFilter[]{new QFilter("org", "in", orgIds)}, null)
                .stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
