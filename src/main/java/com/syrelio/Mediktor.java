/*
 * Exposes the Mediktor SDK to React Native JavaScript for setup, language change, login, logout
 * and opening SDK screens. setupConfiguration builds the MediktorApp from getMediktorConfig and
 * registers the app's fragment subclasses. The other methods reach the SDK through
 * MediktorApp.getInstance() and its ConfigurationBO. setupLanguage and loginUser are asynchronous:
 * each keeps a one-shot MediktorCallback in a field and subscribes it before starting the SDK
 * work. When the awaited message arrives, the subscriber unsubscribes itself, clears the field and
 * invokes the JavaScript callback once; while the field is non-null, a later call reuses it
 * instead of adding a second subscriber.
 */
package com.syrelio;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.zenrolia.mediktor.evaluatorlib.view.activity.AutoReplaceActivity;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.AutoReplaceFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;
import com.zenrolia.mediktor.lib.libconfig.MediktorScreensConfigDefault;
import com.zenrolia.mediktor.lib.model.support.ExceptionIgnore;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.utils.MediktorCallback;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.GlosaryActivity;
import com.zenrolia.mediktor.mediktorui.activity.NewEditProfileActivity;
import com.zenrolia.mediktor.mediktorui.fragment.ProfileEditFragment;

import org.json.JSONException;
import org.json.JSONObject;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

public class Mediktor extends ReactContextBaseJavaModule {

    /**
     * Pending subscriber of setupLanguage, non-null only until a LocalizationVL message holding
     * the requested language arrives.
     */
    private MediktorCallback localizationCallback;
    /**
     * Pending subscriber of loginUser, cleared when a ServerInfoVO message arrives or when reading
     * the credentials fails.
     */
    private MediktorCallback loginCallback;
    private MediktorCallback mediktorCallback;

    public Mediktor(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void setupConfiguration() {
        // Needs a current activity whose Application is MainApplication; with no activity attached
        // the call throws, and any other Application type fails the cast.
        MainApplication mainApplication = (MainApplication) getCurrentActivity().getApplication();
        MediktorConfig config = getMediktorConfig();
        MediktorApp mediktorApp = new MediktorApp(mainApplication, config);
        // Pairs each app subclass with the SDK fragment it extends: ULAutoReplaceFragment adds a
        // back button and ULProfileEditFragment drops the face image item.
        mediktorApp.registerExtendedClass(ULAutoReplaceFragment.class, AutoReplaceFragment.class);
        mediktorApp.registerExtendedClass(ULProfileEditFragment.class, ProfileEditFragment.class);
    }

    MediktorConfig getMediktorConfig() {
        MediktorConfig config = new MediktorConfig();
        // The language starts as getPredefinedLanguage(null), which is always "en_US", until
        // setupLanguage changes it.
        config.mediktorEnvironment = EnvironmentEnum.PRO;
        config.predefinedLanguage = getPredefinedLanguage(null);
        config.wsUsrId = MediktorConstants.wsUsrId;
        config.wsUsr = MediktorConstants.wsUsr;
        config.wsPwd = MediktorConstants.wsPwd;
        config.appFileProviderAuthority = BuildConfig.APPLICATION_ID + ".fileprovider";
        // Anonymous subclass of the defaults whose only changes make useMediktorLegalTerms and
        // useMediktorOnBoarding return false.
        config.mediktorScreensConfig = new MediktorScreensConfigDefault() {
            @Override
            public boolean useMediktorLegalTerms() {
                return false;
            }

            @Override
            public boolean useMediktorOnBoarding() {
                return false;
            }
        };
        return config;
    }

    /**
     * Maps a language code to a locale, case-sensitively: only "el" gives "el_GR", while null,
     * "es", "EL" and every other value give "en_US".
     */
    String getPredefinedLanguage(String language) {
        String predefinedLanguage = "en_US";
        if (language == null) {
            return predefinedLanguage;
        }
        if (language.equals("el")) {
            predefinedLanguage = "el_GR";
        }
        return predefinedLanguage;
    }

    @ReactMethod
    void setupLanguage(String language, final Callback callback) {
        final String predefinedLanguage = getPredefinedLanguage(language);
        if (localizationCallback == null) {
            localizationCallback = new MediktorCallback() {
                @Override
                public void processMessage(RFMessageNotifyParams params, RFMessage message) {
                    // An error leaves the subscriber registered, so a later LocalizationVL message
                    // can still finish the call; the cast assumes the error object is an
                    // ExceptionIgnore.
                    if (message.hasError()) {
                        System.out.println(((ExceptionIgnore) message.getError()).getStackTrace());
                        return;
                    }

                    // Exact class match, so subclasses of LocalizationVL are ignored; a message
                    // without the requested language is printed and the subscriber keeps waiting.
                    if (message.getClass() == LocalizationVL.class) {
                        if (((LocalizationVL) message).hasLanguage(predefinedLanguage)) {
                            // Unsubscribe and clear the field before invoking, since a React
                            // Native Callback may be invoked only once and the next setupLanguage
                            // must register a fresh subscriber.
                            LocalizationVL.removeSubscriberForClass(LocalizationVL.class, this);
                            localizationCallback = null;
                            callback.invoke();
                        } else {
                            System.out.println(message);
                        }
                    }
                }
            };
            // Subscribed before the language is saved and the syncs start, so a reply sent during
            // them is not missed.
            LocalizationVL.addSubscriberForClass(LocalizationVL.class, localizationCallback);
        }
        ServerInfoVO serverInfo = MediktorApp.getInstance().getServerInfo();
        serverInfo.setLanguage(predefinedLanguage);
        serverInfo.saveToFile();


        // These four clears come before doFullSync, so the sync starts without the stored dates.
        ExternUserGroupVL.removeSinceDate();
        ProductVL.removeSinceDate();
        SpecialtyVL.removeSinceDate();
        MessageVL.removeSinceDate();
        MediktorApp.getInstance().doFullSync();
        MediktorCoreApp.getBO(ConfigurationBO.class).doSyncLocalization();
    }

    @ReactMethod
    void loginUser(ReadableMap userData, final Callback callback) {
        // Already authenticated: the callback fires at once and no subscriber or login request is
        // made.
        if (MediktorApp.getInstance().isAuthenticatedUser()) {
            callback.invoke();
        } else {
            try {
                if (loginCallback == null) {
                    loginCallback = new MediktorCallback() {
                        @Override
                        public void processMessage(RFMessageNotifyParams params, RFMessage message) {
                            if (message.hasError()) {
                                System.out.println(message);
                                return;
                            }

                            // The first error-free ServerInfoVO message completes the login,
                            // whatever its content.
                            if (message.getClass() == ServerInfoVO.class) {
                                ServerInfoVO.removeSubscriberForClass(ServerInfoVO.class, this);
                                loginCallback = null;
                                callback.invoke();
                            } else {
                                System.out.println(message);
                            }
                        }
                    };
                    ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, loginCallback);
                }
                ReactNativeJSON nativeJSON = new ReactNativeJSON();
                JSONObject userJson = nativeJSON.convertMapToJson(userData);
                ServerInfoVO serverInfo = MediktorApp.getInstance().getServerInfo();
                // A missing "username" or "password" throws JSONException and is caught below. The
                // callback is then not invoked, and the subscriber is released for a later login.
                serverInfo.setNewUsername(userJson.getString("username"));
                serverInfo.setNewPasswordAndHashIt(userJson.getString("password"));
                serverInfo.saveToFile();
                // The JavaScript callback is not invoked here but when the login's ServerInfoVO
                // message reaches the subscriber.
                MediktorApp.getBO(ConfigurationBO.class).doLogin(serverInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                ServerInfoVO.removeSubscriberForClass(ServerInfoVO.class, loginCallback);
                loginCallback = null;
            }
        }
    }

    @ReactMethod
    void logoutUser() {
        // Skipped when no MediktorApp instance exists, so logout then does nothing.
        if (MediktorApp.getInstance() != null) {
            MediktorApp.getBO(ConfigurationBO.class).doLogout();
        }
    }

    @ReactMethod
    public void openSearchInputViewController(String text) {
        // Needs a current activity; the text reaches AutoReplaceActivity as the "hint" extra.
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, AutoReplaceActivity.class);
        intent.putExtra("hint", text);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void openUserProfileViewController() {
        Activity activity = getCurrentActivity();
        Intent profileIntent = new Intent(activity, NewEditProfileActivity.class);
        // The SDK's current extern user id is passed as the "externUserId" extra.
        profileIntent.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
        activity.startActivity(profileIntent);
    }

    @ReactMethod
    public void openGlossaryViewController() {
        Activity activity = getCurrentActivity();
        Intent glossaryIntent = new Intent(activity, GlosaryActivity.class);
        activity.startActivity(glossaryIntent);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.Mediktor.
        return "Mediktor";
    }
}
