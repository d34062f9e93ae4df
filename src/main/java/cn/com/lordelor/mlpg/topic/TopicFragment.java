/*
 * Shows a news list inside a PtrFrameLayout and opens a tapped item in WebViewActivity.
 * getRefreshNewsAPIString builds the request URL for a start index. refreshListView takes a JSON
 * array for that index and either installs a fresh adapter (index 0) or appends to the current
 * one. onScrollToBottomTriggerRefresh asks for the next page from the current item count. The
 * inner TopicAdapter keeps the items as a JSONArray and starts a TransformTask on each tap; both
 * are non-static, and that is how the task reaches the fragment's activity.
 */
package cn.com.lordelor.mlpg.topic;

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
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFragment extends GeneralFragment {

	@Override
	protected void onScrollToBottomTriggerRefresh(
			final PtrFrameLayout frameLayout) {

		ListView listView = ((ListView) frameLayout
				.findViewById(R.id.listview_general_content));
        // Either branch yields the adapter that refreshListView installed for start index 0.
        TopicAdapter topicAdapter;
        try {
           topicAdapter = (TopicAdapter) listView.getAdapter();
        } catch (ClassCastException e) {
            // the adapter is wrapped once header or footer views are added
            topicAdapter = (TopicAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
        }

        // The next page starts at the number of items already held: with 20 loaded, the request
        // begins at 20.
        refreshData(topicAdapter.newsList.length(), frameLayout);
	}

	@Override
	protected void refreshListView(int setStartIndex, JSONArray jsonArray,
			final PtrFrameLayout frameLayout) {
        ListView listView = (ListView) frameLayout
                .findViewById(R.id.listview_general_content);
		// A non-zero start index appends to the adapter in place; 0 replaces it, dropping the rows
		// loaded before.
		if (setStartIndex != 0) {
            TopicAdapter topicAdapter;
            try {
                topicAdapter = (TopicAdapter) listView.getAdapter();
            } catch (ClassCastException e) {
                topicAdapter = (TopicAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // JSONArray.put appends at the end; an entry whose get throws is skipped and
                    // the rest are still added.
                    topicAdapter.newsList.put(jsonArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            topicAdapter.notifyDataSetChanged();

		} else {
            TopicAdapter topicAdapter = new TopicAdapter();
            topicAdapter.newsList = jsonArray;
            listView.setAdapter(topicAdapter);
			topicAdapter.notifyDataSetChanged();
			// The loading layout sits in the frame's parent and is faded out only after the first
			// page.
			fadeoutLoadingLayout((View) frameLayout.getParent());
		}


		// Runs for both first pages and appended ones.
		initFooterView(frameLayout);
	}

	@Override
	protected String getRefreshNewsAPIString(int setStartIndex) {
        // The first argument is passed through as a fixed string; each request asks for
        // NEWS_REFRESH_COUNT items starting at setStartIndex.
        return ServerHttpUtils.getNewsList("33831", setStartIndex, NEWS_REFRESH_COUNT);
	}



	public class TopicAdapter extends BaseAdapter {

        /**
         * Public so the fragment can replace or append to it directly; getCount and getView read
         * it on every call.
         */
        public JSONArray newsList = new JSONArray();

		@Override
		public int getCount() {
            return newsList.length();
		}

		@Override
		public Object getItem(int position) {
            // Returns null when JSONArray.get throws, such as for an index past the end.
            JSONObject obj = null;

            try {
                obj = (JSONObject) newsList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

			return obj;
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = (LayoutInflater.from(parent.getContext()))
                        .inflate(R.layout.listitem_topic_normal, parent, false);

                holder.titleTextView = ((TextView) convertView.findViewById(R.id.text_listitem_topic_normal_title));
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_topic_normal_thumb);

                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            // The fields are read in order and stop at the first missing key. "imginfo" comes last,
            // so without it only thumb stays "" and the row still opens its page.
            String title = "", thumb = "", articleid = "", articlelink = "";
            try {
                title = ((JSONObject) newsList.get(position)).getString("titleshort");
                articleid = ((JSONObject) newsList.get(position)).getString("articleid");
                articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
                thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("uploadpic");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.titleTextView.setText(title);

            // Thumbnails load only when AppConfig.isShowPic allows. A false result from the cache
            // call clears the image so a recycled row does not keep the previous thumbnail.
            if (AppConfig.isShowPic(parent.getContext())) {
                if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                    holder.thumbImageView.setImageDrawable(null);
                }
            }

            // Copies for the anonymous listener, which can only capture variables that are not
            // reassigned; the originals are reassigned in the try block.
            final String finalArticleid = articleid;
            final String finalArticlelink = articlelink;
            final String finalThumb = thumb;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task per click, since an AsyncTask instance can run only once.
                    TransformTask transformTask = new TransformTask();
                    transformTask.articleid = finalArticleid;
                    transformTask.articlelink = finalArticlelink;
                    transformTask.thumb = finalThumb;
                    transformTask.execute();

                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click and no page open follow
                    // it.
                    return true;
                }
            });

			return convertView;
		}

        class NewsViewHolder{
            TextView titleTextView;
            ImageView thumbImageView;
        }

        /**
         * Carries the tapped row's values; articlelink and thumb become intent extras.
         */
        class TransformTask extends AsyncTask<Integer, Integer, String> {

            String articleid, articlelink, thumb;

            @Override
            protected String doInBackground(Integer... params) {
                try {
                    // WebViewActivity is started from the fragment's activity after the 400 ms
                    // wait; a list left during the wait has none any more, and nothing is opened.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("articlelink", articlelink);
                intent.putExtra("thumb", thumb);
                activity.startActivity(intent);
                // Fades the new activity in, with no exit animation for the current one.
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }

        }
	}

}
