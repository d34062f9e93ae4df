/*
 * Shows a pull-to-refresh list of forum threads fetched as JSON from `url`, and loads further
 * pages when the list is scrolled to its bottom. refreshData checks the shared `status` so that
 * only one request runs at a time. It builds the address through getRefreshNewsAPIString and
 * getNewsList from pageCount, and on success hands the parsed threads to the private
 * refreshListView, which either installs a fresh PostContentAdapter or appends to the current one.
 * Network failures and non-zero error codes show a SnackBar whose retry button starts the frame's
 * auto refresh. Tapping a row opens ActivityTopic with that thread's id.
 */
package cn.com.lordelor.mlpg.post;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.activity.ActivityTopic;
import cn.com.lordelor.mlpg.base.GeneralFragment;
import cn.com.lordelor.mlpg.entity.Vo_Post;
import cn.com.lordelor.mlpg.entity.Vo_PostPostList;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gc.materialdesign.widgets.SnackBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListFragment extends GeneralFragment {
    /**
     * Base address of the thread list; getNewsList appends "&page=" to it, so it must already
     * carry a query string, and it must be set before the first request.
     */
    public String url;
    /**
     * Set by PostTypeAdapter from the title of the sort entry this page belongs to.
     */
    public String title;
    public boolean hasBanner = false;
    private int bannerCount = 0;

    /**
     * Number of the page last asked for. 0 means the first page, sent with no page parameter; each
     * load-more raises it by one, a refresh resets it to 0, and a failed load-more lowers it
     * again.
     */
    private int pageCount = 0;

    /**
     * Raises pageCount before asking, so the request built in refreshData names the next page. The
     * list's adapter is either the PostContentAdapter itself or, once wrapped in a
     * HeaderViewListAdapter, the one inside it, so the direct cast is tried first and the
     * unwrapping follows a ClassCastException.
     */
    @Override
    protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frame) {
        pageCount++;
        ListView lv = (ListView) frame.findViewById(R.id.listview_general_content);
        PostContentAdapter adapter;
        try {
            adapter = (PostContentAdapter) lv.getAdapter();
        } catch (ClassCastException e) {
            adapter = (PostContentAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        }
        // The current item count only selects the mode: a value above 0 marks a load-more
        // (LIST_LOADING). The URL comes from pageCount.
        refreshData(adapter.list.size(), frame);
    }

    /**
     * Starts one request for the list. Example: with 20 rows shown and pageCount raised to 2, it
     * sets LIST_LOADING and asks for url + "&page=2"; with 0 rows it sets LIST_REFRESHING, and
     * getRefreshNewsAPIString resets pageCount so the bare url is asked for. Both Volley callbacks
     * run on the main thread, close the frame's header and set status back to LIST_IDLE.
     */
    @Override
    protected void refreshData(final int setStartIndex, final PtrFrameLayout frame) {
        // Only allow one request executing at same time.
        if (status == LIST_REFRESHING || status == LIST_LOADING)
            return;

        if (setStartIndex > 0)
            status = LIST_LOADING;
        else
            status = LIST_REFRESHING;
        // One request queue serves every call of this fragment, and stops when it is destroyed.
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(getActivity());
        // Get the news data
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getRefreshNewsAPIString(setStartIndex),
                null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // The request is over: the header closes and the next request may start.
                        frame.refreshComplete();
                        status = LIST_IDLE;

                        // fastjson maps the raw response onto Vo_PostPostList; only error code "0"
                        // counts as success, and a null result or any other code goes to the
                        // SnackBar branch.
                        Vo_PostPostList interfaceObject = JSON.parseObject(response.toString(),
                                Vo_PostPostList.class);
                        if (interfaceObject != null && "0".equals(interfaceObject.getError_code())) {
                            // A refresh shows the threads of this response, a load-more adds them.
                            refreshListView(setStartIndex, interfaceObject.getResults().getThreads(), frame);
                            fadeoutLoadingLayout((View) frame.getParent());
                        } else {
                            // Errors while building or showing the SnackBar are swallowed.
                            // getResources and the cast of the frame's context to Activity can
                            // throw once the fragment has left its activity.
                            try {
                                SnackBar snackbar = new SnackBar((Activity) frame.getContext(), "没有更多新闻了", "重试",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                frame.autoRefresh(true);
                                            }
                                        });
                                snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                                snackbar.show();
                                fadeoutLoadingLayout((View) frame.getParent());
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        frame.refreshComplete();
                        status = LIST_IDLE;
                        // The page that failed is asked for again at the next load-more.
                        if (setStartIndex > 0)
                            pageCount--;
                        try {
                            SnackBar snackbar = new SnackBar((Activity) frame.getContext(),
                                    getString(R.string.network_error), "重试", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    frame.autoRefresh(true);
                                }
                            });
                            snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                            snackbar.show();
                            fadeoutLoadingLayout((View) frame.getParent());
                        } catch (Exception ignore) {
                        }
                    }
                });
        mQueue.add(jsonObjectRequest);
    }

    /**
     * The JSONArray form declared by GeneralFragment does nothing here; responses go to the
     * List<Vo_Post> overload below.
     */
    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonArray, PtrFrameLayout frame) {

    }

    /**
     * A refresh builds a new adapter that shows only `list`; a load-more adds `list` to the rows shown.
     */
    private void refreshListView(int setStartIndex, List<Vo_Post> list, PtrFrameLayout frame) {
        ListView listView = ((ListView) frame.findViewById(R.id.listview_general_content));

        // The new adapter is installed only on a refresh. A load-more ignores it, appends to the
        // adapter already shown and calls notifyDataSetChanged so that the added rows are drawn.
        PostContentAdapter adapter = new PostContentAdapter();
        adapter.list = list;
        if (setStartIndex > 0) {
            adapter = (PostContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            adapter.list.addAll(list);
            adapter.notifyDataSetChanged();
            return;
        }
        listView.setAdapter(adapter);
        // A color resource serves as the divider drawable, and the height is one pixel.
        listView.setDivider(getResources().getDrawable(R.color.text_color_level_3));
        listView.setDividerHeight(1);
        // Reaching the bottom loads the next page
        initFooterView(frame);
    }

    /**
     * The start index only tells a refresh, which asks for the first page again, from a load-more;
     * the page number comes from pageCount.
     */
    @Override
    protected String getRefreshNewsAPIString(int setStartIndex) {
        if (setStartIndex <= 0)
            pageCount = 0;
        return getNewsList();
    }

    /******
     * Get news url
     */
    private String getNewsList() {
        // Example: a url ending in view=hot with pageCount 2 gives "...view=hot&page=2"; pageCount
        // 0 gives the url unchanged.
        if (pageCount <= 0)
            return url;
        return url + "&page=" + pageCount;
    }

    /*******
     * 
     * ViewHolder of each item of listview
     * 
     */
    class PostViewHolder {
        /**
         * Views of one row, found once when the row is inflated and then kept in the row's tag.
         */
        TextView poster;
        TextView title;
        TextView forum;
        LinearLayout lvRoot;

    }

    /**********
     * 
     * Adapter of Listview
     * 
     */
    class PostContentAdapter extends BaseAdapter {

        /**
         * Replaced as a whole by a refresh, appended to by a load-more.
         */
        public List<Vo_Post> list = new ArrayList<Vo_Post>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A row view is inflated only when no recycled view is passed in. A recycled view
            // brings its PostViewHolder in its tag, so the view lookups run once for each row
            // view.
            PostViewHolder holder;
            if (convertView == null) {
                holder = new PostViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_post_normal, parent, false);
                holder.poster = (TextView) convertView.findViewById(R.id.tv_poster);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.forum = (TextView) convertView.findViewById(R.id.tv_forum);
                holder.lvRoot = (LinearLayout) convertView.findViewById(R.id.lv_root);
                convertView.setTag(holder);
            } else {
                holder = (PostViewHolder) convertView.getTag();
            }
            holder.poster.setText(list.get(position).getPostusername());
            holder.title.setText(list.get(position).getTitle());
            // The forum label is written only for forum id "480"; for any other id this call
            // leaves the label's text as it was.
            if ("480".equals(list.get(position).getForumid())) {
                holder.forum.setText("平果论坛");
            }

            // A new listener is set on every bind so that a recycled row opens the thread at its
            // current position, passed under the "threadId" key, not the one it was first built
            // for.
            holder.lvRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), ActivityTopic.class);
                    intent.putExtra("threadId", list.get(position).getThreadid());
                    parent.getContext().startActivity(intent);
                }
            });
            return convertView;

        }

    }

}
