/*
 * Tests of MediktorConfig: the values of a config read from a set-up SDK, device token and home
 * class fallbacks taken from the context, registering replacement classes, custom page tracking, a
 * config that lacks ws credentials together with the defaults before set-up, and QuestionType
 * lookup by number.
 */
package com.zenrolia.mediktor.lib.libconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediktorConfigTest {

    /**
     * Empty ArrayList subclass, used both as a replacement class and as a home class; only its
     * identity is checked.
     */
    public static class Replacement extends ArrayList<String> {
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    /** The app's config in the SDK: its values, the fallbacks from the context, replacements, tracking. */
    @Test
    public void sdkConfiguration() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediktorConfig config = (MediktorConfig) SdkTestSupport.setUpSdk(activity).getAppConfigManager();
        // The config produced by SdkTestSupport.setUpSdk passes the strict check.
        assertTrue(config.assertConfigOk(true));
        assertEquals(EnvironmentEnum.PRO, config.getMediktorEnvironment());
        assertFalse(config.getMediktorScreensConfig().useMediktorLegalTerms());
        assertEquals("tmk1090", config.getMediktorScreensConfig().getLegalTermsTextId());
        assertEquals(activity.getPackageName(), config.getAppPackage());
        assertEquals(Utils.getAppName(activity), config.getAppName());
        // Token precedence, as the assertions show: the device ID, then gcmRegistrationId from the
        // "mediktor" preferences, then an explicitly set deviceToken, which wins over both.
        assertEquals(Utils.getDeviceID(), config.getDeviceToken());
        activity.getSharedPreferences("mediktor", Context.MODE_PRIVATE).edit().putString("gcmRegistrationId", "gcm1").commit();
        assertEquals("gcm1", config.getDeviceToken());
        config.deviceToken = "token";
        assertEquals("token", config.getDeviceToken());

        // extendClass only records the pair; after registerExtendedClasses, MediktorApp returns
        // the replacement and builds instances of it.
        config.extendClass(Replacement.class, ArrayList.class);
        config.registerExtendedClasses();
        assertSame(Replacement.class, MediktorApp.getInstance().getExtendedClass(ArrayList.class));
        assertTrue(MediktorApp.getInstance().getNewInstance(ArrayList.class) instanceof Replacement);

        List<String> pages = new ArrayList<>();
        // Each page path passed to TrackPage is handed to customAnalytics.
        config.customAnalytics = pages::add;
        MediktorApp.getInstance().TrackPage("/BasicData");
        assertEquals("/BasicData", pages.get(0));
        // Without a configured home class, the base activity of the app's task
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseIntent = new Intent(activity, Activity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Arrays.asList(task));
        assertSame(Activity.class, config.getHomeClass());
        // A configured homeClass takes precedence over the task's base activity.
        config.homeClass = Replacement.class;
        assertSame(Replacement.class, config.getHomeClass());
    }

    /** Without ws credentials the check fails (or throws); before set-up the defaults and fallbacks hold. */
    @Test
    public void badConfigAndDefaults() {
        MediktorConfig config = new MediktorConfig();
        // wsUsr is set but wsPwd is not: the lenient check returns false and the strict one throws
        // a message naming wsPwd.
        config.wsUsr = "user";
        try {
            assertFalse(config.assertConfigOk(false));
            config.assertConfigOk(true);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("wsPwd"));
        }
        assertEquals("user", config.getWsUsrId());
        // With no SDK set up: DEV environment, null package and language, PLAY_STORE payments, and
        // a screens config that is the same instance on every call.
        assertEquals(EnvironmentEnum.DEV, config.getMediktorEnvironment());
        assertNull(config.getAppPackage());
        assertNull(config.getPredefinedLanguage());
        assertEquals(IAppConfigManager.PaymentOption.PLAY_STORE, config.getAcceptedPayments());
        IMediktorScreensConfig screens = config.getMediktorScreensConfig();
        assertSame(screens, config.getMediktorScreensConfig());
        assertTrue(screens.useMediktorOnBoarding() && screens.useMediktorLegalTerms());
        assertEquals("tmk1091", screens.getPrivacyPolicyTextId());
    }

    @Test
    public void questionTypeFromValue() {
        // valueOf(Integer) maps 5 to MULTI_TEXT, while both null and 6 give
        // DEFAULT_YES_PYES_UNK_PNO_NO.
        assertEquals(QuestionType.MULTI_TEXT, QuestionType.valueOf(5));
        assertEquals(QuestionType.DEFAULT_YES_PYES_UNK_PNO_NO, QuestionType.valueOf((Integer) null));
        assertEquals(QuestionType.DEFAULT_YES_PYES_UNK_PNO_NO, QuestionType.valueOf(6));
        assertTrue(QuestionType.SYMPTOM_VAL.isMulti() && !QuestionType.DEFAULT_YES_NO.isMulti());
        assertTrue(QuestionType.INPUT_NUMBER.isAge() && !QuestionType.INPUT_DATE.isAge());
    }
}
