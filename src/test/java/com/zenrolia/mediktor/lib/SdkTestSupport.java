/*
 * Shared set-up for the Robolectric tests. startServer starts the web service class and puts its
 * URL in the mediktor.server.url system property. setUpSdk builds MediktorApp from a fixed config
 * with a given activity as current. await alternates idling the main looper with short sleeps
 * until a condition holds. reset, called from each test's @After, stops the server, clears the
 * property, the core app fields, the bus subscribers and the web service DAO's static instance.
 * Recorder subscribes to one message class on the bus and keeps each notification it receives.
 */
package com.zenrolia.mediktor.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;
import com.zenrolia.mediktor.lib.libconfig.MediktorScreensConfigDefault;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.zenrolia.mediktor.lib.utils.MediktorCallback;

import mediktorws.MediktorWebServiceStandIn;
import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageBus;
import rfmessagingbus.controller.RFMessageNotifyParams;

/** Shared test set-up: the web-service stand-in, the SDK as the app builds it, waiting and reset. */
public final class SdkTestSupport {

    /**
     * Only the most recently started server is kept, and that is the one reset stops.
     */
    private static MediktorWebServiceStandIn server;

    private SdkTestSupport() {
    }

    /** Starts the stand-in on a free port and points mediktor.server.url at it. */
    public static MediktorWebServiceStandIn startServer() {
        server = MediktorWebServiceStandIn.start();
        // The property is set after start, so it always holds the running server's URL.
        System.setProperty("mediktor.server.url", server.getUrl());
        return server;
    }

    /** The MediktorApp built as com.syrelio.Mediktor.getMediktorConfig() does; the activity is current. */
    public static MediktorApp setUpSdk(Activity activity) {
        MediktorConfig config = new MediktorConfig();
        // English is set as the predefined language, matching the English texts the tests assert,
        // such as "Summary" and "Please answer every item".
        config.mediktorEnvironment = EnvironmentEnum.PRO;
        config.predefinedLanguage = "en_US";
        config.wsUsrId = "YOUR_WS_USER_ID";
        config.wsUsr = "YOUR_WS_USER";
        config.wsPwd = "YOUR_WS_PASSWORD";
        // Returns false for both legal terms and onboarding; every other screen option keeps its
        // default.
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
        MediktorApp app = new MediktorApp(activity.getApplication(), config);
        // Sets the current activity by hand on the app instance.
        app.currentActivity = activity;
        return app;
    }

    /** Runs the main looper until done, failing after 10 s. */
    public static void await(BooleanSupplier done) {
        // The deadline is 10,000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, so a condition met by already posted work returns at
            // once without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("condition not met in 10 s");
            }
            try {
                // The 10 ms sleep gives background work real time to finish between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Stops the server and clears the SDK singletons and the bus for the next test. */
    public static void reset() {
        // Tests that never call startServer leave this null.
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("mediktor.server.url");
        // Clearing the static instance and the bos collection makes the next setUpSdk build
        // everything anew.
        MediktorCoreApp.instance = null;
        MediktorCoreApp.bos.clear();
        try {
            // Reads RFMessageBus's private subscribers map and empties it, so subscribers from
            // earlier tests receive no further messages.
            Field subscribers = RFMessageBus.class.getDeclaredField("subscribers");
            subscribers.setAccessible(true);
            ((Map<?, ?>) subscribers.get(RFMessageBus.getInstance())).clear();
            Field dao = WebServiceDAO.class.getDeclaredField("instance");
            dao.setAccessible(true);
            // Sets WebServiceDAO's static instance to null. A renamed field fails fast as an
            // IllegalStateException.
            dao.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records the notifications of a message class: their types, then the messages. */
    public static class Recorder extends MediktorCallback {
        public final List<String> types = new ArrayList<>();
        public final List<RFMessage> messages = new ArrayList<>();

        public Recorder(Class<? extends RFMessage> messageClass) {
            // Recording starts at construction. The subscription lasts until reset clears the bus.
            RFMessage.addSubscriberForClass(messageClass, this);
        }

        @Override
        public void processMessage(RFMessageNotifyParams params, RFMessage message) {
            // Both lists grow in step, so the same index pairs a notification type with its
            // message.
            types.add(params.getNotificationType());
            messages.add(message);
        }
    }
}
