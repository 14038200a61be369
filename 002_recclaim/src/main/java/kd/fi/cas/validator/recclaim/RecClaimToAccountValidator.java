/*
 * Checks each center bill in the operation before confirmation and adds an error for any whose
 * claimstatus is already 4.
 */
package kd.fi.cas.validator.recclaim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.cas.enums.ClaimStatusEnum;

//认领中心单确认入账校验：已确认的单据不能再次确认
public class RecClaimToAccountValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (DynamicObject bill : getDataEntities()) {
            if (ClaimStatusEnum.SURE.getValue().equals(bill.getString("claimstatus"))) {
                // Errors are added per bill rather than thrown, so the other bills in the same
                // batch are still checked.
                addErrorMessage(bill, String.format(ResManager.loadKDString("单据%s已确认入账，不能重复确认",
                        "RecClaimToAccountValidator_0", "fi-cas-opplugin"), bill.getString("billno")));
            }
        }
    }
}
