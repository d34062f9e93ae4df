/*
 * Shows the news list for one sortId as a pull-to-refresh ListView. When any loaded item has a
 * "banner" key, the first row is a swipeable pager of all those banner items. refreshListView
 * receives each page with its offset, merges it into the adapter's array, and recounts bannerCount
 * and hasBanner. The adapter then uses these to map list positions to array indices, a mapping
 * that expects banner items to be the first bannerCount entries. Tapping a row or a banner page
 * starts a TransformTask, which waits 400 ms and then opens, on the main thread, a screen chosen
 * by the item's type.
 */
package cn.com.lordelor.mlpg.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import cn.com.lordelor.mlpg.pics.PicDetailsActivity;
import cn.com.lordelor.mlpg.spec.SpecListActivity;
import cn.com.lordelor.mlpg.topic.WebViewActivity;
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentFragment extends GeneralFragment {

    public int fragmentId;
    /**
     * Selects which list the page URLs request.
     */
    public String sortId;
    /**
     * Both values are written by refreshListView and read by the adapter on every count and
     * position lookup, so they must match the adapter's current array.
     */
    public boolean hasBanner = false;
    private int bannerCount = 0;

    public NewsContentFragment() {
    }

    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonArray, PtrFrameLayout frameLayout) {
        ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
        // A fresh adapter is used for the first page; for later pages it is swapped for the one
        // already on the list.
        NewsContentAdapter adapter = new NewsContentAdapter();
        // Loading more appends to the news already shown
        if (setStartIndex > 0) {
            // heldAdapter unwraps any header wrapper, and the new page's items are then put at the
            // end of that adapter's array.
            adapter = heldAdapter(listView);
            for (int i = 0; i < jsonArray.length(); i++) {
                adapter.newsList.put(jsonArray.opt(i));
            }
            jsonArray = adapter.newsList;
        }
        // bannerCount and hasBanner are recounted over the whole list each time.
        bannerCount = 0;
        // For example, 20 items of which 3 carry "banner" give bannerCount 3 and hasBanner true.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null && item.has("banner")) {
                bannerCount += 1;
            }
        }
        hasBanner = bannerCount > 0;

        // When appending, this reassigns the same array the adapter already holds.
        adapter.newsList = jsonArray;
        // Only the first page installs the adapter. Later pages keep the list's current adapter
        // and just notify it.
        if (setStartIndex <= 0) {
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();

        // The loading layout fade runs after every page, not only the first.
        fadeoutLoadingLayout((View)frameLayout.getParent());

        initFooterView(frameLayout);
    }

    private NewsContentAdapter heldAdapter(ListView listView) {
        // A header or footer makes ListView wrap the adapter in a HeaderViewListAdapter, so the
        // wrapper is unwrapped before the cast.
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            return (NewsContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        return (NewsContentAdapter) listView.getAdapter();
    }

    @Override
    protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frameLayout) {
        ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
        // The next offset is the count of all loaded items, banners included. For example, 20
        // items give offset 20, not the 18 rows shown when 3 of them are banners.
        refreshData(heldAdapter(listView).newsList.length(), frameLayout);
    }


    @Override
    public String getRefreshNewsAPIString(int setStartIndex) {
        // The URL is built twice with the same arguments, once for the log and once for the
        // request.
        Log.d("test", "load url: " + ServerHttpUtils.getNewsList(sortId, setStartIndex, NEWS_REFRESH_COUNT));
        return ServerHttpUtils.getNewsList(sortId, setStartIndex, NEWS_REFRESH_COUNT);
    }

    class NewsContentAdapter extends BaseAdapter {
        /**
         * All loaded items in server order; banner items are expected at the front.
         */
        public JSONArray newsList;

        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_BANNER = 1;

        {
            newsList = new JSONArray();
        }

        /**
         * Example: 20 items with bannerCount 3 give 20 - 3 + 1 = 18 rows. Without banners, the
         * count is simply the array length.
         */
        @Override
        public int getCount() {
            // all banner items share the first row
            return hasBanner ? newsList.length() - bannerCount + 1 : newsList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            // Position 0 is the banner row and stands for no single item, so it yields null. Row 1
            // maps to index bannerCount, which is 3 when there are 3 banners.
            if (hasBanner) {
                if (position == 0) {
                    object = null;
                } else {
                    try {
                        object = (JSONObject) newsList.get(bannerCount + position - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    object = (JSONObject) newsList.get(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Only the two types returned by getItemViewType occur, so view is never left null.
            switch (getItemViewType(position)) {
                case TYPE_NORMAL:
                    Log.d("test", " no banner position: " + position);
                    view = getNormalView(position, convertView, parent);
                    break;
                case TYPE_BANNER:
                    Log.d("test", "banner position: " + position);
                    view = getBannerView(position, convertView, parent);
                    break;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0 && hasBanner) ? TYPE_BANNER : TYPE_NORMAL;
        }

        private View getBannerView(int position, View convertView, ViewGroup parent) {
            // The pager is filled only when the row is first inflated; a recycled banner row keeps
            // the pages it was built with.
            BannerHolder holder;
            if (convertView == null) {
                holder = new BannerHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_news_banner, parent, false);
                holder.pager = (ViewPager) convertView.findViewById(R.id.pager_banner);
                holder.indicator = (CircleIndicator) convertView.findViewById(R.id.indicatior_banner);

                BannerAdapter bannerAdapter = new BannerAdapter();
                // Collects every item that has a "banner" key, in list order, as the pager's
                // pages.
                for (int i = 0; i < newsList.length(); i++) {
                    boolean isBanner = false;
                    try {
                        isBanner = ((JSONObject) newsList.get(i)).has("banner");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isBanner) {
                        try {
                            bannerAdapter.bannerNewsList.add((JSONObject) newsList.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                holder.pager.setAdapter(bannerAdapter);
                // With a single page, the dot indicator is hidden instead of being bound to the
                // pager.
                if (bannerAdapter.getCount() == 1) {
                    holder.indicator.setVisibility(View.GONE);
                } else {
                    holder.indicator.setViewPager(holder.pager);
                }
                convertView.setTag(holder);
            } else {
                holder = (BannerHolder) convertView.getTag();
            }
            return convertView;
        }

        private View getNormalView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the NewsViewHolder kept as the view's tag, which avoids
            // repeated view lookups.
            NewsViewHolder holder;
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_news_normal, parent, false);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_news_normal_title);
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_news_normal_thumb);
                holder.tagImageView = (ImageView) convertView.findViewById(R.id.img_listitem_news_normal_tag);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            String title = "";
            String thumb = "";
            String type = "";
            String videoId = "";
            String articleid = "";
            String articlelink = "";
            String subsortid = "";

            // the banner row at position 0 stands for all banner items
            int newsIndex = hasBanner ? (bannerCount + position - 1) : position;
            try {
                // Example: with bannerCount 3, row 1 reads index 3 and row 5 reads index 7.
                // Without banners, the row number is the index.
                title = ((JSONObject) newsList.get(newsIndex)).getString("titleshort");
                type = ((JSONObject) newsList.get(newsIndex)).getString("type");
                videoId = ((JSONObject) newsList.get(newsIndex)).getString("videoid");
                articleid = ((JSONObject) newsList.get(newsIndex)).getString("articleid");
                articlelink = ((JSONObject) newsList.get(newsIndex)).getString("articlelink");
                subsortid = ((JSONObject) newsList.get(newsIndex)).getString("sortid");
                // Normal rows use "littlepic", while banner pages use "middlepic". "imginfo" is read
                // last, so an item without it still keeps its other fields.
                thumb = ((JSONObject) newsList.get(newsIndex)).getJSONObject("imginfo").getString("littlepic");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // refreshNewsTag gets the item type and a flag that is true whenever videoid is
            // anything other than "0".
            refreshNewsTag(type, !videoId.equals("0"), holder.tagImageView);

            holder.titleTextView.setText(title);

            if (AppConfig.isShowPic(parent.getContext())) {
                if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                    holder.thumbImageView.setImageDrawable(null);
                }
            }


            // Final copies for the anonymous listener, which can capture only final locals.
            final String finalArticleid = articleid;
            final String finalArticlelink = articlelink;
            final String finalThumb = thumb;
            final String finalTitle = title;
            final String finalVideoId = videoId;
            final String finalType = type;
            final String finalSubsortid = subsortid;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransformTask task = new TransformTask();
                    task.articleid = finalArticleid;
                    task.articlelink = finalArticlelink;
                    task.thumb = finalThumb;
                    task.title = finalTitle;
                    task.videoid = finalVideoId;
                    task.type = finalType;
                    task.subsortid = finalSubsortid;
                    task.execute();
                }
            });
            return convertView;
        }

        class NewsViewHolder {
            TextView titleTextView;
            ImageView thumbImageView;
            ImageView tagImageView;
        }

        class BannerHolder {
            ViewPager pager;
            CircleIndicator indicator;
        }

        /**
         * Shared by list rows and banner pages, and callers must set every field before execute.
         * type is never null here, because both callers start it as an empty string and the switch
         * below requires a non-null value.
         */
        class TransformTask extends AsyncTask<Integer, Integer, String> {

            String articleid;
            String articlelink;
            String thumb;
            String title;
            String videoid;
            String type;
            String subsortid;

            @Override
            protected String doInBackground(Integer... params) {

                try {
                    // The background step only waits 400 ms; everything that touches the activity
                    // happens afterwards in onPostExecute.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // The screen opens on the main thread, and only while the list is still attached.
            @Override
            protected void onPostExecute(String result) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent;
                // Each case picks the target screen and adds its own extras. An empty or unknown
                // type, for example after a failed read, falls through to NewsDetailsActivity.
                switch (type) {
                    case "sub":
                        intent = new Intent(getActivity(), SpecListActivity.class);
                        intent.putExtra("sortid", subsortid);
                        intent.putExtra("sortlink", articlelink);
                        break;
                    case "guikan":
                        intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra("guikan", true);
                        break;
                    case "pics":
                        intent = new Intent(getActivity(), PicDetailsActivity.class);
                        break;
                    case "ad":
                    case "web":
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        break;
                    default:
                        intent = new Intent(getActivity(), NewsDetailsActivity.class);
                }
                Log.d("test", "articlelink: " + articlelink);
                // These extras are added for every type, so a "sub" screen also receives
                // articleid, thumb, title and videoid.
                intent.putExtra("articleid", articleid);
                intent.putExtra("articlelink", articlelink);
                intent.putExtra("thumb", thumb);
                intent.putExtra("title", title);
                intent.putExtra("videoid", videoid);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_fade_in, 0);
            }
        }

        class BannerAdapter extends PagerAdapter {

            /**
             * Holds only items with a "banner" key, filled once by getBannerView.
             */
            ArrayList<JSONObject> bannerNewsList;

            {
                bannerNewsList = new ArrayList<>();
            }

            @Override
            public int getCount() {
                return bannerNewsList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // instantiateItem returns the page view itself as the key, so the key is the view
                // to remove.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page is inflated without a parent and then added to the container by hand,
                // because PagerAdapter expects instantiateItem to attach the page.
                View layout = LayoutInflater.from(container.getContext()).inflate(
                        R.layout.banneritem_news_normal, null);

                String title = "";
                String thumb = "";
                String type = "";
                String videoId = "";
                String articleid = "";
                String articlelink = "";
                // optString returns an empty string for a missing key and throws nothing. Reading
                // it before the try keeps sortid even when a later read fails.
                final String subsortid = bannerNewsList.get(position).optString("sortid");
                try {
                    title = bannerNewsList.get(position).getString("titleshort");
                    type = bannerNewsList.get(position).getString("type");
                    videoId = bannerNewsList.get(position).getString("videoid");
                    articleid = bannerNewsList.get(position).getString("articleid");
                    articlelink = bannerNewsList.get(position).getString("articlelink");
                    thumb = bannerNewsList.get(position).getJSONObject("imginfo").getString("middlepic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TextView titleText = (TextView) layout.findViewById(R.id.text_banner_title);
                titleText.setText(title);
                ImageView thumbImageView = (ImageView) layout.findViewById(R.id.img_banner_thumb);
                ImageView tagImageView = (ImageView) layout.findViewById(R.id.img_banner_tag);
                // The image is loaded only when isShowPic allows it, and it is cleared when the
                // cache cannot supply it.
                if (AppConfig.isShowPic(container.getContext()) &&
                        !IMAGE_SD_CACHE.get(thumb, thumbImageView)) {
                    thumbImageView.setImageDrawable(null);
                }
                refreshNewsTag(type, !videoId.equals("0"), tagImageView);

                final String finalArticleid = articleid;
                final String finalArticlelink = articlelink;
                final String finalThumb = thumb;
                final String finalTitle = title;
                final String finalVideoId = videoId;
                final String finalType = type;
                // Page taps go through the same TransformTask as list rows, so both open screens
                // the same way.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransformTask task = new TransformTask();
                        task.articleid = finalArticleid;
                        task.articlelink = finalArticlelink;
                        task.thumb = finalThumb;
                        task.title = finalTitle;
                        task.videoid = finalVideoId;
                        task.type = finalType;
                        task.subsortid = subsortid;
                        task.execute();
                    }
                });
                container.addView(layout);
                return layout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity check, matching the view that instantiateItem returns as its key.
                return view == object;
            }
        }
    }
}
