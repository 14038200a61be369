/*
 * Runs the claimtoaccount operation on claim center bills from start to finish and checks what
 * follows confirmation: the status written, claim bills updated, receipts deleted or reversed,
 * amounts written back, and which operations and remote services are called.
 * OperationServiceHelper.CALLS and DispatchServiceHelper.CALLS record each call as text, with the
 * confirm itself first, so the tests can assert both order and count. Each test builds a center
 * bill through center, attaches claims and receipts that point to it, confirms, then reloads from
 * storage.
 */
package kd.fi.cas.opplugin.recclaim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class RecClaimToAccountOpTest {
    private static final String CENTER = "cas_claimcenterbill";

    @Before
    public void setUp() {
        // Storage and both call logs are static and shared, so each test starts them empty; user 7
        // becomes confirmuser.
        BusinessDataServiceHelper.STORE.clear();
        OperationServiceHelper.CALLS.clear();
        DispatchServiceHelper.CALLS.clear();
        RequestContext.get().setUserId("7");
    }

    /**
     * Builds an entity from name/value pairs and saves it, giving it a key.
     */
    static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * An unsaved org reference with id 5, the same org the cs113 parameter row is stored for.
     */
    private static DynamicObject org() {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", 5L);
        return org;
    }

    private static DynamicObject center(Object... namesAndValues) {
        DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("id", 1L);
        // Precision 2 is what rounds the spread fee to 3.00 and 7.00 in the receipt-side test.
        currency.set("amtprecision", 2);
        DynamicObject center = save(CENTER, namesAndValues);
        // Currency and org are attached after the first save and saved again, so every center has
        // org 5 and this currency.
        center.set("currency", currency);
        center.set("org", org());
        SaveServiceHelper.save(new DynamicObject[]{center});
        return center;
    }

    private static DynamicObject claim(DynamicObject center, Object... namesAndValues) {
        DynamicObject claim = save("cas_claimbill", namesAndValues);
        claim.set("sourcetype", CENTER);
        // Claims hold the center key as text in sourceid, while receipts hold it unconverted in
        // sourcebillid.
        claim.set("sourceid", center.getPkValue().toString());
        SaveServiceHelper.save(new DynamicObject[]{claim});
        return claim;
    }

    /**
     * Confirms by id; this call is recorded as the first entry of OperationServiceHelper.CALLS.
     */
    private static OperationResult confirm(DynamicObject center) {
        return OperationServiceHelper.executeOperate("claimtoaccount", CENTER, new Object[]{center.getPkValue()}, OperateOption.create());
    }

    /**
     * Loads the stored copy by key; the result is null once the bill has been deleted.
     */
    private static DynamicObject reload(DynamicObject object) {
        return BusinessDataServiceHelper.loadSingle(object.getPkValue(), object.getDataEntityType().getName());
    }

    /**
     * Values of one field, row by row in order.
     */
    private static List<Object> column(DynamicObjectCollection rows, String field) {
        return rows.stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    public void payCenterBillPushesPaymentAndConfirmsItsClaims() {
        DynamicObject center = center("billno", "C-1", "payamount", new BigDecimal("50"));
        // This payentity row is the one whose e_payhandlestatus must read 1 after confirming.
        center.getDynamicObjectCollection("payentity").addNew();
        SaveServiceHelper.save(new DynamicObject[]{center});
        DynamicObject claim = claim(center, "claimstatus", "1");
        assertTrue(confirm(center).isSuccess());
        DynamicObject confirmed = reload(center);
        // Confirmation sets claimstatus 4 and records the current user as confirmuser.
        assertEquals(Arrays.asList("4", 7L), Arrays.asList(confirmed.get("claimstatus"), confirmed.get("confirmuser")));
        assertEquals(Collections.singletonList("1"), column(confirmed.getDynamicObjectCollection("payentity"), "e_payhandlestatus"));
        // The claim drawn from this center is confirmed too.
        assertEquals("4", reload(claim).get("claimstatus"));
        // Apart from the confirm itself, the only call is pushpayment on the center with empty
        // options.
        assertEquals("pushpayment " + CENTER + " [" + center.getPkValue() + "] {}", OperationServiceHelper.CALLS.get(1));
        assertEquals(2, OperationServiceHelper.CALLS.size());
    }

    @Test
    public void refusedPaymentRaisesItsFirstErrorAndLeavesClaimsAlone() {
        DynamicObject center = center("billno", "refuse-1", "payamount", new BigDecimal("50"));
        DynamicObject claim = claim(center, "claimstatus", "1");
        // A refused push surfaces as KDBizException carrying the first error text, and the claim
        // keeps status 1.
        assertEquals("refused refuse-1", assertThrows(KDBizException.class, () -> confirm(center)).getMessage());
        assertEquals("1", reload(claim).get("claimstatus"));
    }

    @Test
    public void alreadyConfirmedBillIsRefused() {
        DynamicObject center = center("billno", "C-2", "claimstatus", "4");
        OperationResult result = confirm(center);
        assertFalse(result.isSuccess());
        // The validator's message becomes the result message.
        assertEquals("单据C-2已确认入账，不能重复确认", result.getMessage());
        // Only the confirm call is logged; no push, delete or reversal follows a rejected bill.
        assertEquals(1, OperationServiceHelper.CALLS.size());
    }

    @Test
    public void receiptSideSpreadsTheFeeClaimsAndPushesAReceipt() {
        // An unhandled appeal claim in status C with payer NEW and two rows, which the center's
        // first two rows point to.
        DynamicObject appeal = save("cas_claimbill", "claimtype", "appeal", "handlestatus", "0", "billstatus", "C", "recpayer", "NEW");
        DynamicObjectCollection claimRows = appeal.getDynamicObjectCollection("entryentity");
        claimRows.addNew();
        claimRows.addNew();
        SaveServiceHelper.save(new DynamicObject[]{appeal});
        // A center in change status 5 with a fee of 10.00 to spread over its rows and payer OLD.
        DynamicObject center = center("billno", "C-3", "claimstatus", "5", "isaddfee", true, "fee", new BigDecimal("10.00"), "recpayer", "OLD");
        DynamicObjectCollection rows = center.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < 3; i++) {
            DynamicObject row = rows.addNew();
            row.set("e_receivableamt", new BigDecimal(i == 0 ? "30" : "70"));
            row.set("e_actamt", new BigDecimal(i == 0 ? "30" : "70"));
            // Row 2 has e_billstatus true and points to no claim row; it gets no share of the fee.
            row.set("e_billstatus", i == 2);
            row.set("e_sourceentryid", i < 2 ? claimRows.get(i).getPkValue() : 0L);
        }
        SaveServiceHelper.save(new DynamicObject[]{center});
        appeal.set("sourcetype", CENTER);
        appeal.set("sourceid", center.getPkValue().toString());
        SaveServiceHelper.save(new DynamicObject[]{appeal});
        // An already handled claim whose payer is expected to follow the appeal.
        DynamicObject claimed = claim(center, "claimtype", "claim", "handlestatus", "1", "billstatus", "C", "recpayer", "OLD");

        assertTrue(confirm(center).isSuccess());
        DynamicObject confirmed = reload(center);
        // The fee of 10.00 is split by e_receivableamt over rows 0 and 1 only: 30 of 100 gives
        // 3.00 and 70 of 100 gives 7.00, rounded to currency precision 2, while row 2 keeps a null
        // fee.
        assertEquals(Arrays.asList(new BigDecimal("3.00"), new BigDecimal("7.00"), null), column(confirmed.getDynamicObjectCollection("entryentity"), "e_fee"));
        // Each share comes off the actual amount: 30 - 3.00 = 27.00 and 70 - 7.00 = 63.00, while
        // row 2 stays 70.
        assertEquals(Arrays.asList(new BigDecimal("27.00"), new BigDecimal("63.00"), new BigDecimal("70")), column(confirmed.getDynamicObjectCollection("entryentity"), "e_actamt"));
        // Every row, including row 2, is marked handled.
        assertEquals(Arrays.asList("1", "1", "1"), column(confirmed.getDynamicObjectCollection("entryentity"), "e_handlestatus"));
        DynamicObject appealed = reload(appeal);
        // The appeal's rows receive the same shares through e_sourceentryid.
        assertEquals(Arrays.asList(new BigDecimal("3.00"), new BigDecimal("7.00")), column(appealed.getDynamicObjectCollection("entryentity"), "e_fee"));
        // The appeal itself ends handled and in status 4.
        assertEquals(Arrays.asList("1", "4"), Arrays.asList(appealed.get("handlestatus"), appealed.get("claimstatus")));
        // The appeal's payer NEW replaces OLD on the center and on the other claim.
        assertEquals(Arrays.asList("NEW", "NEW"), Arrays.asList(confirmed.get("recpayer"), reload(claimed).get("recpayer")));
        // The receipt side pushes with pushandsave and passes confirm=pushandsave as an option.
        assertEquals("pushandsave " + CENTER + " [" + center.getPkValue() + "] {confirm=pushandsave}", OperationServiceHelper.CALLS.get(1));
    }

    /**
     * Creates a receipt drawn from the center with the given number and status; any extra pairs
     * set further fields.
     */
    private static DynamicObject receipt(DynamicObject center, String billno, String status, Object... namesAndValues) {
        DynamicObject receipt = save("cas_recbill", namesAndValues);
        receipt.set("billno", billno);
        receipt.set("billstatus", status);
        receipt.set("sourcebilltype", CENTER);
        receipt.set("sourcebillid", center.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{receipt});
        return receipt;
    }

    @Test
    public void receiptsAreDeletedOrReversedAndFollowedUp() {
        DynamicObject center = center("billno", "C-4", "claimedamount", new BigDecimal("200"));
        // An unhandled claim in status C.
        claim(center, "handlestatus", "0", "billstatus", "C");
        // Claim CL-1 in status E with claimamount 20, named by the saved receipt's entry.
        claim(center, "billno", "CL-1", "billstatus", "E", "claimamount", new BigDecimal("20"));
        // A receipt in status A, which the assertions expect to be deleted.
        DynamicObject saved = receipt(center, "S-1", "A");
        saved.getDynamicObjectCollection("entry").addNew().set("e_claimbill", "CL-1");
        SaveServiceHelper.save(new DynamicObject[]{saved});
        DynamicObject receivingType = BusinessDataServiceHelper.newDynamicObject("cas_receivingtype");
        receivingType.set("ispartreceivable", true);
        // A paid receipt in status D with a voucher and a part-receivable receiving type, which
        // the assertions expect to be reversed.
        DynamicObject paid = receipt(center, "P-1", "D", "isvoucher", true, "actrecamt", new BigDecimal("100"), "receivingtype", receivingType);
        receipt(center, "B-1", "F");

        assertTrue(confirm(center).isSuccess());
        // The saved receipt is gone from storage.
        assertNull(reload(saved));
        // The reversal is found by the number P-1-R, with actrecamt negated to -100 and sourced
        // from P-1, as RecBillHepler builds it.
        DynamicObject red = BusinessDataServiceHelper.load("cas_recbill", "id", new QFilter[]{new QFilter("billno", "=", "P-1-R")})[0];
        assertEquals(Arrays.asList(new BigDecimal("-100"), "cas_recbill", paid.getPkValue()),
                Arrays.asList(red.get("actrecamt"), red.get("sourcebilltype"), red.get("sourcebillid")));
        // A tracker row links the center to the reversal.
        DynamicObject link = BusinessDataServiceHelper.load("botp_billtracker", "id", new QFilter[]{new QFilter("tbillid", "=", red.getPkValue())})[0];
        assertEquals(center.getPkValue(), link.get("sbillid"));
        // The operations run in this order: the confirm, a delete of the saved receipt without
        // validation, the save of the reversal, a pushed receipt, then a voucher.
        assertEquals(Arrays.asList("claimtoaccount", "deletenotvalidate", "save", "pushandsave", "generatevoucher"),
                OperationServiceHelper.CALLS.stream().map(call -> call.split(" ")[0]).collect(Collectors.toList()));
        // The paid receipt goes to sm and then conm for conversion with isAudit false; ar then
        // cancels its receiving and settles it against the reversal.
        assertEquals(Arrays.asList("sm.RecBillService.convertSaleAndContract [[" + paid.getPkValue() + "], false]",
                "conm.RecBillService.convertSaleAndContract [[" + paid.getPkValue() + "], false]",
                "ar.RecBillListener.cancelRec [[" + paid.getPkValue() + "]]",
                "ar.recself.autoSettle [[" + paid + "], [" + red + "]]"), DispatchServiceHelper.CALLS);
        DynamicObject writtenBack = reload(center);
        // 200 less P-1's actrecamt of 100 and CL-1's claimamount of 20 leaves 80 claimed.
        assertEquals(new BigDecimal("80"), writtenBack.get("claimedamount"));
        assertEquals("4", writtenBack.get("claimstatus"));
    }

    @Test
    public void everyDeletedAndReversedReceiptIsFollowedUp() {
        DynamicObject center = center("billno", "C-7", "claimedamount", new BigDecimal("200"));
        claim(center, "handlestatus", "0", "billstatus", "C");
        DynamicObject receivingType = BusinessDataServiceHelper.newDynamicObject("cas_receivingtype");
        receivingType.set("ispartreceivable", true);
        // Two claim-and-receipt pairs, to show that the follow-up steps repeat for every receipt
        // and not just the first.
        for (int i = 1; i <= 2; i++) {
            claim(center, "billno", "CL-" + i, "billstatus", "E", "claimamount", new BigDecimal("20"));
            DynamicObject saved = receipt(center, "S-" + i, "A");
            saved.getDynamicObjectCollection("entry").addNew().set("e_claimbill", "CL-" + i);
            SaveServiceHelper.save(new DynamicObject[]{saved});
            receipt(center, "P-" + i, "D", "isvoucher", true, "actrecamt", new BigDecimal("50"), "receivingtype", receivingType);
        }
        assertTrue(confirm(center).isSuccess());
        // With two pairs, 200 - 2 × (50 + 20) = 60.
        assertEquals(new BigDecimal("60"), reload(center).get("claimedamount"));
        // Each reversed receipt gets its own voucher, cancelRec and autoSettle call.
        assertEquals(2, OperationServiceHelper.CALLS.stream().filter(call -> call.startsWith("generatevoucher")).count());
        assertEquals(2, DispatchServiceHelper.CALLS.stream().filter(call -> call.startsWith("ar.RecBillListener.cancelRec")).count());
        assertEquals(2, DispatchServiceHelper.CALLS.stream().filter(call -> call.startsWith("ar.recself.autoSettle")).count());
    }

    @Test
    public void parameterCs113ChangesReceiptsInsteadOfPushing() {
        // Org parameter cs113 is stored as 2 for org 5.
        save("cas_orgparam", "org", org(), "cs113", 2);
        DynamicObject center = center("billno", "C-5", "fee", new BigDecimal("1"));
        DynamicObject paid = receipt(center, "P-2", "D");
        assertTrue(confirm(center).isSuccess());
        // With that value, the paid receipt goes through recinfochgsave with source=claim instead
        // of being reversed and pushed.
        assertEquals(Arrays.asList("claimtoaccount " + CENTER + " [" + center.getPkValue() + "] {}",
                "recinfochgsave cas_recbill [" + paid.getPkValue() + "] {source=claim}"), OperationServiceHelper.CALLS);
        // No remote service is called on this path.
        assertTrue(DispatchServiceHelper.CALLS.isEmpty());
    }

    @Test
    public void nothingNewlyClaimedWithFeeUnchangedIsOnlySaved() {
        DynamicObject center = center("billno", "C-6", "fee", new BigDecimal("2"));
        DynamicObject claim = claim(center, "handlestatus", "1", "billstatus", "C");
        // The receipt's fee equals the center's fee of 2, and the only claim is already handled.
        receipt(center, "P-3", "D", "fee", new BigDecimal("2"));
        assertTrue(confirm(center).isSuccess());
        // Nothing beyond the confirm itself is called.
        assertEquals(1, OperationServiceHelper.CALLS.size());
        // The center and the claim still both end in status 4.
        assertEquals(Arrays.asList("4", "4"), Arrays.asList(reload(center).get("claimstatus"), reload(claim).get("claimstatus")));
    }
}
