/*
 * Reads and writes chat messages and notifications in the messages table of MediktorDatabase. save
 * flattens a message into query columns plus its full JSON. Every list query selects only the JSON
 * and parses it back into MessageVO, so the columns serve only for filtering and sorting and are
 * refreshed from the message on each save. Unread counts compare the sender with the logged-in
 * user's id from MediktorCoreApp. The open-group count takes its groups from ExternUserGroupBO's
 * file.
 */
package com.zenrolia.mediktor.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.model.data.MessageDO;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages stored as rows (a few columns to query plus the message's JSON), keyed by message id.
 * Lists are newest first. Unread = not read and not sent by the user; notifications have no group.
 */
public class MessageDAO {

    private static final String SELECT = "SELECT json FROM messages WHERE ";
    /**
     * The placeholders come limit first, then offset, so callers bind limit before offset whatever
     * their own parameter order.
     */
    private static final String NEWEST = " ORDER BY orderDate DESC LIMIT ? OFFSET ?";
    private static final String UNREAD = "SELECT COUNT(*) FROM messages WHERE isRead = 0 AND (sourceId IS NULL OR sourceId <> ?)";

    public void save(MessageVO message) {
        MessageDO d = message.getData();
        ContentValues values = new ContentValues();
        values.put("messageId", d.messageId);
        values.put("groupId", d.groupId);
        values.put("sourceId", d.sourceId);
        // A missing order date is stored as 0, which getMaxMessageOrderDate reads as no messages
        // and which sorts as the oldest.
        values.put("orderDate", d.orderDate == null ? 0 : d.orderDate.getTime());
        values.put("type", d.type == null ? null : d.type.name());
        values.put("status", d.status == null ? null : d.status.name());
        values.put("fileStatus", d.fileStatus == null ? null : d.fileStatus.name());
        values.put("isRead", d.read ? 1 : 0);
        values.put("json", Utils.toJson(message));
        // Replace on conflict makes save an upsert: saving a message whose id is already stored
        // overwrites the whole row.
        MediktorDatabase.get().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String me() {
        String id = MediktorCoreApp.getInstance().getExternUserId();
        // The query needs a string to bind, so a missing user id is sent as an empty string.
        return id == null ? "" : id;
    }

    public int countUnreadMessages() {
        return (int) MediktorDatabase.number(UNREAD, me());
    }

    public int countUnreadMessagesNotifications() {
        return (int) MediktorDatabase.number(UNREAD + " AND groupId IS NULL", me());
    }

    public int countUnreadMessagesInOpenGroups() {
        int count = 0;
        // Runs one count query per open group listed in the groups file.
        for (ExternUserGroupVO group : MediktorCoreApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.OPEN)) {
            count += countUnreadMessagesOfGroupId(group.getExternUserGroupId());
        }
        return count;
    }

    public MessageVL getMessagesPendingSync() {
        // Pending messages come oldest first, unlike the paged lists.
        return query(SELECT + "status = ? ORDER BY orderDate", SyncStatus.NotSent.name());
    }

    public MessageVL getMessagesPendingSyncOfGroup(String groupId) {
        return query(SELECT + "status = ? AND groupId = ? ORDER BY orderDate", SyncStatus.NotSent.name(), groupId);
    }

    public List<MessageVO> getMessagesWithStatus(SyncStatus status) {
        return new ArrayList<>(query(SELECT + "status = ?", status.name()));
    }

    public List<MessageVO> getMessagesWithFileStatus(SyncStatus fileStatus) {
        return new ArrayList<>(query(SELECT + "fileStatus = ?", fileStatus.name()));
    }

    /** null when no such message. */
    public MessageVO getMessageWithId(String messageId, String groupId) {
        // A null group needs IS NULL, since an SQL comparison with NULL never matches; only the
        // first match is returned.
        MessageVL found = groupId == null ? query(SELECT + "messageId = ? AND groupId IS NULL", messageId)
                : query(SELECT + "messageId = ? AND groupId = ?", messageId, groupId);
        return found.isEmpty() ? null : found.get(0);
    }

    public MessageDO getNewMessageData() {
        return new MessageDO();
    }

    public MessageVL getLastMessagesOfGroupTillDate(String groupId, Date toDate, long offset, long limit) {
        // Returns a page of the group's messages at or before toDate, newest first; for example,
        // offset 20 with limit 20 gives the 21st to 40th newest.
        return query(SELECT + "groupId = ? AND orderDate <= ?" + NEWEST, groupId, time(toDate), "" + limit, "" + offset);
    }

    /** null when there are no messages. */
    public Date getMaxMessageOrderDate() {
        long max = MediktorDatabase.number("SELECT MAX(orderDate) FROM messages");
        // MAX over an empty table is NULL, which number turns into 0, and that is mapped here to
        // null.
        return max == 0 ? null : new Date(max);
    }

    /** The epoch (never null) when the group has no messages. */
    public Date getMaxMessageOrderDateOfGroup(String groupId) {
        // Here the 0 is kept, so a group with no messages gives new Date(0).
        return new Date(MediktorDatabase.number("SELECT MAX(orderDate) FROM messages WHERE groupId = ?", groupId));
    }

    public void removeMessage(MessageDO msg) {
        // Deletes by message id alone, whatever the group.
        MediktorDatabase.get().delete("messages", "messageId = ?", new String[]{msg.messageId});
    }

    public void removeAllMessages() {
        MediktorDatabase.get().delete("messages", null, null);
    }

    public long countUnreadMessagesOfGroupId(String groupId) {
        return MediktorDatabase.number(UNREAD + " AND groupId = ?", me(), groupId);
    }

    public long countMessagesOfGroupId(String groupId) {
        // Counts all of the group's messages, read or not.
        return MediktorDatabase.number("SELECT COUNT(*) FROM messages WHERE groupId = ?", groupId);
    }

    public MessageVL getLastMessagesOfTypeRTCGroup(String groupId, MessageType type, long offset, long limit) {
        // Runs the same query as getLastMessagesOfType; the RTC in the name adds no filter.
        return getLastMessagesOfType(groupId, type, offset, limit);
    }

    public MessageVL getLastMessagesOfType(String groupId, MessageType type, long offset, long limit) {
        return query(SELECT + "groupId = ? AND type = ?" + NEWEST, groupId, type.name(), "" + limit, "" + offset);
    }

    public MessageVL getLastMessagesOfTypeGrupNull(MessageType type, long offset, long limit) {
        return query(SELECT + "groupId IS NULL AND type = ?" + NEWEST, type.name(), "" + limit, "" + offset);
    }

    public MessageVL getLastNotificationTillDate(Date toDate, long offset, long limit) {
        return query(SELECT + "groupId IS NULL AND orderDate <= ?" + NEWEST, time(toDate), "" + limit, "" + offset);
    }

    private static String time(Date date) {
        // A null date becomes the largest long, so "orderDate <= ?" lets every message through.
        return "" + (date == null ? Long.MAX_VALUE : date.getTime());
    }

    private MessageVL query(String sql, String... args) {
        MessageVL result = new MessageVL();
        // The cursor is closed by try-with-resources even when parsing a row throws.
        try (Cursor c = MediktorDatabase.get().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                result.add(Utils.fromJson(c.getString(0), MessageVO.class));
            }
        }
        return result;
    }
}
