package com.zenrolia.mediktor.mediktorui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.business.RTCSignalBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;

/**
 * The SDK object as the screens see it: the core plus the app-level actions (sync, deep links,
 * page tracking).
 */
public class MediktorApp extends MediktorCoreApp {

    public MediktorApp(Application application, MediktorConfig config) {
        super(application, config);
    }

    public static MediktorApp getInstance() {
        MediktorCoreApp app = MediktorCoreApp.getInstance();
        return app instanceof MediktorApp ? (MediktorApp) app : null;
    }

    /** True once a login reply gave the server info a user. */
    public boolean isAuthenticatedUser() {
        return getExternUserId() != null;
    }

    /** Syncs groups, products, specialties, messages and history. */
    public void doFullSync() {
        getBO(ExternUserGroupBO.class).doSyncGroups();
        WebServiceDAO.getInstance().doRequestProducts(new ProductVL());
        WebServiceDAO.getInstance().doRequestSpecialties(new SpecialtyVL());
        getBO(MessageBO.class).doSyncMessages();
        getBO(SessionBO.class).doFullSyncHistory();
    }

    public void TrackPage(String screenName) {
        getAppConfigManager().trackPage(screenName);
    }

    /** The web message is shown on its own screen: closing it finishes that screen. */
    public void dismissMessageDialog() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Opens the app screen the link names, if one handles it. */
    public void checkDeepLinking(String url) {
        Intent intent = getIntentFromDeeplinkUrl(url);
        if (intent != null) {
            Context context = getCurrentActivity() != null ? getCurrentActivity() : getAppContext();
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** A view intent for the link, limited to this app; null when no screen of the app handles it. */
    public Intent getIntentFromDeeplinkUrl(String link) {
        if (link == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(getAppContext().getPackageName());
        return intent.resolveActivity(getAppContext().getPackageManager()) != null ? intent : null;
    }

    /** Syncs the messages of every open video-call group, so a waiting call signal arrives. */
    public void checkCurrentCallStatus() {
        RTCSignalBO rtc = getBO(RTCSignalBO.class);
        if (rtc.shouldWaitingCall()) {
            for (ExternUserGroupVO group : rtc.getOpenRTCGroups()) {
                getBO(MessageBO.class).doSyncMessagesOfGroup(group.getExternUserGroupId(), false);
            }
        }
    }
}
