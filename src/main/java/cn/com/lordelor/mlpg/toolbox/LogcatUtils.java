/*
 * Thin wrappers over android.util.Log, one pair per level from verbose to error, each with and
 * without a Throwable, all gated by the same debug flag.
 */
package cn.com.lordelor.mlpg.toolbox;

import android.util.Log;

import cn.com.lordelor.mlpg.LordelorApplication;

/**
 * 日志打印工具类<br>
 */
public class LogcatUtils {
    /**
     * Every wrapper forwards to android.util.Log only while LordelorApplication.ISDEBUG is true.
     * Otherwise the message is dropped.
     */
    public static void v(String tag, String msg) {
        // The flag is read on every call rather than once, so its value at the moment of the call
        // decides each message.
        if (LordelorApplication.ISDEBUG) {
            Log.v(tag, msg);
        }
    }

    /**
     * The Throwable overloads hand tr to Log, which appends its stack trace to the message.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (LordelorApplication.ISDEBUG) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (LordelorApplication.ISDEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LordelorApplication.ISDEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (LordelorApplication.ISDEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LordelorApplication.ISDEBUG) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (LordelorApplication.ISDEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LordelorApplication.ISDEBUG) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Callers still build the message string before the call, so a dropped message still costs its
     * concatenation, as with the messages in HttpMultiPost.
     */
    public static void e(String tag, String msg) {
        if (LordelorApplication.ISDEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LordelorApplication.ISDEBUG) {
            Log.e(tag, msg, tr);
        }
    }
}
