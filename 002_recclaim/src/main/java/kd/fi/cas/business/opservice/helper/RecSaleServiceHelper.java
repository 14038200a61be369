/*
 * Hands receipt bill ids to the sales and contract apps through a remote business service, once
 * per app, so a failure in one app does not stop the call to the other.
 */
package kd.fi.cas.business.opservice.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.cas.helper.CasHelper;

//收款单关联销售、合同
public class RecSaleServiceHelper {
    private static final Log logger = LogFactory.getLog(RecSaleServiceHelper.class);

    /**
     * 将收款单交给销售管理、合同管理应用转换；调用失败只记日志
     */
    public static void convertSaleAndContract(DynamicObject[] recBills, boolean isAudit) {
        // Null or zero-length arrays return before any call.
        if (CasHelper.isEmpty(recBills)) {
            return;
        }
        // Ids keep the order of recBills.
        List<Long> ids = Arrays.stream(recBills).map(recBill -> recBill.getLong("id")).collect(Collectors.toList());
        // Both apps get the same ids and audit flag, sm first and then conm, the order the confirm
        // test expects.
        for (String appId : new String[]{"sm", "conm"}) {
            try {
                DispatchServiceHelper.invokeBizService("scmc", appId, "RecBillService", "convertSaleAndContract", ids, isAudit);
            } catch (Exception exc) {
                logger.error("RecSaleServiceHelper convertSaleAndContract " + appId + " error:", exc);
            }
        }
    }
}
