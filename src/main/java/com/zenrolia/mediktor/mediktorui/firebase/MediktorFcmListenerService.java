/*
 * Turns a push message's data map into a local notification and exposes helpers to create its
 * channel and cancel it. handleMessageData acts only when the "mdk" entry reads as true. If an
 * activity is current and it is the chat screen, the method clears any shown notification and
 * stops. Otherwise it builds text, sound and a tap back stack from the data, posts under one fixed
 * id, and starts group and message syncs and a call status check. On Android 8.0 and later,
 * createNotificationChannel must have run before posting, because the builder refers to the
 * channel by NOTIFICATION_CHANNEL_ID.
 */
package com.zenrolia.mediktor.mediktorui.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

import java.util.Map;

import org.json.JSONObject;

public class MediktorFcmListenerService  {

    /**
     * Shared by createNotificationChannel and the notification builder, so both must use this same
     * value.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "MEDIKTOR_NOTIFICATIONS";
    /**
     * One id for every notification, so each post replaces the previous one and
     * cancelNotifications removes whichever is shown.
     */
    public static final int NOTIFICATION_ID = 1;

    public static void cancelNotifications(Context c) {
        // A null context or a missing notification manager makes this a no-op.
        if (c != null) {
            NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public static void createNotificationChannel(NotificationManager notificationManager){
        // Channels exist only from API 26 (O); on older versions nothing is created and the
        // builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = MediktorCoreApp.getInstance().getAppConfigManager().getMediktorNotificationChannelName();
            // Falls back to a fixed name when the configuration supplies none.
            if (name == null)
                name = "Notifications";
            // High importance lets the system show the notification as a heads-up alert.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Returns true when the map carries an "mdk" entry that reads as true, even when the chat
     * screen suppresses posting, and false otherwise.
     */
    public static boolean handleMessageData(Map data) {

        boolean ret = false;

        if (data.containsKey("mdk")) {
            Object mdk = data.get("mdk");

            // Boolean.valueOf(String) is true only for "true" in any letter case, so "TRUE" counts
            // and "1" or "yes" do not.
            Boolean isMdk = Boolean.valueOf(mdk.toString());

            if (isMdk!=null && isMdk==true) {
                ret = true;

                Context context = MediktorApp.getInstance().getAppContext();

                // The chat screen check applies only while some activity is current; otherwise the
                // notification is always built.
                if (MediktorApp.getInstance().getCurrentActivity() != null) {
                    try {

                        ConfigurationBO configBO = MediktorApp.getBO(ConfigurationBO.class);
                        configBO.doGetServerInfo();

                        // The chat screen is looked up by name at runtime; if the class is not
                        // found, the exception is caught and a notification is posted as usual, as
                        // it is for any exception from the configuration call.
                        Class<?> cl = Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity");

                        if (cl != null) {
                            // The user is already on the chat screen, so the method clears the
                            // shown notification and returns early, skipping the post and the
                            // syncs below.
                            if (cl.isInstance(MediktorApp.getInstance().getCurrentActivity())) {

                                cancelNotifications(context);

                                return true;
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                String text = (String)data.get("text");
                String newMessages = (String)data.get("unread");
                String customSound = (String)data.get("sound");
                String link = (String)data.get("link");

                MessageVO messageVO = null;
                // The optional "message" entry is a JSON string; if it is blank or fails to parse,
                // messageVO stays null and tapping opens only the home screen unless a link
                // resolves.
                try {
                    String messageStr = (String)data.get("message");
                    if (messageStr!=null && !"".equals(messageStr.trim())) {
                        JSONObject jsonMessage = new JSONObject(messageStr);

                        messageVO = new MessageVO();
                        messageVO.loadDataFromService(null, jsonMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: with no text and unread "3", the text becomes "3 " followed by the
                // localized messages label; with neither, the generic new-messages text is used.
                if (text==null || text.trim().equals("")) {
                    if (newMessages!=null && !newMessages.trim().equals("")) {
                        text = newMessages + " " + Utils.getText("notification_messages");
                    } else {
                        text=Utils.getText("notification_new_messages");
                    }
                }

                // This builder takes no channel, so the channel is set with setChannelId further
                // down.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                mBuilder.setSmallIcon(R.drawable.mediktor_statusbar);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Context.getDrawable(int) exists only from API 21, hence the version check.
                    Bitmap mLargeIcon =  Utils.drawableToBitmap(context.getDrawable(R.drawable.ic_launcher));
                    mBuilder.setLargeIcon(mLargeIcon);
                }

                mBuilder.setContentTitle(context.getText(R.string.app_name));

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                // The big text style lets long text expand, while setContentText supplies the
                // one-line collapsed form.
                bigText.bigText(text);

                mBuilder.setContentText(text);
                mBuilder.setStyle(bigText);

                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

                Uri sound = null;

                if (customSound != null) {
                    // The "sound" value is a resource name in res/raw; getIdentifier returns 0
                    // when no such resource exists, so only a positive id builds an
                    // android.resource URI, and anything else falls back to the default
                    // notification sound.
                    int soundResourceId = MediktorApp.getInstance().getAppContext().getResources().getIdentifier(customSound, "raw", MediktorApp.getInstance().getAppContext().getPackageName());
                    if (soundResourceId > 0) {
                        sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + MediktorApp.getInstance().getAppContext().getPackageName() + "/" + soundResourceId);
                    }
                }

                if (sound == null)
                    sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                mBuilder.setSound(sound);

                // Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300. On Android
                // 8.0 and later the channel's settings govern sound, vibration and lights rather
                // than these builder values.
                long[] vibratePattern = {0, 100, 200, 300};
                mBuilder.setVibrate(vibratePattern);

                // The LED stays on 500 ms and off 500 ms.
                mBuilder.setLights(0xFF0000FF, 500, 500);

                // The home screen is added first so that Back from any screen added after it
                // returns home.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

                Intent mainActivityIntent = new Intent(context, MediktorCoreApp.getInstance().getAppConfigManager().getHomeClass());
                // These flags clear the existing task, so a tap always starts over from a fresh
                // home screen.
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                stackBuilder.addNextIntent(mainActivityIntent);

                boolean linkResolved = false;

                // A deep link that resolves to an intent takes priority over the message type; an
                // unresolved link falls through to the type-based screens.
                if (link != null) {
                    Intent linkIntent = MediktorApp.getInstance().getIntentFromDeeplinkUrl(link);
                    if (linkIntent != null) {
                        stackBuilder.addNextIntent(linkIntent);
                        linkResolved = true;
                    }
                }

                if (linkResolved == false) {
                    // Each of the six listed types stacks home, then the chat list, then the chat
                    // for the message's group with the user id. Other types leave only home. A
                    // class that is not found throws before anything is added, so the stack never
                    // ends up half built.
                    if (messageVO != null && messageVO.getType() != null) {
                        Intent chatActivityIntent;
                        Intent mainChatActivityIntent;
                        switch (messageVO.getType()) {
                            case CHAT:
                                try {
                                    chatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity")));
                                    chatActivityIntent.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
                                    chatActivityIntent.putExtra("externUserGroupId", messageVO.getGroupId());

                                    mainChatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatListActivity")));

                                    stackBuilder.addNextIntent(mainChatActivityIntent);

                                    stackBuilder.addNextIntent(chatActivityIntent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case PHOTO:
                                try {
                                    chatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity")));
                                    chatActivityIntent.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
                                    chatActivityIntent.putExtra("externUserGroupId", messageVO.getGroupId());

                                    mainChatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatListActivity")));

                                    stackBuilder.addNextIntent(mainChatActivityIntent);

                                    stackBuilder.addNextIntent(chatActivityIntent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case VIDEO:
                                try {
                                    chatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity")));
                                    chatActivityIntent.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
                                    chatActivityIntent.putExtra("externUserGroupId", messageVO.getGroupId());

                                    mainChatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatListActivity")));

                                    stackBuilder.addNextIntent(mainChatActivityIntent);

                                    stackBuilder.addNextIntent(chatActivityIntent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case AUDIO:
                                try {
                                    chatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity")));
                                    chatActivityIntent.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
                                    chatActivityIntent.putExtra("externUserGroupId", messageVO.getGroupId());

                                    mainChatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatListActivity")));

                                    stackBuilder.addNextIntent(mainChatActivityIntent);

                                    stackBuilder.addNextIntent(chatActivityIntent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case ATTACHMENT:
                                try {
                                    chatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity")));
                                    chatActivityIntent.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
                                    chatActivityIntent.putExtra("externUserGroupId", messageVO.getGroupId());

                                    mainChatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatListActivity")));

                                    stackBuilder.addNextIntent(mainChatActivityIntent);

                                    stackBuilder.addNextIntent(chatActivityIntent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case RTC_SIGNAL:
                                try {
                                    chatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity")));
                                    chatActivityIntent.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
                                    chatActivityIntent.putExtra("externUserGroupId", messageVO.getGroupId());

                                    mainChatActivityIntent = new Intent(context, MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatListActivity")));

                                    stackBuilder.addNextIntent(mainChatActivityIntent);

                                    stackBuilder.addNextIntent(chatActivityIntent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and each post
                // updates its extras to those of the latest message.
                mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
                // Tapping the notification removes it.
                mBuilder.setAutoCancel(true);

                notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

                // These run only when a notification was posted, in this order: groups, then
                // messages, then the call status check.
                MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroups();
                MediktorApp.getBO(MessageBO.class).doSyncMessages();

                MediktorApp.getInstance().checkCurrentCallStatus();

            } else {
                // Reached when "mdk" is present but does not read as true.
                ret = false;
            }
        }
        // Also false when the map has no "mdk" key at all.
        return ret;
    }
}
