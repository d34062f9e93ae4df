package cn.trinea.android.common.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.trinea.android.common.entity.HttpResponse;

/**
 * Stand-in for trinea's HttpCache: an HTTP GET over HttpURLConnection (so the JVM proxy properties
 * apply) on a background thread, answered to the listener on the main thread. Non-empty 2xx bodies
 * are kept in memory by URL for the life of the process; a failure answers null.
 */
public class HttpCache {

    private static final Map<String, HttpResponse> CACHE = new ConcurrentHashMap<>();

    public HttpCache(Context context) {
    }

    /** Calls onPreGet now, then onPostGet on the main thread with the cached or fetched response. */
    public void httpGet(final String url, final HttpCacheListener listener) {
        if (listener != null) {
            listener.onPreGet();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final HttpResponse cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            main.post(() -> {
                if (listener != null) listener.onPostGet(cached, true);
            });
            return;
        }
        Thread thread = new Thread(() -> {
            final HttpResponse response = fetch(url);
            if (response != null && response.getResponseBody().trim().length() > 0) {
                CACHE.put(url, response);
            }
            main.post(() -> {
                if (listener != null) listener.onPostGet(response, false);
            });
        }, "HttpCache");
        thread.setDaemon(true);
        thread.start();
    }

    private static HttpResponse fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            String type = conn.getContentType();
            int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            String charset = at < 0 ? "UTF-8" : type.substring(at + 8).replace("\"", "").split(";")[0].trim();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return new HttpResponse(out.toString(charset));
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Callbacks of one httpGet, both on the main thread. */
    public static abstract class HttpCacheListener {

        protected void onPreGet() {
        }

        /** httpResponse is null when the request failed. */
        protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
        }
    }
}
