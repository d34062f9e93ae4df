/*
 * Lists the items of one category, whose "sortid" comes from the launching intent, in a
 * pull-to-refresh list. onCreate reads the intent extras, attaches a material header to the
 * PtrFrameLayout and calls autoRefresh, whose onRefreshBegin runs refreshSpecList. That method
 * fetches the list through HttpCache and installs a fresh NewsContentAdapter over the "results"
 * array. The status field blocks overlapping requests and is reset to idle in the callback.
 * Tapping a row starts a TransformTask that chooses the next activity by the item's "type"; "sub"
 * items open this same activity for a nested category.
 */
package cn.com.lordelor.mlpg.spec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.AppConfig;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.base.UmengBaseActivity;
import cn.com.lordelor.mlpg.news.NewsDetailsActivity;
import cn.com.lordelor.mlpg.pics.PicDetailsActivity;
import cn.com.lordelor.mlpg.topic.WebViewActivity;
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;
import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecListActivity extends UmengBaseActivity {

	/**
	 * status holds one of these states; refreshSpecList only starts a request when it is neither
	 * loading nor refreshing.
	 */
	private static final int LIST_IDLE = 0;
	private static final int LIST_REFRESHING = 1;
	private static final int LIST_LOADING = 2;
	/**
	 * Passed to ServerHttpUtils.getNewsList right after the 0 argument on every refresh.
	 */
	private static final int NEWS_REFRESH_COUNT = 20;

	private int status;
	
	/**
	 * Read from intent extras in onCreate and null when an extra is absent; sortid builds the
	 * request URL, while title, thumb and sortLink are only used by the share menu item.
	 */
	String sortid;
	String thumb;
	String title;
	String sortLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_general_content);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		status = LIST_IDLE;
		
		sortid = getIntent().getStringExtra("sortid");
		thumb = getIntent().getStringExtra("thumb");
		title = getIntent().getStringExtra("title");
		sortLink = getIntent().getStringExtra("sortlink");
		
		final PtrFrameLayout frameLayout = (PtrFrameLayout) findViewById(R.id.layout_ptr_general);
		final MaterialHeader header = new MaterialHeader(this);
		header.setPtrFrameLayout(frameLayout);
		frameLayout.setHeaderView(header);
		frameLayout.addPtrUIHandler(header);
		// Converts 8 dp to pixels for the header's top and bottom padding; for example, at a
		// density of 2.0 this gives 16 px, and the cast drops any fraction.
		int marginPixel = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());
		header.setPadding(0, marginPixel, 0, marginPixel);
		
		frameLayout.disableWhenHorizontalMove(true);
		frameLayout.setDurationToCloseHeader(1500);
		
		frameLayout.setPtrHandler(new PtrHandler() {
					@Override
					public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
						// The library's default check decides whether the content can be pulled
						// down, so a pull starts a refresh only when it says so.
						return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
					}

					@Override
					public void onRefreshBegin(final PtrFrameLayout frame) {
						// 下拉刷新
						refreshSpecList(frameLayout);
					}
				});

		// The loading layout is shown before the first fetch; fadeoutLoadingLayout is called in
		// both result branches of the callback.
		findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
		// The first load goes through the same onRefreshBegin path as a manual pull; there is no
		// separate initial request.
		frameLayout.autoRefresh(true);
	}

	private void refreshSpecList(final PtrFrameLayout frameLayout) {
		// A call made while a request is pending returns without requesting anything.
		if (status != LIST_LOADING && status != LIST_REFRESHING) {
			status = LIST_REFRESHING;
			final HttpCache httpCache = new HttpCache(this);
			httpCache.httpGet(ServerHttpUtils.getNewsList(sortid, 0, NEWS_REFRESH_COUNT),
					new HttpCache.HttpCacheListener() {
						@Override
						protected void onPreGet() {
						}

						@Override
						protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
							// A null response is treated as a network error and shows a snackbar
							// whose retry button starts another auto refresh.
							if (httpResponse != null) {
								// At most one leading character is removed when the body does not
								// start with '{'. A body with more than one leading character
								// before the JSON is not handled, and an empty one has no results.
								String tempString = httpResponse.getResponseBody().trim();
								if (tempString.length() > 0 && tempString.charAt(0) != '{') {
									tempString = tempString.substring(1);
								}
								// The null default is used when "results" cannot be read, and then
								// the current list is left as it was.
								JSONArray newsArray = JSONUtils.getJSONArray(tempString, "results", null);
								if (newsArray != null) {
									ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
									// Each successful refresh builds a new adapter, so the
									// previous rows are replaced rather than merged.
									NewsContentAdapter adapter = new NewsContentAdapter();
									adapter.newsList = newsArray;
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
								fadeoutLoadingLayout();
							} else {
								SnackBar snackbar = new SnackBar(SpecListActivity.this, getString(R.string.network_error), "重试", new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										frameLayout.autoRefresh(true);
									}
								});
								snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
								snackbar.show();
								fadeoutLoadingLayout();
							}
							// Runs after both branches, closing the header and returning status to
							// idle so the next pull is accepted.
							frameLayout.refreshComplete();
							status = LIST_IDLE;
						}
					});
		}

	}

	@Override
	public String getPageName() {
		return "SpecListActivity";
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		case R.id.menu_titlebar_share:
			// Shares using the title, thumb and link this activity was started with, plus a fixed
			// share text resource.
			share(this, title, getString(R.string.share_content), thumb, sortLink);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rows come straight from the JSONArray by position; getItem and getItemId are not used for
	 * lookups, since each row's click listener is set in getView.
	 */
	class NewsContentAdapter extends BaseAdapter {

		public JSONArray newsList;

		public NewsContentAdapter() {
			newsList = new JSONArray();
		}

		@Override
		public int getCount() {
			return newsList.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder;

			if (convertView == null) { // 如果当前item没有被view加载过，就记载它。
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.listitem_news_normal, parent, false);
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.text_listitem_news_normal_title);
				holder.thumbImageView = (ImageView) convertView
						.findViewById(R.id.img_listitem_news_normal_thumb);
				holder.tagImageView = (ImageView) convertView
						.findViewById(R.id.img_listitem_news_normal_tag);
				convertView.setTag(holder);
			} else { // 已经被加载过时，使用已存在的
				holder = (NewsViewHolder) convertView.getTag();
			}

			// Fields are read in order and getString throws on a missing key. Every field after
			// the missing one keeps its empty default. For example, with no "type", videoid and
			// both article fields are empty. The row then gets the default tag branch, and
			// "" != "0" shows the video tag. "imginfo" is read last, so without it only thumb is
			// empty.
			String title = "";
			String thumb = "";
			String type = "";
			String videoId = "";
			String articleid = "";
			String articlelink = "";
			String subsortid = "";
			try {
				title = ((JSONObject) newsList.get(position)).getString("titleshort");
				type = ((JSONObject) newsList.get(position)).getString("type");
				videoId = ((JSONObject) newsList.get(position)).getString("videoid");
				articleid = ((JSONObject) newsList.get(position)).getString("articleid");
				articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
				subsortid = ((JSONObject) newsList.get(position)).getString("sortid");
				thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("littlepic");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A videoid of "0" means no video; this flag only affects rows whose type matches none
			// of the named cases.
			refreshNewsTag(type, !videoId.equals("0"), holder.tagImageView);

			holder.titleTextView.setText(title);
			// Pictures load only when the show-picture setting is on; if the cache does not supply
			// the image right away, the thumbnail is cleared so a recycled row does not keep
			// another item's picture.
			if (AppConfig.isShowPic(parent.getContext()) && !IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
				holder.thumbImageView.setImageDrawable(null);
			}

			// Copies of the parsed values are captured so the click listener uses this item's
			// data.
			final String finalArticleid = articleid;
			final String finalArticlelink = articlelink;
			final String finalThumb = thumb;
			final String finalTitle = title;
			final String finalVideoId = videoId;
			final String finalType = type;
			final String finalSubsortid = subsortid;

			// The listener is replaced on every bind, so a recycled row always opens the item it
			// currently shows.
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

		/**
		 * The type takes precedence over the video flag; for example, type "pics" with videoid
		 * "12" shows the picture tag, not the video tag.
		 */
		private void refreshNewsTag(String type, boolean hasVideo, ImageView tagImageView) {
			switch (type) {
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
				if (hasVideo) {
					tagImageView.setVisibility(View.VISIBLE);
					tagImageView.setImageResource(R.drawable.ico_tag_video);
				} else {
					tagImageView.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}

		class NewsViewHolder {
			TextView titleTextView;
			ImageView thumbImageView, tagImageView;
		}

		/**
		 * Waits 400 ms off the main thread, then builds the intent for the tapped item and starts
		 * it; the return value is always null.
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
					// An interruption is only logged and navigation still goes ahead.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Intent intent = null;
				// "ad" and "web" both open WebViewActivity, "guikan" opens the details screen with
				// a true "guikan" flag, and any other type opens the plain details screen.
				switch (type) {
				case "pics":
					intent = new Intent(SpecListActivity.this, PicDetailsActivity.class);
					break;
				case "sub":
					// The special's own sortid and link are passed only for the "sub" type.
					intent = new Intent(SpecListActivity.this, SpecListActivity.class);
					intent.putExtra("sortid", subsortid);
					intent.putExtra("sortlink", articlelink);
					break;
				case "guikan":
					intent = new Intent(SpecListActivity.this, NewsDetailsActivity.class);
					intent.putExtra("guikan", true);
					break;
				case "ad":
					intent = new Intent(SpecListActivity.this, WebViewActivity.class);
					break;
				case "web":
					intent = new Intent(SpecListActivity.this, WebViewActivity.class);
					break;
				default:
					intent = new Intent(SpecListActivity.this, NewsDetailsActivity.class);
					break;
				}
				// These extras are added for every type; a nested "sub" list therefore also
				// receives the item's title and thumb, which its share action then uses.
				intent.putExtra("articleid", articleid);
				intent.putExtra("articlelink", articlelink);
				intent.putExtra("thumb", thumb);
				intent.putExtra("title", title);
				intent.putExtra("videoid", videoid);
				startActivity(intent);
				// Fades the new activity in; 0 gives the outgoing activity no animation.
				overridePendingTransition(R.anim.activity_fade_in, 0);

				return null;
			}
		}

	}
}
