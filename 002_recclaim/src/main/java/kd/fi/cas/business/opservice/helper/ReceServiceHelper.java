/*
 * Checks a single field, sourcebilltype, so a receipt with no source type is never written back.
 */
package kd.fi.cas.business.opservice.helper;

import kd.bos.dataentity.entity.DynamicObject;

//收款单服务帮助类
public class ReceServiceHelper {

    /**
     * @return 收款单是否由认领中心单生成，需要反写
     */
    public static boolean isNeedWriteBack(DynamicObject recBill) {
        return "cas_claimcenterbill".equals(recBill.getString("sourcebilltype"));
    }
}
