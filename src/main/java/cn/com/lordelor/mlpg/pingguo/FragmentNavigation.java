/*
 * Shows a navigation list of eight rows and turns a tap on a row into a news page. onCreateView
 * inflates fragment_navigation, binds the row fields through ButterKnife and only then attaches
 * the click listeners, since the fields are null before binding. Each listener builds a
 * NewsContentFragment with its own fragmentId from 0 to 7 and a fixed sortId. It then swaps that
 * page into the activity's fragment_main container on the back stack, so Back returns to the
 * previous state.
 */
package cn.com.lordelor.mlpg.pingguo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.news.NewsContentFragment;

/**
 * 主页面的navigation列表
 */
public class FragmentNavigation extends Fragment {

    /**
     * Filled by ButterKnife.bind in viewInitial and read by viewSetOnClicker; the rows map to
     * fragmentId 0 to 7 in the order listed.
     */
    @Bind(R.id.ll_survey) LinearLayout survey;
    @Bind(R.id.ll_industry) LinearLayout industry;
    @Bind(R.id.ll_city) LinearLayout city;
    @Bind(R.id.ll_education) LinearLayout education;
    @Bind(R.id.ll_sport) LinearLayout sport;
    @Bind(R.id.ll_travelling) LinearLayout travelling;
    @Bind(R.id.ll_agriculture) LinearLayout agriculture;
    @Bind(R.id.ll_folk) LinearLayout folk;

    /**
     * Factory with an empty argument bundle; setRetainInstance(false) means the instance is
     * recreated together with its activity on configuration changes.
     */
    public static FragmentNavigation newInstance()
    {
        FragmentNavigation fragmentNavigation = new FragmentNavigation();
        Bundle args = new Bundle();
        fragmentNavigation.setRetainInstance(false);
        fragmentNavigation.setArguments(args);
        return fragmentNavigation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to its container.
        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        viewInitial(rootView);
        // Must follow viewInitial; before binding every field is still null, and
        // setOnClickListener would throw.
        viewSetOnClicker();
        return rootView;
    }

    private void viewSetOnClicker() {
        // Every row repeats one pattern and differs only in fragmentId, sortId and back stack
        // name; for example, survey gives fragmentId 0 and sortId 41726.
        survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 0;
                fragment.sortId = "41726";
                // replace removes whatever is in fragment_main and adds the news page under the
                // tag service_fragment; addToBackStack with the row's name lets Back undo the
                // swap.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("survey").commit();
            }
        });
        industry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 1;
                fragment.sortId = "41286";
                // All rows share the tag service_fragment, so a lookup by that tag finds the most
                // recently added page.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("industry").commit();
            }
        });
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 2;
                fragment.sortId = "41728";
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("city").commit();
            }
        });
        education.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 3;
                fragment.sortId = "41283";
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("education").commit();
            }
        });
        sport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 4;
                fragment.sortId = "41730";
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("sport").commit();
            }
        });
        travelling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 5;
                fragment.sortId = "41284";
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("travelling").commit();
            }
        });
        agriculture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 6;
                fragment.sortId = "41732";
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("agriculture").commit();
            }
        });
        folk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment fragment = new NewsContentFragment();
                fragment.fragmentId = 7;
                fragment.sortId = "41733";
                // Last row, fragmentId 7; the ids run from 0 to 7 in the order the rows are wired
                // here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, fragment, "service_fragment").addToBackStack("folk").commit();
            }
        });
    }

    private void viewInitial(View rootView) {
        // Binds every @Bind field against rootView; a missing id stops binding with an error.
        ButterKnife.bind(this, rootView);
    }

}
