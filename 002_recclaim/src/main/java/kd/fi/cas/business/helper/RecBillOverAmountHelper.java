/*
 * Serves both receipt bills and claim bills through one method by choosing field names from the
 * bill's entity type, then loads, adjusts and saves the source center bill.
 */
package kd.fi.cas.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;

//收款单、认领单对认领中心单的金额反写
public class RecBillOverAmountHelper {

    /**
     * 把操作撤销的金额还给来源认领中心单：已认领金额减少，未认领金额增加。收款单撤销其实收金额 actrecamt，
     * 认领单撤销其认领金额 claimamount。两种操作都撤销认领，金额不随 operate 或 isCheck 而变。
     */
    public static void getWriteBackVad(DynamicObject bill, WriteBackOperateEnum operate, boolean isCheck) {
        // Any entity other than cas_recbill is read with the claim bill's field names: sourcetype,
        // sourceid and claimamount.
        boolean isRecBill = "cas_recbill".equals(bill.getDataEntityType().getName());
        // Bills not drawn from a claim center bill return without any change.
        if (!"cas_claimcenterbill".equals(bill.getString(isRecBill ? "sourcebilltype" : "sourcetype"))) {
            return;
        }
        DynamicObject centerBill = BusinessDataServiceHelper.loadSingle(bill.get(isRecBill ? "sourcebillid" : "sourceid"), "cas_claimcenterbill");
        // A source id that points to no stored center bill also returns silently.
        if (centerBill == null) {
            return;
        }
        BigDecimal amount = bill.getBigDecimal(isRecBill ? "actrecamt" : "claimamount");
        // For example, claimedamount 200 and an actrecamt of 100 leave 100 claimed and add 100 to
        // unclaimamount.
        centerBill.set("claimedamount", centerBill.getBigDecimal("claimedamount").subtract(amount));
        centerBill.set("unclaimamount", centerBill.getBigDecimal("unclaimamount").add(amount));
        // Each call saves the center bill by itself, so writing back several bills saves it once
        // per bill.
        SaveServiceHelper.save(new DynamicObject[]{centerBill});
    }
}
