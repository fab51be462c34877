// Stand-in for React Native's bridge (the host of the app's module), which can't run here.
package com.facebook.react.bridge;

/** A null value pushed here reads back as ReadableType.Null. */
public interface WritableArray extends ReadableArray {
    void pushMap(WritableMap value);

    void pushArray(WritableArray value);

    void pushBoolean(boolean value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushString(String value);

    void pushNull();
}
