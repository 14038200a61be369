/*
 * Reverses a paid receipt bill by saving a negated copy rather than changing or deleting the
 * original; two field lists name the header and entry amounts whose signs flip.
 */
package kd.fi.cas.business.helper;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.enums.BillStatusEnum;

//收款单帮助类
public class RecBillHepler {
    /**
     * Header amounts flipped on the copy; for example, actrecamt 100 becomes -100 on bill P-1-R in
     * the confirm test.
     */
    private static final String[] AMOUNTS = {"actrecamt", "localamt", "fee"};
    /**
     * Amounts flipped the same way in every entry row.
     */
    private static final String[] ENTRY_AMOUNTS = {"e_receivableamt", "e_actamt", "e_localamt", "e_fee"};

    /**
     * 冲销已收款的收款单：复制原单为红字收款单（新id，单号加"-R"，金额取负，业务日期为给定日期，源单为原收款单）并保存
     * @return 红字收款单，原单未收款、不存在或保存失败时为null
     */
    public static DynamicObject dealReverse(DynamicObject recBill, Date bizDate) {
        // The status must be exactly D; bills in A, C, E or F return null before anything is
        // loaded.
        if (!BillStatusEnum.PAY.getValue().equals(recBill.getString("billstatus"))) {
            return null;
        }
        DynamicObject redBill = BusinessDataServiceHelper.loadSingle(recBill.getPkValue(), "cas_recbill");
        if (redBill == null) {
            return null;
        }
        // Zeroing the header id, and each row id below, makes the save store a new bill and new
        // rows instead of overwriting the original.
        redBill.set("id", 0L);
        redBill.set("billno", recBill.getString("billno") + "-R");
        redBill.set("bizdate", bizDate);
        redBill.set("sourcebilltype", "cas_recbill");
        redBill.set("sourcebillid", recBill.getPkValue());
        for (String amount : AMOUNTS) {
            redBill.set(amount, redBill.getBigDecimal(amount).negate());
        }
        for (DynamicObject row : redBill.getDynamicObjectCollection("entry")) {
            row.set("id", 0L);
            for (String amount : ENTRY_AMOUNTS) {
                row.set(amount, row.getBigDecimal(amount).negate());
            }
        }
        // Runs the save operation and returns null whenever it reports failure.
        boolean saved = SaveServiceHelper.saveOperate("save", "cas_recbill", new DynamicObject[]{redBill}, OperateOption.create()).isSuccess();
        return saved ? redBill : null;
    }
}
