/*
 * Checks that ViewPagerExt, inflated from the banner layout into a FrameLayout that records
 * requestDisallowInterceptTouchEvent calls, keeps a drag from its parent exactly when it can page
 * in that direction: horizontal drags toward an existing neighbour page are kept, while vertical
 * drags and drags past the first or last page are released. The drag helper sends one down and one
 * move event and compares the pager's answer with the flag the parent saw.
 */
package cn.com.brisarex.utils.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewPagerExtTest extends AppTestBase {

    /**
     * Last value the parent received; drag asserts that it agrees with what onInterceptTouchEvent
     * returned.
     */
    private boolean disallowed;

    /** Drags from page `item` by dx, dy; true when the pager keeps the drag from its parent. */
    private boolean drag(ViewPagerExt pager, int item, float dx, float dy) {
        pager.setCurrentItem(item, false);
        // Down near the middle of the 480 by 180 pager, at (200, 90).
        pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 90, 0));
        boolean kept = pager.onInterceptTouchEvent(
                MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200 + dx, 90 + dy, 0));
        // The return value and the request to the parent must agree, so the test also fails if the
        // pager intercepts without keeping the parent out, or the reverse.
        assertEquals(kept, disallowed);
        return kept;
    }

    @Test
    public void keepsHorizontalDragsAndHandsTheRestToItsParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed = disallow;
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        LayoutInflater.from(activity).inflate(R.layout.layout_news_banner, parent, true);
        activity.setContentView(parent);
        ViewPagerExt pager = (ViewPagerExt) parent.findViewById(R.id.pager_banner);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }
        });
        // Measuring and laying out at 480 by 180 gives the pager a real size before any touch is
        // sent.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 180);

        // dx -120 moves the finger left, toward the next page, which the middle page allows; a
        // mostly vertical move of 120 is released.
        assertEquals(true, drag(pager, 1, -120, 4));
        assertEquals(false, drag(pager, 1, 4, 120));
        assertEquals(true, drag(pager, 0, -120, 4));
        // Page 0 has no page to its left, so a rightward drag goes to the parent; page 2 is the
        // last of three, so the reverse holds there.
        assertEquals(false, drag(pager, 0, 120, 4));
        assertEquals(true, drag(pager, 2, 120, 4));
        assertEquals(false, drag(pager, 2, -120, 4));
    }
}
