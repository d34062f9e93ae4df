/*
 * Exercises the news tab, the news list fragment, the details and special-list screens, and the
 * AppUtils parsing helpers under Robolectric, with answers fetched through the configured proxy.
 * Lists come either from the main window or from add, which puts a NewsContentFragment for one
 * sort id into a bare activity. Rows are made through the adapter and tapped to see which screen
 * each news type opens, and with what extras. restore resets the shared static state after each
 * test so one test's tabs, city or players never leak into the next: the sort list, the location
 * city property and the media player create listener.
 */
package cn.com.lordelor.mlpg.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.brisarex.utils.view.ViewPagerExt;
import cn.com.lordelor.mlpg.AppConfig;
import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.MainActivityWithNavigationBar;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.module.HtmlTagItem;
import cn.com.lordelor.mlpg.pics.PicDetailsActivity;
import cn.com.lordelor.mlpg.spec.SpecListActivity;
import cn.com.lordelor.mlpg.topic.WebViewActivity;
import cn.com.lordelor.mlpg.utils.AppUtils;
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;
import cn.trinea.android.common.util.PreferencesUtils;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

public class NewsTest extends AppTestBase {

    /**
     * Article links are this prefix plus the article id; expected extras and share texts are built
     * from it.
     */
    private static final String LINK = "http://news-api.example/mlpg/show.php?articleid=";

    @After
    public void restore() {
        System.clearProperty("stub.location.city");
        defaultSorts();
        ShadowMediaPlayer.setCreateListener(null);
    }

    private static void defaultSorts() {
        AppConfig.newsSortUserList.clear();
        // Five entries, matching the five default tabs the first test expects.
        AppConfig.newsSortUserList.addAll(Arrays.asList(1, 2, 3, 4, 5));
    }

    private static NewsTabFragment newsTab(FragmentActivity a) {
        return (NewsTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    private static ListView listOf(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.listview_general_content);
    }

    private static ListView loaded(Fragment f) {
        // Requiring more than one row, not just any adapter, waits past a list that holds a single
        // row.
        waitFor(() -> listOf(f).getAdapter() != null && listOf(f).getAdapter().getCount() > 1);
        return listOf(f);
    }

    /** A NewsContentFragment of the sort, in a plain activity. */
    private static NewsContentFragment add(String sortId) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsContentFragment f = new NewsContentFragment();
        f.sortId = sortId;
        // commitNow attaches the fragment synchronously, so its view exists when add returns.
        // sortId must therefore be set before the add.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(ListView list, int position) {
        return text(row(list, position), R.id.text_listitem_news_normal_title);
    }

    private static int tag(ListView list, int position) {
        ImageView tag = (ImageView) row(list, position).findViewById(R.id.img_listitem_news_normal_tag);
        // A hidden tag gives 0, otherwise the drawable's resource id, so untagged rows compare
        // against 0.
        return tag.getVisibility() == View.VISIBLE ? shadowOf(tag.getDrawable()).getCreatedFromResId() : 0;
    }

    /** Taps the row and returns the started intent, checking its screen. */
    private static Intent tap(Activity a, ListView list, int position, Class<?> screen) {
        row(list, position).performClick();
        // Waits until a start is queued, then takes it off the queue so the next tap reads its own
        // intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of the send intent that the share menu starts. */
    private static String shared(Activity a) {
        shadowOf(a).clickMenuItem(R.id.menu_titlebar_share);
        // The started intent is a chooser that wraps the send intent under EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void newsTabListsTheSortWithItsBannerAndATapOpensTheScreenOfTheType() {
        MainActivityWithNavigationBar a = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        NewsTabFragment tab = newsTab(a);
        assertEquals(Arrays.asList("头条", "本地", "社会", "娱乐", "体育"), visibleTexts(tab.tabStrip));
        Fragment first = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Picks the child fragment for sort 41001, whatever order the manager lists the
            // children in.
            first = "41001".equals(((NewsContentFragment) f).sortId) ? f : first;
        }
        ListView list = loaded(first);

        View banner = row(list, 0);
        ViewPager pager = (ViewPager) banner.findViewById(R.id.pager_banner);
        assertTrue(pager instanceof ViewPagerExt);
        // Row 0 is the banner, with a pager over three items; news rows start at 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.indicatior_banner).getVisibility());
        assertEquals("县城新建三座口袋公园", title(list, 1));
        assertEquals(0, tag(list, 1));
        assertEquals(R.drawable.ico_tag_pic, tag(list, 4));
        assertEquals(R.drawable.ico_tag_video, tag(list, 8));

        // Drains any starts queued during set-up so each tap below reads only its own intent.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        // Trace of the types: rows 1 and 7 open details with guikan false and true, row 4 opens
        // pictures, rows 5 and 6 open the web view, and row 3 opens a special list with sortid
        // 50001 and the link of article 1006.
        Intent i = tap(a, list, 1, NewsDetailsActivity.class);
        assertEquals("1004", i.getStringExtra("articleid"));
        assertEquals(LINK + "1004", i.getStringExtra("articlelink"));
        assertFalse(i.getBooleanExtra("guikan", false));
        assertTrue(tap(a, list, 7, NewsDetailsActivity.class).getBooleanExtra("guikan", false));
        assertEquals("1007", tap(a, list, 4, PicDetailsActivity.class).getStringExtra("articleid"));
        assertEquals(LINK + "1008", tap(a, list, 5, WebViewActivity.class).getStringExtra("articlelink"));
        assertEquals(LINK + "1009", tap(a, list, 6, WebViewActivity.class).getStringExtra("articlelink"));
        i = tap(a, list, 3, SpecListActivity.class);
        assertEquals("50001", i.getStringExtra("sortid"));
        assertEquals(LINK + "1006", i.getStringExtra("sortlink"));
    }

    @Test
    public void locatedCityIsOfferedOnceAndAddedFourthAndKept() {
        // Sets the city that the location answer reports; restore clears it afterwards.
        System.setProperty("stub.location.city", "南宁市");
        MainActivityWithNavigationBar a = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        View decor = a.getWindow().getDecorView();
        waitFor(() -> visibleTexts(decor).contains("是否添加南宁市栏目?"));
        // Accepting the offer puts the city's tab fourth, after the first three defaults.
        clickText(decor, "添加");
        List<String> tabs = Arrays.asList("头条", "本地", "社会", "南宁", "娱乐", "体育");
        assertEquals(tabs, visibleTexts(newsTab(a).tabStrip));

        // The in-memory sort list is reset before the second start, so the six tabs must come back
        // from saved settings, and the offer must not reappear.
        defaultSorts();
        a = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        waitFor(() -> true); // a location, were one asked for, arrives here
        assertEquals(tabs, visibleTexts(newsTab(a).tabStrip));
        assertFalse(visibleTexts(a.getWindow().getDecorView()).contains("是否添加南宁市栏目?"));
    }

    @Test
    public void rowsMapPastTheBannerItemsAndTheBottomAppendsTheNextStart() {
        ListView list = loaded(add("41001"));
        // one banner row for three banner items, then the ten others, then the footer
        assertEquals(1 + 10 + 1, list.getAdapter().getCount());
        assertEquals("暴雨过后道路抢修忙", title(list, 10));

        ListView more = loaded(add("41002"));
        // Sort 41002 has no banner: twenty rows plus the footer.
        assertEquals(20 + 1, more.getAdapter().getCount());
        // The value before scrolling is compared afterwards and must not have grown.
        long dispatchers = dispatchers();
        // a second stop at the bottom while the next start loads asks for nothing
        for (int end = 20; end <= 23; end += 3) {
            int footer = end;
            more.setSelection(footer);
            waitFor(() -> more.getLastVisiblePosition() == footer);
            shadowOf(more).getOnScrollListener().onScrollStateChanged(more, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(more).getOnScrollListener().onScrollStateChanged(more, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> more.getAdapter().getCount() == 23 + 1);
        }
        waitFor(() -> visibleTexts(more.getRootView()).contains("没有更多新闻了"));
        assertEquals(23 + 1, more.getAdapter().getCount());
        assertTrue(dispatchers() <= dispatchers);
        // The first page's rows keep their places, and the appended rows follow them.
        assertEquals("县城新建三座口袋公园", title(more, 0));
        assertEquals("图集：右江河畔油菜花开", title(more, 21));
    }

    @Test
    public void thumbnailsFollowTheSettingAndANetworkErrorOffersRetry() throws Exception {
        ListView list = loaded(add("41002"));
        ImageView thumb = (ImageView) row(list, 0).findViewById(R.id.img_listitem_news_normal_thumb);
        waitFor(() -> thumb.getDrawable() != null);
        // With setting_show_pic off, a freshly made row gets no thumbnail at all.
        PreferencesUtils.putBoolean(list.getContext(), "setting_show_pic", false);
        assertNull(((ImageView) row(list, 0).findViewById(R.id.img_listitem_news_normal_thumb)).getDrawable());

        String port = System.getProperty("http.proxyPort");
        // The port is unbound once the socket closes, so the add inside the try sees a network
        // error. finally puts the old port back.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        NewsContentFragment f;
        try {
            f = add("41003");
            waitFor(() -> visibleTexts(f.getActivity().getWindow().getDecorView())
                    .contains(f.getString(R.string.network_error)));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Retry runs with the proxy restored, so this load succeeds.
        clickText(f.getActivity().getWindow().getDecorView(), "重试");
        // the pull header's scroll posts itself at once: move the clock between single tasks
        for (long end = System.currentTimeMillis() + 10000; listOf(f).getAdapter() == null; Thread.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("暴雨过后道路抢修忙", title(listOf(f), 0));
    }

    @Test
    public void detailsShowTheArticleAndPlayItsVideoUntilPauseAndUp() {
        String stream = ServerHttpUtils.getVideoStreamURL("9001");
        // Registers the stream with a duration of 125000 ms so a shadow player can prepare and
        // start that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(125000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every new player's shadow is collected in creation order, so index 1 is the player
        // created on resume.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("articleid", "1003").putExtra("videoid", "9001").putExtra("title", "马拉松");
        ActivityController<NewsDetailsActivity> c = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
        NewsDetailsActivity a = c.get();
        View root = a.getWindow().getDecorView();
        // Waits for both the title and the first player reaching STARTED.
        waitFor(() -> text(root, R.id.text_news_details_title).length() > 0
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        assertEquals("平果国际山地马拉松鸣枪开跑", text(root, R.id.text_news_details_title));
        assertEquals("平果电视台", text(root, R.id.text_news_details_type));
        assertEquals("04-17", text(root, R.id.text_news_details_date));
        ViewGroup body = (ViewGroup) a.findViewById(R.id.webview_news_details);
        assertEquals(Arrays.asList("4月17日清晨，来自国内外的三千名选手在县城广场起跑。", "赛道穿过黎明山景区，全程四十二公里。"),
                visibleTexts(body));
        // The body is paragraph, image, paragraph: three children with the image in the middle.
        assertTrue(body.getChildCount() == 3 && body.getChildAt(1) instanceof ImageView);
        assertEquals(DataSource.toDataSource(stream), players.get(0).getDataSource());
        assertTrue(((ViewGroup) a.findViewById(R.id.video_news_details)).getChildAt(0).getHeight() > 0);
        // The share text is the title, the share_content string and the article link, joined by
        // newlines.
        assertEquals("平果国际山地马拉松鸣枪开跑\n" + a.getString(R.string.share_content) + "\n" + LINK + "1003", shared(a));

        // Pausing ends the first player. Resuming creates a second one, and the home item ends
        // that one too and finishes the screen.
        c.pause();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        c.resume();
        waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertTrue(a.isFinishing());
    }

    @Test
    public void specialListShowsItsSortAndSharesItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecListActivity.class)
                .putExtra("sortid", "50001").putExtra("sortlink", LINK + "1006").putExtra("title", "专题");
        SpecListActivity a = Robolectric.buildActivity(SpecListActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview_general_content);
        // Sort 50001 gives exactly three rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("易地扶贫搬迁新区首批住户入住", title(list, 0));
        assertEquals("火龙果丰收，果农笑开颜", title(list, 2));
        assertTrue(shared(a).endsWith("\n" + LINK + "1006"));
    }

    @Test
    public void htmlSplitsIntoParagraphsAndImagesAndDatesAndStreamsFollowTheirRules() {
        // Trace: text in a paragraph gives type 0, an img src gives type 1 with &amp; decoded, and
        // the paragraph holding only &nbsp; gives no item. Bare text between tags and an uppercase
        // IMG with single quotes are still found.
        List<HtmlTagItem> items = AppUtils.parseNewsDetailHtml(
                "<p>一段</p><p><img src=\"http://x/a.png\"/></p><p>&nbsp;</p>二段<IMG alt='' src='b.png?x=1&amp;y=2'>");
        StringBuilder parts = new StringBuilder();
        for (HtmlTagItem item : items) {
            parts.append(item.type).append(item.htmlContent).append(' ');
        }
        assertEquals("0一段 1http://x/a.png 0二段 1b.png?x=1&y=2 ", parts.toString());

        LinearLayout body = new LinearLayout(RuntimeEnvironment.getApplication());
        AppUtils.addParagraphToView(items.get(0), body);
        PreferencesUtils.putBoolean(body.getContext(), "setting_big_font", true);
        // The big-font setting is read each time a paragraph is added, so the second view has the
        // larger text.
        AppUtils.addParagraphToView(items.get(0), body);
        assertTrue(((TextView) body.getChildAt(1)).getTextSize() > ((TextView) body.getChildAt(0)).getTextSize());

        // Indices 2 and 3 hold month and day. A dashed date keeps zero padding (04-17), a 年月日 date
        // gives 5-9, and 昨天 or null give empty strings at those indices.
        String[] d = AppUtils.dateStringToArray("2016-04-17 07:45");
        assertEquals("04-17", d[2] + "-" + d[3]);
        d = AppUtils.dateStringToArray("2016年5月9日");
        assertEquals("5-9", d[2] + "-" + d[3]);
        assertEquals("-", AppUtils.dateStringToArray("昨天")[2] + "-" + AppUtils.dateStringToArray(null)[3]);

        // An id of 0, an empty id and null all give no stream URL.
        for (String none : new String[]{"0", "", null}) {
            assertNull(ServerHttpUtils.getVideoStreamURL(none));
        }
    }

    @Test
    public void specialListGivenAnEmptyAnswerStaysEmpty() throws Exception {
        // The try closes it at the end, even when an assertion fails.
        try (AutoCloseable empty = emptyAnswers()) {
            SpecListActivity a = Robolectric.buildActivity(SpecListActivity.class,
                    new Intent().putExtra("sortid", "0")).setup().get();
            // With an empty answer, loading still ends, but no adapter is ever set.
            waitFor(() -> a.findViewById(R.id.layout_general_loading).getVisibility() == View.GONE);
            assertNull(((ListView) a.findViewById(R.id.listview_general_content)).getAdapter());
        }
    }
}
