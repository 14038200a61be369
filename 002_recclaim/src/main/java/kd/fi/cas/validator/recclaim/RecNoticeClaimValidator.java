/*
 * Checks each transaction detail in the operation and records one error for any that already
 * carries a claim notice bill number.
 */
package kd.fi.cas.validator.recclaim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.cas.util.EmptyUtil;

//认领通知校验：已有认领通知单的交易明细不能再次通知
public class RecNoticeClaimValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (DynamicObject detail : getDataEntities()) {
            // Whitespace-only numbers count as empty through EmptyUtil, so a detail with "  "
            // passes.
            if (EmptyUtil.isNoEmpty(detail.getString("claimnoticebillno"))) {
                addErrorMessage(detail, String.format(ResManager.loadKDString("交易明细已生成认领通知单%s，不能重复通知",
                        "RecNoticeClaimValidator_0", "fi-cas-opplugin"), detail.getString("claimnoticebillno")));
            }
        }
    }
}
