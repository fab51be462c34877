package com.syrelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.syrelio.MainApplication;
import com.zenrolia.mediktor.lib.SdkTestSupport;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's start: does React Native's part, and no more, on the Robolectric Android host. It starts the
 * web-service stand-in and an activity, makes the app's modules, and calls "Mediktor" as JavaScript would,
 * printing each callback and each screen opened. Not a test (its name doesn't end in Test); run it with
 * mvn -B -q test -Dtest=MediktorExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MediktorExample {

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    @Test
    public void run() {
        SdkTestSupport.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeModule mediktor = module(host);

        call(mediktor, "setupConfiguration");
        callBack(mediktor, "setupLanguage", "en");
        WritableMap user = new WritableNativeMap();
        user.putString("username", "demo");
        user.putString("password", "secret");
        callBack(mediktor, "loginUser", user);
        call(mediktor, "openSearchInputViewController", "How do you feel?");
        open();
        call(mediktor, "openUserProfileViewController");
        open();
        call(mediktor, "openGlossaryViewController");
        open();
        call(mediktor, "logoutUser");
        SdkTestSupport.await(() -> !MediktorApp.getInstance().isAuthenticatedUser());
        System.out.println("logged out");
    }

    /** Makes the modules of the app's packages for the host activity, as React Native does; returns "Mediktor". */
    public static NativeModule module(Activity host) {
        ReactApplicationContext context = new ReactApplicationContext(host.getApplicationContext());
        context.onHostResume(host);
        for (ReactPackage reactPackage : ((MainApplication) host.getApplication()).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals("Mediktor")) {
                    return module;
                }
            }
        }
        throw new AssertionError("no Mediktor module");
    }

    /** Calls the module's @ReactMethod by name, as the bridge does, then runs what it posted. */
    public static void call(NativeModule module, String name, Object... args) {
        List<String> shown = new ArrayList<>();
        for (Object arg : args) {
            shown.add(arg instanceof Callback ? "callback" : arg instanceof WritableMap ? "{map}" : "\"" + arg + "\"");
        }
        System.out.println("JS -> " + name + shown);
        try {
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    method.setAccessible(true);
                    method.invoke(module, args);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no @ReactMethod " + name);
    }

    /** Calls name with args and a JS callback, and waits until it is called back; returns the call count. */
    public static AtomicInteger callBack(NativeModule module, final String name, Object... args) {
        final AtomicInteger calls = new AtomicInteger();
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = (Callback) results -> {
            calls.incrementAndGet();
            System.out.println("JS <- " + name + " callback");
        };
        call(module, name, withCallback);
        SdkTestSupport.await(() -> calls.get() > 0);
        return calls;
    }

    /** Builds the screen the app last started and prints its class and visible texts. */
    public static Activity open() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        List<String> texts = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), texts);
        System.out.println("screen " + screen.getClass().getSimpleName() + " " + texts);
        return screen;
    }

    /** The texts (or hints of empty inputs) shown under view, and the pages of web views. */
    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            texts.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
