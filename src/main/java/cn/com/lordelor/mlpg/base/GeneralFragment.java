/*
 * Base class for pull-to-refresh list screens that load JSON pages through Volley. onCreateView
 * sets up a PtrFrameLayout with a Material header and starts a refresh at once. The refresh runs
 * through refreshData, which asks the subclass for the request URL and hands the "results" array
 * back to refreshListView. The status field makes sure only one request runs at a time; both
 * response listeners reset it to idle. initFooterView adds load-more on scroll, and a loading
 * overlay shown at creation fades out after the first response.
 */
package cn.com.lordelor.mlpg.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.lordelor.mlpg.R;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;
import cn.trinea.android.common.util.JSONUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gc.materialdesign.widgets.SnackBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GeneralFragment extends Fragment {

    /**
     * One SD-card image cache shared by every subclass instance.
     */
    protected static final ImageSDCardCache IMAGE_SD_CACHE = CacheManager.getImageSDCardCache();

    /**
     * The three values of status: idle, refreshing from the top, and loading a further page.
     */
    protected static final int LIST_IDLE = 0;
    protected static final int LIST_REFRESHING = 1;
    protected static final int LIST_LOADING = 2;
    protected static final int NEWS_REFRESH_COUNT = 20;

    protected int status;
    protected RequestQueue mQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Starts idle so that the auto-refresh below is not ignored by the busy check in
        // refreshData.
        status = LIST_IDLE;

        View rootView = inflater.inflate(R.layout.fragment_general_content, container, false);

        FrameLayout layoutContent = (FrameLayout) rootView.findViewById(R.id.layout_general_content);

        final PtrFrameLayout frameLayout = (PtrFrameLayout) layoutContent.findViewById(R.id.layout_ptr_general);
        frameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads from start index 0 (LIST_IDLE), so refreshData treats it
                // as a refresh rather than a load-more.
                refreshData(LIST_IDLE, frameLayout);
            }
        });
        // header
        final MaterialHeader header = new MaterialHeader(container.getContext());
        header.setPtrFrameLayout(frameLayout);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);
        // Converts 8dp to pixels; at a density of 2.0 this gives 16px of padding above and below
        // the header.
        int delta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
            container.getContext().getResources().getDisplayMetrics());
        header.setPadding(0, delta, 0, delta);

        // other setting
        frameLayout.disableWhenHorizontalMove(true);
        frameLayout.setDurationToCloseHeader(1500);

        // The overlay stays visible until fadeoutLoadingLayout hides it after the first response.
        layoutContent.findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);

        // Starts the first load by triggering onRefreshBegin, and so refreshData(0).
        frameLayout.autoRefresh(true);
        return rootView;
    }

    /**
     * A start index above 0 marks a load-more and 0 or below a refresh. Calls made while either is
     * running return without sending anything.
     */
    protected void refreshData(final int setStartIndex, final PtrFrameLayout frameLayout) {
        if (status == LIST_LOADING || status == LIST_REFRESHING) {
            return;
        }

        if (setStartIndex > LIST_IDLE) {
            status = LIST_LOADING;
        } else {
            status = LIST_REFRESHING;
        }

        // One request queue serves every call of this fragment, and stops when it is destroyed.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        JsonObjectRequest jsonObjectRequest =
            new JsonObjectRequest(getRefreshNewsAPIString(setStartIndex), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The request is over: the header closes and the next request may start.
                    frameLayout.refreshComplete();
                    status = LIST_IDLE;
                    // When no results array is obtained, mData is null and the no-more-news
                    // snackbar is shown instead of updating the list.
                    JSONArray mData = JSONUtils.getJSONArray(response.toString(), "results", null);

                    try {
                        if (mData != null) {
                            refreshListView(setStartIndex, mData, frameLayout);
                            // The loading overlay is searched for among the views under the pull
                            // frame's parent.
                            fadeoutLoadingLayout((View) frameLayout.getParent());

                        } else {
                            SnackBar snackbar =
                                new SnackBar((Activity) frameLayout.getContext(), "没有更多新闻了", "重试",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Retry always starts a top refresh with index 0, even
                                            // when the failed call was a load-more.
                                            frameLayout.autoRefresh(true);
                                        }
                                    });
                            snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                            snackbar.show();
                            fadeoutLoadingLayout((View) frameLayout.getParent());
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    frameLayout.refreshComplete();
                    status = LIST_IDLE;
                    try {
                        SnackBar snackbar =
                            new SnackBar((Activity) frameLayout.getContext(), getString(R.string.network_error), "重试",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        frameLayout.autoRefresh(true);
                                    }
                                });
                        snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                        snackbar.show();

                        fadeoutLoadingLayout((View) frameLayout.getParent());
                    } catch (Exception e) {

                    }
                }
            });

        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Receives the same start index that was passed to refreshData.
     */
    protected abstract String getRefreshNewsAPIString(int setStartIndex);

    /**
     * Called only with a non-null results array, on the thread Volley uses for response delivery.
     */
    protected abstract void refreshListView(int setStartIndex, JSONArray mData, PtrFrameLayout frameLayout);

    /**
     * Called from the footer scroll listener when the list rests at its last row and no request is
     * running.
     */
    protected abstract void onScrollToBottomTriggerRefresh(PtrFrameLayout frameLayout);

    protected void initFooterView(final PtrFrameLayout frameLayout) {
        ListView lv = (ListView) frameLayout.findViewById(R.id.listview_general_content);
        // The footer count check stops repeated calls from adding a second footer and replacing
        // the listener.
        if (lv.getFooterViewsCount() == 0) {
            lv.addFooterView(LayoutInflater.from(frameLayout.getContext()).inflate(R.layout.footer_listview, null));
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // getCount includes the footer, so this fires once the footer row is
                            // visible after scrolling stops.
                            if (view.getLastVisiblePosition() == view.getCount() - 1 && status != LIST_LOADING
                                && status != LIST_REFRESHING) {
                                onScrollToBottomTriggerRefresh(frameLayout);
                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }

    /**
     * Fades the overlay from opaque to transparent over one second. Once the overlay is GONE,
     * later calls do nothing.
     */
    protected void fadeoutLoadingLayout(final View view) {
        if (view.findViewById(R.id.layout_general_loading).getVisibility() != View.GONE) {
            Animation alphaAniOne = new AlphaAnimation(1.0f, 0.0f);
            alphaAniOne.setDuration(1000);
            alphaAniOne.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting GONE after the animation hides the overlay for good, together with
                    // its progress spinner.
                    view.findViewById(R.id.layout_general_loading).setVisibility(View.GONE);
                    view.findViewById(R.id.progressBarCircularIndeterminate).setVisibility(View.GONE);
                }
            });
            view.findViewById(R.id.layout_general_loading).startAnimation(alphaAniOne);
        }
    }

    /**
     * Picks a tag icon for a news item from its source string. Unknown sources show the video icon
     * when tvvideo is true; otherwise the view becomes INVISIBLE, which keeps its space in the
     * layout.
     */
    protected void refreshNewsTag(String from, boolean tvvideo, ImageView tagImageView) {
        switch (from) {
            case "pics":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_pic);

                break;
            case "sub":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_spec);

                break;
            case "guikan":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_monograph);

                break;
            case "ad":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_ad);

                break;
            case "web":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_web);

                break;
            default:
                if (tvvideo) {
                    tagImageView.setVisibility(View.VISIBLE);
                    tagImageView.setImageResource(R.drawable.ico_tag_video);

                } else {
                    tagImageView.setVisibility(View.INVISIBLE);

                }
                break;
        }
    }
}
