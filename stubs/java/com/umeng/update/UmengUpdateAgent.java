package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK: a check offers the version named by the system property
 * stub.umeng.update (unset = no update). update() answers the listener on the main thread, or shows
 * the dialog itself when no listener is set; forceUpdate() always shows the dialog for an update.
 */
public class UmengUpdateAgent {

    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;

    private static UmengUpdateListener updateListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        check(context, false);
    }

    public static void forceUpdate(Context context) {
        check(context, true);
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        if (updateInfo == null || !updateInfo.hasUpdate) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + updateInfo.version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void check(final Context context, final boolean force) {
        final UpdateResponse response = new UpdateResponse(System.getProperty("stub.umeng.update"));
        new Handler(Looper.getMainLooper()).post(() -> {
            UmengUpdateListener listener = updateListener;
            if (listener != null && !force) {
                listener.onUpdateReturned(response.hasUpdate ? STATUS_YES : STATUS_NO, response);
            } else {
                showUpdateDialog(context, response);
            }
        });
    }
}
