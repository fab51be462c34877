/*
 * Sends login, logout, server-info and text requests through WebServiceDAO and listens on the bus
 * for the replies. Login, logout and server-info replies all come back as ServerInfoVO
 * notifications, told apart by their notification type. processMessage writes a good one of these
 * to the server-info file. MediktorCoreApp reads that file when it is built, so the next start
 * begins from the last saved reply.
 */
package com.zenrolia.mediktor.lib.business;

import android.content.Context;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * Login, logout, server info and texts. A good server-info, login or logout reply is saved to the
 * server-info file.
 */
public class ConfigurationBO extends GenericBO {

    public ConfigurationBO() {
        // Subscribes to ServerInfoVO notifications; without this, processMessage never sees the
        // replies and nothing is saved.
        ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, this);
    }

    /** The push registration id the app stored; null when none. */
    public String getGCMRegistrationId(Context context) {
        return context == null ? null
                : context.getSharedPreferences("mediktor", Context.MODE_PRIVATE).getString("gcmRegistrationId", null);
    }

    /** The texts arrive as a LocalizationVL notification. */
    public void doSyncLocalization() {
        WebServiceDAO.getInstance().doRequestLocalization(new LocalizationVL());
    }

    public void doLogin(ServerInfoVO serverInfo) {
        WebServiceDAO.getInstance().doLogin(serverInfo);
    }

    public void doLogout() {
        // Logout and server-info requests send the SDK's current server info, while login sends
        // whatever object the caller passes.
        WebServiceDAO.getInstance().doLogout(MediktorCoreApp.getInstance().getServerInfo());
    }

    public void doGetServerInfo() {
        WebServiceDAO.getInstance().doGetServerInfo(MediktorCoreApp.getInstance().getServerInfo());
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message) {
        String type = notifyParams.getNotificationType();
        if (message instanceof ServerInfoVO && !message.hasError() && (WebServiceType.WEBSERVICE_LOGIN.equals(type)
                || WebServiceType.WEBSERVICE_LOGOUT.equals(type) || WebServiceType.WEBSERVICE_SERVER_INFO.equals(type))) {
            ((ServerInfoVO) message).saveToFile();
        }
    }
}
