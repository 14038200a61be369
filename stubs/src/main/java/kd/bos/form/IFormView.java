// Stand-in for the platform: the view a plug-in works on.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;

public interface IFormView {
    Object getControl(String key);

    void invokeOperation(String operation);

    void invokeOperation(String operation, OperateOption option);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message, int duration);
}
