/*
 * Checks CheatSheet through a real Button in a Robolectric activity: each setup variant (plain
 * text, string resource, the view's content description) must make a long press return true and
 * toast that text, while an empty description or remove must leave the long press unhandled.
 */
package cn.com.brisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CheatSheetTest extends AppTestBase {

    @Test
    public void longPressShowsTheTextInAToastUntilRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        activity.setContentView(button);

        CheatSheet.setup(button, "发表新帖");
        assertTrue(button.performLongClick());
        assertEquals("发表新帖", ShadowToast.getTextOfLatestToast());

        // R.string.app_name must resolve to exactly this text for the assertion to hold.
        CheatSheet.setup(button, R.string.app_name);
        assertTrue(button.performLongClick());
        assertEquals("平果资讯", ShadowToast.getTextOfLatestToast());

        button.setContentDescription("设置");
        CheatSheet.setup(button);
        assertTrue(button.performLongClick());
        assertEquals("设置", ShadowToast.getTextOfLatestToast());

        // No text, no toast; after remove, none either.
        button.setContentDescription("");
        // The earlier setup(button) still applies, but with the description now empty no toast
        // appears.
        assertFalse(button.performLongClick());
        CheatSheet.setup(button, "发表新帖");
        CheatSheet.remove(button);
        assertFalse(button.performLongClick());
        // Three toasts: only the first three long presses showed one.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
