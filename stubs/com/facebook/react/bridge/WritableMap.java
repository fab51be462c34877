// Stand-in for React Native's bridge (the host of the app's module), which can't run here.
package com.facebook.react.bridge;

/** A null value put here reads back as ReadableType.Null. */
public interface WritableMap extends ReadableMap {
    void putMap(String key, WritableMap value);

    void putArray(String key, WritableArray value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putNull(String key);
}
