/*
 * Base class for UI tests. It starts a local server before each test and resets the SDK after it.
 * host builds a GenericActivity with window focus and sets up the SDK on it; show then adds a
 * fragment to fragment_container, and frames runs the main looper for 500 ms of simulated time.
 * concludedSession drives a session to its end over plain HTTP.
 */
package com.zenrolia.mediktor.mediktorui;

import static org.robolectric.Shadows.shadowOf;

import android.os.*;

import androidx.fragment.app.Fragment;

import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.*;
import java.time.Duration;

import mediktorws.MediktorWebServiceStandIn;

/** Per test a stand-in server; hosts the library parts as an app would. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiaTestBase {

    protected MediktorWebServiceStandIn server;
    protected GenericActivity activity;

    @Before
    public void startServer() {
        server = SdkTestSupport.startServer();
    }

    @After
    public void reset() {
        SdkTestSupport.reset();
    }

    /** The current activity of a fresh SDK. */
    protected void host() {
        // show uses this activity, so host has to run first.
        activity = Robolectric.buildActivity(GenericActivity.class).setup().windowFocusChanged(true).get();
        SdkTestSupport.setUpSdk(activity);
    }

    protected static MediktorConfig config() {
        return (MediktorConfig) MediktorApp.getInstance().getAppConfigManager();
    }

    protected void show(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        // commitNow adds the fragment synchronously; frames then runs the work it posted.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        frames();
    }

    protected static void frames() {
        // Moves the main looper's clock ahead 500 ms, running every task that falls due, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A session concluded on the stand-in; returns its id. */
    protected String concludedSession(String reason) throws Exception {
        JSONObject session = new JSONObject().put("reason", reason);
        String method = "sessionNew";
        // POSTs sessionNew with the reason, then POSTs each reply back as sessionAnswer until
        // currentStatement is null.
        do {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + method).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(session.toString().getBytes("UTF-8"));
            session = new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
            method = "sessionAnswer";
        } while (!session.isNull("currentStatement"));
        Thread.sleep(5);
        return session.getString("sessionId");
    }
}
