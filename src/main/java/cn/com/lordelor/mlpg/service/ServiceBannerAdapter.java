/*
 * Serves banner images as ViewPager pages. The constructor copies the JSON objects out of the
 * array once. Each page built by instantiateItem inflates service_banner_item and loads the
 * entry's "img" address into its NetworkImageView through the shared request queue. The page view
 * itself is the key returned to the pager, so isViewFromObject compares by identity and
 * destroyItem removes the key as a view.
 */
package cn.com.lordelor.mlpg.service;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.toolbox.BitmapCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBannerAdapter extends PagerAdapter {

    private int bannerSize = 0;
    private ArrayList<JSONObject> items = new ArrayList<JSONObject>();
    private RequestQueue mQueue;
    private Context context;

    public ServiceBannerAdapter(JSONArray array, RequestQueue mQueue, Context context) {

        // Entries that are not objects are logged and not added to items, and the count is
        // that of items.
        bannerSize = array.length();
        for (int i = 0; i < bannerSize; i++) {
            try {
                items.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.mQueue = mQueue;
        this.context = context;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, and added to the container below, because the pager expects
        // instantiateItem to add the page itself.
        View view = LayoutInflater.from(context).inflate(R.layout.service_banner_item, container, false);

        try {
            NetworkImageView img = (NetworkImageView) view.findViewById(R.id.pic);
            // A missing "img" key throws JSONException; the page is then still added, with no
            // image.
            img.setImageUrl(items.get(position).getString("img"), new ImageLoader(mQueue, new BitmapCache()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        container.addView(view, 0);
        return view;
    }
}
