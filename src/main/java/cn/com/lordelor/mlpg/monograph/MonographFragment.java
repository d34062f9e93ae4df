/*
 * Shows one fixed news list as a pull-to-refresh ListView of titled thumbnails, and opens the
 * tapped item in another screen. getRefreshNewsAPIString builds a page URL from an offset.
 * refreshListView takes a page of items with its offset: at 0 it installs a fresh adapter, and
 * otherwise it appends to the adapter already on the list. onScrollToBottomTriggerRefresh passes
 * the current item count as the next offset. Each row's click starts a TransformTask, which waits
 * briefly and then launches a web or detail screen with the item's fields.
 */
package cn.com.lordelor.mlpg.monograph;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.base.GeneralFragment;
import cn.com.lordelor.mlpg.news.NewsDetailsActivity;
import cn.com.lordelor.mlpg.topic.WebViewActivity;
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonographFragment extends GeneralFragment {

    /**
     * Once a header or footer view is added, ListView.getAdapter returns a HeaderViewListAdapter
     * wrapper. The direct cast can then fail, so the wrapped adapter is taken instead. The next
     * page starts at the number of items already held; for example, 20 loaded items request offset
     * 20.
     */
    @Override
    protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frameLayout) {
        ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
        MonographContentAdapter adapter = null;
        try {
            adapter = (MonographContentAdapter) listView.getAdapter();
        } catch (ClassCastException e) {
            adapter = (MonographContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        refreshData(adapter.newsList.length(), frameLayout);
    }

    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonArray, PtrFrameLayout frameLayout) {
        ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
        // A nonzero offset means a further page: its items are appended to the existing array, and
        // the adapter is told to redraw.
        if (setStartIndex != 0) {
            MonographContentAdapter adapter = null;
            try {
                adapter = (MonographContentAdapter) listView.getAdapter();
            } catch (ClassCastException e) {
                adapter = (MonographContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    adapter.newsList.put(jsonArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Offset 0 replaces whatever list was shown with the new array. Only this first-page
            // path calls fadeoutLoadingLayout on the frame's parent view.
            MonographContentAdapter adapter = new MonographContentAdapter();
            adapter.newsList = jsonArray;
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            fadeoutLoadingLayout((View)frameLayout.getParent());
        }

        initFooterView(frameLayout);
    }



    @Override
    protected String getRefreshNewsAPIString(int setStartIndex) {
        // The list id is fixed, so only the offset and the NEWS_REFRESH_COUNT page size vary
        // between requests.
        return ServerHttpUtils.getNewsList("38847", setStartIndex, NEWS_REFRESH_COUNT);
    }

    class MonographContentAdapter extends BaseAdapter {
        /**
         * Holds every item loaded so far, in display order, and rows read from it by position.
         */
        public JSONArray newsList = new JSONArray();

        @Override
        public int getCount() {
            return newsList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = (JSONObject) newsList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids carry no meaning here.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is given, and the holder
            // stored as its tag avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_monograph_normal, parent, false);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_monograph_title);
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_monograph_thumb);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }
            // Defaults stay empty for any key not read. One try covers all reads, so "imginfo" is
            // read last: an item without it still keeps articleid, articlelink and type.
            String title = "";
            String thumb = "";
            String articleid = "";
            String articlelink = "";
            String type = "";
            try {
                title = ((JSONObject) newsList.get(position)).getString("titleshort");
                articleid = ((JSONObject) newsList.get(position)).getString("articleid");
                articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
                type = ((JSONObject)newsList.get(position)).getString("type");
                thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("uploadpic");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.titleTextView.setText(title);
            // When the cache cannot supply the image, the drawable is cleared so that a recycled
            // row does not keep the previous item's picture.
            if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                holder.thumbImageView.setImageDrawable(null);
            }

            // The anonymous listener can capture only final locals, hence these copies.
            final String finalArticleid = articleid;
            final String finalArticlelink = articlelink;
            final String finalThumb = thumb;
            final String finalType = type;
            final String finalTitle = title;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransformTask task = new TransformTask();
                    task.articleid = finalArticleid;
                    task.articlelink = finalArticlelink;
                    task.thumb = finalThumb;
                    task.type = finalType;
                    task.title = finalTitle;
                    task.execute();
                }
            });

            // Returning true consumes the long press, so it triggers nothing further, not even the
            // click.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            return convertView;
        }

        class NewsViewHolder {
            TextView titleTextView;
            ImageView thumbImageView;
        }

        /**
         * Carries one item's fields into the task; all of them must be set before execute is
         * called.
         */
        class TransformTask extends AsyncTask<Integer, Integer, String> {

            String articleid;
            String articlelink;
            String thumb;
            String title;
            String type;

            @Override
            protected String doInBackground(Integer... params) {

                try {
                    // The 400 ms pause delays opening the next screen after the tap.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A list left during the wait has no activity any more, and nothing is opened.
                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }
                Intent intent;
                // Only type "web" opens WebViewActivity. Any other value, including the empty
                // default left by a failed read, opens NewsDetailsActivity.
                if (type.equals("web")) {
                    intent = new Intent(activity, WebViewActivity.class);
                } else {
                    intent = new Intent(activity, NewsDetailsActivity.class);
                }
                intent.putExtra("articleid", articleid);
                intent.putExtra("articlelink", articlelink);
                intent.putExtra("thumb", thumb);
                intent.putExtra("title", title);
                // Every screen opened from this list gets the guikan flag set to true.
                intent.putExtra("guikan", true);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }
        }
    }
}
