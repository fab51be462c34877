/*
 * Calls MediktorFcmListenerService.handleMessageData with map payloads and inspects
 * NotificationManager through Robolectric. Only a payload whose "mdk" value is "true" posts a
 * notification. The text comes from "text", or falls back to an unread count or a generic message.
 * The notification's back stack holds the home activity, plus a link on top only when an activity
 * resolves it. Posting also starts a sync that the test server records.
 */
package com.zenrolia.mediktor.mediktorui.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;

import org.junit.*;

import java.util.*;

public class MediktorFcmListenerServiceTest extends UiaTestBase {

    private static final String CHAT = "{\"type\":\"CHAT\",\"groupId\":\"g1\"}";
    private NotificationManager manager;

    @Before
    public void setUp() {
        host();
        // Home becomes plain Activity, so the root of the back stack has a known class name.
        config().homeClass = Activity.class;
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return MediktorFcmListenerService.handleMessageData(data);
    }

    private Notification posted() {
        // Exactly one notification must be posted; since every post uses NOTIFICATION_ID, a later
        // push replaces the earlier one instead of adding another.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(MediktorFcmListenerService.NOTIFICATION_ID);
    }

    private String text() {
        return posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Intent[] backStack() {
        // The intents saved in the notification's content PendingIntent, from the bottom of the
        // stack to its top.
        return shadowOf(posted().contentIntent).getSavedIntents();
    }

    @Test
    public void mdkPushPostsOneNotificationThenSyncs() {
        assertTrue(push("mdk", "true", "text", "Hello", "message", CHAT));
        assertEquals("Hello", text());
        assertEquals(MediktorFcmListenerService.NOTIFICATION_CHANNEL_ID, posted().getChannelId());
        // No chat module here: the back stack keeps home only.
        assertEquals(1, backStack().length);
        assertEquals(Activity.class.getName(), backStack()[0].getComponent().getClassName());
        // After posting, the handler syncs server info, groups and messages.
        SdkTestSupport.await(() -> server.requests.contains("serverInfo")
                && server.requests.contains("externUserGroups") && server.requests.contains("messages"));

        MediktorFcmListenerService.cancelNotifications(activity);
        // cancelNotifications removes the one posted above.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void onlyMdkPayloadsPostAndTheTextFallsBackToUnreadCountOrNewMessages() {
        assertFalse(push("text", "Hello"));
        assertFalse(push("mdk", "false", "text", "Hello"));
        // A missing key, "false" and "yes" are all refused and post nothing.
        assertFalse(push("mdk", "yes", "text", "Hello"));
        assertEquals(0, shadowOf(manager).size());
        // With no text, an unread value of 3 gives "3 " followed by the localized word.
        push("mdk", "true", "unread", "3");
        assertEquals("3 " + Utils.getText("notification_messages"), text());
        // A text that is only blank falls back to the new-messages text.
        push("mdk", "true", "text", " ");
        assertEquals(Utils.getText("notification_new_messages"), text());
    }

    @Test
    public void resolvedLinkGoesOnTopOfHome() {
        ComponentName target = new ComponentName(activity, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mdkapp");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        // Declares an activity with a VIEW filter for the mdkapp scheme, so links with that scheme
        // resolve.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);

        push("mdk", "true", "link", "mdkapp://session/1", "message", CHAT);
        assertEquals(2, backStack().length);
        // The resolved link sits above home, at index 1.
        assertEquals("mdkapp://session/1", backStack()[1].getDataString());
        push("mdk", "true", "link", "other://x");
        // A scheme that no activity handles adds nothing, so only home remains.
        assertEquals(1, backStack().length);
    }
}
