// Stand-in for the platform: runs an operation. The plug-ins that the modules register in
// operations.properties ("entity.operation=class,...") are created for each run and called in the
// platform's order; "save" saves, a key starting with "delete" deletes, other keys have no work here.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {
    private static final Properties PLUG_INS = EntityMetadataCache.readResources("operations.properties");
    /** Each run, as "operation entity [ids] {option variables}". */
    public static final List<String> CALLS = new ArrayList<>();

    public static OperationResult executeOperate(String operation, String entity, Object[] pks, OperateOption option) {
        return executeOperate(operation, entity, BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(entity)), option);
    }

    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        CALLS.add(operation + " " + entity + " " + Arrays.stream(objects).map(DynamicObject::getPkValue).collect(Collectors.toList()) + " " + option);
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (String name : PLUG_INS.getProperty(entity + "." + operation, "").split(",")) {
            if (!name.trim().isEmpty()) {
                try {
                    plugIns.add((AbstractOperationServicePlugIn) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(new PreparePropertysEventArgs()));
        plugIns.forEach(plugIn -> plugIn.onAddValidators(validators));
        OperationResult result = new OperationResult();
        List<DynamicObject> valid = new ArrayList<>(Arrays.asList(objects));
        for (AbstractValidator validator : validators.getValidators()) {
            validator.run(valid.toArray(new DynamicObject[0])).forEach((object, message) -> {
                valid.remove(object);
                result.getAllErrorInfo().add(new OperateErrorInfo(message));
            });
        }
        DynamicObject[] entities = valid.toArray(new DynamicObject[0]);
        // No database transaction is opened, so a plug-in or step that throws leaves the store as
        // it is then, without the rollback the platform's operation service gives.
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(entities)));
        // Only save and delete keys change the store here; for any other key the platform carries
        // out the operation's own work, while this stub does none.
        if ("save".equals(operation)) {
            SaveServiceHelper.save(entities);
        } else if (operation.startsWith("delete")) {
            valid.forEach(object -> BusinessDataServiceHelper.table(entity).remove(BusinessDataServiceHelper.key(object.getPkValue())));
        }
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(new EndOperationTransactionArgs()));
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(new AfterOperationArgs()));
        valid.forEach(object -> result.getSuccessPkIds().add(object.getPkValue()));
        return result;
    }
}
