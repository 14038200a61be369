/*
 * Carries the tag, title, content, recipients and notice type of a claim notice to
 * RecClaimHelper.sendNoticeMessage, which copies each one into a MessageInfo.
 */
package kd.fi.cas.param;

import java.util.Set;

//认领通知消息参数
public class ClaimNoticeMesParam {
    private String tag;
    private String title;
    private String content;
    /**
     * Recipients are held as a set, so a user added twice gets one message; the set must be
     * assigned before sending, because a null set fails there.
     */
    private Set<Long> userIds;
    private String noticeType;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Set<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(Set<Long> userIds) {
        this.userIds = userIds;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }
}
