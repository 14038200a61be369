// Stand-in for the platform: the base of an operation's validators.
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractValidator {
    private DynamicObject[] dataEntities;
    private final Map<DynamicObject, String> errors = new LinkedHashMap<>();

    public abstract void validate();

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(DynamicObject dataEntity, String message) {
        errors.put(dataEntity, message);
    }

    /** Validates the entities; gives each refused one with its message. */
    public Map<DynamicObject, String> run(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
        validate();
        return errors;
    }
}
