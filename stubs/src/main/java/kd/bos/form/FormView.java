// Stand-in for the platform: a view that records what is done on it.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;

/**
 * Only records each call in its lists, whereas the platform's view runs operations, opens forms
 * and shows notifications.
 */
public class FormView implements IFormView {
    public final Map<String, Object> controls = new HashMap<>();
    /** Invoked operations, as "operation {option variables}". */
    public final List<String> operations = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<String> notifications = new ArrayList<>();

    @Override
    public Object getControl(String key) {
        return controls.get(key);
    }

    @Override
    public void invokeOperation(String operation) {
        invokeOperation(operation, OperateOption.create());
    }

    @Override
    public void invokeOperation(String operation, OperateOption option) {
        operations.add(operation + " " + option);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        notifications.add(message);
    }
}
