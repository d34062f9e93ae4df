package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageSDCardCache;

/**
 * Stand-in for trinea's CacheManager: hands out the one shared image cache.
 */
public class CacheManager {

    private static ImageSDCardCache imageSDCardCache;

    public static synchronized ImageSDCardCache getImageSDCardCache() {
        if (imageSDCardCache == null) {
            imageSDCardCache = new ImageSDCardCache();
        }
        return imageSDCardCache;
    }
}
