/*
 * Pager adapter that turns each entry of the public data list into a news page: position n gets a
 * new NewsContentFragment carrying entry n's id and sortId, entry n's title is its tab text, and
 * the list size is the page count. Callers that replace data must call notifyDataSetChanged
 * afterwards.
 */
package cn.com.lordelor.mlpg.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.lordelor.mlpg.module.NewsSortInformation;

import java.util.ArrayList;

public class NewsTypeAdapter extends FragmentStatePagerAdapter 
{
	public ArrayList<NewsSortInformation> data = new ArrayList<NewsSortInformation>();
	
	public NewsTypeAdapter(FragmentManager fm) 
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position) 
	{
		NewsContentFragment fragment = new NewsContentFragment();
		fragment.fragmentId = data.get(position).id;
		fragment.sortId = data.get(position).sortId;
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
	{
		return data.get(position).title;
	}

	@Override
	public int getCount() {
		return data.size();
	}

}
