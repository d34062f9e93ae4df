package cn.com.lordelor.mlpg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.CookieManager;
import java.net.HttpCookie;

/**
 * Application entry: keeps the global context, the screen metrics, the settings and the sign-in
 * cookies.
 */
public class LordelorApplication extends Application {
    public static boolean ISDEBUG = true;

    public static Context context;

    public static DisplayMetrics DM;

    public static SharedPreferences settings;

    /**
     * The two cookies kept after sign-in: cookie_auth and cookie_client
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

        // Restores the cookies of the last sign-in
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
