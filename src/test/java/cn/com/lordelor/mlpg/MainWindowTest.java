/*
 * Launches MainActivityWithNavigationBar and checks its first state: the application class, the
 * toolbar, the five bottom buttons, and that only the first tab shows the active color and its
 * active icon while the news tab fills the main container. Ids and drawables are resolved by name
 * through getIdentifier so the loop can build them from the index.
 */
package cn.com.lordelor.mlpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.news.NewsTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainWindowTest extends AppTestBase {

    private int id(MainActivityWithNavigationBar activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Test
    public void launcherStartsThroughTheApplicationWithTheNewsTabActive() {
        MainActivityWithNavigationBar activity =
                Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof LordelorApplication);
        assertNotNull(activity.findViewById(R.id.toolbar));
        int active = activity.getResources().getColor(R.color.app_main_color);
        for (int i = 1; i <= 5; i++) {
            assertNotNull(activity.findViewById(id(activity, "btn_navigation_bar_" + i, "id")));
            TextView text = (TextView) activity.findViewById(id(activity, "text_nav_bar_" + i, "id"));
            ImageView img = (ImageView) activity.findViewById(id(activity, "img_nav_bar_" + i, "id"));
            // For example, i = 1 gives "ico_nav_bar_1_active" and i = 3 gives "ico_nav_bar_3".
            String icon = "ico_nav_bar_" + i + (i == 1 ? "_active" : "");
            assertEquals(i == 1, text.getCurrentTextColor() == active);
            // getCreatedFromResId gives the resource the drawable was loaded from, so resource ids
            // are compared rather than pixels.
            assertEquals(id(activity, icon, "drawable"), shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main)
                instanceof NewsTabFragment);
    }
}
