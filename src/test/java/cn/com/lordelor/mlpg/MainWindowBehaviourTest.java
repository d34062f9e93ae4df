/*
 * Drives MainActivityWithNavigationBar through its five bottom buttons and the Back key. start
 * builds the window and drains the main looper, and tap and back drain it after each action, so
 * assertions see committed fragment transactions. Buttons and labels are found by resource name,
 * built from the index 1 to 5. Back presses sleep for real time first, since the window measures
 * the gap between presses by the wall clock.
 */
package cn.com.lordelor.mlpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.lordelor.mlpg.news.NewsTabFragment;
import cn.com.lordelor.mlpg.pics.PicListFragment;
import cn.com.lordelor.mlpg.pingguo.FragmentNavigation;
import cn.com.lordelor.mlpg.service.FragmentService;
import cn.com.lordelor.mlpg.settings.SettingsActivity;

import com.umeng.message.PushAgent;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainWindowBehaviourTest extends AppTestBase {

    private static MainActivityWithNavigationBar start() {
        MainActivityWithNavigationBar a = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        // Runs what setup posted, such as the first fragment commit.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static int id(MainActivityWithNavigationBar a, String name) {
        // Resolves an id by name at run time so loops can build names from the button index.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    private static void tap(MainActivityWithNavigationBar a, int button) {
        a.findViewById(id(a, "btn_navigation_bar_" + button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivityWithNavigationBar a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    /** Presses Back after the given real time: the window times its Back presses by the wall clock. */
    private static void back(MainActivityWithNavigationBar a, long afterMillis) throws InterruptedException {
        Thread.sleep(afterMillis);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Sends the down and up pair of a real press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bottomButtonsShowTheirScreensAndPushFollowsItsSetting() {
        // PushAgent.enabled is static; set to false first so the assertion below shows the window
        // left it off with the setting false.
        PushAgent.enabled = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setting_push_news", false).commit();
        start();
        assertFalse(PushAgent.enabled);
        // Clearing removes the key, so the next start sees the default and turns push on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MainActivityWithNavigationBar a = start();
        assertTrue(PushAgent.enabled);

        // Expected screen per button; buttons 4 and 5 both leave the picture list in place.
        Class<?>[] screens = {NewsTabFragment.class, FragmentNavigation.class, FragmentService.class,
                PicListFragment.class, PicListFragment.class};
        int active = a.getResources().getColor(R.color.app_main_color);
        for (int button = 1; button <= 5; button++) {
            tap(a, button);
            assertTrue(screens[button - 1].isInstance(shown(a)));
            for (int i = 1; i <= 5; i++) {
                TextView text = (TextView) a.findViewById(id(a, "text_nav_bar_" + i));
                // Only the active tab's label has the main color; Math.min maps button 5 to tab 4,
                // which stays highlighted.
                assertEquals(i == Math.min(button, 4), text.getCurrentTextColor() == active);
            }
        }
        // The fifth opens settings over the last tab, which stays highlighted.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backPopsTheTabsThenTwoPressesWithinOneAndAHalfSecondsFinish() throws Exception {
        MainActivityWithNavigationBar a = start();
        // Tabs 2 then 4 are pushed; each Back pops one, 4 to 2 to 1.
        tap(a, 2);
        tap(a, 4);
        back(a, 0);
        assertTrue(shown(a) instanceof FragmentNavigation);
        back(a, 0);
        assertTrue(shown(a) instanceof NewsTabFragment);
        // The first tab stays.
        back(a, 1600);
        assertTrue(shown(a) instanceof NewsTabFragment);
        assertFalse(a.isFinishing());
        // Still not finishing: the 1.6 s gap is longer than the 1.5 s window.
        back(a, 1600);
        assertFalse(a.isFinishing());
        // Only 100 ms after the previous press, inside the window, so the activity finishes.
        back(a, 100);
        assertTrue(a.isFinishing());
    }
}
