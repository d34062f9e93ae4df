package cn.com.lordelor.mlpg.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.topic.WebViewActivity;
import cn.com.lordelor.mlpg.toolbox.BitmapCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGridAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private Context context;
    private RequestQueue mQueue;
    private LayoutInflater inflater;
    private OnNoWebItemClickListener onNoWebItemClickListener;

    public ServiceGridAdapter(Context context, JSONArray jsonArray, RequestQueue mQueue, OnNoWebItemClickListener onNoWebItemClickListener) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.mQueue = mQueue;
        this.onNoWebItemClickListener = onNoWebItemClickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts every array element, including any that are not objects.
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the element at position is not a JSON object.
        Object obj = null;
        try {
            obj = jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Only a new view is inflated and searched for its children; a recycled one carries its
        // Holder in the tag.
        if (convertView == null) {

            holder = new Holder();
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.grid_text);
            holder.img = (NetworkImageView) convertView.findViewById(R.id.grid_image);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // Bind the item on every call, recycled views included
        try {
            JSONObject object = jsonArray.getJSONObject(position);
            if (object != null) {
                holder.text.setText(object.getString("title"));
                // Each bind builds a new ImageLoader on the shared queue; NetworkImageView drops a
                // pending load for a recycled view's old address when given a new one. A missing
                // "title" skips the icon too, since both are in one try.
                holder.img.setImageUrl(object.getString("icon"), new ImageLoader(mQueue, new BitmapCache()));
            } else {
                holder.text.setText("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is set again on every bind so that a recycled view acts for its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String link = jsonArray.getJSONObject(position).getString("link");
                    Log.d("test", "link: " + link);
                    // Both the title and the exact link must match for an in-app page; an entry
                    // that matches only one of them opens its link in WebViewActivity.
                    if ("阳光政务".equals(jsonArray.getJSONObject(position).getString("title")) && "mlpg://page/zhengwu".equals(link)) {
                        onNoWebItemClickListener.onSunshineClicked();
                    } else if ("同城活动".equals(jsonArray.getJSONObject(position).getString("title")) && "mlpg://list/huodong".equals(link)) {
                        onNoWebItemClickListener.onCityActivityClicked();
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("link", link);
                        context.startActivity(intent);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        return convertView;
    }

    /**
     * Implemented by FragmentService; each method opens one in-app page in place of a web page.
     */
    public interface OnNoWebItemClickListener {
        void onSunshineClicked();

        void onCityActivityClicked();
    }


    static class Holder {
        NetworkImageView img;
        TextView text;
    }
}
