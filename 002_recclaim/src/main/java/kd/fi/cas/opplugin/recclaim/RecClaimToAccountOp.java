/*
 * Confirms claim center bills inside the operation transaction. Each bill is reloaded, stamped as
 * confirmed, and sent down one of two paths by its pay amount. The payment path pushes payment.
 * The receipt path may spread the bill's fee over unposted entries, copies the result onto the
 * linked claim bills, and then deletes saved receipts, reverses paid ones, or changes receipts in
 * place when org parameter cs113 is 2. A new receipt is pushed unless that in-place change
 * happened. The private lists and map are filled in beginOperationTransaction and read later,
 * first in endOperationTransaction and then in afterExecuteOperationTransaction, so those hooks
 * depend on that call order.
 */
package kd.fi.cas.opplugin.recclaim;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.business.helper.RecBillHepler;
import kd.fi.cas.business.helper.RecBillOverAmountHelper;
import kd.fi.cas.business.opservice.helper.RecSaleServiceHelper;
import kd.fi.cas.business.opservice.helper.ReceServiceHelper;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.ClaimHandleStatusEnum;
import kd.fi.cas.enums.ClaimStatusEnum;
import kd.fi.cas.enums.ClaimTypeEnum;
import kd.fi.cas.helper.CasBotpHelper;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.helper.EntityPropertyHelper;
import kd.fi.cas.helper.OperateServiceHelper;
import kd.fi.cas.helper.SystemParameterHelper;
import kd.fi.cas.util.EmptyUtil;
import kd.fi.cas.validator.recclaim.RecClaimToAccountValidator;

/**
 * Confirms claim center bills. It marks them and their claim bills as confirmed, spreads the fee
 * over the entries, and then either pushes payment, pushes a new receipt, or changes or reverses
 * existing receipts. Follow-up work after the transaction runs for every receipt collected in
 * the instance fields.
 */
public class RecClaimToAccountOp extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(RecClaimToAccountOp.class);
    /**
     * Paid receipts as loaded by the receipt query with only its fields; after the transaction
     * each id is sent to the receivable service to cancel its settlement.
     */
    private List<DynamicObject> cancelSettlBills = new ArrayList<>(10);
    /**
     * Fully loaded paid receipts that were reversed; after the transaction they drive the
     * cancel-receive write-back, the dead claim bill write-back and, where they carried a voucher,
     * voucher generation for their reversing receipt.
     */
    private List<DynamicObject> cancelRecBills = new ArrayList<>(10);
    // Blue and red receipt pairs for the auto-settle.
    private List<DynamicObject[]> blueAndRedRecBills = new ArrayList<>(10);
    /**
     * Full snapshots of saved receipts taken just before they are deleted in the transaction, so
     * the later write-back can still read their entry rows.
     */
    private List<DynamicObject> delRecBills = new ArrayList<>(10);
    // Reversing receipts by the id of the receipt they reverse.
    private Map<Object, DynamicObject> newDelRecBills = new HashMap<>(10);
    /**
     * Non-saved receipts handled while cs113 is not 2, whether or not dealPayBillMent reversed
     * them; endOperationTransaction reloads them for sale and contract conversion.
     */
    private List<DynamicObject> recBilList = new ArrayList<>(10);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Keys added here are loaded onto the entities handed to the later hooks; payamount
        // matters because beginOperationTransaction reads it from those entities before reloading.
        List<String> lst = args.getFieldKeys();
        lst.add("billno");
        lst.add("claimstatus");
        lst.add("e_handlestatus");
        lst.add("entryentity");
        lst.add("reamount");
        lst.add("claimedamount");
        lst.add("billno");
        lst.add("currency");
        lst.add("bizdate");
        lst.add("recpaytype");
        lst.add("paymenttype");
        lst.add("recpayer");
        lst.add("confirmuser");
        lst.add("fee");
        lst.add("org");
        lst.add("isaddfee");
        lst.add("payamount");
        // Adds every entry field the metadata defines for the claim center bill's entryentity.
        lst.addAll(EntityPropertyHelper.getEntryPropertys("cas_claimcenterbill", "entryentity"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new RecClaimToAccountValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        for (DynamicObject info : e.getDataEntities()) {
            // payamount is read from the entity the framework passed in, before the reload below
            // replaces the variable.
            BigDecimal payAmount = info.getBigDecimal("payamount");
            // Reloads the whole bill by id and entity name so the later writes and saves work on
            // every field, not only the prepared ones.
            info = BusinessDataServiceHelper.loadSingle(info.getPkValue(),
                    info.getDynamicObjectType().getName());
            // The status before confirmation is kept because later branches test it: CHANGE copies
            // fields onto claim bills, and WAIT, PART or CLAIMED clears isunclaim when a saved
            // receipt is deleted.
            String oldclaimstatus = info.getString("claimstatus");
            info.set("claimstatus", ClaimStatusEnum.SURE.getValue());
            info.set("confirmuser", Long.valueOf(RequestContext.get().getUserId()));
            info.set("confirmdate", new Date());
            info.set("chargereason", null);

            // Any non-zero pay amount, positive or negative, takes the payment path and skips all
            // the receipt logic below through continue.
            if (payAmount.compareTo(BigDecimal.ZERO) != 0) {
                // 这里如果是付款侧的单据 进入付款侧 付款认领待付款单 执行付款服务
                DynamicObjectCollection entrys = info.getDynamicObjectCollection("payentity");
                entrys.forEach(entry -> entry.set("e_payhandlestatus", ClaimHandleStatusEnum.CLAIMED.getValue()));
                // Claim bills link back by the bill's entity name as sourcetype and its id as a
                // string sourceid; they are loaded before the push so their status can be set
                // afterwards.
                QFilter filter = new QFilter("sourcetype", "=", info.getDataEntityType().getName()).and("sourceid", "=", info.getPkValue().toString());
                DynamicObject[] claims = BusinessDataServiceHelper.load("cas_claimbill", "id,claimstatus", new QFilter[]{filter}, " auditdate asc ");
                OperateOption option = OperateOption.create();
                OperationResult result = OperateServiceHelper.executeOperate("pushpayment", info.getDataEntityType().getName(), new DynamicObject[]{info}, option);
                // A failed push with at least one error throws its first message; a failure
                // without error info falls through and the bill is still saved.
                if (!result.isSuccess() && result.getAllErrorInfo().size() > 0) {
                    throw new KDBizException(result.getAllErrorInfo().get(0).getMessage());
                }
                //待认领变成已认领
                for (DynamicObject claim : claims) {
                    claim.set("claimstatus", ClaimStatusEnum.SURE.getValue());
                }
                // Both saves happen only once the push has not thrown.
                SaveServiceHelper.save(claims);
                SaveServiceHelper.save(new DynamicObject[]{info});
                continue;
            }
            // Receipt path: every entry, posted ones included, is marked claimed, though only
            // unposted ones get a new fee below.
            DynamicObjectCollection entrys = info.getDynamicObjectCollection("entryentity");
            entrys.forEach(entry -> entry.set("e_handlestatus", ClaimHandleStatusEnum.CLAIMED.getValue()));

            Boolean isaddfee = info.getBoolean("isaddfee");
            BigDecimal allfee = info.getBigDecimal("fee");
            // Maps each recomputed entry's e_sourceentryid to its new fee and actual amount; the
            // claim bill loop matches these keys against claim bill entry ids.
            Map<Long, BigDecimal[]> updateFeeClaimNo = new HashMap<>(entrys.size());
            DynamicObjectCollection entrysTemp = null;
            if (isaddfee && EmptyUtil.isNoEmpty(entrys)) {
                // 过滤已挂账的
                entrysTemp = entrys.stream().filter(dy -> !dy.getBoolean("e_billstatus")).collect(Collectors.toCollection(DynamicObjectCollection::new));
                // Ordered by entry id so the entry with the highest id comes last and absorbs the
                // rounding remainder.
                entrysTemp.sort((dy1, dy2) -> dy1.getLong("id") - dy2.getLong("id") > 0 ? 1 : -1);
                DynamicObject currency = info.getDynamicObject("currency");
                DynamicObject entry = null;
                BigDecimal fee = BigDecimal.ZERO;
                BigDecimal totolfee = BigDecimal.ZERO;
                BigDecimal actamt = BigDecimal.ZERO;
                // The divisor is the receivable total of unposted entries only, so the fee is
                // spread in proportion to each one's e_receivableamt.
                BigDecimal totolamt = entrysTemp.stream().map(dy -> dy.getBigDecimal("e_receivableamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                BigDecimal[] fees = null;
                for (int i = 0; i < entrysTemp.size(); i++) {
                    entry = entrysTemp.get(i);
                    BigDecimal tempFee = entry.getBigDecimal("e_fee");
                    fee = entry.getBigDecimal("e_receivableamt");
                    // Each share is truncated to the currency's amount precision; e.g. fee 10.00
                    // over receivables 100 and 200 at precision 2 gives 100*10/300 = 3.333, cut to
                    // 3.33.
                    fee = fee.multiply(allfee).divide(totolamt, currency.getInt("amtprecision"), RoundingMode.DOWN);
                    // The last entry drops its own share and takes the fee minus the earlier
                    // shares, so the shares always sum to the bill fee; in the example it gets
                    // 10.00 - 3.33 = 6.67, and a single entry gets the whole fee.
                    if (i == entrysTemp.size() - 1) {
                        fee = allfee.subtract(totolfee);
                    } else {
                        totolfee = totolfee.add(fee);
                    }
                    entry.set("e_fee", fee);
                    // The entry's previous e_fee is added back before the new fee is subtracted,
                    // so a repeated confirmation does not deduct twice; e.g. actual 97, old fee 3,
                    // new fee 3.33 gives 97 + 3 - 3.33 = 96.67.
                    actamt = entry.getBigDecimal("e_actamt").add(tempFee).subtract(fee);
                    entry.set("e_actamt", actamt);
                    fees = new BigDecimal[]{fee, actamt};
                    updateFeeClaimNo.put(entry.getLong("e_sourceentryid"), fees);
                }
            }

            QFilter filter = new QFilter("sourcetype", "=", info.getDataEntityType().getName()).and("sourceid", "=", info.getPkValue().toString());
            // Claim bills are reloaded with their entry fee fields so the recomputed values can be
            // written onto them; ascending audit date means later claim bills are handled last.
            DynamicObject[] claims = BusinessDataServiceHelper.load("cas_claimbill", "id,tradetime,creator,claimtype,handlestatus,billstatus,currency," +
                    "reamount,claimedamount,unclaimamount,bizdate,billno,recpaytype,paymenttype,recpayer,fee,claimstatus,entryentity.e_fee,entryentity.e_actamt", new QFilter[]{filter}, " auditdate asc ");
            DynamicObjectCollection dycoll = null;
            // Stays true unless some claim bill moves from not claimed to claimed below; together
            // with an unchanged fee it lets the bill skip all receipt work.
            boolean notHaveClaim = true;
            for (DynamicObject claim : claims) {
                //未认领到变成已认领
                if (StringUtils.equals(ClaimHandleStatusEnum.NOTCLAIM.getValue(),
                        claim.getString("handlestatus")) && StringUtils.equals(claim.getString("billstatus"), BillStatusEnum.AUDIT.getValue())) {
                    // Only audited claim bills still marked not claimed switch to claimed.
                    claim.set("handlestatus", ClaimHandleStatusEnum.CLAIMED.getValue());
                    notHaveClaim = false;
                    // Appeal and change claim bills overwrite the center bill's payment type,
                    // payer and business date; with the ascending audit order, the last audited
                    // such bill wins.
                    if (StringUtils.equals(claim.getString("claimtype"), ClaimTypeEnum.APPEAL.getValue()) || StringUtils.equals(claim.getString("claimtype"), ClaimTypeEnum.CHANGE.getValue())) {
                        info.set("recpaytype", claim.get("recpaytype"));
                        info.set("paymenttype", claim.get("paymenttype"));
                        info.set("recpayer", claim.get("recpayer"));
                        info.set("bizdate", claim.get("bizdate"));
                    }
                }
                // Every linked claim bill becomes confirmed, whatever its type or status.
                claim.set("claimstatus", ClaimStatusEnum.SURE.getValue());
                dycoll = claim.getDynamicObjectCollection("entryentity");
                for (DynamicObject dy : dycoll) {
                    // A claim bill entry takes the new fee and actual amount when its id equals an
                    // e_sourceentryid from the fee map; other entries keep their values.
                    if (updateFeeClaimNo.containsKey(dy.getLong("id"))) {
                        dy.set("e_fee", updateFeeClaimNo.get(dy.getLong("id"))[0]);
                        dy.set("e_actamt", updateFeeClaimNo.get(dy.getLong("id"))[1]);
                    }
                }
            }
            // After a change, audited claim-type bills take the center bill's values, which the
            // loop above may just have copied from an appeal or change bill, so the two loops must
            // stay in this order.
            if (StringUtils.equals(oldclaimstatus, ClaimStatusEnum.CHANGE.getValue())) {
                for (DynamicObject claim : claims) {
                    if (StringUtils.equals(claim.getString("claimtype"), ClaimTypeEnum.CLAIM.getValue()) && StringUtils.equals(claim.getString("billstatus"), BillStatusEnum.AUDIT.getValue())) {
                        claim.set("recpaytype", info.get("recpaytype"));
                        claim.set("paymenttype", info.get("paymenttype"));
                        claim.set("recpayer", info.get("recpayer"));
                        claim.set("bizdate", info.get("bizdate"));
                    }
                }
            }
            // 查询由认领中心单生成、非热点账户且未退回银行的收款单
            QFilter qFilter = new QFilter("sourcebilltype", "=", "cas_claimcenterbill").and(new QFilter("sourcebillid", "=", info.getPkValue()))
                    .and(new QFilter("hotaccount", "=", " "))
                    .and(new QFilter("billstatus", "!=", BillStatusEnum.CHARGEBANK.getValue()));
            // Only the fields read below are loaded: fee for the comparison, billstatus and
            // receivingtype to choose the handling.
            DynamicObject[] recBills = BusinessDataServiceHelper.load("cas_recbill", "id,billno,billstatus,receivingtype,fee", new QFilter[]{qFilter});
            // Org parameter cs113 picks between reversing non-saved receipts (any value but 2) and
            // changing them in place (2).
            int changeType = SystemParameterHelper.getParameterInteger(info.getDynamicObject("org").getLong("id"), "cs113");
            // Turns false only when at least one non-saved receipt is changed in place; with no
            // receipts at all a new one is always pushed.
            boolean needPushRec = true;
            if (!CasHelper.isEmpty(recBills)) {
                BigDecimal recfee = BigDecimal.ZERO;
                for (DynamicObject recBill : recBills) {
                    recfee = recfee.add(recBill.getBigDecimal("fee"));
                }
                // With no newly claimed claim bill and receipt fees summing to the bill fee, e.g.
                // fee 5 against receipts with fees 2 and 3, existing receipts are kept, nothing is
                // pushed and only the status changes are saved.
                if (notHaveClaim && allfee.compareTo(recfee) == 0) {
                    SaveServiceHelper.save(claims);
                    SaveServiceHelper.save(new DynamicObject[]{info});
                    continue;
                }
                for (DynamicObject recBill : recBills) {
                    // Saved receipts are deleted without validation rather than reversed.
                    if (BillStatusEnum.SAVE.getValue().equals(recBill.getString("billstatus"))) {
                        if (info.getBoolean("isunclaim") && (ClaimStatusEnum.WAIT.getValue().equals(oldclaimstatus)
                                || ClaimStatusEnum.PART.getValue().equals(oldclaimstatus) || ClaimStatusEnum.CLAIMED.getValue().equals(oldclaimstatus))) {
                            info.set("isunclaim", false);
                        }
                        // The full receipt is loaded before the delete so
                        // afterExecuteOperationTransaction still has its entry rows for the dead
                        // claim bill write-back.
                        delRecBills.add(BusinessDataServiceHelper.loadSingle(recBill.getPkValue(), "cas_recbill"));
                        OperateServiceHelper.execOperate("deletenotvalidate", "cas_recbill", new Object[]{recBill.getPkValue()}, OperateOption.create());
                        continue;
                    }
                    // Every non-saved receipt goes to dealPayBillMent and recBilList, but
                    // dealPayBillMent acts only on paid ones.
                    if (changeType != 2) {
                        dealPayBillMent(recBill, info);
                        recBilList.add(recBill);
                        continue;
                    }
                    // 参数cs113为2时，对已有收款单执行信息变更，不再下推收款单
                    needPushRec = false;
                    dealChangeType(recBill, info);
                }
            }
            if (needPushRec) {
                // 下推收款单并保存
                OperateOption option = OperateOption.create();
                // The confirm variable is passed to pushandsave; a failure with errors throws as
                // on the payment path.
                option.setVariableValue("confirm", "pushandsave");
                OperationResult result = OperateServiceHelper.executeOperate("pushandsave", info.getDataEntityType().getName(), new DynamicObject[]{info}, option);
                if (!result.isSuccess() && result.getAllErrorInfo().size() > 0) {
                    throw new KDBizException(result.getAllErrorInfo().get(0).getMessage());
                }
            }
            // A thrown push error ends the loop before these saves, so that bill's claim bills
            // stay unsaved.
            SaveServiceHelper.save(claims);
            SaveServiceHelper.save(new DynamicObject[]{info});
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Receipts from every bill in the batch are reloaded by id so the conversion works on
        // fully loaded bills rather than the partial ones from the query.
        Object[] ids = recBilList.stream().map(o -> o.getPkValue()).toArray();
        DynamicObject[] newRecBills = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("cas_recbill"));
        RecSaleServiceHelper.convertSaleAndContract(newRecBills, false);
    }

    /**
     * Receipts in any status but paid are left untouched. A paid one is queued for settlement
     * cancellation, reversed by RecBillHepler.dealReverse with the center bill's business date,
     * and linked to the center bill. The original and reversing pair is queued for auto-settle
     * when the receiving type is part receivable.
     */
    private void dealPayBillMent(DynamicObject recBill, DynamicObject info) {
        if (!BillStatusEnum.PAY.getValue().equals(recBill.getString("billstatus"))) {
            return;
        }
        DynamicObject recType = recBill.getDynamicObject("receivingtype");
        // Queued before the full reload, so settlement cancellation runs even if the reload or the
        // reversal yields nothing.
        cancelSettlBills.add(recBill);
        DynamicObject oldRecBill = BusinessDataServiceHelper.loadSingle(recBill.getPkValue(), "cas_recbill");
        if (oldRecBill == null) {
            return;
        }
        // Only receipts that reload are queued for write-back and voucher handling.
        cancelRecBills.add(oldRecBill);
        DynamicObject newRecBill = RecBillHepler.dealReverse(oldRecBill, info.getDate("bizdate"));
        if (newRecBill == null) {
            return;
        }
        // Keyed by the original id so afterExecuteOperationTransaction can find the reversing
        // receipt for its voucher.
        newDelRecBills.put(oldRecBill.getPkValue(), newRecBill);
        // Records the push relation from the center bill to the reversing receipt.
        CasBotpHelper.saveRelation("cas_claimcenterbill", info.getLong("id"), "cas_recbill", newRecBill.getLong("id"));
        // receivingtype comes from the partly loaded receipt; a missing type or one not marked
        // ispartreceivable skips the auto-settle.
        if (recType == null || !recType.getBoolean("ispartreceivable")) {
            return;
        }
        blueAndRedRecBills.add(new DynamicObject[]{oldRecBill, newRecBill});
    }

    /**
     * Runs recinfochgsave on the existing receipt with source set to claim, and throws the first
     * error if it fails with error info.
     */
    private void dealChangeType(DynamicObject recBill, DynamicObject info) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("source", "claim");
        OperationResult result = OperateServiceHelper.executeOperate("recinfochgsave", recBill.getDataEntityType().getName(), new DynamicObject[]{recBill}, option);
        if (!result.isSuccess() && result.getAllErrorInfo().size() > 0) {
            throw new KDBizException(result.getAllErrorInfo().get(0).getMessage());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        logger.error("RecClaimToAccountOp afterExecuteOperationTransaction start");
        for (DynamicObject delRecBill : delRecBills) {
            // Deleted saved receipts get only the dead claim bill write-back, and only when
            // ReceServiceHelper reports they need write-back.
            if (delRecBill != null && ReceServiceHelper.isNeedWriteBack(delRecBill)) {
                delDeadClaimBill(delRecBill);
            }
        }
        for (DynamicObject cancelRecBill : cancelRecBills) {
            if (ReceServiceHelper.isNeedWriteBack(cancelRecBill)) {
                // Reversed receipts first undo their receive write-back, then unsubmit any dead
                // claim bills named on their rows.
                RecBillOverAmountHelper.getWriteBackVad(cancelRecBill, WriteBackOperateEnum.CANCELRECEIVE, false);
                delDeadClaimBill(cancelRecBill);
            }
            // isvoucher comes from the receipt as loaded before reversal; a voucher is generated
            // for the reversing receipt only if the original had one and a reversing receipt was
            // built.
            boolean isVoucher = cancelRecBill.getBoolean("isvoucher");
            DynamicObject newDelRecBill = newDelRecBills.get(cancelRecBill.getPkValue());

            if (isVoucher && newDelRecBill != null) {
                // Voucher failure does not throw: a failed result and a null result are logged
                // separately.
                OperationResult result = OperateServiceHelper.execOperateWithoutThrow("generatevoucher",
                        "cas_recbill", new Object[]{newDelRecBill.getPkValue()}, OperateOption.create());
                if (result != null && !result.isSuccess()) {
                    logger.error("RecClaimToAccountOp generatevoucher error:" + result.getMessage());
                }
                if (result == null) {
                    logger.error("RecClaimToAccountOp generatevoucher error: operate is null");
                }
            }
        }
        for (DynamicObject cancelSettlBill : cancelSettlBills) {
            try {
                // Each paid receipt id is sent alone to the receivable RecBillListener cancelRec
                // service; the result is logged as JSON, and any exception is caught and logged so
                // the loop goes on.
                Object result = DispatchServiceHelper.invokeBizService("fi", "ar", "RecBillListener",
                        "cancelRec", new Object[]{Collections.singletonList(cancelSettlBill.getLong("id"))});
                String message = SerializationUtils.toJsonString(result);
                logger.error("RecClaimToAccountOp cancelRec result:" + message);
            } catch (Exception exc) {
                logger.error("RecClaimToAccountOp cancelRec error:", exc);
            }
        }
        for (DynamicObject[] blueAndRedRecBill : blueAndRedRecBills) {
            // The original receipt is reloaded so auto-settle gets its stored state after the
            // steps above, while the reversing receipt is the instance built in the transaction.
            DynamicObject blueRecBill = BusinessDataServiceHelper.loadSingle(blueAndRedRecBill[0].getPkValue(), "cas_recbill");
            DynamicObject redRecBill = blueAndRedRecBill[1];
            logger.error("RecClaimToAccountOp autoSettle blueRecBill:" + SerializationUtils.toJsonString(blueRecBill));
            try {
                // Blue and red receipts go as one-element arrays to the receivable recself
                // autoSettle service; errors are logged and the loop continues.
                Object result = DispatchServiceHelper.invokeBizService("fi", "ar", "recself",
                        "autoSettle", new Object[]{new DynamicObject[]{blueRecBill}, new DynamicObject[]{redRecBill}});
                String message = SerializationUtils.toJsonString(result);
                logger.error("RecClaimToAccountOp autoSettle result:" + message);
            } catch (Exception exc) {
                logger.error("RecClaimToAccountOp autoSettle error:", exc);
            }
        }
    }

    /**
     * Finds the claim bills named in a receipt's entry rows that have dead status and runs the
     * unsubmit write-back on each.
     */
    private void delDeadClaimBill(DynamicObject recBill) {
        DynamicObjectCollection entry = recBill.getDynamicObjectCollection("entry");
        // A set, so a claim bill named on several rows is handled once; blank numbers are skipped.
        Set<String> claimBillNos = new HashSet<>(entry.size());
        for (DynamicObject row : entry) {
            String claimBillNo = row.getString("e_claimbill");
            if (StringUtils.isNotBlank(claimBillNo)) {
                claimBillNos.add(claimBillNo);
            }
        }
        // With no claim bill numbers, no query runs.
        if (claimBillNos.size() > 0) {
            QFilter filter = new QFilter("billno", "in", claimBillNos).and("billstatus", "=", BillStatusEnum.DEAD.getValue());
            // The first query fetches only ids; the bills are then reloaded with full metadata so
            // the write-back helper sees every field.
            DynamicObject[] claims = BusinessDataServiceHelper.load("cas_claimbill", "id", new QFilter[]{filter});
            if (claims.length > 0) {
                Set<Object> claimIds = new HashSet<>(claims.length);
                for (DynamicObject claim : claims) {
                    claimIds.add(claim.getPkValue());
                }
                DynamicObject[] claimBills = BusinessDataServiceHelper.load(claimIds.toArray(),
                        EntityMetadataCache.getDataEntityType("cas_claimbill"));
                for (DynamicObject claimBill : claimBills) {
                    RecBillOverAmountHelper.getWriteBackVad(claimBill, WriteBackOperateEnum.UNSUBMIT, false);
                }
            }
        }
    }
}
