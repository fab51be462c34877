/*
 * Drives the "Mediktor" React Native module through MediktorExample's helpers against a local web
 * service, and checks what each JavaScript call does: configuration, language, login and logout,
 * and the search, profile and glossary screens it opens. setUp starts the server and finds the
 * module for a plain activity. call and callBack run the work posted to the main thread, open
 * builds the activity last started, and server.requests lists the endpoints the SDK reached.
 * tearDown resets the SDK after each test.
 */
package com.syrelio;

import static com.syrelio.example.MediktorExample.call;
import static com.syrelio.example.MediktorExample.callBack;
import static com.syrelio.example.MediktorExample.module;
import static com.syrelio.example.MediktorExample.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.AutoReplaceFragment;
import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;
import com.zenrolia.mediktor.lib.model.vl.GenericVL;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.control.GenericWebViewControl;
import com.zenrolia.mediktor.mediktorui.fragment.ProfileEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import mediktorws.MediktorWebServiceStandIn;

/** The app's calls through the "Mediktor" module, joined as the example joins it. */
@RunWith(RobolectricTestRunner.class)
public class MediktorTest {

    /**
     * Records the names of the requests it has served, which the tests search for endpoints such
     * as "login" or "sessionNew".
     */
    private MediktorWebServiceStandIn server;
    private NativeModule mediktor;

    @Before
    public void setUp() {
        server = SdkTestSupport.startServer();
        // module makes this bare activity the resumed host of the module's React context.
        mediktor = module(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // logoutUserDoesNothingBeforeSetupAndLogsOutAfter relies on there being no MediktorApp
        // instance before setupConfiguration runs.
        SdkTestSupport.reset();
    }

    private static WritableMap user(String username, String password) {
        WritableMap map = new WritableNativeMap();
        // A null password leaves the key out instead of storing null, which is how the
        // missing-field test builds an incomplete user.
        map.putString("username", username);
        if (password != null) {
            map.putString("password", password);
        }
        return map;
    }

    private static Callback counter(AtomicInteger calls) {
        // Counts calls only; the results passed to the callback are ignored.
        return results -> calls.incrementAndGet();
    }

    private void logIn(String username) {
        call(mediktor, "setupConfiguration");
        // callBack waits for the login callback, so the tests that use logIn start logged in.
        callBack(mediktor, "loginUser", user(username, "pw"));
    }

    private static View fragmentOf(Activity screen) {
        // Returns the root view of the fragment shown in the activity's fragment_container.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void setupConfigurationMakesTheSdkWithTheAppConfigAndReplacements() {
        // call runs the method and then idles the main looper, so the configuration is in place
        // when the asserts read it.
        call(mediktor, "setupConfiguration");

        MediktorApp app = MediktorApp.getInstance();
        MediktorConfig config = (MediktorConfig) app.getAppConfigManager();
        assertEquals(RuntimeEnvironment.getApplication(), app.getAppContext());
        assertEquals(EnvironmentEnum.PRO, config.getMediktorEnvironment());
        assertEquals("en_US", config.getPredefinedLanguage());
        assertEquals("YOUR_WS_USER_ID", config.getWsUsrId());
        assertEquals("YOUR_WS_USER", config.getWsUsr());
        assertEquals("YOUR_WS_PASSWORD", config.getWsPwd());
        assertEquals("com.syrelio.fileprovider", config.getAppFileProviderAuthority());
        assertFalse(config.getMediktorScreensConfig().useMediktorLegalTerms());
        assertFalse(config.getMediktorScreensConfig().useMediktorOnBoarding());
        // The app registers its own subclasses to be made in place of these SDK fragments.
        assertEquals(ULAutoReplaceFragment.class, app.getExtendedClass(AutoReplaceFragment.class));
        assertEquals(ULProfileEditFragment.class, app.getExtendedClass(ProfileEditFragment.class));
    }

    @Test
    public void setupLanguageSavesItClearsSinceDatesSyncsAndCallsBackOnceTheTextsArrive() {
        call(mediktor, "setupConfiguration");
        // (the messages' since-date is set again by the sync itself)
        for (Class<?> list : new Class<?>[]{ProductVL.class, SpecialtyVL.class}) {
            // Sets the since-dates first, so that finding them null afterwards proves
            // setupLanguage cleared them rather than that they were never set.
            GenericVL.setSinceDate(list, new Date());
        }

        // callBack returns only after the callback arrives, which happens once the texts are
        // loaded, so the saved language and the server requests can be checked at once.
        AtomicInteger calls = callBack(mediktor, "setupLanguage", "el");

        assertEquals("el_GR", ServerInfoVO.readFromFile().getLanguage());
        assertNull(GenericVL.getSinceDate(ProductVL.class));
        assertNull(GenericVL.getSinceDate(SpecialtyVL.class));
        assertTrue(server.requests.containsAll(Arrays.asList("localization", "externUserGroups", "products")));
        // Its subscriber is gone: later texts don't call it again.
        callBack(mediktor, "setupLanguage", "el");
        // The second call has its own counter. The first one staying at 1 shows its callback was
        // not run again by the later texts.
        assertEquals(1, calls.get());
    }

    @Test
    public void onlyElMapsToGreekAnyOtherOrNoLanguageToEnglish() {
        call(mediktor, "setupConfiguration");
        // Any code other than "el", here "fr", ends up as en_US.
        callBack(mediktor, "setupLanguage", "fr");
        assertEquals("en_US", MediktorApp.getInstance().getServerInfo().getLanguage());
        callBack(mediktor, "setupLanguage", "el");
        assertEquals("el_GR", MediktorApp.getInstance().getServerInfo().getLanguage());
        // The cast passes one null argument. Without it the varargs array itself would be null,
        // and callBack's Arrays.copyOf would throw.
        callBack(mediktor, "setupLanguage", (Object) null);
        assertEquals("en_US", MediktorApp.getInstance().getServerInfo().getLanguage());
    }

    @Test
    public void loginUserSavesTheCredentialsLogsInAndCallsBackAtOnceWhenAlreadyLoggedIn() {
        logIn("ann");

        ServerInfoVO saved = ServerInfoVO.readFromFile();
        ServerInfoVO hashed = new ServerInfoVO();
        // Hashing "pw" the same way gives the stored value, so the file keeps the hash, not the
        // plain password.
        hashed.setNewPasswordAndHashIt("pw");
        assertEquals("ann", saved.getUsername());
        assertEquals(hashed.getPassword(), saved.getPassword());
        assertEquals("user-ann", MediktorApp.getInstance().getExternUserId());

        AtomicInteger again = new AtomicInteger();
        // This is a plain call, not callBack. A count of 1 right after the looper has idled shows
        // the callback came at once, without a new login.
        call(mediktor, "loginUser", user("bob", "x"), counter(again));
        assertEquals(1, again.get());
        // Only the first login reached the server; bob's credentials were not sent.
        assertEquals(1, Collections.frequency(server.requests, "login"));
    }

    @Test
    public void loginWithAMissingFieldGivesNoCallbackAndALaterLoginAnswersItsOwn() {
        call(mediktor, "setupConfiguration");
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();

        // The user map has no password, so this login must neither call back nor send a request.
        call(mediktor, "loginUser", user("ann", null), counter(first));
        assertEquals(0, first.get());
        assertFalse(server.requests.contains("login"));

        call(mediktor, "loginUser", user("ann", "pw"), counter(second));
        // await polls until the second callback arrives. The first counter staying at 0 shows the
        // incomplete login's callback was not answered by it either.
        SdkTestSupport.await(() -> second.get() == 1);
        assertEquals(0, first.get());
    }

    @Test
    public void logoutUserDoesNothingBeforeSetupAndLogsOutAfter() {
        // Before setupConfiguration there is no SDK instance, and logoutUser must leave it that
        // way without sending any request.
        call(mediktor, "logoutUser");
        assertNull(MediktorApp.getInstance());
        assertTrue(server.requests.isEmpty());

        logIn("ann");
        call(mediktor, "logoutUser");
        // Logout ends asynchronously, so the test waits for the session to end before checking for
        // the request.
        SdkTestSupport.await(() -> !MediktorApp.getInstance().isAuthenticatedUser());
        assertTrue(server.requests.contains("logout"));
    }

    @Test
    public void searchScreenShowsTheHintRefusesEmptyInputAndStartsAnEvaluation() {
        logIn("ann");
        call(mediktor, "openSearchInputViewController", "Where does it hurt?");
        Activity search = open();
        EditText input = search.findViewById(R.id.etHowDoYouFeel);
        assertEquals("Where does it hurt?", input.getHint().toString());

        // Only spaces: the input must be refused like an empty one.
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Idles the main looper so any work the send posted has run before checking that no
        // session was asked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.requests.contains("sessionNew"));

        input.setText("headache");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The screen finishes once the session is created and the statement screen is started.
        SdkTestSupport.await(search::isFinishing);
        Intent statement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StatementActivity.class.getName(), statement.getComponent().getClassName());
        // The new session travels to StatementActivity as JSON in the "currentSession" extra, with
        // the typed reason and a first statement.
        SessionVO session = Utils.fromJson(statement.getStringExtra("currentSession"), SessionVO.class);
        assertEquals("headache", session.getReason());
        assertNotNull(session.getCurrentStatement());
    }

    @Test
    public void searchScreenHasTheAppBackArrowWhichClosesIt() {
        logIn("ann");
        call(mediktor, "openSearchInputViewController", "hint");
        Activity search = open();
        ViewGroup frame = (ViewGroup) fragmentOf(search);

        ImageButton back = null;
        // The back arrow is looked for among the direct children of the fragment's root, not in
        // the activity's toolbar. The last ImageButton found is the one clicked.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof ImageButton) {
                back = (ImageButton) frame.getChildAt(i);
            }
        }
        back.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void profileScreenLeavesOutItem2AndSavesTheEditedName() {
        logIn("ann");
        call(mediktor, "openUserProfileViewController");
        Activity profile = open();
        assertEquals("user-ann", profile.getIntent().getStringExtra("externUserId"));

        LinearLayout rows = profile.findViewById(R.id.llPersonalData);
        // There is only one row, the name field: the app's profile screen leaves the other
        // personal-data item out.
        assertEquals(1, rows.getChildCount());
        EditText name = (EditText) rows.getChildAt(0);
        assertEquals("ann", name.getText().toString());
        name.setText("Ann Lee");
        // Saving writes the edited name into the stored extern user and closes the screen.
        profile.findViewById(R.id.btSaveProfile).performClick();

        assertEquals("Ann Lee", ServerInfoVO.readFromFile().getExternUser().getFullName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void glossaryScreenLoadsTheServiceGlossaryPage() {
        call(mediktor, "setupConfiguration");
        call(mediktor, "openGlossaryViewController");
        Activity glossary = open();

        ViewGroup container = glossary.findViewById(R.id.fragment_container);
        // The glossary fragment's root is the first child of fragment_container, a
        // GenericWebViewControl whose web view is checked.
        GenericWebViewControl control = (GenericWebViewControl) container.getChildAt(0);
        // The page is the service's base URL with "glossary" appended.
        assertEquals(server.getUrl() + "glossary", shadowOf(control.getWebView()).getLastLoadedUrl());
    }
}
