/*
 * Seeds the store in three independent parts and prints each outcome. First, a claim bill and a
 * claim-center bill whose rows point back at it are confirmed by claimtoaccount. Second, a receipt
 * claim rule and two bank details are run through noticeclaim. Third, a dispatch-center pay bill
 * is queried with the FCA filter, selected in a list view for a change callback, and passed to
 * showDiffPayForm. Objects are saved before their ids are read, and bills are reloaded after an
 * operation to see what was stored. The run ends by printing the recorded operations, cross-app
 * calls and messages.
 */
package kd.fi.cas.example;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.fi.cas.helper.PayBillListPlugnHelper;

/** Does the platform's part through the stand-in: puts data in its store, runs the two claim
 * operations and a few pay-bill list jobs, and prints what came out. */
public class Example {

    /**
     * Reads the arguments as name, value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException. The save is what gives the object the id that later code
     * reads through getPkValue.
     */
    private static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    public static void main(String[] args) {
        // Sets the user that the operations below run as.
        RequestContext.get().setUserId("7");
        DynamicObject org = save("bos_org", "name", "Head office");
        DynamicObject currency = save("bd_currency", "amtprecision", 2);

        // A claim-center bill with two entries and a fee, and the claim bill it was claimed by.
        DynamicObject claim = save("cas_claimbill", "billno", "CL-1", "handlestatus", "0", "billstatus", "C", "claimtype", "claim");
        // The two claim rows are saved here, before the loop below, so they have the ids that the
        // center rows store in e_sourceentryid.
        claim.getDynamicObjectCollection("entryentity").addNew();
        claim.getDynamicObjectCollection("entryentity").addNew();
        SaveServiceHelper.save(new DynamicObject[]{claim});
        // The center bill has a fee of 10.00 in a currency with two decimals. Its rows are
        // receivable 30 and 70, with actual amounts equal to receivable before the operation, so
        // the printed rows show what claimtoaccount wrote to e_fee and e_actamt.
        DynamicObject center = save("cas_claimcenterbill", "billno", "CC-1", "claimstatus", "3", "isaddfee", true,
                "fee", new BigDecimal("10.00"), "currency", currency, "org", org);
        for (int i = 0; i < 2; i++) {
            DynamicObject row = center.getDynamicObjectCollection("entryentity").addNew();
            row.set("e_receivableamt", new BigDecimal(i == 0 ? "30" : "70"));
            row.set("e_actamt", row.get("e_receivableamt"));
            row.set("e_sourceentryid", claim.getDynamicObjectCollection("entryentity").get(i).getPkValue());
        }
        SaveServiceHelper.save(new DynamicObject[]{center});
        // The link back to the center needs the center's id, so it is set only after the center is
        // saved, and the claim bill is saved a third time.
        claim.set("sourcetype", "cas_claimcenterbill");
        claim.set("sourceid", center.getPkValue().toString());
        SaveServiceHelper.save(new DynamicObject[]{claim});

        OperationServiceHelper.executeOperate("claimtoaccount", "cas_claimcenterbill", new Object[]{center.getPkValue()}, OperateOption.create());
        // Reloads the bill rather than reading center, because a load returns a separate copy of
        // what was stored.
        DynamicObject confirmed = BusinessDataServiceHelper.loadSingle(center.getPkValue(), "cas_claimcenterbill");
        System.out.println("Claim-center bill CC-1: claim status " + confirmed.get("claimstatus") + ", confirmed by user " + confirmed.get("confirmuser"));
        for (DynamicObject row : confirmed.getDynamicObjectCollection("entryentity")) {
            System.out.println("  receivable " + row.get("e_receivableamt") + ": fee " + row.get("e_fee") + ", actual " + row.get("e_actamt"));
        }
        DynamicObject claimed = BusinessDataServiceHelper.loadSingle(claim.getPkValue(), "cas_claimbill");
        System.out.println("Claim bill CL-1: handle status " + claimed.get("handlestatus") + ", claim status " + claimed.get("claimstatus"));

        // Two bank transaction details, a receipt claim rule and the users it tells.
        save("bos_user", "name", "Li", "org", org);
        DynamicObject user = save("bos_user", "name", "Wang");
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("cas_recpayrule");
        rule.set("direction", "rec");
        rule.set("business", "claim");
        rule.set("enable", "1");
        DynamicObjectCollection ruleEntries = rule.getDynamicObjectCollection("entryentity");
        ruleEntries.addNew().set("e_condition", "{\"oppunit\":\"ACME\"}");
        ruleEntries.get(0).set("e_handlescheme", "recv");
        ruleEntries.get(0).set("e_savenotifi_TAG", "{\"orgids\":[" + org.getPkValue() + "],\"userids\":[" + user.getPkValue() + "]}");
        SaveServiceHelper.save(new DynamicObject[]{rule});
        // Only this detail has the oppunit named in the rule's single condition; the other detail
        // matches nothing.
        DynamicObject acme = save("bei_transdetail_cas", "oppunit", "ACME");
        DynamicObject other = save("bei_transdetail_cas", "oppunit", "Other Ltd");
        OperationServiceHelper.executeOperate("noticeclaim", "bei_transdetail_cas", new Object[]{acme.getPkValue(), other.getPkValue()}, OperateOption.create());

        // A pay bill from the dispatch center, shown in a list.
        DynamicObject billType = BusinessDataServiceHelper.newDynamicObject("bos_billtype");
        billType.set("id", 101L);
        DynamicObject payBill = save("cas_paybill", "billno", "FK-1", "sourcetype", "FCA", "billstatus", "C", "org", org,
                "billtype", billType, "currency", currency, "actpayamt", new BigDecimal("500"), "dpamt", new BigDecimal("100"));
        // If the filter matched no bill, fcaBills[0] on the next line would throw
        // ArrayIndexOutOfBoundsException.
        DynamicObject[] fcaBills = BusinessDataServiceHelper.load("cas_paybill", "billno",
                new QFilter[]{PayBillListPlugnHelper.getFcaFilter("B,C", (Long) org.getPkValue())});
        System.out.println("Dispatch-center pay bills of the org: " + fcaBills.length + " (" + fcaBills[0].get("billno") + ")");
        // The change callback and the form display work on a view that holds the bill list under
        // the key billlistap, with the pay bill as its only selected row.
        FormView view = new FormView();
        BillList billList = new BillList();
        billList.getSelectedRows().add(new ListSelectedRow(payBill.getPkValue()));
        view.controls.put("billlistap", billList);
        // Builds the values that the change callback receives for the selected pay bill: button
        // group B, a change cause, the bill number and the creator's id.
        Map<String, Object> change = new HashMap<>();
        change.put("btnGroup", "B");
        change.put("changeCause", "Payee changed bank");
        change.put("billNo", "FK-1");
        change.put("creator", user.getPkValue());
        PayBillListPlugnHelper.closeCallBack("KEY_CHANGECHG_CALLBACK", view, change);
        // The print below reads the first shown form, so it throws if showDiffPayForm showed none.
        PayBillListPlugnHelper.showDiffPayForm(new CloseCallBack(), view, payBill);
        System.out.println("Pay bill FK-1: notifications " + view.notifications + ", shown form " + view.shownForms.get(0).formId
                + " " + view.shownForms.get(0).customParams);

        // Lists every operation recorded during the run, including the ones run internally by
        // claimtoaccount and noticeclaim.
        System.out.println("Operations run:");
        OperationServiceHelper.CALLS.forEach(call -> System.out.println("  " + call));
        System.out.println("Calls to other apps: " + DispatchServiceHelper.CALLS);
        System.out.println("Messages:");
        MessageCenterServiceHelper.MESSAGES.forEach(message -> System.out.println("  " + message.getTitle() + " -> users " + message.getUserIds()));
    }
}
