/*
 * Exercises the pay bill list helper against in-memory bill storage and a form view that records
 * what happens on it. The tests cover query filters for dispatched and listed pay bills,
 * operations run when popups close, payment-info change bills saved with notices, and lookup lists
 * and popups opened with fixed parameters. Each test seeds bills through save, calls one helper
 * method, then reads back stored bills, view.operations, view.shownForms, view.notifications or
 * sent messages. setUp clears the shared static storage and message list first, since every test
 * writes to them.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.fi.cas.consts.BillTypeConstants;

public class PayBillListPlugnHelperTest {
    /**
     * A bill type id outside the three preset pay bill types, used to show which lists still
     * include other types.
     */
    private static final Long OTHER_TYPE = 104L;
    /**
     * Collects the operations invoked, forms shown and notifications raised, which the assertions
     * read back.
     */
    private final FormView view = new FormView();
    /**
     * Its selected rows supply the pay bill id for change confirmations; setUp registers it on the
     * view as billlistap.
     */
    private final BillList billList = new BillList();

    @Before
    public void setUp() {
        // STORE and MESSAGES are static, so without clearing them one test's bills and messages
        // would show up in the next.
        BusinessDataServiceHelper.STORE.clear();
        MessageCenterServiceHelper.MESSAGES.clear();
        // User 7 is what a saved change bill records as applyuser.
        RequestContext.get().setUserId("7");
        view.controls.put("billlistap", billList);
    }

    /**
     * Builds an entity from name/value pairs, saves it and returns it with its key; an odd number
     * of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * An unsaved object carrying only an id, used as the value of a reference field such as org or
     * billtype.
     */
    private static DynamicObject ref(String entity, long id) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        object.set("id", id);
        return object;
    }

    /**
     * Every bill made here has iswaitsche 0, so only the bill saved directly with 1 exercises that
     * field.
     */
    private static DynamicObject payBill(String billno, String source, String status, long org, Long type) {
        return save("cas_paybill", "billno", billno, "sourcetype", source, "billstatus", status, "iswaitsche", "0",
                "org", ref("bos_org", org), "billtype", ref("bos_billtype", type));
    }

    /**
     * Returns bill numbers in load order, which the assertions expect to match save order.
     */
    private static List<Object> billnos(QFilter filter) {
        return Arrays.stream(BusinessDataServiceHelper.load("cas_paybill", "billno", new QFilter[]{filter}))
                .map(bill -> bill.get("billno")).collect(Collectors.toList());
    }

    @Test
    public void fcaFilterGivesDispatchBillsOfTheOrgStatusesAndTypes() {
        payBill("span", "FCA", "B", 5, BillTypeConstants.PAYBILL_SPAN);
        payBill("syn", "FCA", "C", 5, BillTypeConstants.PAYBILL_SYN);
        payBill("cash", "FCA", "B", 5, BillTypeConstants.PAYBILL_CASH);
        payBill("otherorg", "FCA", "B", 6, BillTypeConstants.PAYBILL_SPAN);
        payBill("notfca", "CAS", "B", 5, BillTypeConstants.PAYBILL_SPAN);
        payBill("saved", "FCA", "A", 5, BillTypeConstants.PAYBILL_SPAN);
        // Statuses B,C for org 5 keep only span (B) and syn (C): cash is excluded by type,
        // otherorg by org, notfca by source type and saved by status.
        assertEquals(Arrays.asList("span", "syn"), billnos(PayBillListPlugnHelper.getFcaFilter("B,C", 5L)));
        // An empty status string drops the status condition, so saved, in status A, joins the
        // result.
        assertEquals(Arrays.asList("span", "syn", "saved"), billnos(PayBillListPlugnHelper.getFcaFilter("", 5L)));
    }

    @Test
    public void listFilterNarrowsByFormAndApp() {
        // Registers all four types as cas_paybill forms and saves one CAS bill per type, numbered
        // t101 to t104.
        for (Long type : Arrays.asList(BillTypeConstants.PAYBILL_SPAN, BillTypeConstants.PAYBILL_SYN, BillTypeConstants.PAYBILL_CASH, OTHER_TYPE)) {
            save("bos_billtype", "id", type, "billformid", "cas_paybill");
            payBill("t" + type, "CAS", "A", 5, type);
        }
        // Marked as waiting for scheduling, this bill never appears in the lists below even though
        // its type is 104.
        save("cas_paybill", "billno", "waiting", "iswaitsche", "1", "billtype", ref("bos_billtype", OTHER_TYPE));
        // From app cas the plain pay bill list shows only the non-preset type 104.
        assertEquals(Collections.singletonList("t104"), billnos(PayBillListPlugnHelper.getListFilter("cas_paybill", "cas")));
        // With no app, both the span type 101 and type 104 are listed.
        assertEquals(Arrays.asList("t101", "t104"), billnos(PayBillListPlugnHelper.getListFilter("cas_paybill", null)));
        // From app fca the plain list narrows to the span type 101.
        assertEquals(Collections.singletonList("t101"), billnos(PayBillListPlugnHelper.getListFilter("cas_paybill", "fca")));
        // The synonym list shows type 102.
        assertEquals(Collections.singletonList("t102"), billnos(PayBillListPlugnHelper.getListFilter("cas_paybill_synonym", "fca")));
        // The cash list shows type 103.
        assertEquals(Collections.singletonList("t103"), billnos(PayBillListPlugnHelper.getListFilter("cas_paybill_cash", "cas")));
        // The spanmainpart list also shows type 102, as this assertion fixes.
        assertEquals(Collections.singletonList("t102"), billnos(PayBillListPlugnHelper.getListFilter("cas_paybill_spanmainpart", "cas")));
    }

    @Test
    public void listFilterWithoutBillTypesShowsEveryType() {
        payBill("span", "CAS", "A", 5, BillTypeConstants.PAYBILL_SPAN);
        payBill("cash", "CAS", "A", 5, BillTypeConstants.PAYBILL_CASH);
        // With no bos_billtype rows registered, both preset types appear in the plain list.
        assertEquals(Arrays.asList("span", "cash"), billnos(PayBillListPlugnHelper.getListFilter("cas_paybill", null)));
    }

    @Test
    public void closedPopupsRunTheirOperations() {
        Map<String, Object> chargeBack = new HashMap<>();
        chargeBack.put("billid", "11,12");
        Map<String, Object> payment = new HashMap<>();
        payment.put("payamount", new BigDecimal("9.50"));
        payment.put("payConfirm", "0");
        payment.put("paydate", null);
        // listoperation refreshes the list whatever the returned data.
        PayBillListPlugnHelper.closeCallBack("listoperation", view, null);
        // beforesubmit submits only for ok; the cancel on the next line adds nothing to
        // view.operations.
        PayBillListPlugnHelper.closeCallBack("beforesubmit", view, "ok");
        PayBillListPlugnHelper.closeCallBack("beforesubmit", view, "cancel");
        PayBillListPlugnHelper.closeCallBack("beforecommitbe", view, "ok");
        // The chargeback popup's comma-separated billid becomes the billIdList of chargebackwrite
        // on cas_paybill, with a null reason.
        PayBillListPlugnHelper.closeCallBack("CALLBACK_CHARGEBACK", view, chargeBack);
        // The diff-pay popup's payConfirm 0 is sent as 1, and the null paydate is left out of the
        // pay options.
        PayBillListPlugnHelper.closeCallBack("KEY_DIFFPAY_CALLBACK", view, payment);
        // A selected draft list becomes draftids on pay; the null selection on the next line does
        // nothing.
        PayBillListPlugnHelper.closeCallBack("CALLBACK_SELECTDRAFT", view, Arrays.asList(21L, 22L));
        PayBillListPlugnHelper.closeCallBack("CALLBACK_SELECTDRAFT", view, null);
        // Eight callbacks give six operations, because the cancel and the null draft selection add
        // none.
        assertEquals(Arrays.asList("refresh {}", "submit {}", "commitbe {}",
                "chargebackwrite {billIdList=11,12, entityname=cas_paybill, reason=null}",
                "pay {payConfirm=1, payamount=9.50}", "pay {draftids=[21,22]}"), view.operations);
    }

    /**
     * Builds confirm data for a payment-info change on bill FK-1, with creator 31 and userField 32
     * as the possible changers.
     */
    private Map<String, Object> changeConfirm(String btnGroup) {
        Map<String, Object> data = new HashMap<>();
        data.put("btnGroup", btnGroup);
        data.put("changeCause", "wrong account");
        data.put("billNo", "FK-1");
        data.put("creator", 31L);
        data.put("userField", 32L);
        return data;
    }

    @Test
    public void changeConfirmationSavesChangeBillAndTellsTheChanger() {
        DynamicObject payBill = save("cas_paybill", "billno", "FK-1", "actpayamt", new BigDecimal("100"), "payeename", "ACME",
                "payeebanknum", "6222", "org", ref("bos_org", 5), "currency", ref("bd_currency", 1));
        // Selecting the stored bill makes its id the change bill's sourcebillid.
        billList.getSelectedRows().add(new ListSelectedRow(payBill.getPkValue()));
        // Button groups B and C both save a change bill; B names the creator as changer and C
        // names the userField.
        PayBillListPlugnHelper.closeCallBack("KEY_CHANGECHG_CALLBACK", view, changeConfirm("B"));
        PayBillListPlugnHelper.closeCallBack("KEY_CHANGECHG_CALLBACK", view, changeConfirm("C"));

        List<DynamicObject> chgBills = Arrays.asList(BusinessDataServiceHelper.load("cas_paychgbill", "id", new QFilter[0]));
        assertEquals(2, chgBills.size());
        DynamicObject chgBill = chgBills.get(0);
        // The first change bill is saved in status A as a recchg change. It takes org 5 and
        // currency 1 from the pay bill, user 7 as applyuser, creator 31 as alterationuser and the
        // cause as remark.
        assertEquals(Arrays.asList("A", "FK-1", "recchg", payBill.getPkValue(), 5L, 1L, 7L, 31L, "wrong account"),
                Arrays.asList(chgBill.get("billstatus"), chgBill.get("sourcebillno"), chgBill.get("chgtype"), chgBill.get("sourcebillid"),
                        chgBill.get("org"), chgBill.get("sourcecurrency"), chgBill.get("applyuser"), chgBill.get("alterationuser"), chgBill.get("remark")));
        DynamicObject entry = chgBill.getDynamicObjectCollection("entrys").get(0);
        // The entry copies the pay amount and payee name, and puts the bank number in both the
        // current and the changed account fields.
        assertEquals(Arrays.asList(new BigDecimal("100"), "ACME", "6222", "6222"),
                Arrays.asList(entry.get("actpayamt"), entry.get("recer"), entry.get("recacctbank"), entry.get("changerecacctbank")));
        assertEquals(32L, chgBills.get(1).get("alterationuser"));
        List<MessageInfo> messages = MessageCenterServiceHelper.MESSAGES;
        // Each saved bill sends one notice to its changer, 31 then 32, through PayInfoChgHelper.
        assertEquals(Arrays.asList(Collections.singletonList(31L), Collections.singletonList(32L)),
                messages.stream().map(MessageInfo::getUserIds).collect(Collectors.toList()));
        // One notification is shown per saved change bill.
        assertEquals(2, view.notifications.size());
    }

    @Test
    public void changeConfirmationWithoutChangerSavesButShowsNothing() {
        Map<String, Object> data = changeConfirm("C");
        // Without userField, button C has no changer, so the notice helper returns null.
        data.remove("userField");
        PayBillListPlugnHelper.closeCallBack("KEY_CHANGECHG_CALLBACK", view, data);
        DynamicObject chgBill = BusinessDataServiceHelper.load("cas_paychgbill", "id", new QFilter[0])[0];
        // No row is selected, so sourcebillid stays 0.
        assertEquals(0L, chgBill.get("sourcebillid"));
        assertTrue(MessageCenterServiceHelper.MESSAGES.isEmpty());
        // Nothing is shown when no notice was sent.
        assertTrue(view.notifications.isEmpty());
    }

    @Test
    public void changeConfirmationAOpensTheChangeFormAndOthersDoNothing() {
        billList.getSelectedRows().add(new ListSelectedRow(42L));
        // Group D neither opens a form nor saves anything.
        PayBillListPlugnHelper.closeCallBack("KEY_CHANGECHG_CALLBACK", view, changeConfirm("D"));
        assertTrue(view.shownForms.isEmpty() && BusinessDataServiceHelper.STORE.isEmpty());
        // Group A opens a new change bill form for the selected row instead of saving one.
        PayBillListPlugnHelper.closeCallBack("KEY_CHANGECHG_CALLBACK", view, changeConfirm("A"));
        BillShowParameter form = (BillShowParameter) view.shownForms.get(0);
        assertEquals("cas_paychgbill_recchg", form.formId);
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().showType);
        assertEquals(OperationStatus.ADDNEW, form.status);
        Map<String, Object> expected = new HashMap<>();
        // sourceId 42 is the selected row's key, and changeCause is passed on from the confirm
        // data.
        expected.put("sourceId", 42L);
        expected.put("sourceType", "cas_paybill");
        expected.put("sourceAction", "recAction");
        expected.put("changeCause", "wrong account");
        assertEquals(expected, form.customParams);
        assertTrue(BusinessDataServiceHelper.STORE.isEmpty());
    }

    @Test
    public void settleAndDraftListsAreFilteredToTheIds() {
        // Settle records open as a lookup list filtered to ids 1 and 2, with checkKey true.
        PayBillListPlugnHelper.viewSettle(new HashSet<>(Arrays.asList(1L, 2L)), view);
        PayBillListPlugnHelper.viewDrafBill(Collections.singleton(3L), view);
        ListShowParameter settle = (ListShowParameter) view.shownForms.get(0);
        ListShowParameter draft = (ListShowParameter) view.shownForms.get(1);
        assertEquals(Arrays.asList("ap_settlerecord", true, true), Arrays.asList(settle.billFormId, settle.lookUp, settle.customParams.get("checkKey")));
        assertEquals(Arrays.asList("cdm_payandrecdraft_f7", true), Arrays.asList(draft.billFormId, draft.lookUp));
        // The settle filter sits on the list filter parameter itself, while the draft filter is
        // the first entry of its QFilter list.
        assertTrue(settle.getListFilterParameter().filter.test(ref("ap_settlerecord", 2)));
        assertFalse(settle.getListFilterParameter().filter.test(ref("ap_settlerecord", 3)));
        assertTrue(draft.getListFilterParameter().getQFilters().get(0).test(ref("cdm_payandrecdraft", 3)));
        assertFalse(draft.getListFilterParameter().getQFilters().get(0).test(ref("cdm_payandrecdraft", 1)));
    }

    @Test
    public void popupsOpenWithTheirParameters() {
        DynamicObject payBill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        payBill.set("billno", "FK-2");
        payBill.set("currency", ref("bd_currency", 1));
        payBill.set("actpayamt", new BigDecimal("80"));
        payBill.set("dpamt", new BigDecimal("20"));
        payBill.set("exchangerate", new BigDecimal("6.5"));
        payBill.set("payamount", new BigDecimal("1"));
        CloseCallBack callBack = new CloseCallBack();
        // All four popups share one close callback and open modally.
        PayBillListPlugnHelper.showDiffPayForm(callBack, view, payBill);
        PayBillListPlugnHelper.showDiffPayDateForm(callBack, view);
        PayBillListPlugnHelper.showDiffPayRateForm(callBack, view, payBill);
        PayBillListPlugnHelper.showSelectDraftForm(callBack, view, 9L);
        List<FormShowParameter> forms = view.shownForms;
        assertEquals(Arrays.asList("cas_paybill_diffpay", "cas_paybill_paydate", "cas_paybill_exchangerate", "cas_payment_selectdraft"),
                forms.stream().map(form -> form.formId).collect(Collectors.toList()));
        assertTrue(forms.stream().allMatch(form -> form.closeCallBack == callBack && form.getOpenStyle().showType == ShowType.Modal));
        Map<String, Object> diffPay = new HashMap<>();
        diffPay.put("billno", "FK-2");
        diffPay.put("currency", 1L);
        diffPay.put("actpayamt", new BigDecimal("80"));
        // payamount is passed as actpayamt 80, not the bill's own payamount 1, and payamt carries
        // dpamt 20.
        diffPay.put("payamount", new BigDecimal("80"));
        diffPay.put("payamt", new BigDecimal("20"));
        assertEquals(diffPay, forms.get(0).customParams);
        // The rate form gets the same billno, currency and actpayamt plus the exchange rate,
        // without the two pay amounts.
        diffPay.keySet().removeAll(Arrays.asList("payamount", "payamt"));
        diffPay.put("exchangerate", new BigDecimal("6.5"));
        assertEquals(diffPay, forms.get(2).customParams);
        // The draft selector opens in app cas with the pay bill id as payBillId.
        assertEquals(Arrays.asList("cas", 9L), Arrays.asList(forms.get(3).appId, forms.get(3).customParams.get("payBillId")));
    }

    @Test
    public void paramsBecomeSortedNumbers() {
        // Non-numeric x and empty text are dropped, and 3 sorts before 12, so the ordering is
        // numeric, not textual.
        assertEquals("3,12", PayBillListPlugnHelper.setParamToString(new HashSet<>(Arrays.asList("12", "3", "x", ""))));
        // A null set yields empty text rather than throwing.
        assertEquals("", PayBillListPlugnHelper.setParamToString(null));
        // Leading zeros count as numeric; a minus sign does not.
        assertTrue(PayBillListPlugnHelper.isNumeric("0042"));
        assertFalse(PayBillListPlugnHelper.isNumeric("-1"));
    }
}
