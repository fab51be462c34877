/*
 * Hands React Native one native module, a new Mediktor built on the given React context, each time
 * it asks this package for its modules.
 */
package com.syrelio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the "Mediktor" module with React Native.
 */
public class MediktorPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new Mediktor(reactContext));
        return modules;
    }
}
