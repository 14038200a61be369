/*
 * Registers one validator for the plug-in's operation. It reports an error on each bill whose
 * billno begins with refuse and adds nothing for the others, so a test can make chosen bills fail.
 */
package kd.fi.cas.opplugin.recclaim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/** Test plug-in: its operation refuses each bill whose billno starts with "refuse". */
public class RefusingPlugIn extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (DynamicObject bill : getDataEntities()) {
                    // The message is "refused " followed by the billno.
                    if (bill.getString("billno").startsWith("refuse")) {
                        addErrorMessage(bill, "refused " + bill.getString("billno"));
                    }
                }
            }
        });
    }
}
