/*
 * Lists picture articles in a pull-to-refresh list and loads further pages from the bottom.
 * getRefreshNewsAPIString builds each page's request from a start offset; refreshListView replaces
 * the list when that offset is 0 and appends otherwise, and onScrollToBottomTriggerRefresh
 * requests the page that starts at the current item count. Each row shows a short title, a picture
 * count and an optional thumbnail. A tap starts a task that waits 400 ms and then opens
 * PicDetailsActivity with the row's article id, link, thumbnail and title.
 */
package cn.com.lordelor.mlpg.pics;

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

public class PicListFragment extends GeneralFragment
{
	@Override
	protected void onScrollToBottomTriggerRefresh(PtrFrameLayout pulToRefreshLayout)
	{
		ListView listViewContent = (ListView) pulToRefreshLayout.findViewById(R.id.listview_general_content);
		PicsContentAdapter picsAdapter;
		try
		{
			// Once header or footer views are added, ListView returns a HeaderViewListAdapter
			// wrapper, so the cast fails and the wrapped adapter is taken instead.
			picsAdapter = (PicsContentAdapter) listViewContent.getAdapter();
		}
		catch(ClassCastException e)
		{
			picsAdapter = (PicsContentAdapter)((HeaderViewListAdapter)listViewContent.getAdapter()).getWrappedAdapter();
		}
		
		// The loaded item count becomes the next start offset; with 20 items loaded, the next
		// request begins at 20.
		refreshData(picsAdapter.newsList.length(),pulToRefreshLayout);
	}
	
	@Override
	protected void refreshListView(int startCount, JSONArray jsonArray, PtrFrameLayout pulToRefreshLayout)
	{
		ListView listViewContent = (ListView) pulToRefreshLayout.findViewById(R.id.listview_general_content);
		PicsContentAdapter picsAdapter;
		
		// A start of 0 means a first load or refresh: a new adapter replaces the list and the
		// loading layout fades out; any other start appends to the existing array.
		if(startCount != 0)
		{
			try
			{
				picsAdapter = (PicsContentAdapter) listViewContent.getAdapter();
			}
			catch(ClassCastException e)
			{
				picsAdapter = (PicsContentAdapter)((HeaderViewListAdapter)listViewContent.getAdapter()).getWrappedAdapter();
			}
			
			for(int i=0; i < jsonArray.length(); i++)
			{
				try {
					// Each element is appended in order, and an element that cannot be read is
					// skipped with its trace printed.
					picsAdapter.newsList.put(jsonArray.get(i));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			picsAdapter.notifyDataSetChanged();
		}
		else
		{
			picsAdapter = new PicsContentAdapter();
			picsAdapter.newsList = jsonArray;
			listViewContent.setAdapter(picsAdapter);
			picsAdapter.notifyDataSetChanged();
			fadeoutLoadingLayout((View) pulToRefreshLayout.getParent());
		}
		
		// Runs in both branches, after the list has its current data.
		initFooterView(pulToRefreshLayout);
	}
	
	@Override
	protected String getRefreshNewsAPIString(int startCount)
	{
		// Every request asks for NEWS_REFRESH_COUNT items starting at startCount.
		return ServerHttpUtils.getPicsList(startCount, NEWS_REFRESH_COUNT);
	}
	
	/**
	 * Adapter of main content.
	 * */
	class PicsContentAdapter extends BaseAdapter
	{
		public JSONArray newsList = new JSONArray();
		
		@Override
		public int getCount()
		{
			return newsList.length();
		}

		@Override
		public Object getItem(int position)
		{
			// A position past the end raises JSONException, which is caught, and the method
			// returns null.
			JSONObject jsonObject = null;
			try {
				jsonObject = (JSONObject) newsList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			NewsViewHolder holder = null;
			// New rows inflate the layout and keep their views in a holder on the tag; recycled
			// rows reuse that holder.
			if (convertView == null) 
			{
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_pic_normal, parent, false);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_pic_title);
				holder.countTextView = (TextView) convertView.findViewById(R.id.text_listitem_pic_count);
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_pic_thumb);
				convertView.setTag(holder);
			} 
			else 
				holder = (NewsViewHolder) convertView.getTag();
			
			String title = "";
			String picsCount = "";
			String thumb = "";
			String articleid = "";
			String articlelink = "";
			
			// The first missing key stops the block and later fields keep "". For example, a
			// missing "pics_count" leaves articleid, articlelink and thumb empty. "imginfo" is read
			// last, so an item without it still opens its article.
			try 
			{
				title = ((JSONObject) newsList.get(position)).getString("titleshort");
				picsCount = ((JSONObject) newsList.get(position)).getString("pics_count");
				articleid = ((JSONObject) newsList.get(position)).getString("articleid");
				articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
				thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("middlepic");
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			holder.titleTextView.setText(title);
			holder.countTextView.setText(picsCount);
			
			// Thumbnails are only requested when the picture setting allows; otherwise the image
			// view is not touched.
			if(AppConfig.isShowPic(parent.getContext()))
			{
				if(!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView))
					holder.thumbImageView.setImageDrawable(null);
			}
			
			final String finalArticleid = articleid;
			final String finalArticlelink = articlelink;
			final String finalThumb = thumb;
			final String finalTitle = title;
			
			// The listener is set again on every bind because recycled rows must open the item
			// they now show.
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					TransformTask t = new TransformTask();
					t.articleid = finalArticleid;
					t.articlelink = finalArticlelink;
					t.thumb = finalThumb;
					t.title = finalTitle;
					t.execute();
				}
			});
			
			return convertView;
		}

		class NewsViewHolder 
		{
			TextView countTextView;
			TextView titleTextView;
			ImageView thumbImageView;
		}
		
		/**
		 * Carries the four values the detail screen reads from its intent and opens it after a
		 * short wait.
		 */
		class TransformTask extends AsyncTask<Integer, Integer, String>
		{
			String articlelink;
			String thumb;
			String articleid;
			String title;
			
			@Override
			protected String doInBackground(Integer... params)
			{
				try {
					// The 400 ms wait runs in doInBackground, off the main thread.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// A list left during the wait has no activity any more, and nothing is opened.
				Activity activity = getActivity();
				if(activity == null)
					return null;
				Intent transitionIntent = new Intent(activity, PicDetailsActivity.class);
		     	// These extra keys match the ones PicDetailsActivity reads in onCreate.
		     	transitionIntent.putExtra("articleid", articleid);
		     	transitionIntent.putExtra("articlelink", articlelink);
		     	transitionIntent.putExtra("thumb", thumb);
		     	transitionIntent.putExtra("title", title);
		     	activity.startActivity(transitionIntent);
		     	activity.overridePendingTransition(R.anim.activity_fade_in,0);
				return null;
			}
		}
	}
}
