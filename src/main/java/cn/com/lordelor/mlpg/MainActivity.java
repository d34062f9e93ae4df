/*
 * Hosts a navigation drawer whose selections swap the main content fragment and set the action bar
 * title. onCreate wires up the drawer, turns push messages on unless the "setting_push_news"
 * preference is false, and starts the update check. Each drawer selection replaces the container
 * with a PlaceholderFragment and then reads the title from AppConfig.navigationList. The current
 * fragment also receives activity results. The back key exits only on a second press within 1.5 s,
 * and the menu key toggles the drawer.
 */
package cn.com.lordelor.mlpg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;

import cn.com.lordelor.mlpg.base.PlaceholderFragment;
import cn.trinea.android.common.util.PreferencesUtils;

import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主Activity
 */
public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private String mTitle;
    /**
     * 当前子 Fragment
     */
    Fragment activityFragment;
    /**
     * 当前 Fragment 下标
     */
    private int selectedIndex;

    /**
     * Starts at construction time, so a back press within 1500 ms of the activity being created
     * finishes it at once.
     */
    private long exitTimeMillis = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // onCreateOptionsMenu and onKeyDown call this drawer fragment without a null check, so it
        // must exist in activity_main.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle().toString();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        //友盟：统计消息推送数据
        if (PreferencesUtils.getBoolean(MainActivity.this, "setting_push_news", true)) {
            // 开启推送
            PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
            // A missing preference counts as true, so push is on by default.
            mPushAgent.enable();
        }
        // Runs whatever the push preference holds.
        PushAgent.getInstance(this).onAppStart();

        // 友盟自动更新
        UmengUpdateAgent.update(MainActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null until the first drawer selection, so early results go only to super.
        if (activityFragment != null) {
            activityFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 导航选中事件
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The section number is one-based, so position 0 gives section 1. replace() without
        // addToBackStack drops the old section, and back never returns to it.
        activityFragment = PlaceholderFragment.newInstance(position + 1);
        fragmentManager.beginTransaction()
                .replace(R.id.container, activityFragment)
                .commit();
        // 当前 Activity 的 Fragment 索引
        selectedIndex = position;
        // ActionBar 状态更新
        onSectionAttached(selectedIndex);
    }

    // 更新标题
    public void onSectionAttached(int number) {
        // Takes the zero-based position, so position 2 reads list entry 2 while its fragment was
        // created with section 3.
        mTitle = AppConfig.navigationList.get(number).title;
        restoreActionBar();
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the global menu is not inflated and the title is left to the
        // drawer.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.global, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For presses at 0 s and 1.2 s, the second press finishes. At 0 s and 2 s, the timestamp
        // is reset and false is returned without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - exitTimeMillis <= 1500) {
                finish();
            } else {
                exitTimeMillis = System.currentTimeMillis();
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The key still falls through to super after the toggle.
            mNavigationDrawerFragment.toggle();
        }
        return super.onKeyDown(keyCode, event);
    }
}
