// Stand-in for React Native's bridge (the host of the app's module), which can't run here.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** Java-backed array (the real one lives in native code). */
public class WritableNativeArray implements WritableArray {

    private final ArrayList<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableType getType(int index) {
        return WritableNativeMap.typeOf(values.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public void pushMap(WritableMap value) {
        // The stub keeps a reference to the pushed map, which stays usable, and later changes to
        // it show through; React Native's native array consumes a pushed map, and that map cannot
        // be reused afterwards.
        values.add(value);
    }

    @Override
    public void pushArray(WritableArray value) {
        values.add(value);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushNull() {
        values.add(null);
    }
}
