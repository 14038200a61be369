// Stand-in for the platform: the message center keeps each message; its id is its place.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static final List<MessageInfo> MESSAGES = new ArrayList<>();

    public static Long sendMessage(MessageInfo message) {
        MESSAGES.add(message);
        return (long) MESSAGES.size();
    }
}
