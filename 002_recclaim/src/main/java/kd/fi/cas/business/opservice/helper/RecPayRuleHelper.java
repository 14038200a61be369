/*
 * Finds the claim rule entry that fits a bank transaction detail by running each entry's field
 * conditions as a query against that one detail record.
 */
package kd.fi.cas.business.opservice.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

//收付款规则帮助类
public class RecPayRuleHelper {

    /**
     * 按顺序取方向、业务匹配的启用规则中，第一条条件满足交易明细的规则分录。条件 e_condition 是明细字段到取值的JSON，
     * 各字段都相等才满足，无条件的分录满足任何明细。
     * @return 规则分录（含 e_handlescheme、e_savenotifi_TAG），未匹配时为null
     */
    public static DynamicObject getClaimInfoByMatchRule(Long detailId, String direction, String business) {
        // Only rules with enable 1 and the given direction and business are tried.
        QFilter ruleFilter = new QFilter("direction", "=", direction).and("business", "=", business).and("enable", "=", "1");
        for (DynamicObject rule : BusinessDataServiceHelper.load("cas_recpayrule", "id,entryentity", new QFilter[]{ruleFilter})) {
            for (DynamicObject entry : rule.getDynamicObjectCollection("entryentity")) {
                // A fresh filter per entry pins the query to the one detail, so each entry's
                // conditions are tested on their own.
                QFilter condition = new QFilter("id", "=", detailId);
                Map<String, Object> fields = SerializationUtils.fromJsonString(entry.getString("e_condition"), Map.class);
                if (fields != null) {
                    // Each field becomes an equality on the detail; for example, a condition of
                    // currency 1 adds currency = 1.
                    fields.forEach((field, value) -> condition.and(field, "=", value));
                }
                // Only the id is loaded; any returned row means every condition held.
                if (BusinessDataServiceHelper.load("bei_transdetail_cas", "id", new QFilter[]{condition}).length > 0) {
                    return entry;
                }
            }
        }
        return null;
    }
}
