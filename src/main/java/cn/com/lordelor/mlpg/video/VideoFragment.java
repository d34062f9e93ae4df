/*
 * Shows a paged list of video items in a ListView inside the pull-to-refresh frame that
 * GeneralFragment supplies. refreshListView receives each JSONArray page: a start index of 0 puts
 * in a new VideoAdapter, and any other index appends to the adapter already in the list. Scrolling
 * to the bottom asks refreshData for the next page, starting at the number of items held.
 * VideoAdapter binds each JSON object to a recycled row, and a row click runs a TransformTask that
 * waits 400 ms and then opens NewsDetailsActivity with that item's fields.
 */
package cn.com.lordelor.mlpg.video;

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

import cn.com.lordelor.mlpg.AppConfig;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.base.GeneralFragment;
import cn.com.lordelor.mlpg.news.NewsDetailsActivity;
import cn.com.lordelor.mlpg.utils.AppUtils;
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频频道
 */
public class VideoFragment extends GeneralFragment {


    @Override
    protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frameLayout) {

        ListView lv = (ListView) frameLayout.findViewById(R.id.listview_general_content);

        VideoAdapter adapter;

        // Once the list has a header or footer, getAdapter returns the HeaderViewListAdapter
        // wrapper, so the direct cast fails and the wrapped VideoAdapter is taken instead.
        try {
            adapter = (VideoAdapter) lv.getAdapter();
        } catch (ClassCastException cce) {
            adapter = ((VideoAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter());
        }

        // The next page starts where the held items end: with 20 items loaded, the request starts
        // at index 20.
        refreshData(adapter.newsList.length(), frameLayout);
    }

    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonArray, PtrFrameLayout frameLayout) {

        ListView lv = (ListView) frameLayout.findViewById(R.id.listview_general_content);

        // A non-zero start index means a further page, so its items are added to the existing
        // adapter and the rows already shown stay in place.
        if (setStartIndex != 0) {

            // 获取适配器
            VideoAdapter adapter;

            // 列表带有页脚时适配器被 HeaderViewListAdapter 包装
            try {
                adapter = (VideoAdapter) lv.getAdapter();
            } catch (ClassCastException cce) {
                adapter = ((VideoAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter());
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each item is appended at the end. An element that cannot be read is printed
                    // and skipped, and the loop goes on with the next one.
                    adapter.newsList.put(jsonArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();

        } else {
            // A start index of 0 replaces the whole list with a new adapter, so items from earlier
            // pages are dropped.
            VideoAdapter adapter = new VideoAdapter();
            adapter.newsList = jsonArray;
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The loading layout is looked up as the parent of the pull-to-refresh frame and is
            // faded out only after this first page.
            fadeoutLoadingLayout((View) frameLayout.getParent());
        }

        // Runs after both a first page and an appended page.
        initFooterView(frameLayout);

    }

    @Override
    protected String getRefreshNewsAPIString(int setStartIndex) {
        // The start index and NEWS_REFRESH_COUNT are passed straight through, together with a
        // fixed id string.
        return ServerHttpUtils.getNewsList("38848", setStartIndex, NEWS_REFRESH_COUNT);
    }

    /**
     * 视频列表适配器
     */
    class VideoAdapter extends BaseAdapter {

        /**
         * The fragment assigns this array directly for a first page and appends to it for later
         * pages, so getCount and getView always read the current contents.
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
                // An index past the end raises JSONException, and null is then returned.
                object = (JSONObject) newsList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NewsViewHolder holder;

            // A recycled row keeps its NewsViewHolder in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_video_normal, parent, false);

                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_video_title);
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_video_thumb);
                holder.lengthTextView = (TextView) convertView.findViewById(R.id.text_listitem_video_length);

                convertView.setTag(holder);

            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            // Fields missing from an item stay as empty strings. All reads share one try block, so
            // the first missing key stops the rest. "imginfo" is read last, so an item without it
            // keeps its articleid, articlelink, videolength and videoid and only lacks the thumb.
            String title = "";
            String thumb = "";

            String articleid = "";
            String articlelink = "";
            String videolength = "";
            String videoid = "";

            // 加载视频信息
            try {
                title = ((JSONObject) newsList.get(position)).getString("title");

                articleid = ((JSONObject) newsList.get(position)).getString("articleid");
                articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
                videolength = ((JSONObject) newsList.get(position)).getString("videolength");
                videoid = ((JSONObject) newsList.get(position)).getString("videoid");
                thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("uploadpic");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.titleTextView.setText(title);

            // 设置视频时长
            holder.lengthTextView.setText(AppUtils.getStringFromSeconds(videolength));

            // 加载图片
            if (AppConfig.isShowPic(parent.getContext())) {
                // When the cache call returns false, the image is cleared so that a recycled row
                // does not keep the thumbnail of the item it showed before.
                if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                    holder.thumbImageView.setImageDrawable(null);
                }
            }

            // 供点击事件使用的数据
            final String finalArticleid = articleid;
            // The listener is an anonymous class, so it captures final copies of the values read
            // for this position.
            final String finalArticlelink = articlelink;
            final String finalThumb = thumb;
            final String finalTitle = title;
            final String finalVideoid = videoid;

            // 点击项目事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click makes a new task, because an AsyncTask instance can only be
                    // executed once.
                    TransformTask task = new TransformTask();

                    task.articleid = finalArticleid;
                    task.articlelink = finalArticlelink;
                    task.thumb = finalThumb;
                    task.title = finalTitle;
                    task.videoid = finalVideoid;
                    task.execute();
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning true marks the long press as handled, so the row's click does not
                    // also fire after it.
                    return true;
                }
            });

            return convertView;
        }

        /**
         * 列表项目视图缓存
         */
        class NewsViewHolder {
            TextView lengthTextView;
            TextView titleTextView;
            ImageView thumbImageView;
        }

        /**
         * 进入视频播放
         */
        class TransformTask extends AsyncTask<Integer, Integer, String> {
            /**
             * The click listener fills in these fields before execute, and doInBackground copies
             * them into the Intent extras.
             */
            String articleid;
            String articlelink;
            String thumb;
            String title;
            String videoid;

            @Override
            protected String doInBackground(Integer... params) {

                // 延迟后再跳转
                try {
                    // The intent is only built after this 400 ms pause.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A list left during the wait has no activity any more, and nothing is opened.
                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }

                // 执行跳转
                Intent intent = new Intent(activity, NewsDetailsActivity.class);

                intent.putExtra("articleid", articleid);
                intent.putExtra("articlelink", articlelink);
                intent.putExtra("thumb", thumb);
                intent.putExtra("title", title);
                intent.putExtra("videoid", videoid); // 传输视频ID

                activity.startActivity(intent);
                // Only an enter animation is given; 0 means the leaving screen has no animation.
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);

                return null;
            }
        }

    }
}
