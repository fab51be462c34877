/*
 * Contract through which the library reads host-app settings: identity and version strings,
 * web-service credentials, language, payments, screen options, environment and product SKUs. It
 * also carries hooks for analytics, extern-user updates, class extension and navigation.
 * MediktorConfig is one implementation, whose getters fall back to derived or default values.
 */
package com.zenrolia.mediktor.lib.libconfig;

import android.app.TaskStackBuilder;

import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;

import java.util.Hashtable;

public interface IAppConfigManager {
    /**
     * Payment channels, each with a fixed integer code exposed through getValue.
     */
    enum PaymentOption {
        NONE(0),
        PLAY_STORE(1);

        private int value;

        PaymentOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    String getDeviceToken();

    String getAppPackage();

    String getAppVersionName();

    String getAppName();

    String getAppFileProviderAuthority();

    String getWsUsr();

    String getWsUsrId();

    String getPredefinedLanguage();

    PaymentOption getAcceptedPayments();

    String getWsPwd();

    IMediktorScreensConfig getMediktorScreensConfig();

    /**
     * Implementations hand their collected class replacements to the library here.
     */
    void registerExtendedClasses();

    void updateExternUserInfo(ExternUserVO externUser);

    Hashtable<String, String> getProductSkus();

    EnvironmentEnum getMediktorEnvironment();

    void trackPage(String screenName);

    String getGoogleLoginId();

    Class getHomeClass();

    TaskStackBuilder getChatStackActivityForExternUserGroup(ExternUserGroupVO externUserGroupId);

    String getMediktorNotificationChannelName();

    boolean usesFacebookSdk();

    boolean usesChatDerivation();

}
