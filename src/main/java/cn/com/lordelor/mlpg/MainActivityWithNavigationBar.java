package cn.com.lordelor.mlpg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.base.PlaceholderFragment;
import cn.com.lordelor.mlpg.news.NewsTabFragment;
import cn.com.lordelor.mlpg.settings.SettingsActivity;
import cn.trinea.android.common.util.PreferencesUtils;

import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 主Activity
 */
public class MainActivityWithNavigationBar extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * 当前子 Fragment
     */
    Fragment activityFragment;
    /**
     * 当前 Fragment 下标
     */
    private int selectedIndex;

    /**
     * Starts at creation time, so a Back press within 1500 ms of onCreate counts as the second
     * press.
     */
    private long exitTimeMillis = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // # Set contentview layout xml.
        setContentView(R.layout.activity_main_with_navigation_bar);

        // # Bind layout.
        ButterKnife.bind(this);

        // # Update handler
        updateHandle();

        // # default selected item.
        onNavigationDrawerItemSelected(0);

        // # Add click event for navigation bar buttons.
        for (int i = 0; i < 5; i++) {
            // The buttons are looked up by name, btn_navigation_bar_1 to btn_navigation_bar_5. The
            // loop bound 5 must match the layout. A missing id gives 0, so findViewById returns
            // null and setOnClickListener throws.
            int viewId = getResources().getIdentifier(
                    "btn_navigation_bar_" + (i + 1), "id", getPackageName());
            LinearLayout viewNavbar = (LinearLayout) findViewById(viewId);

            // This is a per-iteration final copy, so each listener keeps its own index instead of
            // the loop variable.
            final int finalI = i;
            viewNavbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationDrawerItemSelected(finalI);
                }
            });
        }

        // # Init toolbar layout.
        restoreToolBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // # When current fragment is NewsTabFragment and it keydown event be processed, don't process this keydown event.
            if (this.activityFragment instanceof NewsTabFragment) {
                // A NewsTabFragment gets the Back key first. If it returns true, the event is
                // consumed and the exit timer is left alone.
                if (((NewsTabFragment) this.activityFragment).onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            // Every tab switch, including the initial one in onCreate, is added to the back stack.
            // Back pops it down to the initial tab, and the checks below run on that tab.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
                activityFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_main);
                return true;
            }

            long currentTime = System.currentTimeMillis();
            // Two Back presses within 1500 ms finish the activity. A first press records the time
            // and returns false without calling super.onKeyDown.
            if (currentTime - exitTimeMillis <= 1500) {
                finish();
            } else {
                exitTimeMillis = System.currentTimeMillis();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录页返回成功
        if (101 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void restoreToolBar() {
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 导航选中事件
    public void onNavigationDrawerItemSelected(int position) {
        // # Update background and text of navigation button.
        for (int i = 0; i < 5; i++) {
            // Views and drawables are resolved by suffix. For example, i = 0 uses img_nav_bar_1,
            // text_nav_bar_1, ico_nav_bar_1 and ico_nav_bar_1_active.
            int imgId = getResources().getIdentifier(
                    "img_nav_bar_" + (i + 1), "id", getPackageName());
            ImageView img = (ImageView) findViewById(imgId);

            int textId = getResources().getIdentifier(
                    "text_nav_bar_" + (i + 1), "id", getPackageName());
            TextView textView = (TextView) findViewById(textId);

            int imgResId = getResources().getIdentifier(
                    "ico_nav_bar_" + (i + 1), "drawable", getPackageName());

            int imgActiveResId = getResources().getIdentifier(
                    "ico_nav_bar_" + (i + 1) + "_active", "drawable", getPackageName());

            // Position 4 opens an activity, so the shown tab stays highlighted. activityFragment
            // and selectedIndex then keep the previous tab's values.
            if (i == (position == 4 ? selectedIndex : position)) {
                textView.setTextColor(getResources().getColor(R.color.app_main_color));
                img.setImageResource(imgActiveResId);
            } else {
                textView.setTextColor(getResources().getColor(R.color.text_color_level_1));
                img.setImageResource(imgResId);
            }
        }

        // # Default operation. setting item need show as actvity page.
        if (position == 4) {
            // # Settings activity.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            // # Other item show as Fragment page.
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The zero-based position becomes a one-based section number: position 0 gives section
            // 1.
            activityFragment = PlaceholderFragment.newInstance(position + 1);
            // use FragmentTransaction `addToBackStack` method solve backkey-event manager Fragment task stack.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_main, activityFragment).addToBackStack("frm_main")
                    .commit();
            // 当前 Activity 的 Fragment 索引
            selectedIndex = position;
        }
    }

    /**
     * Push is enabled only when setting_push_news is true, and the setting defaults to true.
     * onAppStart runs in every case.
     */
    private void updateHandle() {
        // push message process.
        if (PreferencesUtils.getBoolean(MainActivityWithNavigationBar.this, "setting_push_news", true)) {
            // 开启推送
            PushAgent mPushAgent = PushAgent.getInstance(MainActivityWithNavigationBar.this);
            mPushAgent.enable();
        }

        PushAgent.getInstance(this).onAppStart();

        // The listener is registered before update() so that the check result reaches it.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivityWithNavigationBar.this, updateInfo);
                        AppConfig.hasNewVersion = true;
                        break;
                    case 1: // has no update
                        AppConfig.hasNewVersion = false;
                        break;
                    // Statuses other than 0 and 1 leave AppConfig.hasNewVersion unchanged.
                    default:
                        break;
                }
            }
        });

        // Auto update.
        UmengUpdateAgent.update(MainActivityWithNavigationBar.this);
    }
}
