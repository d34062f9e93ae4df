package cn.com.lordelor.mlpg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.CookieManager;
import java.net.HttpCookie;

/**
 * 应用入口：保存全局上下文、屏幕参数、设置与登录 Cookie。
 */
public class LordelorApplication extends Application {
    public static boolean ISDEBUG = true;

    public static Context context;

    public static DisplayMetrics DM;

    public static SharedPreferences settings;

    /**
     * 登录后保存的两个 Cookie：cookie_auth 与 cookie_client
     */
    public static SharedPreferences cookiePref;

    public static CookieManager gxCookieManager = new CookieManager();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DM = getResources().getDisplayMetrics();
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        cookiePref = getSharedPreferences("cookie", Context.MODE_PRIVATE);

        // 恢复上次登录的 Cookie
        gxCookieManager = new CookieManager();
        for (String key : new String[]{"cookie_auth", "cookie_client"}) {
            String cookie = cookiePref.getString(key, null);
            if (!TextUtils.isEmpty(cookie)) {
                gxCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }

        App.getInst();
    }
}
