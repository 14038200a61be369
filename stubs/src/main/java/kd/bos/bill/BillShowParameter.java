// Stand-in for the platform: how a bill form is to be shown.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    public OperationStatus status;

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
