/*
 * Wraps OperationServiceHelper.executeOperate in three error styles: return the result, throw its
 * first error, or catch a thrown exception.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;

//执行操作服务
public class OperateServiceHelper {
    private static final Log logger = LogFactory.getLog(OperateServiceHelper.class);

    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        // Takes loaded objects rather than ids and returns the result whatever its outcome.
        return OperationServiceHelper.executeOperate(operateKey, entity, dataEntities, option);
    }

    /**
     * 按id执行操作，失败时抛出第一条错误
     */
    public static OperationResult execOperate(String operateKey, String entity, Object[] ids, OperateOption option) {
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, entity, ids, option);
        // A failed result with no error info is returned as it is, so callers still need to check
        // isSuccess.
        if (!result.isSuccess() && result.getAllErrorInfo().size() > 0) {
            // Only the first error message reaches the KDBizException; any others are dropped.
            throw new KDBizException(result.getAllErrorInfo().get(0).getMessage());
        }
        return result;
    }

    /**
     * 按id执行操作，操作抛出异常时返回null
     */
    public static OperationResult execOperateWithoutThrow(String operateKey, String entity, Object[] ids, OperateOption option) {
        try {
            return OperationServiceHelper.executeOperate(operateKey, entity, ids, option);
        } catch (RuntimeException e) {
            logger.error("OperateServiceHelper " + operateKey + " error:", e);
            return null;
        }
    }
}
