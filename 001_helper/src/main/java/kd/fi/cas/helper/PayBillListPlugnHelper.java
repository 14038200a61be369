/*
 * Static helpers behind the payment bill list: they build the query filters for the list and
 * dispatch-center views, open the pop-up and tab forms the list needs, and turn the data those
 * pop-ups return into list operations. closeCallBack dispatches on the action ID, comparing it
 * with the callback key constants below, so a caller must register its CloseCallBack under the
 * matching key for a result to be acted on. A change-confirm result of type B or C builds and
 * saves a payment change bill from the first selected list row, then sends a notice. The class
 * holds no mutable state; only the logger and these key constants are shared.
 */
package kd.fi.cas.helper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.basedata.query.BillTypeQueryHelper;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.consts.BillTypeConstants;
import kd.fi.cas.util.DateUtils;
import kd.fi.cas.util.EmptyUtil;

//付款单列表插件帮助类，抽离部分代码
public class PayBillListPlugnHelper {

    private static final Log logger = LogFactory.getLog(PayBillListPlugnHelper.class);
    //变更信息确认——关闭回调标识
    private static final String KEY_CHANGECHG_CALLBACK = "KEY_CHANGECHG_CALLBACK";
    //打回——关闭回调标识
    private static final String KEY_CALLBACK_CHARGEBACK = "CALLBACK_CHARGEBACK";
    //付款确认——关闭回调标识
    private static final String KEY_DIFFPAY_CALLBACK = "KEY_DIFFPAY_CALLBACK";
    //选择草稿按钮关闭回调标识
    private static final String KEY_CALLBACK_SELECTDRAFT = "CALLBACK_SELECTDRAFT";

    /**
     * Filters bills whose source is FCA, limited to one organization and to the span and
     * same-currency bill types. status is a comma-separated list: "B,C" becomes billstatus in [B,
     * C]. An empty status adds no status condition.
     */
    public static QFilter getFcaFilter(String status, Long authOrgIds) {
        QFilter qFilter = new QFilter("sourcetype", "=", "FCA");//单据来源 == 调度中心
        logger.info("付款单-调度中心 status ："+ status);
        if(EmptyUtil.isNoEmpty(status)) {
            // Parts are not trimmed, so "B, C" yields " C" as the second value.
            List<String> statusList = Arrays.asList(status.split(","));
            qFilter.and(new QFilter("billstatus", "in", statusList));//状态
        }
        qFilter.and(new QFilter("org", "=", authOrgIds));//授权组织
        qFilter.and(new QFilter("billtype", "in", Arrays.asList(BillTypeConstants.PAYBILL_SPAN, BillTypeConstants.PAYBILL_SYN)));//不显示现金单据
        return qFilter;
    }

    /**
     * @param billFormId
     * @return QFilter
     * @description 获取列表查询过滤条件 付款单列表加载完成事件
     */
    public static QFilter getListFilter(String billFormId, String appId) {
        // The iswaitsche = "0" condition applies to every form ID; an unknown form ID gets only
        // this and the app condition below.
        QFilter qFilter = new QFilter("iswaitsche", "=", "0");
        if ("cas_paybill".equals(billFormId)) {//付款单列表不显示同币种、现金单据
            // A null or empty result adds no bill type condition here, so only the app condition
            // below can then limit the types.
            List<Long> billTypes = getBillType();
            if (billTypes != null && billTypes.size() > 0) {
                qFilter.and(new QFilter("billtype", "in", billTypes));
            }
        } else if ("cas_paybill_synonym".equals(billFormId)) {
            qFilter.and(new QFilter("billtype", "=", BillTypeConstants.PAYBILL_SYN));
        } else if ("cas_paybill_cash".equals(billFormId)) {
            qFilter.and(new QFilter("billtype", "=", BillTypeConstants.PAYBILL_CASH));
        } else if ("cas_paybill_spanmainpart".equals(billFormId)) {
            qFilter.and(new QFilter("billtype", "in", Arrays.asList(BillTypeConstants.PAYBILL_SPAN, BillTypeConstants.PAYBILL_SYN)));
        }
        // App conditions are ANDed with the form conditions above. For example,
        // cas_paybill_spanmainpart under app cas gives "in (SPAN, SYN)" and "!= SPAN", leaving
        // only SYN.
        if (Objects.equals(appId, "cas")) {
            qFilter.and(new QFilter("billtype", "!=", BillTypeConstants.PAYBILL_SPAN));
        } else if (Objects.equals(appId, "fca")) {
            qFilter.and(new QFilter("billtype", "in", Arrays.asList(BillTypeConstants.PAYBILL_SPAN, BillTypeConstants.PAYBILL_SYN)));
        }
        return qFilter;
    }

    /**
     * @param actionId 操作id
     * @param view 视图
     * @param returnData 返回数据
     * @return void
     * @description 弹出框关闭回调事件
     */
    public static void closeCallBack(String actionId, IFormView view, Object returnData) {
        // There is no else here, so a listoperation refresh still falls through to the checks
        // below, which ignore that ID.
        if ("listoperation".equals(actionId)){
            if (view != null){
                view.invokeOperation("refresh");
            }
        }
        //变更信息确认--关闭回调
        changeChg(actionId, view, returnData);
        // changeChg, called just above, runs for every action ID and acts only on its own key, so
        // this chain is independent of it.
        if ("beforesubmit".equals(actionId)) {
            // returnData must be a String here, or the cast throws; only the exact value "ok"
            // triggers submit, and null or any other value does nothing.
            String confirm = (String) returnData;
            if (confirm != null && confirm.equals("ok") && view != null) {
                view.invokeOperation("submit");
            }
        } else if ("beforecommitbe".equals(actionId)) {
            String confirm = (String) returnData;
            if (confirm != null && confirm.equals("ok") && view != null) {
                view.invokeOperation("commitbe");
            }
        } else if (StringUtils.equals(actionId, KEY_CALLBACK_CHARGEBACK)) {
            // The returned map must carry billid and reason; String.valueOf turns a missing value
            // into the text "null", which is passed on as is.
            Map<String, Object> data = (Map<String, Object>) returnData;
            if (null != data) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("billIdList", String.valueOf(data.get("billid")));
                option.setVariableValue("reason", String.valueOf(data.get("reason")));
                option.setVariableValue("entityname", "cas_paybill");
                if (view != null) {
                    view.invokeOperation("chargebackwrite", option);
                }
            }
        } else if (StringUtils.equals(actionId, KEY_DIFFPAY_CALLBACK)) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            if (data != null) {
                OperateOption option = OperateOption.create();
                // Every non-null entry becomes a string operation variable, and null values are
                // skipped. payConfirm is set after the loop, so it overrides any payConfirm key in
                // the map.
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    if (entry.getValue() != null){
                        option.setVariableValue(entry.getKey(), entry.getValue().toString());
                    }
                }
                option.setVariableValue("payConfirm", "1");
                if (view != null) {
                    view.invokeOperation("pay", option);
                }
            }
        } else if (StringUtils.equals(actionId, KEY_CALLBACK_SELECTDRAFT)) {
            if (returnData != null){
                OperateOption option = OperateOption.create();
                // The whole returned object is serialized to JSON with fastjson and handed to the
                // pay operation as draftids.
                option.setVariableValue("draftids", JSON.toJSONString(returnData));
                if (view != null) {
                    view.invokeOperation("pay", option);
                }

            }
        }
    }

    /**
     * @param actionId 操作ID
     * @param view 视图
     * @param returnData 回调数据
     * @return void
     * @description 变更信息确认-弹出框类型判断
     */
    private static void changeChg(String actionId, IFormView view, Object returnData){
        // Only the change-confirm key is handled. The returned map carries the chosen button group
        // and the change cause.
        if (KEY_CHANGECHG_CALLBACK.equals(actionId) ) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            if (null != data) {
                String btnGroup = (String) data.get("btnGroup");
                String changeCause = (String) data.get("changeCause");
                // A null btnGroup makes the switch throw NullPointerException, and values other
                // than A, B and C do nothing. A opens the receiving-info change form; B and C save
                // a change bill directly.
                switch (btnGroup){
                    case "A":
                        payInfoChg("cas_paybill", "recAction", "cas_paychgbill_recchg", changeCause, view);
                        break;
                    case "B":
                        saveChangeChg(btnGroup, data, view);
                        break;
                    case "C":
                        saveChangeChg(btnGroup, data, view);
                        break;
                }
            }
        }
    }

    /**
     * Opens the change form as a new main tab in add-new status, passing the source bill ID, type,
     * action and cause as custom parameters. view is dereferenced without a check, so it must not
     * be null.
     */
    public static void payInfoChg(String sourceType, String sourceAction, String openView, String changeCause, IFormView view) {
        //打开变更信息界面
        BillShowParameter showParameter = new BillShowParameter();
        BillList billList = (BillList) view.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Long sourceId = 0L;
        // Only the first selected row is used; with no selection sourceId stays 0 and the form
        // receives 0.
        if (selectedRows != null && selectedRows.size() > 0 ){
            // The cast assumes the list's primary key is a Long.
            sourceId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        }//源单ID
        showParameter.setCustomParam("sourceId", sourceId);
        showParameter.setCustomParam("sourceType", sourceType);//单据类型：付款单
        showParameter.setCustomParam("sourceAction", sourceAction);//操作类型：变更收款信息
        showParameter.setCustomParam("changeCause", changeCause);//变更原因
        showParameter.setFormId(openView);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.ADDNEW);
        view.showForm(showParameter);
    }

    /**
     * @param btnGroup 点击按钮类型
     * @param data 新增数据
     * @param view 前端视图
     * @return void
     * @description 保存变更信息
     */
    private static void saveChangeChg(String btnGroup, Map<String, Object> data, IFormView view) {
        // Data comes from the change-confirm pop-up map; creator holds the person making the
        // change, as the comment below notes.
        Object userField = data.get("userField");
        String changeCause = (String) data.get("changeCause");
        Object billNo = data.get("billNo");
        Object billName = data.get("billName");
        //弹出框内无创建人信息,此处创建人用于存放变更人信息
        Object creator = data.get("creator");
        BillList billList = (BillList) view.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Long sourceId = 0L;
        if (selectedRows != null && selectedRows.size() > 0 ){
            sourceId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        }//源单ID
        DynamicObject payBill;
        // With no selected row, an empty new payment bill stands in as the source, so every copied
        // field below is null and sourcebillid is 0.
        if (sourceId != 0L){
            // Only the listed fields are loaded, which are the ones read below.
            payBill = BusinessDataServiceHelper.loadSingle(sourceId, "cas_paybill", "billno,actpayamt,payeename,recaccbankname,payeebanknum,payeebank,payeebankname,usage,payeebanknum,payeetype,org.id,currency.id");
        } else {
            payBill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        }//源单-付款单
        // The new change bill starts in status A and is typed as a receiving-info change whose
        // source is the payment bill.
        DynamicObject payChgBillObj = BusinessDataServiceHelper.newDynamicObject("cas_paychgbill");//支付信息变更
        payChgBillObj.set("billstatus", "A");//单据状态（审核状态）->未提交
        payChgBillObj.set("sourcebillno", payBill.get("billno"));//源单单号
        //变更类型-收款信息
        payChgBillObj.set("chgtype", "recchg");
        //单据来源单据--付款单
        payChgBillObj.set("sourcetype", "cas_paybill");
        //源单类型--付款单
        payChgBillObj.set("sourcebilltype", "cas_paybill");
        //源单ID--列表选中数据
        payChgBillObj.set("sourcebillid", sourceId);
        //变更组织,币种
        payChgBillObj.set("org", payBill.getDynamicObject("org") == null ? null : payBill.getDynamicObject("org").getLong("id"));
        // Org and currency are reduced to their IDs, and a missing reference (as on the empty
        // source bill) gives null instead of throwing.
        payChgBillObj.set("sourcecurrency", payBill.getDynamicObject("currency") == null ? null : payBill.getDynamicObject("currency").getLong("id"));
        //变更单分录
        DynamicObjectCollection entryObjCol = payChgBillObj.getDynamicObjectCollection("entrys");
        // A single entry row copies the payee details; changerecacctbank starts equal to the
        // current account number, so it matches recacctbank until it is edited.
        DynamicObject entryObj = entryObjCol.addNew();
        entryObj.set("actpayamt", payBill.get("actpayamt"));//交易金额
        entryObj.set("recer", payBill.get("payeename"));//收款人
        entryObj.set("recername", payBill.get("recaccbankname"));//收款户名
        entryObj.set("recacctbank", payBill.get("payeebanknum"));//收款账户/号码
        entryObj.set("recerbank", payBill.get("payeebank"));//收款银行
        entryObj.set("payeebankname", payBill.get("payeebankname"));//收款银行网点
        entryObj.set("usage", payBill.get("usage"));
        entryObj.set("changerecacctbank", payBill.get("payeebanknum"));
        entryObj.set("payeetype", payBill.get("payeetype"));
        entryObj.set("Seq", 0);
        payChgBillObj.set("entrys", entryObjCol);

        //申请人-当前登录用户
        payChgBillObj.set("applyuser", Long.valueOf(RequestContext.get().getUserId()));
        //变更原因
        payChgBillObj.set("remark", changeCause);
        //变更人
        Object alterationUser = "B".equals(btnGroup) ? creator : userField;
        // Button group B records creator as the person making the change, and C records userField.
        payChgBillObj.set("alterationuser", alterationUser);
        //源单名称
        payChgBillObj.set("billname", billName);
        //源单编码
        payChgBillObj.set("billscode", billNo);

        payChgBillObj.set("chgdate", DateUtils.getCurrentDate());
        // If the save fails, nothing is shown and no notice is sent; the result is not inspected
        // further.
        OperationResult operationResult = SaveServiceHelper.saveOperate("save", "cas_paychgbill", new DynamicObject[]{payChgBillObj}, OperateOption.create());
        if (operationResult.isSuccess()){
            Map<String, Object> payChgMap = new HashMap<>();
            // Only one object is saved, so the first success ID is the new change bill's ID.
            payChgMap.put("id", operationResult.getSuccessPkIds().get(0));
            payChgMap.put("btnGroup", btnGroup);
            payChgMap.put("changeCause", changeCause);
            payChgMap.put("alterationUser", alterationUser);
            payChgMap.put("billName", billName);
            payChgMap.put("billNo", billNo);
            Long messageId = PayInfoChgHelper.sendNoticeMessage(payChgMap);
            // The success toast, shown for 4000 ms, appears only when sendNoticeMessage returns a
            // message ID.
            if (null != messageId) {
                view.showSuccessNotification(ResManager.loadKDString(
                        "通知成功，可在支付信息变更列表查看变更进度", "PaymentBillList_27", "fi-cas-formplugin"),
                        4000);
            }
        }
    }

    /***
     * 查看核销记录
     */
    public static void viewSettle(Set<Long> settleRecordIds, IFormView view) {
        // Opens the settlement record list as a lookup list in a new tab, showing only the given
        // IDs, and passes checkKey = true to that list.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("ap_settlerecord");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setLookUp(true);
        ListFilterParameter param = new ListFilterParameter();
        param.setFilter(new QFilter("id", "in", settleRecordIds));
        parameter.setListFilterParameter(param);
        parameter.setCustomParam("checkKey", true);
        view.showForm(parameter);
    }

    /***
     * 查看草稿
     */
    public static void viewDrafBill(Set<Long> idSet, IFormView view) {
        // The ID filter is appended to the list filter parameter's existing QFilters instead of
        // replacing the filter parameter.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("cdm_payandrecdraft_f7");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setLookUp(true);
        QFilter qFilter = new QFilter("id", "in", idSet);
        parameter.getListFilterParameter().getQFilters().add(qFilter);
        view.showForm(parameter);
    }

    /***
     * 打开付款金额确认界面
     */
    public static void showDiffPayForm(CloseCallBack closeCallBack, IFormView view, DynamicObject payBill) {
        // Opens the payment amount confirmation form modally. Every property name found on both
        // the loaded payment bill and the form's entity is prefilled from the bill.
        FormShowParameter para = new FormShowParameter();
        //表单编号
        para.setFormId("cas_paybill_diffpay");
        //回调事件
        para.setCloseCallBack(closeCallBack);
        //样式
        para.getOpenStyle().setShowType(ShowType.Modal);
        // Names come from the bill's own entity type, so only fields present on that type are
        // matched.
        DataEntityPropertyCollection payBillProps = payBill.getDataEntityType().getProperties();
        Set<String> payBillPropNames = new HashSet<>();
        payBillProps.forEach(payBillProp -> {
            payBillPropNames.add(payBillProp.getName());
        });
        DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType("cas_paybill_diffpay").getProperties();
        Map<String, Object> customParams = new HashMap<>(properties.size());
        for (IDataEntityProperty property : properties) {
            String propName = property.getName();
            if (payBillPropNames.contains(propName)) {
                Object value = payBill.get(propName);
                // A reference field is passed as its primary key value, not the whole object: a
                // shared currency field becomes the currency ID.
                if (value instanceof DynamicObject) {
                    customParams.put(propName, ((DynamicObject) value).getPkValue());
                } else {
                    customParams.put(propName, value);
                }
            }
        }
        para.setCustomParams(customParams);
        // These two amounts are set after the bulk copy, under names of their own, from actpayamt
        // and dpamt.
        para.setCustomParam("payamount",payBill.getBigDecimal("actpayamt"));
        para.setCustomParam("payamt",payBill.getBigDecimal("dpamt"));
        //显示
        view.showForm(para);
    }

    /***
     * 付款日期
     */
    public static void showDiffPayDateForm(CloseCallBack closeCallBack, IFormView view) {
        // Opens the payment date form modally with no custom parameters; its result comes back
        // through the given callback.
        FormShowParameter para = new FormShowParameter();
        //表单编号
        para.setFormId("cas_paybill_paydate");
        //回调事件
        para.setCloseCallBack(closeCallBack);
        //样式
        para.getOpenStyle().setShowType(ShowType.Modal);
        //显示
        view.showForm(para);
    }

    /***
     * 变更支出汇率
     */
    public static void showDiffPayRateForm(CloseCallBack closeCallBack, IFormView view, DynamicObject payBill) {
        // Prefills the exchange rate form the same way as the amount form, copying every property
        // name shared with the bill and passing references as primary keys, without the extra
        // amounts.
        FormShowParameter para = new FormShowParameter();
        //表单编号
        para.setFormId("cas_paybill_exchangerate");
        //回调事件
        para.setCloseCallBack(closeCallBack);
        //样式
        para.getOpenStyle().setShowType(ShowType.Modal);
        DataEntityPropertyCollection payBillProps = payBill.getDataEntityType().getProperties();
        Set<String> payBillPropNames = new HashSet<>();
        payBillProps.forEach(payBillProp -> {
            payBillPropNames.add(payBillProp.getName());
        });
        DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType("cas_paybill_exchangerate").getProperties();
        Map<String, Object> customParams= new HashMap<>(properties.size());
        for (IDataEntityProperty property : properties) {
            String propName = property.getName();
            if (payBillPropNames.contains(propName)) {
                Object value = payBill.get(propName);
                if (value instanceof DynamicObject) {
                    customParams.put(propName,  ((DynamicObject) value).getPkValue());
                } else {
                    customParams.put(propName, value);
                }
            }
        }
        para.setCustomParams(customParams);
        //显示
        view.showForm(para);
    }

    /**
     * @param closeCallBack
     * @param view
     * @param pkValue
     * @return void
     * @description 打开选择草稿界面
     */
    public static void showSelectDraftForm(CloseCallBack closeCallBack, IFormView view, Object pkValue) {
        // Opens the draft selection form of app cas modally, passing only the payment bill ID.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setAppId("cas");
        //目标表单Id
        showParameter.setFormId("cas_payment_selectdraft");
        //付款单ID
        showParameter.setCustomParam("payBillId", pkValue);
        //显示
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //关闭回调
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * Returns every bill type ID of cas_paybill except the same-currency and cash types. It
     * returns null when the query finds none, and an empty list when all of them are excluded.
     */
    private static List<Long> getBillType() {
        Long[] billTypeIds = BillTypeQueryHelper.queryAllBillTypeID("cas_paybill");
        if (billTypeIds != null && billTypeIds.length != 0) {
            List<Long> ids = new ArrayList<>(billTypeIds.length);
            for (Long billTypeId : billTypeIds) {
                // equals on the constant compares Long values, not boxed identity, and stays false
                // for a null ID.
                if (!BillTypeConstants.PAYBILL_SYN.equals(billTypeId) && !BillTypeConstants.PAYBILL_CASH.equals(billTypeId)) {//排除同币种、现金单据类型
                    ids.add(billTypeId);
                }
            }
            return ids;
        } else {
            return null;
        }
    }

    /**
     * @param params
     * @return java.lang.String
     * @description 将Set集合转换为字符串
     */
    public static String setParamToString(Set<String> params){
        // A null or empty set gives an empty string.
        if (params == null || params.size()<=0){
            return "";
        }
        List<Long> paramList = new ArrayList<>(params.size());
        for (String param : params){
            // Empty and non-digit strings are dropped. The rest are parsed as Long and sorted
            // numerically: {"30", "4", "x"} gives "4,30". isNumeric puts no limit on length, so a
            // digit string beyond the Long range makes Long.valueOf throw NumberFormatException.
            if (CasHelper.isNotEmpty(param) && isNumeric(param)){
                paramList.add(Long.valueOf(param));
            }
        }
        Collections.sort(paramList);
        return StringUtils.join(paramList.toArray(new Long[0]), ",");
    }

    /***
     * 是否全部为数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // The pattern [0-9]* also matches the empty string, so isNumeric("") is true. It is
        // compiled on each call, and a null argument throws NullPointerException.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
