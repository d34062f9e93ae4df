/*
 * Holds process-wide app state behind a lazily created singleton whose constructor loads the
 * "settings" preferences, so getInst() must run before any static settings accessor. It builds the
 * forum board list once from a bundled JSON asset, minus any forum ids blocked by the remote "bbs"
 * config parameter, and caches it. Forum lookups by id or name search that cached list. openUrl
 * sends a link to the in-app thread screen, an in-app web view or an external viewer, depending on
 * a thread regex and a whitelist that both come from remote config.
 */
package cn.com.lordelor.mlpg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.com.lordelor.mlpg.activity.ActivityTopic;
import cn.com.lordelor.mlpg.entity.BBSVo;
import cn.com.lordelor.mlpg.entity.PlateVo;
import cn.com.lordelor.mlpg.entity.RegxVo;
import cn.com.lordelor.mlpg.toolbox.LogcatUtils;
import cn.com.lordelor.mlpg.topic.WebViewActivity;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class App {

    /**
     * Directory and icon fields below are only returned by their getters.
     */
    private static SparseArray<Bitmap> defBitmap = new SparseArray<Bitmap>();
    // cache来存放文件
    private static File file_local = null;

    private static File file_mount = null;

    private static File file_pic_download = null;

    private static File file_pic_screenshot = null;

    private static File file_apk_download = null;

    private static File file_pic_save = null;

    private static String AppImagePath;

    private static App instance;

    private static SharedPreferences settings;

    /**
     * Registered config-change listeners; adding the same listener twice stores it twice.
     */
    private static List<OnConfigChangeListener> listeners = new ArrayList<App.OnConfigChangeListener>();

    private static List<PlateVo> plateVos;

    /**
     * Private so that instances come only from getInst(), which creates one on first call and is
     * not synchronized.
     */
    private App() {
        initApp();
    }

    public static App getInst() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    private void initApp() {
        // Every static settings method below dereferences this field, so each of them throws until
        // the singleton has been created.
        settings = LordelorApplication.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 获取app的上下文
     *
     * @return
     */
    public Context getAppContext() {
        return LordelorApplication.context;
    }

    /**
     * 获取截屏路径
     *
     * @return
     */
    public static File getScreenshotDir() {
        return file_pic_screenshot;
    }

    /**
     * 获取apk文件的下载路径
     *
     * @return
     */
    public static File getApkDir() {
        return file_apk_download;
    }

    /**
     * 获取图片下载路径
     *
     * @return
     */
    public static File getPicDownDir() {
        return file_pic_download;
    }

    /**
     * 获取手动保存图片存放路径
     *
     * @return
     */
    public static File getPictureDir() {
        return file_pic_save;
    }

    /**
     * 获取app图标路径
     */
    public static String getAppIconPath() {
        return AppImagePath;
    }

    public static SharedPreferences getSettings() {
        return settings;
    }

    public static boolean hasSettingsKey(String key) {
        return settings.contains(key);
    }

    public static String getLocalCity() {
        return settings.getString("localcity", null);
    }

    public static void setLocalCity(String city) {
        // commit() writes synchronously and blocks the caller until the preference is saved; the
        // two setters below do the same.
        settings.edit().putString("localcity", city).commit();
    }

    public static String getLocalCityId() {
        return settings.getString("localcityid", null);
    }

    public static void setLocalCityId(String id) {
        settings.edit().putString("localcityid", id).commit();
    }

    public static String getWeatherCityId() {
        return settings.getString("weathercityid", null);
    }

    public static void setWeatherCityId(String id) {
        settings.edit().putString("weathercityid", id).commit();
    }

    public static void addModeListener(OnConfigChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeModeListener(OnConfigChangeListener listener) {
        // List.remove deletes only the first occurrence, so a listener added twice stays
        // registered once.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static boolean getMode() {
        // Defaults to false when the "mode" key has never been written.
        return settings.getBoolean("mode", false);
    }

    /**
     * @Description:获取论坛板块版块信息，先从文件中获取，再根据友盟配置移除屏蔽的版块
     * @return
     */
    public static List<PlateVo> getBBSPlate() {
        // The cache is returned as is on every later call, so the blocked-forum filtering below
        // runs only on the call that first fills it.
        if (plateVos != null) {
            return plateVos;
        }
        List<BBSVo> blockvos = null;
        if (!TextUtils.isEmpty(MobclickAgent.getConfigParams(LordelorApplication.context, "bbs"))) {
            blockvos = JSON.parseArray(MobclickAgent.getConfigParams(LordelorApplication.context, "bbs"), BBSVo.class);
        }
        String bbsJson = App.getJsByFile("forum.txt");
        if (!TextUtils.isEmpty(bbsJson)) {
            plateVos = JSON.parseArray(bbsJson, PlateVo.class);
        }
        // Without a block list, the parsed list, or null if the asset was empty or unreadable, is
        // returned unfiltered.
        if (blockvos == null) {
            return plateVos;
        }
        Iterator<BBSVo> iterator;
        BBSVo bbsVo;
        // Removes every forum whose id equals any blocked id, by iterator, from the cached lists
        // themselves.
        for (PlateVo plateVo : plateVos) {
            List<BBSVo> bbs = plateVo.getForums();
            for (BBSVo vo : blockvos) {
                iterator = bbs.iterator();
                while (iterator.hasNext()) {
                    bbsVo = iterator.next();
                    if (bbsVo.getId().equals(vo.getId())) {
                        iterator.remove();
                    }
                }
            }
        }
        return plateVos;
    }

    public static String getCurrentForumNm() {
        if (plateVos == null) {
            getBBSPlate();
        }
        // The current forum is the first forum of the first board, taken from the filtered list.
        return plateVos.get(0).getForums().get(0).getForumnm();
    }

    public static String getCurrentForumId() {
        if (plateVos == null) {
            getBBSPlate();
        }
        return plateVos.get(0).getForums().get(0).getId();
    }

    /**
     * Linear search across all boards; returns the id of the first forum whose name matches
     * exactly, or null when none does.
     */
    public static String getForumId(String name) {
        List<PlateVo> plateVos = App.getBBSPlate();
        List<BBSVo> bbsVos;
        BBSVo bbsVo;
        for (PlateVo plateVo : plateVos) {
            bbsVos = plateVo.getForums();
            for (Iterator<BBSVo> iterator = bbsVos.iterator(); iterator.hasNext(); ) {
                bbsVo = iterator.next();
                if (bbsVo.getForumnm().equals(name)) {
                    return bbsVo.getId();
                }
            }
        }
        return null;
    }

    /**
     * Mirror of getForumId: returns the name of the first forum with this id, or null.
     */
    public static String getForumNm(String id) {
        List<PlateVo> plateVos = App.getBBSPlate();
        List<BBSVo> bbsVos;
        BBSVo bbsVo;
        for (PlateVo plateVo : plateVos) {
            bbsVos = plateVo.getForums();
            for (Iterator<BBSVo> iterator = bbsVos.iterator(); iterator.hasNext(); ) {
                bbsVo = iterator.next();
                if (bbsVo.getId().equals(id)) {
                    return bbsVo.getForumnm();
                }
            }
        }
        return null;
    }

    /**
     * @Description: 从assets中读取文件内容
     * @param filenm
     * @return
     */
    private static String getJsByFile(String filenm) {
        // Copies the asset in 1024-byte chunks and decodes it as UTF-8; on an IOException it logs
        // and returns null, which callers treat as no data.
        AssetManager am = LordelorApplication.context.getAssets();
        String result = null;
        try {
            InputStream fileInputStream = am.open(filenm);
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            while ((len = fileInputStream.read(buff)) != -1) {
                arrayOutputStream.write(buff, 0, len);
            }
            fileInputStream.close();
            arrayOutputStream.close();
            result = arrayOutputStream.toString("utf-8");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        return result;
    }

    /**
     * Default thread pattern as JSON. After Java and JSON unescaping, capture group 10 is the
     * first run of digits after the viewthread path, so a path ending in /viewthread-123-1.html
     * gives thread id 123.
     */
    private static final String REGX = "{\"regx\":\"(http://)?((board1.example)|(board2.example)"
            + "|(board3.example)|(board4.example))((/viewthread-)|(/viewthread.php\\\\?t=))" + "(\\\\d+)(-\\\\d+)?(.html)?(\\\\.)?\",\"threadindex\":10}";

    /**
     * Returns true only when an in-app screen is opened; links handed to an external viewer, and
     * malformed URLs, return false.
     */
    public static boolean openUrl(Context activity, String mUrl) {
        RegxVo vo = getRegxVo();
        Pattern p;
        Matcher matcher;
        try {
            // 校验URL格式
            new URL(mUrl);
            p = Pattern.compile(vo.getRegx(), Pattern.CASE_INSENSITIVE);
            matcher = p.matcher(mUrl);

            if (matcher.find()) {
                try {
                    // Group index comes from the config object, so a remote regex must put the
                    // thread id in the group that its threadindex names.
                    String threadId = matcher.group(vo.getThreadindex());
                    LogcatUtils.e("matcherThread", threadId);
                    Intent mTothread = new Intent(activity, ActivityTopic.class);
                    mTothread.putExtra("threadId", threadId);
                    activity.startActivity(mTothread);
                    return true;
                } catch (IllegalStateException e) {
                }
            } else {
                // The "whiteurl" parameter is split on "/", and each non-empty piece is tested as a
                // plain substring of the URL.
                String[] whiteUrls = MobclickAgent.getConfigParams(LordelorApplication.context, "whiteurl").split("/");
                // The check against an empty array applies to the result of split; the config
                // lookup itself is not checked before split is called.
                if (whiteUrls != null && whiteUrls.length != 0) {
                    for (String url : whiteUrls) {
                        if (!url.isEmpty() && mUrl.contains(url)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("url", mUrl);
                            activity.startActivity(intent);
                            return true;
                        }
                    }
                }
                // Links that match neither the thread pattern nor the whitelist go to whatever
                // activity handles ACTION_VIEW for the URI.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUrl));
                activity.startActivity(intent);
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Prefers the remote "threadregx" parameter and falls back to the built-in REGX when that
     * parameter is empty or parses to null.
     */
    private static RegxVo getRegxVo() {
        RegxVo vo = null;
        if (!TextUtils.isEmpty(MobclickAgent.getConfigParams(LordelorApplication.context, "threadregx"))) {
            vo = JSON.parseObject(MobclickAgent.getConfigParams(LordelorApplication.context, "threadregx"), RegxVo.class);
        }
        if (vo == null) {
            vo = JSON.parseObject(REGX, RegxVo.class);
        }
        return vo;
    }

    /**
     * @Description:配置变化监听
     */
    public interface OnConfigChangeListener {

        /**
         * @Description:模式切换
         */
        public void onModeChanged();

        /**
         * @Description:是否带图模式切换
         */
        public void onPicModeChanged();

    }

}
