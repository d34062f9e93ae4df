/*
 * Drives MainActivity under Robolectric. Each test starts the window, picks a section through the
 * drawer's ListView, and waits on the main looper for the stub server's rows. It then taps a row
 * and checks the intent that the section started. The shared activity field is set by pick or by
 * the test itself and is read by section, drawer, key and tap, so one of those must run first. The
 * drawer's slide moves on only when frame draws the decor view, so waits on the drawer's state
 * call frame first.
 */
package cn.com.lordelor.mlpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.monograph.MonographFragment;
import cn.com.lordelor.mlpg.news.NewsDetailsActivity;
import cn.com.lordelor.mlpg.news.NewsTabFragment;
import cn.com.lordelor.mlpg.topic.TopicFragment;
import cn.com.lordelor.mlpg.topic.WebViewActivity;
import cn.com.lordelor.mlpg.utils.AppUtils;
import cn.com.lordelor.mlpg.video.VideoFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The drawer window MainActivity and the video, monograph and topic lists it reaches. */
public class DrawerTest extends AppTestBase {

    /**
     * Prefix of the article links the stub server returns; an article id is appended to form the
     * expected articlelink extra, e.g. LINK + "1013".
     */
    private static final String LINK = "http://news-api.example/mlpg/show.php?articleid=";

    /**
     * The window under test, replaced on each pick call and read by every helper below.
     */
    private MainActivity activity;

    private Fragment section() {
        // Null until a section is attached, which is why the waits check the fragment before its
        // view.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private NavigationDrawerFragment drawer() {
        return (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
    }

    private void key(int code) {
        // Calls onKeyDown directly instead of dispatching, so only the activity's own key handling
        // runs and no ACTION_UP follows.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Draws the window once, as each frame does, so the drawer's slide moves on. */
    private boolean frame() {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's size, so the window must already be laid out, which setup
        // does; a zero width or height would make createBitmap throw.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Returns true so it can lead a && chain in a waitFor condition and leave the decision to
        // the real check after it.
        return true;
    }

    /** Starts MainActivity and picks the drawer row at position; gives the section's list. */
    private ListView pick(int position) {
        // setup runs create, start, resume and visible, so the drawer list is laid out and
        // getChildAt(position) yields a row view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = (ListView) drawer().getView();
        rows.performItemClick(rows.getChildAt(position), position, 0);
        // The fragment transaction commits on the main looper, so both the fragment and its view
        // are awaited.
        waitFor(() -> section() != null && section().getView() != null);
        return (ListView) section().getView().findViewById(R.id.listview_general_content);
    }

    /** Waits for the row showing title, taps it, and gives the started intent. */
    private Intent tap(ListView list, String title) {
        // Rows arrive from the server asynchronously; the row is looked up again for the click
        // instead of being kept from the wait.
        waitFor(() -> row(list, title) != null);
        row(list, title).performClick();
        // peek leaves the intent queued and get then removes it, so a later tap in the same test
        // sees only its own intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches only the attached children, the rows laid out on screen, and matches when any shown
     * text in a row equals the title exactly; otherwise gives null.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void drawerPicksSectionsAndTitleMenuTogglesAndBackTwiceFinishes() throws Exception {
        // Built directly rather than through pick, so the default section, the news tab, is shown.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The window times Back presses by the wall clock, from its creation on.
        Thread.sleep(1600);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        assertTrue(section() instanceof NewsTabFragment);
        assertEquals("新闻", activity.getSupportActionBar().getTitle());

        key(KeyEvent.KEYCODE_MENU);
        // MENU opens the drawer; frame is drawn on each try so the opening slide can finish.
        waitFor(() -> frame() && drawer().isDrawerOpen());
        ListView rows = (ListView) drawer().getView();
        // One drawer row per entry of AppConfig.navigationList.
        assertEquals(AppConfig.navigationList.size(), rows.getCount());
        assertTrue(visibleTexts(rows).contains("专题"));
        // Row 6 is the topic section, as the title asserted below confirms.
        rows.performItemClick(rows.getChildAt(6), 6, 0);
        waitFor(() -> frame() && section() instanceof TopicFragment && !drawer().isDrawerOpen());
        assertEquals("专题", activity.getSupportActionBar().getTitle());

        // After another pause past the timing window, the first Back leaves the window open and a
        // second one right after it finishes the window.
        Thread.sleep(1600);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoListShowsLengthAndThumbAndOpensDetailsWithTheVideo() {
        // Drawer row 4 is the video section.
        ListView list = pick(4);
        assertTrue(section() instanceof VideoFragment);
        waitFor(() -> row(list, "视频：航拍平果新城") != null);
        View row = row(list, "视频：航拍平果新城");
        assertEquals("05:40", ((TextView) row.findViewById(R.id.text_listitem_video_length)).getText().toString());
        // The thumbnail arrives after the row's text, so it gets its own wait for a drawable.
        waitFor(() -> ((ImageView) row.findViewById(R.id.img_listitem_video_thumb)).getDrawable() != null);

        Intent intent = tap(list, "平果国际山地马拉松鸣枪开跑");
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // A video row hands both its video id and its article id to NewsDetailsActivity as string
        // extras.
        assertEquals("9001", intent.getStringExtra("videoid"));
        assertEquals("1003", intent.getStringExtra("articleid"));
    }

    @Test
    public void monographOpensWebItemsAsPagesAndOthersAsGuikanDetails() {
        ListView list = pick(5);
        assertTrue(section() instanceof MonographFragment);
        // Row 5's monograph item without a web link opens details with the guikan flag set.
        Intent details = tap(list, "《平果》月刊2016年第4期");
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1011", details.getStringExtra("articleid"));
        assertTrue(details.getBooleanExtra("guikan", false));

        // An item carrying a web link opens WebViewActivity with that link instead.
        Intent web = tap(list, "平果县人民政府门户网站");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LINK + "1009", web.getStringExtra("articlelink"));
    }

    @Test
    public void topicOpensTheItemsPage() throws Exception {
        ListView list = pick(6);
        Intent web = tap(list, "专题：嘹歌文化节");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LINK + "1013", web.getStringExtra("articlelink"));

        // An item without its picture info opens its page all the same.
        TopicFragment.TopicAdapter adapter = ((TopicFragment) section()).new TopicAdapter();
        // org.json accepts the single-quoted strings; the item has a title, id and link but no
        // picture fields.
        adapter.newsList = new JSONArray("[{'titleshort':'专题','articleid':'1013','articlelink':'" + LINK + "1013'}]");
        // A null convertView makes getView build a fresh row, whose click is then checked.
        adapter.getView(0, null, list).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LINK + "1013", shadowOf(activity).getNextStartedActivity().getStringExtra("articlelink"));
    }

    @Test
    public void listsLeftBeforeATapOpensItsScreenOpenNothing() {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // AsyncTask runnables are collected instead of run, so the work a row tap schedules is
        // held until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        String[] titles = {"视频：航拍平果新城", "《平果》月刊2016年第4期", "专题：嘹歌文化节"};
        for (int i = 0; i < titles.length; i++) {
            // Positions 4, 5 and 6 are the video, monograph and topic sections, paired with
            // titles[i].
            ListView list = pick(4 + i);
            String title = titles[i];
            waitFor(() -> row(list, title) != null);
            row(list, title).performClick();
            // The news section takes the window within the 400 ms before the screen would open.
            ListView rows = (ListView) drawer().getView();
            // Row 0 is the news section.
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            waitFor(() -> section() instanceof NewsTabFragment);
            // Runs the earliest held task; if nothing was held, remove throws and the test fails.
            tasks.remove(0).run();
            // Null means no screen was started after the section changed.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void secondsBecomeMinutesAndSeconds() {
        // 125 s gives "02:05"; 3725 s gives "62:05", minutes not carried into hours; non-numeric
        // or null input gives "".
        assertEquals("02:05", AppUtils.getStringFromSeconds("125"));
        assertEquals("00:00", AppUtils.getStringFromSeconds("0"));
        assertEquals("62:05", AppUtils.getStringFromSeconds("3725"));
        assertEquals("", AppUtils.getStringFromSeconds("abc"));
        assertEquals("", AppUtils.getStringFromSeconds(null));
    }
}
