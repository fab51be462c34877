/*
 * Robolectric test of RTCSignalBO. After a groups sync against the local server, it checks which
 * groups have an open video call. It then stores RTC_SIGNAL messages in g1 to show that only the
 * newest signal's JSON "operation" is matched, and that a checkCurrentCallStatus on the app leads
 * to a messages request. tearDown resets the SDK between tests.
 */
package com.zenrolia.mediktor.lib.business;

import static com.zenrolia.mediktor.lib.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import mediktorws.MediktorWebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RTCSignalBOTest {

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    /**
     * Saves an RTC_SIGNAL message in g1 whose order date is the given millisecond time, so a
     * larger time makes a newer signal.
     */
    private static void signal(String id, String body, long time) {
        MessageVO msg = new MessageVO();
        msg.setMessageId(id);
        msg.setGroupId("g1");
        msg.setType(MessageType.RTC_SIGNAL);
        msg.setBody(body);
        msg.setOrderDate(new Date(time));
        msg.save();
    }

    /** The open video-call group, a waiting call, the group/message whose newest signal has an operation. */
    @Test
    public void videoCallSignals() {
        MediktorWebServiceStandIn server = SdkTestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediktorApp app = SdkTestSupport.setUpSdk(activity);
        RTCSignalBO rtc = MediktorApp.getBO(RTCSignalBO.class);
        // Before any groups sync there is no waiting call; doSyncGroups brings g1 with an open
        // call.
        assertFalse(rtc.shouldWaitingCall());
        MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroups();
        await(() -> rtc.shouldWaitingCall());
        assertTrue(rtc.isRTCOpen("g1"));
        assertFalse(rtc.isRTCOpen("g2"));
        assertEquals(1, rtc.getOpenRTCGroups().size());

        signal("s1", "{\"operation\":\"call\"}", 1000);
        assertEquals("g1", rtc.getLastGroupWithLastMessageOfType("call").getExternUserGroupId());
        // s2 is newer than s1, so "call" is no longer the newest operation and both lookups for it
        // return null.
        signal("s2", "{\"operation\":\"hangup\"}", 2000);
        assertEquals("s2", rtc.getLastMessageOfType("hangup").getMessageId());
        assertNull(rtc.getLastMessageOfType("call"));
        assertNull(rtc.getLastGroupWithLastMessageOfType("call"));
        // The newest signal now has a body that is not JSON and so has no operation, which makes
        // the "hangup" lookup null as well.
        signal("s3", "not json", 3000);
        assertNull(rtc.getLastMessageOfType("hangup"));

        assertSame(activity.getWindow(), rtc.getWindow());
        // Checking the call status triggers a messages request to the server.
        app.checkCurrentCallStatus();
        await(() -> server.requests.contains("messages"));
    }
}
