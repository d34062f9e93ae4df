/*
 * Builds the news screen: a tab strip above a ViewPager whose pages come from the user's saved
 * list of news sorts, after an empty FrameLayout placed first in the main layout. While the
 * "local_has_added" preference is false, it starts a location client whose listener looks for a
 * news sort whose title appears in the reported city name. On a match, a snackbar offers to add
 * that sort, and accepting saves the user's list and rebuilds adapter, pager and tab strip so the
 * new tab appears. The adapter, pager and tab strip fields are shared by view setup and that
 * callback.
 */
package cn.com.lordelor.mlpg.news;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.lordelor.mlpg.AppConfig;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.base.PlaceholderFragment;
import cn.com.lordelor.mlpg.module.NewsSortInformation;
import cn.trinea.android.common.util.PreferencesUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gc.materialdesign.widgets.SnackBar;

public class NewsTabFragment extends PlaceholderFragment
{
	PagerSlidingTabStrip tabStrip;
	PopupWindow popupWindow;
	NewsTypeAdapter adapter;
	ViewPager pager;
	
	/**
	 * Created only while the preference is false, so it stays null once a city sort has been
	 * offered.
	 */
	public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		
		LinearLayout layoutMainContent =(LinearLayout) rootView.findViewById(R.id.layout_main);
		
		initNewsTabViewPager(inflater,layoutMainContent);
		
		// The flag turns true once the offer snackbar has been shown and back to false if adding
		// fails, so the location lookup runs again on a later creation in that case.
		if(!PreferencesUtils.getBoolean(getActivity(), "local_has_added", false))
		{
			mLocationClient = new LocationClient(getActivity().getApplicationContext());
			mLocationClient.registerLocationListener(myListener); 
		
			LocationClientOption locOption = new LocationClientOption();
			// Asks for address details with each fix; the listener reads the city name from them.
			locOption.setAddrType("all");
			mLocationClient.setLocOption(locOption);
			mLocationClient.start();
		}
		
		return rootView;
	}
	
	/**
	 * Returns true only when it closes a showing popup, so the back key counts as handled;
	 * otherwise returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(popupWindow != null && popupWindow.isShowing())
			{
				popupWindow.dismiss();
				return true;
			}
		}
		return false;
	}
	
	private void initNewsTabViewPager(LayoutInflater inflater,LinearLayout layoutContainer)
	{
		FrameLayout popFrameLayout = new FrameLayout(getActivity(), null);
		popFrameLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutContainer.addView(popFrameLayout); 
		
		/* inflate tabStrip with editing button */
		RelativeLayout layoutTabStrip = (RelativeLayout) inflater.inflate(R.layout.layout_tabstrip_with_editbtn, null);
		
		tabStrip = new PagerSlidingTabStrip(getActivity(), null);

		// applyDimension turns dp into pixels for the screen density and the cast truncates; at
		// density 2.0 the strip is 80 px high and the indicator 8 px.
		LayoutParams layoutTabStripParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
				(int)(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40 , getResources().getDisplayMetrics() ) ));
		tabStrip.setBackgroundColor(getResources().getColor(R.color.tabstrip_color));
		tabStrip.setLayoutParams(layoutTabStripParams);
		tabStrip.setIndicatorColorResource(R.color.app_main_color);
		tabStrip.setTextColorResource(R.color.text_color_level_3);
		tabStrip.setIndicatorHeight((int)(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4 , getResources().getDisplayMetrics() ) ));
		tabStrip.setDividerColor(Color.TRANSPARENT); // 设置tab之间分割线的颜色
		tabStrip.setTextSize((int)(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP , 14 , getResources().getDisplayMetrics() ) ));
		tabStrip.setUnderlineHeight((int)(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1 , getResources().getDisplayMetrics() ) ));
		
		FrameLayout layoutArticle = (FrameLayout)layoutTabStrip.findViewById(R.id.layout_tabstrip);
		layoutArticle.addView(tabStrip);

		adapter = new NewsTypeAdapter(getChildFragmentManager());
		// The tab data is filled in before the adapter is attached to the pager below.
		adapter.data = AppConfig.getNewsSortUserList(getActivity());
		
		layoutContainer.addView(layoutTabStrip);
		
		pager = new ViewPager(getActivity(), null);
		// FragmentStatePagerAdapter places page fragments into its container by view id, so a
		// pager built in code needs an id before the adapter is set.
		pager.setId(R.id.umeng_update_id_ok);
		
		LayoutParams pagerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	pager.setLayoutParams(pagerLayoutParams);
    	
		layoutContainer.addView(pager);

		pager.setAdapter(adapter);
		// Comes after setAdapter because the strip takes its tab titles from the pager's adapter.
		tabStrip.setViewPager(pager);
	}
	
	public class MyLocationListener implements BDLocationListener
	{
	    @Override
	    public void onReceiveLocation(BDLocation location) 
	    {
	    	if(location != null)
	    	{
	    		String theCity = location.getCity(); 
	    		if(theCity != null)
	    		{
	    			AppConfig.city = theCity;
	    			// A match is a sort title contained in the city name; only the first match is
	    			// offered, because the loop breaks after it whether or not the snackbar could
	    			// be shown.
	    			for (NewsSortInformation s : AppConfig.newsSortList) 
					{
						if(theCity.contains(s.title) || theCity.equals(s.title))
						{
							final int finalCityId = s.id;
							try
							{
								SnackBar snackbar = new SnackBar(getActivity(),"是否添加"+theCity+"栏目?","添加",new View.OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										try
										{
											// The sort id is inserted at index 3 of the user's
											// list, so it becomes the fourth tab.
											AppConfig.newsSortUserList.add(3,finalCityId);
			    	    	    			AppConfig.saveUserSort(getActivity());
			    	    	    			
			    	    	    			adapter.data = AppConfig.getNewsSortUserList(getActivity());
			    	    	    			adapter.notifyDataSetChanged();
			    	    				
			    	    				    // Setting the adapter again and rebinding the strip
			    	    				    // make the pager and tabs rebuild from the new list.
			    	    				    pager.setAdapter(adapter);
			    	    	    			tabStrip.setViewPager(pager);
			    	    				
			    	    				    tabStrip.notifyDataSetChanged(); 
										}
										catch (Exception e)
										{
											// Any failure while adding or saving clears the flag
											// so the offer can come back on a later creation.
											PreferencesUtils.putBoolean(getActivity(), "local_has_added", false);
										}
									}
								});
								snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
								snackbar.setDismissTimer(4000);
								snackbar.show();
								// Runs only after show returns; if building or showing the
								// snackbar throws, the exception is dropped and the flag keeps its
								// old value.
								PreferencesUtils.putBoolean(getActivity(), "local_has_added", true);
							}
							catch(Exception e)
							{
								
							}
	    	    			break;
						}
					}
	    		}
	    	}
	    }
	}
}
