/*
 * Exercises the WebViewClient installed by GenericWebViewControl by calling its callbacks
 * directly. It checks the loader and overlay around a page load, and that SSL errors are ignored
 * only on request. It also checks how each kind of URL is routed: started directly, offered
 * through a chooser, handled as a deep link, or acted on through the app_ query flags.
 * newActivity() replaces both activity and control, so the started() and chosen() helpers always
 * read from the activity created most recently.
 */
package com.zenrolia.mediktor.mediktorui.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;
import com.zenrolia.mediktor.mediktorui.fragment.LegalTermsFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class GenericWebViewTest {

    private Activity activity;
    private GenericWebViewControl control;

    @Before
    public void setUp() {
        // newActivity() sets the activity and control fields before the SDK is set up with that
        // activity.
        SdkTestSupport.setUpSdk(newActivity());
    }

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    private Activity newActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        control = new GenericWebViewControl(activity);
        return activity;
    }

    private WebViewClient client() {
        return shadowOf(control.getWebView()).getWebViewClient();
    }

    private boolean open(String url) {
        // True means the control handled the URL itself and the WebView does not load it.
        return client().shouldOverrideUrlLoading(control.getWebView(), url);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent chosen() {
        // The started intent is a chooser; the intent it offers is in EXTRA_INTENT. This throws if
        // nothing was started.
        return started().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** While a page loads the loader and the overlay show. */
    @Test
    public void loaderCoversThePageWhileLoading() {
        client().onPageStarted(control.getWebView(), "http://localhost/", null);
        assertEquals(View.VISIBLE, control.pbLoader.getVisibility());
        assertEquals(View.VISIBLE, control.loadingOverlay.getVisibility());
        assertTrue(control.loading);

        client().onPageFinished(control.getWebView(), "http://localhost/");
        assertEquals(View.GONE, control.pbLoader.getVisibility());
        assertEquals(View.GONE, control.loadingOverlay.getVisibility());
        assertFalse(control.loading);
    }

    /**
     * Records proceed() instead of acting on it, so the test can see whether the client accepted
     * the error.
     */
    static class Handler extends SslErrorHandler {
        boolean proceeded;

        @Override
        public void proceed() {
            proceeded = true;
        }
    }

    @Test
    public void sslErrorsProceedOnlyWhenIgnored() {
        Handler strict = new Handler(), ignored = new Handler();
        // The error argument is null; by default the client must not call proceed, and it must
        // call it after setIgnoreSSLErrors(true).
        client().onReceivedSslError(control.getWebView(), strict, null);
        control.getWebView().setIgnoreSSLErrors(true);
        client().onReceivedSslError(control.getWebView(), ignored, null);
        assertFalse(strict.proceeded);
        assertTrue(ignored.proceeded);
    }

    @Test
    public void urlsAreRoutedByKind() {
        assertTrue(open("market://details?id=x"));
        // A market link is started directly, not through a chooser, and keeps its URL as data.
        assertEquals("market://details?id=x", started().getDataString());
        assertTrue(open("mailto:doc@example.com"));
        // For a mailto link, the chooser's intent carries the address in the EXTRA_EMAIL array.
        assertArrayEquals(new String[]{"doc@example.com"}, chosen().getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(open("https://example.com/page"));
        // An ordinary https page is offered through a chooser.
        assertEquals("https://example.com/page", chosen().getDataString());

        // A link a screen of the app handles is a deep link: opened directly
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open")).setPackage(activity.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = activity.getPackageName();
        // Registering a ResolveInfo for the package-scoped VIEW intent makes the package manager
        // report that this app handles the URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, info);
        assertTrue(open("https://example.com/open"));
        assertEquals(link.getData(), started().getData());

        // Legal terms open their screen and close the message, as closing does, also for a host
        // whose target refuses a start from the application context without a new task
        activity.getApplicationInfo().targetSdkVersion = 34;
        assertTrue(open("https://example.com/?app_terminoslegales=1"));
        // The flag starts LegalTermsFragment and the current screen finishes.
        assertEquals(LegalTermsFragment.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A fresh activity, because the previous one is already finishing and its next started
        // intent was consumed.
        newActivity();
        assertTrue(open("https://example.com/?app_close=1"));
        assertTrue(activity.isFinishing());
        // app_close only finishes the screen; nothing is started.
        assertNull(started());

        // Stopping the session goes back, then the page opens outside
        newActivity();
        assertTrue(open("https://example.com/?app_stopsession=1"));
        assertTrue(activity.isFinishing());
        // The screen finishes and the same URL is offered outside through a chooser.
        assertEquals("https://example.com/?app_stopsession=1", chosen().getDataString());
    }

    @Test
    public void legalTermsScreenShowsTheConfiguredText() {
        SdkTestSupport.startServer();
        MediktorApp.getBO(ConfigurationBO.class).doSyncLocalization();
        // The screens config names the localization key for the legal text; the await holds until
        // that key has a synced value.
        String key = MediktorApp.getInstance().getAppConfigManager().getMediktorScreensConfig().getLegalTermsTextId();
        SdkTestSupport.await(() -> !Utils.getText(key).equals(key));
        Activity screen = Robolectric.buildActivity(LegalTermsFragment.class).setup().get();
        assertEquals(Utils.getText(key), ((TextView) screen.findViewById(R.id.tvLegalTerms)).getText().toString());
    }
}
