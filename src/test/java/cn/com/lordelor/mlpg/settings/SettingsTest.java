/*
 * Robolectric tests of the settings screen and of the file-size helpers behind its cache row.
 * start builds a new SettingsActivity each time, so every call reads the stored preferences again;
 * switches reads the two Switch widgets and stored reads the same two settings from the default
 * SharedPreferences, both as "show,big" strings. checkUpdate sets the stub.umeng.update property,
 * starts the main window so that its update check runs, then taps the settings update row;
 * clearUpdate removes the property after every test so it cannot leak into the next.
 */
package cn.com.lordelor.mlpg.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cn.com.lordelor.mlpg.AppConfig;
import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.MainActivityWithNavigationBar;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.utils.AppUtils;
import cn.trinea.android.common.util.CacheManager;

import com.gc.materialdesign.views.Switch;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

    @After
    public void clearUpdate() {
        System.clearProperty("stub.umeng.update");
    }

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Show pictures and big font: as the switches show them, and as stored. */
    private static String switches(SettingsActivity a) {
        return ((Switch) a.findViewById(R.id.btn_settings_show_pic)).isCheck() + ","
                + ((Switch) a.findViewById(R.id.btn_settings_bigfont)).isCheck();
    }

    private static String stored(SettingsActivity a) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Defaults of on and off match what a fresh start shows, "true,false".
        return prefs.getBoolean("setting_show_pic", true) + "," + prefs.getBoolean("setting_big_font", false);
    }

    private static boolean shows(SettingsActivity a, String text) {
        return visibleTexts(a.findViewById(android.R.id.content)).contains(text);
    }

    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A zero-filled file of exactly the given size, for the size sums.
            out.write(new byte[bytes]);
        }
    }

    /** The main window's check hears of the version (null: none), then the update row is tapped. */
    private static SettingsActivity checkUpdate(String version) {
        if (version != null) {
            System.setProperty("stub.umeng.update", version);
        }
        // Set to the opposite of the expected result, so the wait below ends only once the main
        // window's check has written it: for "2.1" it starts false and must turn true.
        AppConfig.hasNewVersion = version == null;
        Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup();
        waitFor(() -> AppConfig.hasNewVersion == (version != null));
        SettingsActivity a = start();
        a.findViewById(R.id.btn_settings_update_check).performClick();
        waitFor(() -> true);
        return a;
    }

    @Test
    public void switchesCacheFeedbackAndUpdateCheck() throws Exception {
        SettingsActivity a = start();
        assertEquals("true,false", switches(a));
        // One setting is toggled by its row and the other by its switch; both paths must change
        // what is stored.
        a.findViewById(R.id.layout_settings_show_pic).performClick();
        a.findViewById(R.id.btn_settings_bigfont).performClick();
        assertEquals("false,true", stored(a));
        // A new activity shows the stored values, so the switches read "false,true" too.
        a = start();
        assertEquals("false,true", switches(a));
        a.findViewById(R.id.btn_settings_show_pic).performClick();
        a.findViewById(R.id.layout_settings_big_font).performClick();
        assertEquals("true,false", stored(a));

        // Cache: 1536 bytes in the image cache folder, then cleared.
        CacheManager.getImageSDCardCache().clear();
        write(new File(CacheManager.getImageSDCardCache().getCacheFolder(), "cached"), 1536);
        a = start();
        TextView size = (TextView) a.findViewById(R.id.text_settings_cache_size);
        assertEquals("1.50KB", size.getText().toString());
        a.findViewById(R.id.btn_settings_clear_cache).performClick();
        assertEquals("0B", size.getText().toString());
        assertTrue(shows(a, "清除成功"));

        a.findViewById(R.id.btn_settings_feedback).performClick();
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());

        // Update: forced when the main window heard of a new version, else "已是最新版本".
        Dialog before = ShadowDialog.getLatestDialog();
        a = checkUpdate("2.1");
        Dialog forced = ShadowDialog.getLatestDialog();
        assertNotSame(before, forced);
        assertFalse(shows(a, "已是最新版本"));
        // Cleared before the second check so the main window hears of no version.
        System.clearProperty("stub.umeng.update");
        a = checkUpdate(null);
        // No new dialog appeared, only the up-to-date message.
        assertSame(forced, ShadowDialog.getLatestDialog());
        assertTrue(shows(a, "已是最新版本"));
    }

    @Test
    public void cacheSizeSumsTheFolderAndIsFormatted() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "size");
        new File(dir, "sub").mkdirs();
        // 1000 bytes at the top plus 24 in a subfolder sum to 1024, so the size counts nested
        // files; a missing path gives 0.
        write(new File(dir, "a"), 1000);
        write(new File(dir, "sub/b"), 24);
        assertEquals(1024, AppUtils.getFileSize(dir));
        assertEquals(0, AppUtils.getFileSize(new File(dir, "missing")));

        assertEquals("0B", AppUtils.formatFileSize(0));
        assertEquals("1023B", AppUtils.formatFileSize(1023));
        assertEquals("1.00KB", AppUtils.formatFileSize(1024));
        assertEquals("1.50KB", AppUtils.formatFileSize(1536));
        // 1048575 bytes formats as "1.00MB" rather than as KB; 2359296 is 2.25 × 1048576.
        assertEquals("1.00MB", AppUtils.formatFileSize(1024 * 1024 - 1));
        assertEquals("2.25MB", AppUtils.formatFileSize(2359296));
        // 2048 << 30 bytes stays in GB as "2048.00GB", so GB is the largest unit.
        assertEquals("2048.00GB", AppUtils.formatFileSize(2048L << 30));
    }
}
