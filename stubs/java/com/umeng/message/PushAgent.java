package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK: one agent per process whose enable() sets the readable flag
 * {@link #enabled}; no messages are received.
 */
public class PushAgent {

    /** True once enable() was called. */
    public static boolean enabled;

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void onAppStart() {
        Log.d("PushAgent", "app start, push " + (enabled ? "on" : "off"));
    }
}
