package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK: online config parameters come from the system property
 * stub.umeng.param.&lt;key&gt; ("" when unset, as the SDK gives for an unknown key); page starts
 * and ends are written to the log only.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static String getConfigParams(Context context, String key) {
        return System.getProperty("stub.umeng.param." + key, "");
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
