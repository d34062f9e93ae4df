package cn.com.lordelor.mlpg.utils;

import android.text.TextUtils;

/**
 * The server API addresses
 */
public class ServerHttpUtils {

    private static final String NEWS_API = "http://news-api.example/mlpg/";

    /** News of one sort, count items from offset start. */
    public static String getNewsList(String sortid, int start, int count) {
        return NEWS_API + "list.php?sortid=" + sortid + "&start=" + start + "&count=" + count;
    }

    /** One article. */
    public static String getNewsDetails(String articleid) {
        return NEWS_API + "details.php?articleid=" + articleid;
    }

    /** Picture sets, count items from offset start. */
    public static String getPicsList(int start, int count) {
        return NEWS_API + "pics.php?start=" + start + "&count=" + count;
    }

    /** One picture set. */
    public static String getPicsDetails(String articleid) {
        return NEWS_API + "picsdetails.php?articleid=" + articleid;
    }

    /**
     * Stream of a video. Returns null when there is no video: videoid null, empty or "0".
     */
    public static String getVideoStreamURL(String videoid) {
        if (TextUtils.isEmpty(videoid) || "0".equals(videoid)) {
            return null;
        }
        return NEWS_API + "video.php?videoid=" + videoid;
    }
}
