/*
 * Builds the services screen, a banner pager and an icon grid, both filled from one JSON request
 * made when the view is created. The response's "top" array feeds ServiceBannerAdapter and its
 * "services" array feeds ServiceGridAdapter, and both adapters load their images through this
 * fragment's request queue. The fragment is also the grid's OnNoWebItemClickListener: the two
 * entries with in-app links call back here and open a FragmentNoLink page in fragment_main. A
 * failed request shows a SnackBar whose retry sends the same request again.
 */
package cn.com.lordelor.mlpg.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;
import cn.trinea.android.common.util.JSONUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gc.materialdesign.widgets.SnackBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentService extends Fragment implements ServiceGridAdapter.OnNoWebItemClickListener {

    private ServiceGridAdapter gridAdapter;
    private ServiceBannerAdapter bannerAdapter;

    /**
     * Assigned by FragmentService$$ViewBinder during ButterKnife.bind, which is why these fields
     * are package-private.
     */
    @Bind(R.id.gridview)
    GridView gridView;
    @Bind(R.id.img_pager)
    ViewPager imgPager;

    private RequestQueue mQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        // The views are bound before the request is queued, so they exist when its response
        // arrives.
        ButterKnife.bind(this, view);
        loadDataFromInterface("http://news-api.example/mlpg/data.php");
        return view;
    }


    private void loadDataFromInterface(String urlServiceData) {

        // The same queue is handed to both adapters for their image loads. It lasts as long as
        // the view, and a retry uses it again.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlServiceData, null,


                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {

                        if (response != null) {

                            // "top" holds the banner entries and "services" the grid entries; each
                            // response builds new adapters that replace any from an earlier one.
                            JSONArray bigPic = JSONUtils.getJSONArray(response, "top", null);
                            JSONArray sudoku = JSONUtils.getJSONArray(response, "services", null);

                            // getFragmentService supplies the fragment, because `this` here would
                            // be the anonymous listener.
                            gridAdapter = new ServiceGridAdapter(getActivity(), sudoku, mQueue, getFragmentService());
                            gridView.setAdapter(gridAdapter);
                            bannerAdapter = new ServiceBannerAdapter(bigPic, mQueue, getActivity());
                            imgPager.setAdapter(bannerAdapter);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SnackBar snackbar = new SnackBar(getActivity(), getString(R.string.network_error), "重试", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry sends the same address through loadDataFromInterface, which keeps
                        // mQueue if it is still set.
                        loadDataFromInterface(urlServiceData);
                    }
                });
                snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                snackbar.show();
            }
        });
        // The tag lets onDestroyView cancel this request by naming the fragment.
        jsonObjectRequest.setTag(this);
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An answer still on its way is dropped with the view it was for, and the queue's
        // threads end; the next view starts a queue of its own.
        mQueue.cancelAll(this);
        mQueue.stop();
        mQueue = null;
    }

    /**
     * Called by the grid for the entry whose title and link mark the affairs page. The replaced
     * content of fragment_main comes back on Back.
     */
    @Override
    public void onSunshineClicked() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentNoLink fragment = FragmentNoLink.newInstance("阳光政务");
        manager.beginTransaction()
                .replace(R.id.fragment_main, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same as onSunshineClicked but with the city-events title, which FragmentNoLink turns into a
     * news list.
     */
    @Override
    public void onCityActivityClicked() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentNoLink fragment = FragmentNoLink.newInstance("同城活动");
        manager.beginTransaction()
                .replace(R.id.fragment_main, fragment)
                .addToBackStack(null)
                .commit();
    }


    private FragmentService getFragmentService() {
        return this;
    }



}
