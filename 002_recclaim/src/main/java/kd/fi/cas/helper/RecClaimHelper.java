/*
 * Turns a ClaimNoticeMesParam into a message-center message and sends it, without using the
 * returned message id.
 */
package kd.fi.cas.helper;

import java.util.ArrayList;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.fi.cas.param.ClaimNoticeMesParam;

//收款认领帮助类
public class RecClaimHelper {

    /**
     * 向参数中的用户发送认领通知
     */
    public static void sendNoticeMessage(ClaimNoticeMesParam param) {
        MessageInfo message = new MessageInfo();
        message.setTag(param.getTag());
        message.setTitle(param.getTitle());
        message.setContent(param.getContent());
        message.setType(param.getNoticeType());
        // A null userIds set throws NullPointerException here.
        message.setUserIds(new ArrayList<>(param.getUserIds()));
        MessageCenterServiceHelper.sendMessage(message);
    }
}
