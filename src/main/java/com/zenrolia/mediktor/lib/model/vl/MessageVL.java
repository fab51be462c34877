package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.MessageVO;

/**
 * Messages to sync (request) or synced (reply). fullSync asks for all messages; groupId, offset and count
 * narrow the request to a page of one group.
 */
public class MessageVL extends GenericVL<MessageVO> {
    private boolean fullSync;
    private String groupId;
    private boolean shouldScrollDown;
    private int askMessagesOffset;
    private int askMessagesCount;

    public static void removeSinceDate() {
        setSinceDate(MessageVL.class, null);
    }

    public boolean isFullSync() { return fullSync; }
    public void setFullSync(boolean fullSync) { this.fullSync = fullSync; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public boolean isShouldScrollDown() { return shouldScrollDown; }
    public void setShouldScrollDown(boolean shouldScrollDown) { this.shouldScrollDown = shouldScrollDown; }
    public int getAskMessagesOffset() { return askMessagesOffset; }
    public void setAskMessagesOffset(int askMessagesOffset) { this.askMessagesOffset = askMessagesOffset; }
    public int getAskMessagesCount() { return askMessagesCount; }
    public void setAskMessagesCount(int askMessagesCount) { this.askMessagesCount = askMessagesCount; }
}
