/*
 * Builds the screen fragment for a navigation section number and doubles as the empty fragment,
 * showing only fragment_main, for numbers with no screen.
 */
package cn.com.lordelor.mlpg.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.monograph.MonographFragment;
import cn.com.lordelor.mlpg.news.NewsTabFragment;
import cn.com.lordelor.mlpg.pics.PicListFragment;
import cn.com.lordelor.mlpg.pingguo.FragmentNavigation;
import cn.com.lordelor.mlpg.service.FragmentService;
import cn.com.lordelor.mlpg.topic.TopicFragment;
import cn.com.lordelor.mlpg.video.VideoFragment;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "navigation_section_number";

    /**
     * Returns the fragment for the given navigation section number.
     */
    public static Fragment newInstance(final int sectionNumber) {
        // Sections 1 to 7 map to their screens. Any other number gets an empty
        // PlaceholderFragment.
        Fragment fragment = null;

        // The default branch means fragment is never null when arguments are set below.
        switch (sectionNumber) {
            case 1:
                fragment = new NewsTabFragment();
                break;
            case 2:
                fragment = FragmentNavigation.newInstance();
                break;
            case 3:
                fragment = new FragmentService();
                break;
            case 4:
                fragment = new PicListFragment();
                break;
            case 5:
                fragment = new VideoFragment();
                break;
            case 6:
                fragment = new MonographFragment();
                break;
            case 7:
                fragment = new TopicFragment();
                break;
            default:
                fragment = new PlaceholderFragment();
        }

        Bundle args = new Bundle();
        // The stored argument is zero-based, so section 1 is stored as 0 and section 7 as 6.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber - 1);
        // Every returned fragment, including the screen classes, receives this argument bundle.
        fragment.setArguments(args);
        return fragment;
    }

    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }
}
