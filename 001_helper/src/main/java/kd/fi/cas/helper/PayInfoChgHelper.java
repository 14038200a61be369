/*
 * Sends a message-center notice asking the assigned changer to update the payee information of a
 * saved payment-info change bill; the message points back to that change bill.
 */
package kd.fi.cas.helper;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.fi.cas.util.EmptyUtil;

//支付信息变更帮助类
public class PayInfoChgHelper {

    /**
     * @param payChgMap 已保存的变更单：id、billNo、billName、changeCause、alterationUser
     * @return 通知变更人的消息id，无变更人时为null
     */
    public static Long sendNoticeMessage(Map<String, Object> payChgMap) {
        Object alterationUser = payChgMap.get("alterationUser");
        // Blank text counts as empty here too, so a changer of "  " sends nothing and the caller
        // gets null.
        if (EmptyUtil.isEmpty(alterationUser)) {
            return null;
        }
        MessageInfo message = new MessageInfo();
        message.setEntityNumber("cas_paychgbill");
        // The cast needs id stored as a Long; an Integer id would throw ClassCastException.
        message.setBizDataId((Long) payChgMap.get("id"));
        message.setTag(ResManager.loadKDString("支付信息变更", "PayInfoChgHelper_0", "fi-cas-business"));
        // The bill number fills the placeholder in the title; a missing billNo is printed as
        // "null".
        message.setTitle(String.format(ResManager.loadKDString("单据%s的收款信息需要变更", "PayInfoChgHelper_1",
                "fi-cas-business"), payChgMap.get("billNo")));
        message.setContent((String) payChgMap.get("changeCause"));
        // The changer may arrive as a Long or as text; converting through toString accepts either,
        // and non-numeric text throws NumberFormatException.
        message.setUserIds(Collections.singletonList(Long.valueOf(alterationUser.toString())));
        return MessageCenterServiceHelper.sendMessage(message);
    }
}
