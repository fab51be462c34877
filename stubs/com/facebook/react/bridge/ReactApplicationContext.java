// Stand-in for React Native's bridge (the host of the app's module), which can't run here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** The app's context as React Native hands it to modules, with the activity the host last resumed. */
public class ReactApplicationContext extends ContextWrapper {

    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /** Called by the host when its activity comes to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
