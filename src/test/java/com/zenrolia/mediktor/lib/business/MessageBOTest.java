/*
 * Robolectric tests of MessageBO against a local web service that is started for each test and
 * records the name of every method it receives in server.requests. The tests count those names to
 * see which calls went out. setUp sets up the SDK on a fresh activity with extern user "me" and
 * drains the main looper; tearDown resets the SDK so each test starts from an empty store.
 * Messages saved through the stored helper play the part of received or pending ones, and await
 * blocks until an asynchronous result shows up.
 */
package com.zenrolia.mediktor.lib.business;

import static com.zenrolia.mediktor.lib.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.SdkTestSupport.Recorder;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.ExceptionIgnore;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

import mediktorws.MediktorWebServiceStandIn;
import rfmessagingbus.controller.RFMessageNotifyParams;

@RunWith(RobolectricTestRunner.class)
public class MessageBOTest {

    /**
     * Holds the list of request method names in the order they arrived, which requests() counts.
     */
    private MediktorWebServiceStandIn server;
    private MessageBO bo;

    @Before
    public void setUp() {
        server = SdkTestSupport.startServer();
        // "me" is the extern user id that the tests treat as the own sender: it appears in
        // attachment filenames, and the messages with sourceId "me" are the ones sent or settled
        // below.
        SdkTestSupport.setUpSdk(Robolectric.buildActivity(Activity.class).setup().get()).getServerInfo().setExternUserId("me");
        bo = MediktorApp.getBO(MessageBO.class);
        // Runs the work posted to the main looper during setup, so tests start after MessageBO's
        // start-up steps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    /**
     * Saves a CHAT message straight to the local store without sending it, so a test can set its
     * group, source, status and order date; with a null groupId it counts as a notification (see
     * countUnreadMessagesNotifications below).
     */
    private MessageVO stored(String id, String groupId, String sourceId, SyncStatus status, Date orderDate) {
        MessageVO msg = new MessageVO();
        msg.setMessageId(id);
        msg.setGroupId(groupId);
        msg.setSourceId(sourceId);
        msg.setStatus(status);
        msg.setOrderDate(orderDate);
        msg.setType(MessageType.CHAT);
        msg.save();
        return msg;
    }

    /**
     * Collections.frequency counts duplicates, so a result of 2 means the method was received
     * twice.
     */
    private int requests(String method) {
        return Collections.frequency(server.requests, method);
    }

    /** Text and attachment messages are sent and synchronized; counts, queries, syncs, removal. */
    @Test
    public void chatMessages() {
        MessageVO text = bo.addMessage("hello", "g1");
        MessageVO photo = bo.addMessageAttachment(new byte[]{1, 2, 3}, null, "jpg", MessageType.PHOTO, "g1");
        // Both new messages must reach Synchronized and two messageNew calls must be seen before
        // the checks run.
        await(() -> bo.getMessagesWithStatus(SyncStatus.Synchronized).size() == 2 && requests("messageNew") == 2);
        // The attachment path is built from group, user id, message id and extension, for example
        // "g1/me/<id>.jpg".
        assertEquals("g1/me/" + photo.getMessageId() + ".jpg", photo.getFilename());
        assertEquals(SyncStatus.Synchronized, bo.getMessageWithId(photo.getMessageId(), "g1").getFileStatus());
        assertEquals("hello", bo.getMessageWithId(text.getMessageId(), "g1").getBody());
        assertTrue(requests("attachmentUpload") == 1 && requests("serverInfo") >= 1);

        // Two unread messages from "doctor": in1 in g1 and n1 with no group. That gives 2 unread
        // in total, 1 notification and 1 unread in g1, and g1 holds 3 messages (text, photo, in1).
        stored("in1", "g1", "doctor", SyncStatus.Synchronized, new Date());
        stored("n1", null, "doctor", SyncStatus.Synchronized, new Date());
        assertEquals(2, bo.countUnreadMessages());
        assertEquals(1, bo.countUnreadMessagesNotifications());
        assertEquals(1, bo.countUnreadMessagesOfGroupId("g1"));
        assertEquals(3, bo.countMessagesOfGroupId("g1"));
        // in1 is the newest message in g1, so page 0 of size 1 returns it.
        assertEquals("in1", bo.getLastMessagesOfGroupTillDate("g1", new Date(), 0, 1).get(0).getMessageId());
        assertEquals("n1", bo.getLastNotificationMessages(new Date(), 0, 5).get(0).getMessageId());
        // The Recorder is created before the sync so it catches the MessageVL reply.
        Recorder page = new Recorder(MessageVL.class);
        // Asks for page 1 with a page size of 1; the reply holds one message, the text message
        // sent first.
        bo.doSyncMessagesOfGroup("g1", 1, 1, false);
        await(() -> !page.messages.isEmpty());
        assertEquals(1, ((MessageVL) page.messages.get(0)).size());
        assertEquals(text.getMessageId(), ((MessageVL) page.messages.get(0)).get(0).getMessageId());

        // An own NotSent message in g2 is pending; syncing g2 sends it, and the wait ends when
        // nothing is pending.
        stored("p1", "g2", "me", SyncStatus.NotSent, new Date());
        bo.doSyncMessagesOfGroup("g2", false);
        await(() -> bo.getMessagesPendingSync().isEmpty());
        // removeMessage deletes the message only locally: after a full sync the text message is
        // back from the server, marked Synchronized.
        bo.removeMessage(text.getData());
        assertNull(bo.getMessageWithId(text.getMessageId(), "g1"));
        bo.doSyncMessages();
        // syncRunning drops to false once the full sync's reply has been processed.
        await(() -> !bo.syncRunning);
        assertEquals(SyncStatus.Synchronized, bo.getMessageWithId(text.getMessageId(), "g1").getStatus());
        bo.removeAllMessages();
        assertEquals(0, bo.countMessagesOfGroupId("g1"));
    }

    /** A new message is ordered 1 s after the group's latest when the clock lags behind it. */
    @Test
    public void newMessageOrderDateAfterGroupsLast() {
        // An order date 60 s ahead of the device clock.
        Date future = new Date(System.currentTimeMillis() + 60000);
        stored("late", "g1", "doctor", SyncStatus.Synchronized, future);
        // The new g1 message is ordered 1000 ms after the group's latest; for example, future =
        // now + 60000 gives now + 61000. g2 has no later message, so its new message keeps the
        // current time, which is before future.
        assertEquals(future.getTime() + 1000, bo.addMessage("hi", "g1").getOrderDate().getTime());
        assertTrue(bo.addMessage("hi", "g2").getOrderDate().before(future));
    }

    /** One full sync at a time: calls during a run collapse into one, replayed on the reply. */
    @Test
    public void oneFullSyncAtATime() {
        // The first call starts a sync; the second and third find it running and only set
        // syncQueued, so the two collapse into one.
        bo.doSyncMessages();
        bo.doSyncMessages();
        bo.doSyncMessages();
        assertTrue(bo.syncRunning && bo.syncQueued);
        // Exactly two messages requests: the first run and the single queued run replayed after
        // its reply, which also clears syncQueued.
        await(() -> requests("messages") == 2 && !bo.syncRunning);
        assertFalse(bo.syncQueued);
        bo.stopSyncs();
    }

    /** Sent messages go back to NotSent at start and on a failed server info, and become Synchronized on a good one. */
    @Test
    public void serverInfoReplySettlesSentMessages() {
        stored("a", "g1", "me", SyncStatus.Sent, new Date());
        // Constructing a MessageBO sets stored Sent messages back to NotSent once the looper runs;
        // the instance is not kept.
        new MessageBO();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncStatus.NotSent, bo.getMessageWithId("a", "g1").getStatus());

        stored("a", "g1", "me", SyncStatus.Sent, new Date());
        ServerInfoVO info = new ServerInfoVO();
        // A server info reply that carries an error sets Sent messages back to NotSent.
        info.setError(new ExceptionIgnore("down"));
        bo.processMessage(new RFMessageNotifyParams(WebServiceType.WEBSERVICE_SERVER_INFO), info);
        assertEquals(SyncStatus.NotSent, bo.getMessageWithId("a", "g1").getStatus());

        stored("a", "g1", "me", SyncStatus.Sent, new Date());
        // A reply of another web service type leaves Sent alone; only an error-free server info
        // reply turns Sent into Synchronized.
        bo.processMessage(new RFMessageNotifyParams(WebServiceType.WEBSERVICE_LOGIN), new ServerInfoVO());
        assertEquals(SyncStatus.Sent, bo.getMessageWithId("a", "g1").getStatus());
        bo.processMessage(new RFMessageNotifyParams(WebServiceType.WEBSERVICE_SERVER_INFO), new ServerInfoVO());
        assertEquals(SyncStatus.Synchronized, bo.getMessageWithId("a", "g1").getStatus());
    }

    /** Only a NotSent attachment is retried: an own existing file is uploaded, anything else downloaded. */
    @Test
    public void attachmentRetryConditions() {
        MessageVO msg = stored("f", "g1", "me", SyncStatus.NotSent, new Date());
        // With no filename there is nothing to retry, so the call returns false.
        assertFalse(bo.doRetryMessageAttachment(msg));
        msg.setFilename("g1/me/f.jpg");
        msg.setFileStatus(SyncStatus.Synchronized);
        // A file already Synchronized is not retried either.
        assertFalse(bo.doRetryMessageAttachment(msg));

        msg.setFileStatus(SyncStatus.NotSent);
        // NotSent with no data on disk makes the retry a download, after which the file status is
        // NotSent again.
        assertTrue(bo.doRetryMessageAttachment(msg));
        await(() -> requests("attachmentDownload") == 1 && msg.getFileStatus() == SyncStatus.NotSent);

        // Once the data is on disk the own file is uploaded instead: the status is Sent right
        // after the call and Synchronized after the upload.
        msg.setAttachmentData(new byte[]{7});
        msg.saveDataToDiskAndClearMemoryData();
        assertTrue(bo.doRetryMessageAttachment(msg));
        assertEquals(SyncStatus.Sent, msg.getFileStatus());
        await(() -> requests("attachmentUpload") == 1 && msg.getFileStatus() == SyncStatus.Synchronized);
    }
}
