/*
 * Holds the host app's library settings as public fields and serves them through
 * IAppConfigManager. Getters return a field when it is set and otherwise fall back: identity
 * strings come from the app context through Utils, and the device token from the stored GCM
 * registration id or the device id. The environment defaults to DEV and the screen config to
 * MediktorScreensConfigDefault. Derived values are recomputed on each call, except the screen
 * config, which is stored. Class replacements gathered by extendClass reach MediktorCoreApp only
 * when registerExtendedClasses runs, so they must be added before that call.
 */
package com.zenrolia.mediktor.lib.libconfig;

import android.app.ActivityManager;
import android.app.TaskStackBuilder;
import android.content.Context;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MediktorConfig implements IAppConfigManager {
    public static interface UpdatedExternUserInfoCallback {
        void updateExternUserInfo(ExternUserVO externUser);
    }

    public static interface CustomAnalytics {
        void trackPage(String screenName);
    }

    public String deviceToken;
    public String appPackage;
    public String appName;
    public String appVersionName;
    public String appFileProviderAuthority;

    public String wsUsr;
    public String wsUsrId;
    public String wsPwd;
    public String predefinedLanguage = null;
    /**
     * Play Store payments are accepted unless the host sets another option.
     */
    public IAppConfigManager.PaymentOption paymentOptions = IAppConfigManager.PaymentOption.PLAY_STORE;

    public IMediktorScreensConfig mediktorScreensConfig = null;
    public UpdatedExternUserInfoCallback updatedExternUserInfoCallback;
    public EnvironmentEnum mediktorEnvironment;
    public CustomAnalytics customAnalytics;

    public String googleLoginId;
    public Class homeClass = null;


    // extended classes to be registered in lib
    private List<ExtendedClassInfo> extendedClassInfoList =  new ArrayList<>();

    // product skus for each mediktor product
    protected Hashtable<String, String> productSkus = new Hashtable<>();

    /**
     * Returns false, or throws when throwExcep is true, if wsUsr or wsPwd is null. wsUsrId is not
     * checked because getWsUsrId falls back to wsUsr.
     */
    public boolean assertConfigOk(boolean throwExcep) throws Exception {
        if (wsUsr == null || wsPwd == null) {
            if (throwExcep) {
                throw new Exception("Bad Ws Config, wsUsr and wsPwd must be set");
            }
            return false;
        }
        return true;
    }

    public String getDeviceToken() {
        if (deviceToken != null)
            return deviceToken;
        
        // The registration id is looked up twice, once for the null check and once to return it;
        // the device id is used when there is no app instance or no id.
        if(MediktorCoreApp.getInstance() != null  && MediktorCoreApp.getBO(ConfigurationBO.class).getGCMRegistrationId(MediktorCoreApp.getInstance().getAppContext()) != null)
            return MediktorCoreApp.getBO(ConfigurationBO.class).getGCMRegistrationId(MediktorCoreApp.getInstance().getAppContext());
        else
            return Utils.getDeviceID();
    }

    public String getAppPackage() {
        if (appPackage != null)
            return appPackage;

        // Only Error is caught, logged and turned into null; a RuntimeException from Utils still
        // propagates. getAppVersionName and getAppName follow the same pattern, and none of the
        // three stores its result.
        if(MediktorCoreApp.getInstance() != null) {
            try {
                return Utils.getAppPackage(MediktorCoreApp.getInstance().getAppContext());
            }catch (Error e){
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public String getAppVersionName() {
        if (appVersionName != null)
            return appVersionName;

        if(MediktorCoreApp.getInstance() != null ) {
            try {
                return Utils.getAppVersionName(MediktorCoreApp.getInstance().getAppContext());
            } catch (Error e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public String getAppName(){
        if(appName != null)
            return appName;

        if(MediktorCoreApp.getInstance() != null ) {
            try {
                return Utils.getAppName(MediktorCoreApp.getInstance().getAppContext());
            } catch (Error e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public String getAppFileProviderAuthority() {
        return appFileProviderAuthority;
    }


    public String getWsUsr() {
        return wsUsr;
    }

    /**
     * Falls back to wsUsr, so setting only wsUsr serves as both the user and the user id.
     */
    public String getWsUsrId() {
        if (wsUsrId != null) {
            return wsUsrId;
        } else {
            return wsUsr;
        }
    }

    public String getPredefinedLanguage() {
        if (predefinedLanguage != null) {
            return predefinedLanguage;
        }
        return null;
    }

    public IAppConfigManager.PaymentOption getAcceptedPayments() {
        return paymentOptions;
    }

    /**
     * The default is created lazily and kept, so every later call returns the same instance.
     */
    public IMediktorScreensConfig getMediktorScreensConfig() {
        if (mediktorScreensConfig == null)
            mediktorScreensConfig = new MediktorScreensConfigDefault();

        return mediktorScreensConfig;
    }

    public String getWsPwd() {
        return wsPwd;
    }

    /**
     * The new class comes first and the old one second. Pairs are only collected here, and
     * duplicates are kept.
     */
    public void extendClass(Class newClass, Class oldClass) {
        extendedClassInfoList.add(new ExtendedClassInfo().oldClass(oldClass).newClass(newClass));
    }

    /**
     * MediktorCoreApp.getInstance() must be non-null when this runs. The list is not cleared
     * afterwards, so a second call registers every pair again.
     */
    public void registerExtendedClasses() {
        for (ExtendedClassInfo extendedClassInfo : extendedClassInfoList) {
            MediktorCoreApp.getInstance().registerExtendedClass(extendedClassInfo.newClass, extendedClassInfo.oldClass);
        }
    }

    @Override
    public void updateExternUserInfo(ExternUserVO externUser) {
        // With no callback set, the update is dropped; trackPage behaves the same way without
        // customAnalytics.
        if (updatedExternUserInfoCallback != null)
            updatedExternUserInfoCallback.updateExternUserInfo(externUser);
    }

    @Override
    public Hashtable<String, String> getProductSkus() {
        return productSkus;
    }

    /**
     * Replaces the whole table. getProductSkus returns this same reference, so changes made
     * through it alter the config.
     */
    public void setProductSkus(Hashtable<String, String> productSkus) {
        this.productSkus = productSkus;
    }

    @Override
    public EnvironmentEnum getMediktorEnvironment() {
        if (mediktorEnvironment != null)
            return mediktorEnvironment;
        else
            return EnvironmentEnum.DEV;
    }

    @Override
    public void trackPage(String screenName) {
        if (customAnalytics != null)
            customAnalytics.trackPage(screenName);
    }

    @Override
    public String getGoogleLoginId() {
        return googleLoginId;
    }

    /**
     * An explicit homeClass wins. Otherwise the class is taken from the app's task list, and that
     * result is not stored, so each call repeats the lookup.
     */
    @Override
    public Class getHomeClass() {
        if (homeClass != null) {
            return homeClass;
        } else {
            // Only the context is checked for null here; MediktorCoreApp.getInstance() is expected
            // to be non-null.
            if(MediktorCoreApp.getInstance().getAppContext() != null ) {
                ActivityManager am = (ActivityManager) MediktorCoreApp.getInstance().getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                // Takes the last entry of getAppTasks, so at least one task must exist; on an
                // empty list, get(-1) throws IndexOutOfBoundsException.
                ActivityManager.AppTask lastTask = appTasks.get(appTasks.size() - 1);
                // The task's base activity is the app's home
                try {
                    // A class name that cannot be loaded gives null, the same result as a missing
                    // context.
                    return Class.forName(lastTask.getTaskInfo().baseIntent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            return null;
        }
    }

    @Override
    public TaskStackBuilder getChatStackActivityForExternUserGroup(ExternUserGroupVO externUserGroup) {
        return null;
    }

    @Override
    public String getMediktorNotificationChannelName() {
        // Fixed channel name; it ignores every field set on this config.
        return "notifications";
    }

    /**
     * Fixed flags: chat derivation is on and the Facebook SDK is off.
     */
    @Override
    public boolean usesChatDerivation() {
        return true;
    }

    @Override
    public boolean usesFacebookSdk() {
        return false;
    }

    /**
     * The setters return this, so a pair can be built in one expression, as extendClass does.
     */
    private class ExtendedClassInfo {
        Class oldClass;
        Class newClass;

        ExtendedClassInfo oldClass(Class oldClass) {
            this.oldClass = oldClass;
            return this;
        }

        ExtendedClassInfo newClass(Class newClass) {
            this.newClass = newClass;
            return this;
        }
    }
}
