/*
 * Lets this pager sit inside a scrolling parent by deciding, gesture by gesture, whether the pager
 * or its parent gets the touch stream. On each touch-down it records the start point, the current
 * page and the page count. On each later move it adds up the absolute horizontal and vertical
 * travel, then hands the gesture to the parent when travel is mostly vertical, or when a
 * horizontal swipe would go past the first or last page.
 */
package cn.com.brisarex.utils.view;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ViewPagerExt extends BaseViewPager {

  /**
   * Built with an XYScrollDetector, which reports a scroll only when horizontal movement is larger
   * than vertical movement.
   */
  GestureDetector mGestureDetector;
  /**
   * The platform's paging touch slop, scaled for screen density; travel must go beyond it before
   * either direction counts as a real swipe.
   */
  private int TouchSlop ;

  private float xLast;
  private float xDistance, yDistance, yLast;

  /**
   * Page index and adapter page count captured on ACTION_DOWN, so the edge test during the move
   * uses the values from the start of the gesture.
   */
  private int curItem=0;
  private int count=0;

	public ViewPagerExt(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context,new XYScrollDetector());
        TouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
		setFadingEdgeLength(0);
	}

	public ViewPagerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new XYScrollDetector());
        TouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
		setFadingEdgeLength(0);
	}
	/**
	 * onScroll returns true only when the absolute horizontal delta is strictly greater than the
	 * vertical one, so an equal delta counts as vertical.
	 */
	class XYScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向滑动距离大于纵向时返回true
			return !(Math.abs(distanceY) >= Math.abs(distanceX));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each event first stops the parent from intercepting; the move branches below give
        // control back only in the vertical and edge cases.
        getParent().requestDisallowInterceptTouchEvent(true);
      switch ( ev.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:
              yDistance = 0;
              xDistance = 0;
              xLast = ev.getX();
              yLast = ev.getY();
              /// 得到当前的位置
              curItem = this.getCurrentItem();
              // getAdapter() must return an adapter by the time a touch starts, or this line
              // throws.
              count =  this.getAdapter().getCount();
              break;
          // A cancel event goes through the same distance checks as a move.
          case MotionEvent.ACTION_MOVE:
          case MotionEvent.ACTION_CANCEL:
              float curX = ev.getX();
              float curY = ev.getY();
              // Rightward finger travel means going back a page. Example: with curItem 0 and count
              // 5, a rightward swipe past the slop fails curItem - 1 >= 0, so the parent takes it.
              boolean isRight = (curX - xLast > 0);
              xDistance += Math.abs(curX - xLast);
              yDistance += Math.abs(curY - yLast);
              xLast = curX;
              yLast = curY;
              // 纵向移动距离超过TouchSlop且大于横向距离时，交给父View处理
              if (TouchSlop < yDistance && xDistance < yDistance) {
                  getParent().requestDisallowInterceptTouchEvent(false);
                  return false;
              }
              // The edge check runs only once horizontal travel has passed the slop and is larger
              // than vertical travel.
              if (TouchSlop < xDistance && xDistance > yDistance) {

                  // 已滑到第一页或最后一页时，交给父View处理
                  if((isRight && curItem - 1 < 0) || (!isRight && curItem +1 >=count)){
                      getParent().requestDisallowInterceptTouchEvent(false);
                      return false;
                  }else
                      return super.onTouchEvent(ev);
              }
              break;
          default:
              break;
      }
      return super.onInterceptTouchEvent(ev);
  }
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
