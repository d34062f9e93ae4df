/*
 * Robolectric tests of the forum channel fragment, hosted alone in a plain FragmentActivity: its
 * three tabs of thread lists, the edit and user-centre buttons, the row contents, paging at the
 * bottom and pull-to-refresh. setUp empties the application's shared cookie store before each
 * test, because the edit button's target depends on which cookies are present. page finds a tab's
 * PostListFragment among the channel's child fragments by title; list and titles read that tab's
 * ListView once it has loaded, and rows reads each row's title by building its view from the
 * adapter.
 */
package cn.com.lordelor.mlpg.pingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.activity.ActivityEditor;
import cn.com.lordelor.mlpg.activity.ActivityLogin;
import cn.com.lordelor.mlpg.activity.ActivityTopic;
import cn.com.lordelor.mlpg.activity.ActivityUserCenter;
import cn.com.lordelor.mlpg.post.PostListFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.HttpCookie;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The forum channel and its thread lists, hosted in a plain FragmentActivity, against the stub.
 */
public class ChannelTest extends AppTestBase {

    /**
     * Recreated for every test by setUp, together with the channel it hosts.
     */
    private FragmentActivity host;
    private FragmentChannel channel;

    @Before
    public void setUp() {
        // gxCookieManager is static and so outlives each test; clearing it starts every test
        // signed out.
        LordelorApplication.gxCookieManager.getCookieStore().removeAll();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        channel = new FragmentChannel();
        // commitNow attaches the channel synchronously, so its view exists before the first
        // assert.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, channel).commitNow();
    }

    /**
     * Returns null until a child tab with this title exists, so callers wait instead of failing at
     * once.
     */
    private PostListFragment page(String title) {
        for (Fragment f : channel.getChildFragmentManager().getFragments()) {
            if (f instanceof PostListFragment && title.equals(((PostListFragment) f).title)) {
                return (PostListFragment) f;
            }
        }
        return null;
    }

    private ListView list(String title) {
        return (ListView) page(title).getView().findViewById(R.id.listview_general_content);
    }

    /** The thread titles the tab's list holds (footer left out), once it has any. */
    private List<String> titles(String tab) {
        // A count above 1 means at least one thread beyond the footer.
        waitFor(() -> page(tab) != null && page(tab).getView() != null && list(tab).getCount() > 1);
        return rows(list(tab));
    }

    private static List<String> rows(ListView lv) {
        List<String> titles = new ArrayList<String>();
        // The footer views are left out of the count; each row is built afresh with a null
        // convertView, so rows that are off screen are read as well.
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void tabsLoadTheHotUpAndDownThreadLists() {
        // The three tab labels are on screen; the thread lists are then checked tab by tab.
        assertTrue(visibleTexts(channel.getView()).containsAll(Arrays.asList("热帖", "红榜", "黑榜")));
        assertTrue(titles("热帖").contains("周六右江夜跑，一起来！"));
        assertEquals(8, titles("热帖").size());
        // false switches the tab without a smooth scroll, so the new page is current at once.
        channel.pager.setCurrentItem(1, false);
        // The red and black lists are compared as sets, so their order is not part of the check.
        assertEquals(new HashSet<String>(Arrays.asList("周六右江夜跑，一起来！", "黎明山拍到的日出", "志愿者清理右江河岸垃圾")),
                new HashSet<String>(titles("红榜")));
        channel.pager.setCurrentItem(2, false);
        assertEquals(new HashSet<String>(Arrays.asList("老街路灯坏了一个月没人修", "小区门口乱停车谁来管")),
                new HashSet<String>(titles("黑榜")));
    }

    /**
     * Checks that the edit button needs both the sso_auth and the sso_client cookie before it
     * opens the editor.
     */
    @Test
    public void editButtonGoesToSignInOrEditorByTheCookiesAndUserCentreOpens() {
        // Nobody signed in, then only one of the two cookies: sign-in, for result 101, from the host.
        for (int i = 0; i < 2; i++) {
            channel.getView().findViewById(R.id.btn_tabstrip_edit_open).performClick();
            // The fragment's request goes out through the host, so the host's shadow records it
            // with request code 101.
            IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(101, login.requestCode);
            // Added after the first pass, so the second pass has sso_auth alone and must still
            // lead to sign-in.
            LordelorApplication.gxCookieManager.getCookieStore().add(null, HttpCookie.parse("sso_auth=a1; Path=/").get(0));
        }
        LordelorApplication.gxCookieManager.getCookieStore().add(null, HttpCookie.parse("sso_client=c1; Path=/").get(0));
        channel.getView().findViewById(R.id.btn_tabstrip_edit_open).performClick();
        assertEquals(ActivityEditor.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());

        channel.getView().findViewById(R.id.btn_tabstrip_user_center).performClick();
        assertEquals(ActivityUserCenter.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShowPosterTitleAndForumLoadTheNextPageAtTheBottomAndOpenTheirThread() throws Exception {
        List<String> first = titles("热帖");
        ListView lv = list("热帖");
        // The row is found by its title because the order of the hot list is not assumed.
        int row = first.indexOf("老街路灯坏了一个月没人修");
        TextView poster = (TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_poster);
        TextView forum = (TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_forum);
        assertEquals("老街坊", poster.getText().toString());
        assertEquals("平果论坛", forum.getText().toString());

        // A tap on the row's root starts the topic page for thread 2004.
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.lv_root).performClick();
        Intent topic = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityTopic.class.getName(), topic.getComponent().getClassName());
        assertEquals("2004", topic.getStringExtra("threadId"));

        // Scrolled to the footer and stopped: the next page follows the rows, asked by the same threads.
        long dispatchers = dispatchers();
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(lv).size() > first.size());
        List<String> next = rows(lv);
        // The first page stays in front, in order, and no title appears twice after the next page
        // is added.
        assertEquals(first, next.subList(0, first.size()));
        assertEquals(next.size(), new HashSet<String>(next).size());
        assertTrue(dispatchers() <= dispatchers);

        // A pull from the top shows the first page again; the header's scroll posts itself at once.
        ((PtrFrameLayout) page("热帖").getView().findViewById(R.id.layout_ptr_general)).autoRefresh(true);
        // The loop runs one main-looper task at a time, with the clock 5 ms later on each step so
        // that delayed tasks come due, until the rows equal the first page again; it fails after
        // 10 s of real time.
        for (long end = System.currentTimeMillis() + 10000; !rows(lv).equals(first); Thread.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
