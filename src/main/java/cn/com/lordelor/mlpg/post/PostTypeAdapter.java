/*
 * Feeds a ViewPager with one PostListFragment for each PostSortInformation in `data`, which sets
 * both the page count and the page titles. getItem builds a new fragment whenever the pager asks
 * for one. It gives positions 0, 1 and 2 a fixed thread-list address (views hot, up and down of
 * forum 480) and gives each fragment its entry's title.
 */
package cn.com.lordelor.mlpg.post;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**************
 * The adapter of the fragments
 *
 */
public class PostTypeAdapter extends FragmentStatePagerAdapter {

    // Fragments here
    public List<PostSortInformation> data = new ArrayList<PostSortInformation>();

    public PostTypeAdapter(FragmentManager fm) {
        super(fm);
    }


    /**
     * Takes the caller's list by reference rather than copying it, so later changes to that list
     * show through in the count and titles.
     */
    public void addFragments(List<PostSortInformation> fragments) {
        data = fragments;
    }

    /*******
     * Get the fragment of the view pager
     */
    @Override
    public Fragment getItem(int position) {

        PostListFragment f = new PostListFragment();
        // Positions above 2 leave the fragment's url unset.
        switch (position) {
            case 0:
                f.url = "http://forum-api.example/api/index.php?model=zhihuipingguo&forumid=480&ac=threadlist&view=hot";
                break;
            case 1:
                f.url = "http://forum-api.example/api/index.php?model=zhihuipingguo&forumid=480&ac=threadlist&view=up";
                break;
            case 2:
                f.url = "http://forum-api.example/api/index.php?model=zhihuipingguo&forumid=480&ac=threadlist&view=down";
                break;

        }


        f.title = data.get(position).title;
        return f;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).title;
    }


}
