/*
 * Shows one picture article as a pager of pages with a seek bar and a "current/total" count.
 * Intent extras supply the article id, title, thumbnail and link, and the id selects the details
 * request whose JSON provides the page text, the title and the pictures array. The first page
 * holds the article text and a large thumbnail, each further page one picture with its
 * description, and tapping an image opens a zoom view. Pager and seek bar update each other, and
 * refreshCountText reads both to write the count, while the share menu item uses the stored title,
 * thumbnail and link.
 */
package cn.com.lordelor.mlpg.pics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.base.UmengBaseActivity;
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;
import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicDetailsActivity extends UmengBaseActivity
{
	/**
	 * Starts as the intent extra and is replaced by the server's title once the details arrive;
	 * sharing uses whichever value is current.
	 */
	private String title;
	private String thumb;
	private String articlelink;
	private String articleid;
	private String content;
	private int fontSize;
	
	@Bind(R.id.toolbar)  Toolbar toolbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("test", "PicDetail has been created.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_details);
		ButterKnife.bind(this);
		
		setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); 
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		title = getIntent().getStringExtra("title");
		thumb = getIntent().getStringExtra("thumb");
		articlelink = getIntent().getStringExtra("articlelink");
		articleid = getIntent().getStringExtra("articleid");
		
		// The loading layout stays visible until onPostGet calls fadeoutLoadingLayout, which it
		// does even when the response is null.
		findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
		
		refreshData();
		
		SeekBar seekBarPicsDetails = (SeekBar) findViewById(R.id.seekbar_pic_details);
		
		seekBarPicsDetails.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				// setProgress from onPageSelected also triggers this callback with fromUser false,
				// so the check keeps the two listeners from driving each other in a loop.
				if(fromUser)
				{
					ViewPager pager = (ViewPager) findViewById(R.id.pager_pics_details);
					pager.setCurrentItem(progress);
					
					refreshCountText();
				}
			}
		});
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager_pics_details);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int position) 
			{
				SeekBar seekBarPicsDetails = (SeekBar) findViewById(R.id.seekbar_pic_details);
				seekBarPicsDetails.setProgress(position);
				refreshCountText();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
	}
	
	private void refreshCountText()
	{
		ViewPager pager = (ViewPager) findViewById(R.id.pager_pics_details);
		TextView textCount = (TextView) findViewById(R.id.text_pics_details_count);
		SeekBar seekBarPicsDetails = (SeekBar) findViewById(R.id.seekbar_pic_details);
		// With 5 pictures the max is 5, so on the first page the text reads "1/6".
		textCount.setText(pager.getCurrentItem()+1 + "/" + (seekBarPicsDetails.getMax()+1) );
	}
	
	private void refreshData()
	{
		HttpCache httpCache = new HttpCache(this);
		httpCache.httpGet(ServerHttpUtils.getPicsDetails(articleid), new HttpCache.HttpCacheListener()
		{
			@Override
			protected void onPreGet()
			{
				
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache)
			{
				if(httpResponse != null)
				{
					String tempString = httpResponse.getResponseBody().trim();
					// When the body does not start with '{', exactly one leading character is
					// dropped so the object parse starts at the brace. An empty body shows no
					// pictures.
					if(tempString.length() > 0 && tempString.charAt(0) != '{')
						tempString = tempString.substring(1);
					JSONObject obj = JSONUtils.getJSONObject(tempString, "picsdetail", null);
					
					if(obj != null)
					{
						PictureDetailAdapter picDetailAdapter = new PictureDetailAdapter();
						
						ViewPager pager = (ViewPager) findViewById(R.id.pager_pics_details);
						SeekBar seekBarPicsDetails = (SeekBar) findViewById(R.id.seekbar_pic_details);
						
						try 
						{
							// A missing key skips the assignments after it; picsList then keeps
							// its empty initial array and the pager still shows the first page.
							title = obj.getString("title");
							content = obj.getString("content");
							picDetailAdapter.picsList = obj.getJSONArray("pics");
						}
						catch (JSONException e1) {
							e1.printStackTrace();
						} 
						
						// The pager gets a new adapter on each response, including a second call
						// when a cached result is followed by a fresh one.
						pager.setAdapter(picDetailAdapter);
						picDetailAdapter.notifyDataSetChanged();
						
						// The pager has one page more than there are pictures, and a seek bar runs
						// from 0 to max inclusive, so progress values line up one-to-one with page
						// indices.
						seekBarPicsDetails.setMax(picDetailAdapter.picsList.length());
						refreshCountText();
					}
				}
				
				fadeoutLoadingLayout();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				onBackPressed();
				break;
			}
			case R.id.menu_titlebar_share:
			{
				share(this,title,getString(R.string.share_content),thumb,articlelink);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public String getPageName() {return "PicDetailsActivity";}
	
	/**
	 * Page 0 shows the article text and the enlarged thumbnail; page n shows entry n-1 of
	 * picsList.
	 */
	class PictureDetailAdapter extends PagerAdapter
	{
		public JSONArray picsList = new JSONArray();

		@Override
		public int getCount() {
			// The extra page is the article's opening page, so an empty pictures array still gives
			// one page.
			return picsList.length() + 1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough here.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layoutContent = (LinearLayout) inflater.inflate(R.layout.layout_pics_details, null);
			
			WebView textDetail = (WebView) layoutContent.findViewById(R.id.text_picts_detail);
			textDetail.setLongClickable(false);
			
			String detail = "";
			String imageURL = "";
			
			if(position == 0)
			{
				detail = content;
				// The first page's image URL is the thumbnail URL with "littlepic" replaced by
				// "uploadpic".
				imageURL = thumb.replace("littlepic", "uploadpic");
			}
			else
			{
				try 
				{
					detail = picsList.getJSONObject(position - 1).getString("description");
					imageURL = picsList.getJSONObject(position - 1).getString("middle_img_url");
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			try 
			{
				// The description text goes into the body as-is and is shown as white 18px text on
				// black; the base URL is null.
				String html = "<html><head><style type=\"text/css\">body {color:#ffffff; background-color:#000000; text-align:justify; font-size: 18px; line-height: 24px}</style> </head><body>"+ detail +"</body></html>";
				textDetail.loadDataWithBaseURL(null, html,  "text/html", "UTF-8", null);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			ImageView imagePicDetail = (ImageView) layoutContent.findViewById(R.id.img_pics_detail);
			// When the cache call returns false the image is cleared.
			if(!IMAGE_SD_CACHE.get(imageURL, imagePicDetail))
				imagePicDetail.setImageDrawable(null);
		    
			// Each page captures its own URL, so a tap opens the image of the page that was
			// tapped.
			final String finalImageURL = imageURL;
			imagePicDetail.setOnClickListener(new View.OnClickListener() 
		    {
		    	@Override 
		 	    public void onClick(View v)
		 	    {
		 	    	Intent transitionIntent = new Intent(v.getContext(), PicViewZoomActivity.class);
		 	    	transitionIntent.putExtra("picture_view_url",finalImageURL);
		 	    	v.getContext().startActivity(transitionIntent);
		 	    	((Activity) v.getContext()).overridePendingTransition(R.anim.activity_fade_in,0);
		 	    }
		    });
			
			container.addView(layoutContent);
			
			return layoutContent;
		}
	}
}
