/*
 * Builds the channel screen as a vertical stack: an empty frame, then a tab bar with edit and
 * user-center buttons beside the tabs, then a ViewPager that pages through three fixed post sorts.
 * onCreateView inflates the root layout and passes its inner LinearLayout to initNewsTabViewPager.
 * That method styles the PagerSlidingTabStrip, fills tabList through dataListInitial, gives the
 * list to the PostTypeAdapter and then links strip and pager. The adapter must hold its data and
 * be set on the pager before the strip is attached, because the strip draws its tabs from the
 * pager's adapter. Taps on the two buttons go to TabStripListener, which opens the login, editor
 * or user-center activity.
 */
package cn.com.lordelor.mlpg.pingguo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.activity.ActivityEditor;
import cn.com.lordelor.mlpg.activity.ActivityLogin;
import cn.com.lordelor.mlpg.activity.ActivityUserCenter;
import cn.com.lordelor.mlpg.post.PostSortInformation;
import cn.com.lordelor.mlpg.post.PostTypeAdapter;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FragmentChannel extends Fragment {

    /**
     * Tab row created and styled in code in initNewsTabViewPager; it reads its titles from the
     * pager's adapter once setViewPager is called.
     */
    PagerSlidingTabStrip tabStrip;
    /**
     * Built on the child fragment manager, so its pages belong to this fragment; its data field is
     * set to tabList.
     */
    PostTypeAdapter adapter;
    ViewPager pager;
    /**
     * The sorts shown as tabs, in tab order; dataListInitial replaces it with a new list on every
     * call.
     */
    private ArrayList<PostSortInformation> tabList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Every channel view is appended to this LinearLayout, so the vertical order follows the
        // order of the addView calls.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout_main);
        initNewsTabViewPager(inflater, layout);
        return rootView;
    }

    /**
     * 初始化新闻列表的频道选择功能。
     */
    private void initNewsTabViewPager(LayoutInflater inflater, LinearLayout layout) {
        // Added first so it sits above the tab bar; nothing in this class puts content into it.
        FrameLayout popFrameLayout = new FrameLayout(getActivity(), null);
        popFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(popFrameLayout);

        // Inflated with a null parent, so the layout attributes on the XML root are not applied;
        // it is added to the main layout later, after the data is ready.
        final RelativeLayout tabViewWithEditBtn = (RelativeLayout) inflater.inflate(R.layout.layout_tabstrip_with_editbtn, null);
        tabStrip = new PagerSlidingTabStrip(getActivity(), null);
        // The 40dp height is converted to pixels and truncated by the cast; at a display density
        // of 2.0 this gives 80 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())
        );
        tabStrip.setBackgroundColor(getResources().getColor(R.color.tabstrip_color));
        tabStrip.setLayoutParams(layoutParams);
        tabStrip.setIndicatorColorResource(R.color.app_main_color);
        tabStrip.setTextColorResource(R.color.text_color_level_3);
        // A 4dp indicator, which is 4 px at density 1.0 or 8 px at density 2.0.
        tabStrip.setIndicatorHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        // No dividers show between tabs.
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Given in sp so the size follows the user's font scale; 14sp at a scaled density of 3.0
        // becomes 42 px, and the strip takes the value as pixels.
        tabStrip.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        tabStrip.setUnderlineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        ((FrameLayout)tabViewWithEditBtn.findViewById(R.id.layout_tabstrip)).addView(tabStrip);
        ((ImageView)tabViewWithEditBtn.findViewById(R.id.btn_tabstrip_edit_open)).setImageResource(R.drawable.ico_popwindow_edit_open);
        ((ImageView)tabViewWithEditBtn.findViewById(R.id.btn_tabstrip_user_center)).setImageResource(R.drawable.ico_popwindow_user_center);
        // Each button gets its own listener instance; both dispatch on the clicked view's id.
        tabViewWithEditBtn.findViewById(R.id.btn_tabstrip_edit_open).setOnClickListener(new TabStripListener());
        tabViewWithEditBtn.findViewById(R.id.btn_tabstrip_user_center).setOnClickListener(new TabStripListener());

        // Initialize the PagerSlidingTabStrip with the ViewPager.
        adapter = new PostTypeAdapter(getChildFragmentManager());
        // Must run before the next line, or adapter.data would be set to null.
        dataListInitial();
        adapter.data = tabList;

        // Added after the empty frame and before the pager, giving the order frame, tab bar,
        // pager.
        layout.addView(tabViewWithEditBtn);
        pager = new ViewPager(getActivity(), null);
        // A ViewPager saves and restores its current page by view id, so it is given an existing
        // id resource before it is added.
        pager.setId(R.id.umeng_update_id_ok);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(pager);

        // The adapter is set first because setViewPager builds the tabs from the pager's adapter
        // at that moment.
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
    }

    private void dataListInitial()
    {
        // Yields three sorts in tab order, e.g. tab 0 is 热帖 with sortId 41770; all three use the
        // normal sort type and have defaultValue true.
        tabList = new ArrayList<PostSortInformation>();
        PostSortInformation sort1 = new PostSortInformation();
        sort1.type = PostSortInformation.NewsSortType.SORT_TYPE_NORMAL;
        sort1.url = "http://forum.example/api/index.php?model=zhihuipingguo&forumid=480&ac=threadlist&view=hot";
        sort1.title = "热帖";
        sort1.sortId = "41770";
        sort1.defaultValue = true;
        tabList.add(sort1);

        PostSortInformation sort2 = new PostSortInformation();
        sort2.type = PostSortInformation.NewsSortType.SORT_TYPE_NORMAL;
        sort2.url = "http://forum.example/api/index.php?model=zhihuipingguo&forumid=480&ac=threadlist&view=up";
        sort2.title = "红榜";
        sort2.sortId = "41771";
        sort2.defaultValue = true;
        tabList.add(sort2);

        PostSortInformation sort3 = new PostSortInformation();
        sort3.type = PostSortInformation.NewsSortType.SORT_TYPE_NORMAL;
        sort3.title = "黑榜";
        sort3.sortId = "41772";
        sort3.defaultValue = true;
        tabList.add(sort3);
    }

    /**
     * 点击编辑频道的按钮
     * 两个btn
     */
    class TabStripListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Only the two button ids are handled; a click from any other view does nothing.
            switch (v.getId())
            {
                // User to edit the post-sort
                case R.id.btn_tabstrip_edit_open:
                {
                    // Login is judged by the cookie count: unless the shared cookie store holds
                    // exactly two cookies the login screen opens instead of the editor, so zero
                    // cookies leads to ActivityLogin.
                    if(LordelorApplication.gxCookieManager.getCookieStore().getCookies().size() != 2)
                    {
                        Intent intent = new Intent(FragmentChannel.this.getActivity(), ActivityLogin.class);
                        // Started from the host activity, so the result with request code 101
                        // reaches that activity's onActivityResult, not this fragment's.
                        FragmentChannel.this.getActivity().startActivityForResult(intent, 101);
                    }
                    else
                    {
                        Intent intent = new Intent(FragmentChannel.this.getActivity(), ActivityEditor.class);
                        // Request code 0 marks a return from the editor in the host activity's
                        // onActivityResult.
                        FragmentChannel.this.getActivity().startActivityForResult(intent, 0);
                    }
                }
                    break;
                case R.id.btn_tabstrip_user_center:
                {
                    // The user center needs no result and no login check, so a plain startActivity
                    // is used.
                    Intent intent = new Intent(FragmentChannel.this.getActivity(), ActivityUserCenter.class);
                    FragmentChannel.this.getActivity().startActivity(intent);
                }
                    break;
            }
        }
    }
}
