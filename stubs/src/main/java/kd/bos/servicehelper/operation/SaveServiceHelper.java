// Stand-in for the platform: saves into the store; new objects and entry rows get ids.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    private static long nextId = 1;

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            object.forEachRow(row -> {
                Long id = BusinessDataServiceHelper.key(row.getPkValue());
                if (id == null || id == 0) {
                    // Ids count up from 1 within this process, whereas the platform takes new ids
                    // from its own id generator.
                    row.set("id", nextId++);
                } else {
                    nextId = Math.max(nextId, id + 1);
                }
            });
            BusinessDataServiceHelper.table(object.getDataEntityType().getName()).put(object.getLong("id"), object.copy());
        }
    }

    public static OperationResult saveOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        return OperationServiceHelper.executeOperate(operation, entity, objects, option);
    }
}
