/*
 * Robolectric tests of the navigation tab, the service tab, its affairs grid and the web page,
 * mostly inside the main window against the stub server. openTab builds the main window and
 * selects a tab; current returns the fragment in fragment_main; back sends a Back key and waits
 * for the next fragment's view; openList clicks a view and returns the sort of the news list that
 * replaces the tab. openTab must run first, since the others read the main field it sets. Two
 * tests hold the service fragment alone and point the JVM-wide http.proxyPort at a local socket,
 * to make its load fail or to hold its request open, and restore the property afterwards.
 */
package cn.com.lordelor.mlpg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.MainActivityWithNavigationBar;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.news.NewsContentFragment;
import cn.com.lordelor.mlpg.pingguo.FragmentChannel;
import cn.com.lordelor.mlpg.pingguo.FragmentNavigation;
import cn.com.lordelor.mlpg.topic.WebViewActivity;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * The navigation tab, the service tab, the affairs grid and the web page, as the main window joins
 * them, against the stub server.
 */
public class ServiceTest extends AppTestBase {

    /**
     * Article page prefix; the tests append an article id to it.
     */
    private static final String SHOW = "http://news-api.example/mlpg/show.php?articleid=";

    /**
     * Set by openTab and read by current, back and shownInMain.
     */
    private MainActivityWithNavigationBar main;

    /** Starts the main window and opens the tab of a bottom button. */
    private void openTab(int button, Class<? extends Fragment> tab) {
        main = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        main.findViewById(button).performClick();
        // Waits for the view as well as the class, because callers look up views in it next.
        waitFor(() -> tab.isInstance(current()) && current().getView() != null);
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waits only for some view in fragment_main; callers then check which fragment came back.
        waitFor(() -> current().getView() != null);
    }

    /** Clicks a view, waits for the news list that takes fragment_main and returns its sort. */
    private String openList(View view) {
        view.performClick();
        waitFor(() -> current() instanceof NewsContentFragment);
        // sortId is the sort the news list was opened for; callers compare it with the expected
        // one.
        return ((NewsContentFragment) current()).sortId;
    }

    private List<String> shownInMain() {
        return visibleTexts(main.findViewById(R.id.fragment_main));
    }

    /** NetworkImageView shows an empty BitmapDrawable until its image arrives. */
    private static boolean loaded(NetworkImageView image) {
        // A drawable that is a BitmapDrawable is not yet enough, since the placeholder is one too;
        // only a non-null bitmap counts as loaded.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private GridView grid() {
        // Looked up on each call because Back rebuilds the tab's view and with it a new grid.
        return (GridView) current().getView().findViewById(R.id.gridview);
    }

    @Test
    public void navigationRowsOpenTheListOfTheirSortAndBackReturns() {
        openTab(R.id.btn_navigation_bar_2, FragmentNavigation.class);
        int[] rows = {R.id.ll_survey, R.id.ll_industry, R.id.ll_city, R.id.ll_education, R.id.ll_sport,
                R.id.ll_travelling, R.id.ll_agriculture, R.id.ll_folk};
        String[] sorts = {"41726", "41286", "41728", "41283", "41730", "41284", "41732", "41733"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(sorts[i], openList(current().getView().findViewById(rows[i])));
            if (i == rows.length - 1) {
                // 民俗: the stub's items of sort 41733
                waitFor(() -> shownInMain().contains("嘹歌传承人走进校园"));
                assertTrue(shownInMain().contains("图集：嘹歌节对歌现场"));
            }
            back();
            assertTrue(current() instanceof FragmentNavigation);
        }
        assertTrue(shownInMain().contains("平果概况"));
    }

    @Test
    public void serviceGridShowsTheStubsServicesAndEachKindOfItemGoesWhereItShould() {
        openTab(R.id.btn_navigation_bar_3, FragmentService.class);
        // Six children is the stub's six services; the banner pager holds two pages.
        waitFor(() -> grid().getAdapter() != null && grid().getChildCount() == 6);
        assertEquals(2, ((ViewPager) current().getView().findViewById(R.id.img_pager))
                .getAdapter().getCount());
        List<String> texts = shownInMain();
        for (String title : new String[]{"阳光政务", "同城活动", "天气预报", "便民电话", "公交线路", "政府网站"}) {
            assertTrue(title, texts.contains(title));
        }
        // Icons and the banner come from the stub's images through NetworkImageView.
        NetworkImageView icon = (NetworkImageView) grid().getChildAt(0).findViewById(R.id.grid_image);
        assertEquals("http://news-api.example/img/svc_zhengwu.png", icon.getImageURL());
        NetworkImageView banner = (NetworkImageView) current().getView().findViewById(R.id.pic);
        waitFor(() -> loaded(icon) && loaded(banner));

        // A web link opens the web page with it.
        grid().getChildAt(2).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(SHOW + "1030", web.getStringExtra("link"));

        // 阳光政务 opens the affairs grid; Back returns to the service grid, whose new view runs
        // no more Volley threads than the old one did.
        long threads = dispatchers();
        grid().getChildAt(0).performClick();
        waitFor(() -> current() instanceof FragmentNoLink && current().getView() != null);
        assertTrue(shownInMain().contains("领导之窗"));
        back();
        assertTrue(current() instanceof FragmentService);

        // 同城活动 opens the city-events list; one Back returns to the service grid.
        waitFor(() -> grid().getChildCount() == 6 && dispatchers() <= threads);
        // The second tile opens a news list of sort 41281.
        assertEquals("41281", openList(grid().getChildAt(1)));
        waitFor(() -> shownInMain().contains("周末同城活动：右江夜跑"));
        back();
        assertTrue(current() instanceof FragmentService);
    }

    @Test
    public void affairsTilesOpenTheirListsAndTheForumChannelAndBackReturns() {
        openTab(R.id.btn_navigation_bar_3, FragmentService.class);
        waitFor(() -> grid().getChildCount() == 6);
        grid().getChildAt(0).performClick();
        waitFor(() -> current() instanceof FragmentNoLink && current().getView() != null);
        int[] tiles = {R.id.pic_leader_window, R.id.pic_affairs_publicity, R.id.pic_hr_change};
        String[] sorts = {"41721", "41722", "41723"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(sorts[i], openList(main.findViewById(tiles[i])));
            if (i == 0) {
                waitFor(() -> shownInMain().contains("县长接待日：倾听群众心声"));
            }
            back();
            assertTrue(current() instanceof FragmentNoLink);
        }
        main.findViewById(R.id.pic_sunshine_channel).performClick();
        waitFor(() -> current() instanceof FragmentChannel);
        back();
        assertTrue(current() instanceof FragmentNoLink);
    }

    @Test
    public void serviceLoadFailureShowsTheNetworkErrorSnackbarAndRetryLoadsAgain() throws Exception {
        // Hosted alone, so that no news list of the main window can show the same snackbar.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int closed;
        // The socket takes a free loopback port and is closed at the end of the try, which leaves
        // a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        String port = System.getProperty("http.proxyPort");
        // With the proxy port pointing there, the service's request cannot connect and its load
        // fails.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        FragmentService service = new FragmentService();
        try {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, service).commitNow();
            String error = host.getString(R.string.network_error);
            waitFor(() -> visibleTexts(host.findViewById(android.R.id.content)).contains(error));
            // A failed load leaves the grid without an adapter.
            assertEquals(null, ((GridView) service.getView().findViewById(R.id.gridview)).getAdapter());
        } finally {
            // The property is global to the JVM and is restored even if an assert fails.
            System.setProperty("http.proxyPort", port);
        }
        // Once the server answers again, 重试 loads the grid and the banner.
        clickText(host.findViewById(android.R.id.content), "重试");
        GridView grid = (GridView) service.getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(2, ((ViewPager) service.getView().findViewById(R.id.img_pager)).getAdapter().getCount());
    }

    @Test
    public void webPageLoadsTheLinkItIsGivenAndUpAndBackCloseIt() {
        // Each key in turn carries the page link, article 1009 to 1011; the first page is closed
        // by Up and the others by Back.
        String[] keys = {"url", "link", "articlelink"};
        for (int i = 0; i < keys.length; i++) {
            Intent intent = new Intent().putExtra(keys[i], SHOW + (1009 + i));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView page = (WebView) web.findViewById(R.id.webview);
            assertEquals(SHOW + (1009 + i), shadowOf(page).getLastLoadedUrl());
            assertFalse(web.isFinishing());
            if (i == 0) {
                shadowOf(web).clickMenuItem(android.R.id.home);
            } else {
                web.onBackPressed();
            }
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void serviceTabLeftBeforeItsAnswerArrivesDropsTheAnswer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentService service = new FragmentService();
        String port = System.getProperty("http.proxyPort");
        // Backlog 1 is enough for the single request, and the 10 s timeout stops accept from
        // blocking forever if none comes.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            held.setSoTimeout(10000);
            System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, service).commitNow();
            // accept returns once the service's request has connected, so the fragment is removed
            // while its answer is still pending.
            try (Socket request = held.accept()) {
                System.setProperty("http.proxyPort", port);
                host.getSupportFragmentManager().beginTransaction().remove(service).commitNow();
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                // Runs the work the removal posted before any answer exists.
                looper.idle();
                // A minimal 200 answer; Content-Length 24 is the byte length of the JSON body with
                // its empty top and services arrays.
                request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 24\r\n\r\n"
                        + "{\"top\":[],\"services\":[]}").getBytes("UTF-8"));
                // The answer reaches the main thread after the fragment has gone.
                for (long end = System.currentTimeMillis() + 10000; looper.isIdle() && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
                looper.idle();
            }
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The removed fragment still has no view after the answer was handled.
        assertNull(service.getView());
    }
}
