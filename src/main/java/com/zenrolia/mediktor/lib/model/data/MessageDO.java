/*
 * A plain field holder for a stored message. Status tracks the message text and fileStatus its
 * attachment, each through the SyncStatus steps WebServiceDAO sets.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;

import java.util.Date;

/**
 * One row of the messages table.
 */
public class MessageDO {
    public String messageId;
    public String groupId;
    public String sourceId;
    public Date sourceDate;
    public Date orderDate;
    public String body;
    public MessageType type;
    public SyncStatus status;
    public SyncStatus fileStatus;
    public String filename;
    public boolean read;
}
