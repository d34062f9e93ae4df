/*
 * Robolectric tests of the picture section: the picture tab's list in the main window, the details
 * pager opened from a row, the full-screen zoom view, and the details screen on an empty answer.
 * Each test builds activities, clicks or scrolls their views, then waits with waitFor until the
 * asynchronous loads have landed before asserting. details waits for the pager's adapter because
 * the picture list arrives after setup, and counter reads the position text that the details
 * screen keeps in step with the pager. One test queues AsyncTasks instead of running them, so that
 * a delayed task runs only after the tab has been left.
 */
package cn.com.lordelor.mlpg.pics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.MainActivityWithNavigationBar;
import cn.com.lordelor.mlpg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PicsTest extends AppTestBase {

    /**
     * Prefix of the stub's image URLs; expected thumb and picture URLs append a file name to it.
     */
    private static final String IMG = "http://news-api.example/img/";

    /**
     * Waits for an adapter because setup returns before the picture list has loaded; an empty
     * answer never sets one, so the empty-answer test builds its activity directly instead of
     * calling this.
     */
    private static PicDetailsActivity details(Intent intent) {
        PicDetailsActivity a = Robolectric.buildActivity(PicDetailsActivity.class, intent).setup().get();
        waitFor(() -> ((ViewPager) a.findViewById(R.id.pager_pics_details)).getAdapter() != null);
        return a;
    }

    /**
     * Text of the form position/total, e.g. "1/5" on the first of five pages.
     */
    private static String counter(PicDetailsActivity a) {
        return ((TextView) a.findViewById(R.id.text_pics_details_count)).getText().toString();
    }

    /**
     * Walks the whole path: list, paging at the bottom, a row's details with sharing, then the
     * zoom view.
     */
    @Test
    public void pictureTabListsAppendsAndOpensDetailsAndZoom() {
        MainActivityWithNavigationBar main =
                Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        // The fourth navigation button selects the picture tab; the fragment swap lands later,
        // hence the wait.
        main.findViewById(R.id.btn_navigation_bar_4).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof PicListFragment);
        ListView list = (ListView) main.findViewById(R.id.listview_general_content);
        // 20 rows and the footer, the first with its thumbnail.
        waitFor(() -> list.getCount() == 21 && list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.img_listitem_pic_thumb)).getDrawable() != null);
        // Compares the first row's title and its second text, "4", which matches the four pictures
        // the details show beside the cover.
        assertEquals(Arrays.asList("图集：右江河畔油菜花开", "4"), visibleTexts(list.getChildAt(0)));

        // Reaching the bottom asks for the next start and appends the 21st picture set.
        list.setSelection(20);
        // setSelection alone fires no scroll-state change, so once the footer at position 20 is
        // the last visible row the scroll listener is called directly with SCROLL_STATE_IDLE to
        // start the next page.
        waitFor(() -> list.getLastVisiblePosition() == 20);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 22 is the 21 picture sets plus the footer.
        waitFor(() -> list.getCount() == 22);
        // getView with a null convertView builds a fresh row for position 20, so the check does
        // not depend on that row being laid out.
        assertEquals("图集：冬日暖阳", visibleTexts(list.getAdapter().getView(20, null, list)).get(0));

        list.getAdapter().getView(0, null, list).performClick();
        // The details open after a delay, so the test peeks until an intent is queued and only
        // then takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        String link = "http://news-api.example/mlpg/show.php?articleid=1002";
        assertEquals(PicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("1002", "图集：右江河畔油菜花开", IMG + "news_1002_m.png", link),
                Arrays.asList(intent.getStringExtra("articleid"), intent.getStringExtra("title"),
                        intent.getStringExtra("thumb"), intent.getStringExtra("articlelink")));

        // Details: the cover and four pictures; share sends the link.
        PicDetailsActivity a = details(intent);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager_pics_details);
        // Five pages, cover plus four pictures; the seek bar's maximum is the last 0-based index,
        // 4.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(4, ((SeekBar) a.findViewById(R.id.seekbar_pic_details)).getMax());
        assertEquals("1/5", counter(a));
        shadowOf(a).clickMenuItem(R.id.menu_titlebar_share);
        // Share starts a chooser; the send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        // A tap on the first picture shows it full screen; a tap there closes it.
        pager.setCurrentItem(1);
        // Page 1 is the first picture after the cover; its view is taken as the pager's child at
        // index 1.
        pager.getChildAt(1).findViewById(R.id.img_pics_detail).performClick();
        Intent zoomIntent = shadowOf(a).getNextStartedActivity();
        // The zoom activity receives the picture's URL in the picture_view_url extra.
        assertEquals(IMG + "pic_1002_1.png", zoomIntent.getStringExtra("picture_view_url"));
        PicViewZoomActivity zoom = Robolectric.buildActivity(PicViewZoomActivity.class, zoomIntent).setup().get();
        ImageView image = (ImageView) zoom.findViewById(R.id.img_pic_view_zoom);
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(zoom.isFinishing());
    }

    /**
     * For article 1007 the stub gives four pages, so the counter reads "3/4" at index 2 and "4/4"
     * at the end.
     */
    @Test
    public void seekBarAndCounterFollowThePagerBothWays() {
        PicDetailsActivity a = details(new Intent().putExtra("articleid", "1007").putExtra("thumb", IMG + "x.png"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager_pics_details);
        SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar_pic_details);
        pager.setCurrentItem(2);
        assertEquals(2, seekBar.getProgress());
        // The counter shows the pager index plus one: index 2 gives "3/4".
        assertEquals("3/4", counter(a));

        // The user drags the seek bar to its end: the pager shows the last picture.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A down, move and up at one pixel from the right edge drags the bar to its maximum,
            // 3.
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seekBar.getWidth() - 1, 1, 0));
        }
        assertEquals(3, seekBar.getProgress());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/4", counter(a));
    }

    @Test
    public void pictureTabLeftBeforeATapOpensItsDetailsOpensNothing() {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // tasks::add stores each AsyncTask in the list instead of running it, so the test decides
        // when the delayed opening of the details runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivityWithNavigationBar main =
                Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        main.findViewById(R.id.btn_navigation_bar_4).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof PicListFragment);
        ListView list = (ListView) main.findViewById(R.id.listview_general_content);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(0).performClick();
        // Back leaves the tab within the 400 ms before the details would open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof PicListFragment));
        // The first queued task runs only after the tab was replaced; the assert requires that it
        // then starts no activity.
        tasks.get(0).run();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyAnswerLeavesTheDetailsWithoutPictures() throws Exception {
        // emptyAnswers makes the stub answer empty for the try block; closing it undoes that.
        try (AutoCloseable empty = emptyAnswers()) {
            PicDetailsActivity a = Robolectric.buildActivity(PicDetailsActivity.class,
                    new Intent().putExtra("articleid", "0")).setup().get();
            // The loading view goes GONE once the answer is handled, which is the point where the
            // adapter would have been set.
            waitFor(() -> a.findViewById(R.id.layout_general_loading).getVisibility() == View.GONE);
            assertNull(((ViewPager) a.findViewById(R.id.pager_pics_details)).getAdapter());
        }
    }
}
