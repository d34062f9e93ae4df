package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for trinea's ImageSDCardCache: image files cached in a folder on external storage. get()
 * shows a cached file at once; otherwise it downloads the URL over HttpURLConnection in the
 * background, stores it, and sets the decoded Bitmap on the ImageView on the main thread, unless the
 * view has asked for another URL meanwhile.
 */
public class ImageSDCardCache {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImageSDCardCache");
        t.setDaemon(true);
        return t;
    });

    /** The URL each view asked for last; touched on the main thread only. */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    /** Returns true when the image was in the cache and is now shown; false when it is loading. */
    public boolean get(final String imageUrl, final ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            wanted.remove(imageView);
            return false;
        }
        wanted.put(imageView, imageUrl);
        final File file = new File(getCacheFolder(), name(imageUrl));
        if (file.exists() && show(file, imageView)) {
            return true;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            if (download(imageUrl, file)) {
                main.post(() -> {
                    if (imageUrl.equals(wanted.get(imageView))) show(file, imageView);
                });
            }
        });
        return false;
    }

    /** The cache folder (made if missing). */
    public String getCacheFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Trinea/AndroidCommon/ImageSDCardCache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Deletes every cached file. */
    public void clear() {
        File[] files = new File(getCacheFolder()).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static boolean show(File file, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            file.delete();
            return false;
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }

    private static boolean download(String imageUrl, File file) {
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return tmp.renameTo(file) || file.exists();
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String name(String imageUrl) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUrl.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return Integer.toHexString(imageUrl.hashCode());
        }
    }
}
