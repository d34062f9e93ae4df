/*
 * Runs as a command through main, which runs this class's one test with JUnitCore. The test builds
 * the launch intent for the package, or an intent for the activity found by findDeclared, then
 * builds that activity with Robolectric. It lets the main looper and real time run four seconds,
 * then draws the decor view into a bitmap and writes it with the visible texts under out. Native
 * graphics mode and the fixed screen qualifiers make the drawing real pixels at a set size.
 */
package cn.com.lordelor.mlpg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * The start command: starts the stub server, launches the manifest's launcher activity (or the
 * declared activity named by -Dstart.activity) under Robolectric through LordelorApplication,
 * lets it load, then writes out/&lt;name&gt;.png and out/&lt;name&gt;.txt with the visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        }
        // Exit code 0 on success, 1 after each failure's trace; System.exit ends the process even
        // if other threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The empty default selects the launcher activity.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("cn.com.lordelor.mlpg");
        } else {
            intent = new Intent().setClassName("cn.com.lordelor.mlpg", findDeclared(name));
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();

        // Let the screen load its data from the stub server.
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named by simple class name, e.g. out/MainActivityWithNavigationBar.png and
        // .txt.
        String base = type.getSimpleName();
        File out = new File("out");
        out.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        List<String> texts = visibleTexts(root);
        // UTF-8 is named so non-ASCII texts are written the same whatever the default charset.
        try (PrintWriter txt = new PrintWriter(new File(out, base + ".txt"), "UTF-8")) {
            texts.forEach(txt::println);
        }
        System.out.println("Started " + type.getName() + "; screenshot out/" + base + ".png");
        texts.forEach(t -> System.out.println("  " + t));
    }

    /** The class name of the declared activity whose simple or full name is given. */
    private static String findDeclared(String name) throws Exception {
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("cn.com.lordelor.mlpg", PackageManager.GET_ACTIVITIES).activities) {
            // Matches the full name or the part after a dot, e.g. "ActivityEditor" matches
            // "cn.com.lordelor.mlpg.activity.ActivityEditor"; the first declared match wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("no declared activity " + name);
    }
}
