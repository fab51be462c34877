package com.syrelio;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application {

    /** The React packages React Native loads for this app. */
    public List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new MediktorPackage());
    }
}
