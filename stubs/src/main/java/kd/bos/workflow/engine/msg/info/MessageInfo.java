// Stand-in for the platform: a message-center message.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

/**
 * Only the title and the user ids can be read back, whereas the platform's class has a getter for
 * each field.
 */
public class MessageInfo {
    private String title;
    private String content;
    private String tag;
    private String type;
    private String entityNumber;
    private Long bizDataId;
    private List<Long> userIds;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }
}
