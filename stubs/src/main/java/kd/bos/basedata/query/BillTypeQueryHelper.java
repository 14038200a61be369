// Stand-in for the platform: the bill types of a form, rows of "bos_billtype" in the store.
package kd.bos.basedata.query;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BillTypeQueryHelper {
    public static Long[] queryAllBillTypeID(String formId) {
        return QueryServiceHelper.query("bos_billtype", "id", new QFilter[]{new QFilter("billformid", "=", formId)}, null)
                .stream().map(row -> row.getLong("id")).toArray(Long[]::new);
    }
}
