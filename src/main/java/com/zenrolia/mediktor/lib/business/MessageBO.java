/*
 * Creates chat and attachment messages, stores them through MessageDAO, hands them to
 * WebServiceDAO for sending, and updates their sync status from bus notifications. The constructor
 * subscribes to notifications for ServerInfoVO, MessageVO and MessageVL, and queues a reset of
 * interrupted sync states. doSyncMessages and processMessage share the syncRunning and syncQueued
 * flags, so only one full sync runs at a time and calls made during it collapse into one follow-up
 * run. For an attachment, the file is uploaded or downloaded first, and the message itself is
 * requested only after an upload notification reports the file as Synchronized.
 */
package com.zenrolia.mediktor.lib.business;

import android.net.Uri;
import android.os.Handler;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.MessageDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.MessageDO;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

public class MessageBO extends GenericBO {

    private MessageDAO dao = new MessageDAO();

    public final int basePaginationMessages = 30;
    /**
     * True from the start of doSyncMessages until the full-sync reply reaches processMessage or
     * stopSyncs clears it; volatile because stopSyncs writes it without holding the monitor.
     */
    protected volatile boolean syncRunning = false;
    /**
     * Set when doSyncMessages is called while a sync is running; any number of such calls lead to
     * a single extra full sync once the running one ends.
     */
    protected volatile boolean syncQueued = false;

    public MessageBO() {
		ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, this);
		MessageVO.addSubscriberForClass(MessageVO.class, this);
		MessageVL.addSubscriberForClass(MessageVL.class, this);

        // Posting defers the reset until after the constructor returns, on the looper of the
        // constructing thread; the no-argument Handler constructor needs that thread to have a
        // Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Reset messages left in Sent status so they can be sent again
                List<MessageVO> messages = MediktorCoreApp.getBO(MessageBO.class).getMessagesWithStatus(SyncStatus.Sent);
                if (messages != null) {
                    for (MessageVO msg : messages) {
                        msg.setStatus(SyncStatus.NotSent);
                        msg.save();
                    }
                }

                // Reset the attachments that were waiting to be downloaded/uploaded
                messages = MediktorCoreApp.getBO(MessageBO.class).getMessagesWithFileStatus(SyncStatus.Sent);
                if (messages != null) {
                    for (MessageVO msg : messages) {
                        msg.setFileStatus(SyncStatus.NotSent);
                        msg.save();
                    }
                }
            }
        });

    }

    public void save(MessageVO message) {this.dao.save(message);}

    /**
     * Handles three things in turn: the end of a full sync, confirmation or failure of Sent
     * messages through the server-info reply, and completion of an attachment upload.
     */
    @Override
	public void processMessage(RFMessageNotifyParams notify, RFMessage message) {
		super.processMessage(notify, message);
			
        // Uses the same monitor as doSyncMessages. Example: a sync is running and a second call
        // sets syncQueued; the full-sync reply then clears syncRunning and calls doSyncMessages,
        // which starts the queued run and clears syncQueued.
        synchronized (this) {
		    if (message instanceof MessageVL) {
			    if (WebServiceType.WEBSERVICE_MESSAGES.equals(notify.getNotificationType())
					    && ((MessageVL) message).isFullSync()) {
				    ((MessageVL) message).setFullSync(false);
				    this.syncRunning = false;
				    if (this.syncQueued) {
					    this.doSyncMessages();
                    }
			    }
		    }
        }
		// The server-info reply settles every message in Sent status: on error they go back to
		// NotSent so a later sync picks them up, otherwise they become Synchronized.
		if (message.hasError()) {
			//handle error notifying all messages with Sent status 
			if (WebServiceType.WEBSERVICE_SERVER_INFO.equals(notify.getNotificationType())) {
				for (MessageVO messageVO : MediktorCoreApp.getBO(MessageBO.class).getMessagesWithStatus(SyncStatus.Sent)) {
					messageVO.setStatus(SyncStatus.NotSent);
					messageVO.save();
				}
			}
		}
		else if (WebServiceType.WEBSERVICE_SERVER_INFO.equals(notify.getNotificationType())) {
			for (MessageVO messageVO : MediktorCoreApp.getBO(MessageBO.class).getMessagesWithStatus(SyncStatus.Sent)) {
				messageVO.setStatus(SyncStatus.Synchronized);
				messageVO.save();
			}
		}
		else if (WebServiceType.WEBSERVICE_ATTACHMENT_UPLOAD.equals(notify.getNotificationType())) {
			// Upload notifications carry the MessageVO whose file was sent, so the cast relies on
			// that notification type.
			MessageVO msg = (MessageVO) message;
			if (msg.getFilename() != null && msg.getFileStatus() == SyncStatus.Synchronized) {
				this.doSyncMessage(msg); // When the file has been synced, the rest of the MessageData can be forwarded to the server
			}
		}
	}

	public int countUnreadMessages() {
        return this.dao.countUnreadMessages();
    }
    public int countUnreadMessagesNotifications() {
        return this.dao.countUnreadMessagesNotifications();
    }
    public int countUnreadMessagesInOpenGroups() {
        return this.dao.countUnreadMessagesInOpenGroups();
    }

	public MessageVL getMessagesPendingSync() {
        return this.dao.getMessagesPendingSync();
    }

	public MessageVL getMessagesPendingSyncOfGroup(String groupId) {
        return this.dao.getMessagesPendingSyncOfGroup(groupId);
    }

	public List<MessageVO> getMessagesWithStatus(SyncStatus status) {
        return this.dao.getMessagesWithStatus(status);
    }

    public List<MessageVO> getMessagesWithFileStatus(SyncStatus fileStatus) {
        return this.dao.getMessagesWithFileStatus(fileStatus);
    }

	public MessageVO addMessage(String body, String groupId) {
        return this.addMessage(MessageType.CHAT, body, groupId);
    }

	/**
	 * Builds a new outgoing message from the current user, saves it as NotSent and passes it
	 * straight to doSyncMessage.
	 */
	public MessageVO addMessage(MessageType type, String body, String groupId) {
		MessageVO msg = new MessageVO(getNewMessageData());
		String sourceId = MediktorCoreApp.getInstance().getExternUserId();
		msg.setSourceId(sourceId);
		msg.setMessageId(UUID.randomUUID().toString());
		msg.setSourceDate(new Date());
		msg.setOrderDate(msg.getSourceDate());
		// Keeps the new message after the group's latest one even if the device clock is behind.
		// Example: last order date 10:00:05 and a clock reading of 10:00:02 give an order date of
		// 10:00:06.
		Date lastOrderDate = this.getMaxMessageOrderDateOfGroup(groupId);
		if (msg.getOrderDate().before(lastOrderDate)) {
			//not possible to insert as last messages
			msg.setOrderDate(new Date(lastOrderDate.getTime() + 1000l));
		}
		msg.setGroupId(groupId);
		msg.setBody(body);
		msg.setStatus(SyncStatus.NotSent);
		msg.setType(type);
		msg.save();
		// doSyncMessage sends the request only when the file status is null or Synchronized.
		this.doSyncMessage(msg);
		return msg;
	}

	/**
	 * Unlike addMessage, this does not call doSyncMessage; the message request waits for the
	 * upload notification handled in processMessage.
	 */
	public MessageVO addMessageAttachment(byte[] attachtmentData, Uri uriData, String extension, MessageType type, String groupId) {
		MessageVO msg = new MessageVO(getNewMessageData());

        String sourceId =MediktorCoreApp.getInstance().getExternUserId();
		msg.setSourceId(sourceId);
		msg.setMessageId(UUID.randomUUID().toString());
		msg.setSourceDate(new Date());
		msg.setOrderDate(msg.getSourceDate());
		Date lastOrderDate = this.getMaxMessageOrderDateOfGroup(groupId);
		if (msg.getOrderDate().before(lastOrderDate)) {
			//not possible to insert as last messages
			msg.setOrderDate(new Date(lastOrderDate.getTime() + 1000l));
		}
		msg.setGroupId(groupId);
        // The body and the filename are both the storage path groupId/userId/messageId.extension,
        // for example "g1/u7/<uuid>.jpg".
        msg.setBody(groupId + "/" + MediktorCoreApp.getInstance().getExternUserId()+
                "/" + msg.getMessageId() + "." + extension);
		msg.setStatus(SyncStatus.NotSent);
		msg.setType(type);
        msg.setFilename(msg.getBody());
        msg.setFileStatus(SyncStatus.NotSent);

        msg.setAttachmentData(attachtmentData);
        msg.setAttachmentPath(uriData);
        // Take the in-memory MessageData and save it to a permanent file location in storage
        msg.saveDataToDiskAndClearMemoryData();
        // Create the thumbnail for the attachment type
        msg.generateThumbnailForType(type);

        // Start the attachment upload/download
        this.doRetryMessageAttachment(msg);

		msg.save();
		return msg;
	}

    /**
     * Returns false without doing anything unless there is a filename and the file status is
     * NotSent. Otherwise it uploads when the message is the user's own and the local file exists,
     * downloads in every other case, saves, and returns true.
     */
    public boolean doRetryMessageAttachment(MessageVO msg) {
        if (msg.getFilename() == null) {
            return false;
        }

        // Only attachments not yet sent are retried
        if (msg.getFileStatus() != SyncStatus.NotSent) {
            return false;
        }

        // When the fileData is available and the message is mine -> Upload it to the server
        if (msg.isMine() && msg.fileExists()) {
            WebServiceDAO.getInstance().doUploadMessageAttachment(msg);
        } else {
            WebServiceDAO.getInstance().doDownloadMessageAttachment(msg);
        }

        msg.save();
        return true;
    }

	public MessageVO getMessageWithId(String messageId, String groupId) {
        return this.dao.getMessageWithId(messageId, groupId);
    }
	public MessageDO getNewMessageData() {
        return this.dao.getNewMessageData();
    }

    public MessageVL getLastMessagesOfGroupTillDate(String groupId, Date toDate, long offset, long limit) {
        return this.dao.getLastMessagesOfGroupTillDate(groupId, toDate, offset, limit);
    }

	public Date getMaxMessageOrderDate() {
        return this.dao.getMaxMessageOrderDate();
    }
	public Date getMaxMessageOrderDateOfGroup(String groupId) {
        return this.dao.getMaxMessageOrderDateOfGroup(groupId);
    }

    public void removeMessage(MessageDO msg) {
        this.dao.removeMessage(msg);
    }

	public void removeAllMessages() {
        this.dao.removeAllMessages();
    }

	/**
	 * Only NotSent messages go further, so repeated calls for a message already in progress are
	 * ignored. processMessage calls this again once an attachment has been uploaded.
	 */
	public void doSyncMessage(MessageVO msg) {
		if (msg.getStatus() != SyncStatus.NotSent) {
			//already processed
            return;
        }
		
		// The status stays the same; the save makes sure the message is stored before the request
		// is made.
		msg.setStatus(SyncStatus.NotSent);
		msg.save();
		
		if (msg.getFileStatus() == null || msg.getFileStatus() == SyncStatus.Synchronized) {
			WebServiceDAO.getInstance().doRequestMessage(msg);
		}
    }

	/**
	 * Runs without the monitor. A queued follow-up is dropped, and the next doSyncMessages call
	 * starts at once even if an earlier reply is still due.
	 */
	public void stopSyncs() {
		this.syncRunning = false;
		this.syncQueued = false;
	}

	public synchronized void doSyncMessages() {
		if (this.syncRunning) {
			this.syncQueued = true;
            return;
        }
		this.syncRunning = true;
		this.syncQueued = false;
		
		MessageVL msgs = getMessagesPendingSync();
		// Marks the list so processMessage can tell the reply that ends this full sync apart from
		// the replies to group syncs.
		msgs.setFullSync(true);
		WebServiceDAO.getInstance().doRequestMessages(msgs);
	}

    /**
     * -1 means "not set": the offset is applied only when it is 0 or more, and the limit only when
     * it is above 0.
     */
    public void doSyncMessagesOfGroup(String groupId, boolean showError) {
        this.doSyncMessagesOfGroup(groupId, -1, showError);
    }
	
	public void doSyncMessagesOfGroup(String groupId, int startOffset, boolean showError) {
        this.doSyncMessagesOfGroup(groupId, startOffset, -1, showError);
    }
	
	public void doSyncMessagesOfGroup(String groupId, int startOffset, int limit, boolean showError) {
		MessageVL msgs = getMessagesPendingSyncOfGroup(groupId);
		msgs.setGroupId(groupId);
		msgs.setShouldScrollDown(false);
		if (startOffset >= 0) {
			msgs.setAskMessagesOffset(startOffset);
        }
		if (limit > 0) {
			msgs.setAskMessagesCount(limit);
        }
		// Group syncs leave syncRunning and syncQueued untouched, so they can run alongside a full
		// sync.
		WebServiceDAO.getInstance().doRequestMessages(msgs, true, false, true, showError);
	}

    public long countUnreadMessagesOfGroupId(String groupId) {
        return this.dao.countUnreadMessagesOfGroupId(groupId);
    }

    public long countMessagesOfGroupId(String groupId) {
        return this.dao.countMessagesOfGroupId(groupId);
    }

    public MessageVL getMessagesOfRTCgrup(String groupId, MessageType type, long offset, long limit) {
        return this.dao.getLastMessagesOfTypeRTCGroup(groupId, type, offset, limit);
    }

    public MessageVL getLastMessagesOfType(String groupId, MessageType type, long offset, long limit) {
        return this.dao.getLastMessagesOfType(groupId, type, offset, limit);
    }
    public MessageVL getLastMessagesOfTypeGrupNull(MessageType type, long offset, long limit) {
        return this.dao.getLastMessagesOfTypeGrupNull(type, offset, limit);
    }

    public MessageVL getLastNotificationMessages(Date toDate, long offset, long limit) {
        return this.dao.getLastNotificationTillDate(toDate, offset, limit);
    }
}
