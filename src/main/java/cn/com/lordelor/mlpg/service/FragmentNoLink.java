/*
 * Shows one of two service pages, chosen by the title passed to newInstance. The title travels in
 * the argument bundle, so it is still there when the fragment is re-created, and onCreate reads it
 * back before onCreateView uses it. For the affairs title the fragment inflates a page of four
 * images; each opens either a NewsContentFragment for its own sort id or a FragmentChannel in
 * fragment_main. For the city-events title it shows no view of its own and hands fragment_main
 * straight to a news list.
 */
package cn.com.lordelor.mlpg.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.news.NewsContentFragment;
import cn.com.lordelor.mlpg.pingguo.FragmentChannel;

public class FragmentNoLink extends Fragment {

    private static int FLAG_ZHENGWU = 1;
    private static int FLAG_HUODONG = 2;

    private String title;

    private ImageView leaderWindow;
    private ImageView affairsPublicity;
    private ImageView hrChange;
    private ImageView sunshineChannel;

    /**
     * Create the fragment through this method: one made without arguments would fail at
     * getArguments().getString in onCreate.
     */
    public static FragmentNoLink newInstance(String in) {
        Bundle args = new Bundle();
        args.putString("title", in);
        FragmentNoLink fragment = new FragmentNoLink();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the affairs title yields a view; every other title, the city-events one included,
        // returns null.
        View view = null;
        if ("阳光政务".equals(title)) {
            view = inflater.inflate(R.layout.fragment_affairs, container, false);
            viewInitial(view);
        } else if ("同城活动".equals(title)) {

            // Takes this fragment's own back-stack entry off and puts the news list in
            // fragment_main with an entry of its own, so one Back returns to the screen that
            // opened it.
            NewsContentFragment content = new NewsContentFragment();
            // fragmentId and sortId are set before the transaction so the news fragment already
            // has them when it is created.
            content.fragmentId = 1;
            content.sortId = "41281";
            FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.popBackStack();
            manager.beginTransaction()
                    .replace(R.id.fragment_main, content)
                    .addToBackStack(null)
                    .commit();

        }


        return view;
    }


    /**
     * Must be given the inflated fragment_affairs layout, which holds all four image ids. Each
     * handler opens its page in fragment_main with a named back-stack entry.
     */
    private void viewInitial(View view) {
        leaderWindow = (ImageView) view.findViewById(R.id.pic_leader_window);
        leaderWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment content = new NewsContentFragment();
                content.fragmentId = 0;
                content.sortId = "41721";
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // Unlike the other three images, this one adds the news fragment instead of
                // replacing, so the affairs page stays in fragment_main beneath it.
                manager.beginTransaction()
                        .add(R.id.fragment_main, content)
                        .addToBackStack("leader_window")
                        .commit();
            }
        });

        affairsPublicity = (ImageView) view.findViewById(R.id.pic_affairs_publicity);
        affairsPublicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment content = new NewsContentFragment();
                content.fragmentId = 0;
                content.sortId = "41722";
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // Replacing takes the affairs page out of fragment_main until Back pops the named
                // entry and restores it.
                manager.beginTransaction()
                        .replace(R.id.fragment_main, content)
                        .addToBackStack("affairs_publicity")
                        .commit();
            }
        });

        hrChange = (ImageView) view.findViewById(R.id.pic_hr_change);
        hrChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentFragment content = new NewsContentFragment();
                content.fragmentId = 0;
                content.sortId = "41723";
                FragmentManager manager = getActivity().getSupportFragmentManager();
                manager.beginTransaction()
                        .replace(R.id.fragment_main, content)
                        .addToBackStack("hr_change")
                        .commit();
            }
        });

        sunshineChannel = (ImageView) view.findViewById(R.id.pic_sunshine_channel);
        sunshineChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the channel page in the same way; there is no sort id to set.
                FragmentManager manager = getActivity().getSupportFragmentManager();
                manager.beginTransaction()
                        .replace(R.id.fragment_main, new FragmentChannel())
                        .addToBackStack("sunshine_channel")
                        .commit();
            }
        });

    }
}
