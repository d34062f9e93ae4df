/*
 * Builds the rows of a thread view, one per FloorVo: a header with avatar, user name, date and
 * floor label, and a container refilled with the floor's quote and its parts. setList hands over
 * the list. getView reuses a row's holder, sets the header, clears the container and calls
 * organize, and floorTag chooses the label. The hd and font size settings are read once in the
 * constructor, so changing them only affects a new adapter. getFirstImage reports the first image
 * URL met while rows were built, so it depends on which rows have been shown.
 */
package cn.com.lordelor.mlpg.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.entity.FloorVo;
import cn.com.lordelor.mlpg.entity.PartVo;
import cn.com.lordelor.mlpg.entity.QuoteVo;
import cn.com.lordelor.mlpg.toolbox.Utils;
import cn.com.lordelor.mlpg.views.TextViewExt;

import com.squareup.picasso.Picasso;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    static final String TAG = "PostAdapter";
    private Bitmap defAvater;
    private Bitmap defBitmap;
    private LayoutInflater mInflater;
    private List<FloorVo> mList;
    /**
     * Text size in sp, replaced in the constructor by an entry of FontSize.
     */
    private float currentSize = 16;
    private QuoteClickListner listner;
    private Context con;
    private boolean isHd = false;
    /**
     * Empty until the first IMAGE part is laid out, then fixed; setList does not reset it.
     */
    private String firstImageUrl = "";
    /**
     * Normal images get a third of the screen width and a quarter of it as height: on a 1080 px
     * wide screen, 360 by 270.
     */
    private LinearLayout.LayoutParams lp_normal = new LinearLayout.LayoutParams(LordelorApplication.DM.widthPixels / 3, LordelorApplication.DM.widthPixels / 4);
    /**
     * HD images get four fifths of the width and half of it as height: 1080 - 1080/5 = 864 by 540.
     */
    private LinearLayout.LayoutParams lp_hd = new LinearLayout.LayoutParams(LordelorApplication.DM.widthPixels - LordelorApplication.DM.widthPixels / 5, LordelorApplication.DM.widthPixels / 2);
    /**
     * Same size as lp_hd but its own object, so the margins organize puts on lp_hd and lp_normal
     * do not reach videos.
     */
    private LinearLayout.LayoutParams lp_video = new LinearLayout.LayoutParams(LordelorApplication.DM.widthPixels - LordelorApplication.DM.widthPixels / 5, LordelorApplication.DM.widthPixels / 2);
    /**
     * Template for text parts; each text view gets a copy, so changing width for the next part
     * leaves earlier views alone.
     */
    private LayoutParams txlp = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private Drawable lv;

    public TopicAdapter(Context context) {
        super();
        con = context;
        isHd = LordelorApplication.settings.getBoolean("hd", true);
        // The stored index is taken modulo 4 to land in FontSize: the default 2 gives 16 sp, and a
        // stored 5 gives 5 % 4 = 1 and 14 sp.
        currentSize = FontSize[LordelorApplication.settings.getInt("fontsize", 2) % 4];
        mInflater = LayoutInflater.from(context);
        lv = context.getResources().getDrawable(R.drawable.lv);
        // Gives the drawable its own minimum size as bounds; a Drawable with empty bounds draws
        // nothing.
        lv.setBounds(0, 0, lv.getMinimumWidth(), lv.getMinimumHeight());
    }

    /**
     * Static, so it is filled when the class loads and is ready for the constructor even though it
     * is declared below it.
     */
    private static float[] FontSize = {12f, 14f, 16f, 18f};


    public void setOnQuoteClickListener(QuoteClickListner l) {
        this.listner = l;
    }

    /**
     * Keeps the caller's list itself; changing it later needs another notifyDataSetChanged.
     */
    public void setList(List<FloorVo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public String getFirstImage() {
        return firstImageUrl;
    }

    @Override
    public int getCount() {
        // Reports 0 until setList is called, so getView never runs without a list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final FloorVo item = mList.get(position);

        final ViewPostHolder holder;
        if (v == null) {
            holder = new ViewPostHolder();
            //添加组合视图
            v = mInflater.inflate(R.layout.item_topice_layout, parent,
                    false);
            holder.avatar = (ImageView) v.findViewById(R.id.post_avatar);
            holder.name = (TextView) v.findViewById(R.id.post_name);
            holder.floor = (TextView) v.findViewById(R.id.post_floor);
            holder.date = (TextView) v.findViewById(R.id.post_date);
            holder.divider = (ImageView) v.findViewById(R.id.divider);
            holder.dividerSub = (ImageView) v.findViewById(R.id.divider_sub);
            holder.contain = (LinearLayout) v.findViewById(R.id.container);
            v.setTag(holder);
        } else {
            holder = (ViewPostHolder) v.getTag();
        }
        holder.name.setText(item.getUsername());
        holder.date.setText(item.getDatetime());
        // A recycled row may come from another floor, so backgrounds, colors and scale type are
        // set on every call.
        holder.dividerSub.setBackgroundResource(R.drawable.list_divider_day);
        holder.divider.setBackgroundResource(R.drawable.list_divider_day);
        holder.date.setTextColor(Color.TRANSPARENT);
        holder.avatar.setScaleType(ScaleType.CENTER_CROP);

        holder.contain.setBackgroundColor(Color.TRANSPARENT);

        boolean isAuthor = item.isAuthor();
        // An avatar whose file md5 equals this fixed value gets the bundled default image without
        // a network load; others go through Picasso, which also falls back to the default on
        // error.
        if ("cf270bcd3fb586e618d2c40d3ef00f91".equalsIgnoreCase(item.getAuthor_pic_filemd5())) {
            holder.avatar.setImageResource(R.drawable.avatar_defualt);
        } else {
            Picasso.with(con)
                    .load(item.getAuthor_pic())
                    .error(R.drawable.avatar_defualt)
                    .into(holder.avatar);
        }
        floorTag(holder.floor, item);
        // The container of a recycled row still holds the previous floor's views and must be
        // emptied before organize adds this floor's.
        int count = holder.contain.getChildCount();
        if (count > 0)
            holder.contain.removeAllViews();
        organize(item, holder.contain, isAuthor);
        return v;
    }

    /**
     * The floor string is parsed with Integer.valueOf, so a non-numeric value throws. Floor 1 is
     * always labeled 楼主 in white. Floors 2 to 4 get fixed labels and higher floors their number
     * with #, so 12 gives 12#, except that the thread author's posts are labeled 楼主 on every
     * floor.
     */
    private void floorTag(TextView floorTv, FloorVo item) {
        int floor = Integer.valueOf(item.getFloor());
        boolean isAuthor = item.isAuthor();
        floorTv.setBackgroundResource(R.color.app_main_color);
        switch (floor) {
            case 1:
                floorTv.setTextColor(Color.WHITE);
                floorTv.setText("楼主");
                break;
            case 2:
                floorTv.setText(isAuthor ? "楼主" : "沙发");
                break;
            case 3:
                floorTv.setText(isAuthor ? "楼主" : "板凳");
                break;
            case 4:
                floorTv.setText(isAuthor ? "楼主" : "地板");
                break;
            default:
                floorTv.setText(isAuthor ? "楼主" : ("" + floor + "#"));
        }
    }

    /**
     * Appends the quote first, then the parts in ascending key order, which is how
     * SparseArray.keyAt iterates. lastImagePart records whether the last view added was an image
     * or video, so text right after media wraps its content and other text fills the width.
     */
    private void organize(FloorVo item, LinearLayout view, boolean isAuthor) {
        int lp_padding = Utils.dip2px(LordelorApplication.DM.density, 4);
        // The quote comes before the text; TopicMgr has already turned its faces into images
        QuoteVo quote = item.getQuote();
        if (quote != null) {
            TextViewExt quoteTv = new TextViewExt(con);
            quoteTv.setBackgroundColor(0xFFEEEEEE);
            quoteTv.setPadding(lp_padding, lp_padding, lp_padding, lp_padding);
            quoteTv.setText(TextUtils.concat(quote.getUsername() + "：", quote.getSpanStr()), TextView.BufferType.SPANNABLE);
            view.addView(quoteTv);
        }
        SparseArray<PartVo> parts = item.getParts();
        // With no parts the floor shows only its quote, if any.
        if (parts.size() == 0)
            return;
        //当前的图片是不是刚加进的上一个内容
        boolean lastImagePart = false;
        // Margins are set on the shared params objects, so every image row uses the same
        // instances.
        lp_normal.setMargins(0, 10, 0, 10);
        lp_hd.setMargins(0, 10, 0, 10);

        for (int i = 0; i < parts.size(); i++) {
            int key = parts.keyAt(i);
            PartVo part = parts.get(key);
            switch (part.getTp()) {
                case VIDEO:
                    // Inflated without a parent, so its size comes from lp_video set below rather
                    // than from the layout file's root params.
                    View videoV = mInflater.inflate(R.layout.item_video, null);
                    videoV.setLayoutParams(lp_video);
                    ImageView video = (ImageView) videoV
                            .findViewById(R.id.thumb);
                    video.setScaleType(ScaleType.CENTER_CROP);
                    view.addView(videoV, view.getChildCount());
                    final Object ex = part.getEx();
                    // ex carries the thumbnail URL; when it is null or empty no load is started
                    // and the layout's own image stays.
                    if (ex != null && !TextUtils.isEmpty(ex.toString())) {

                        Picasso.with(con)
                                .load(ex.toString())
                                .error(R.drawable.loading_r2_c2)
                                .into(video);
                    }
                    lastImagePart = true;
                    break;
                case IMAGE:
                    // Records the URL as stored in the part, before the small-to-middle swap
                    // below.
                    if (TextUtils.isEmpty(firstImageUrl))
                        firstImageUrl = part.getContent();
                    ImageView image = new ImageView(con);
                    String url = part.getContent();
                    if (isHd) {
                        image.setLayoutParams(lp_hd);
                        // In HD every occurrence of small in the URL becomes middle, since
                        // String.replace swaps all matches.
                        url = url.replace("small", "middle");
                    } else {
                        image.setLayoutParams(lp_normal);
                    }
                    // The tag holds the image's usable width in pixels, its params width minus the
                    // 4 dp padding: 864 minus the padding in HD on a 1080 px screen, 360 minus the
                    // padding otherwise.
                    image.setTag(isHd ? (LordelorApplication.DM.widthPixels - LordelorApplication.DM.widthPixels / 5 - lp_padding) : (LordelorApplication.DM.widthPixels / 3 - lp_padding));
                    image.setScaleType(ScaleType.FIT_CENTER);
                    Picasso.with(con)
                            .load(url)
                            .error(R.drawable.loading_r2_c2)
                            .into(image);
                    view.addView(image, view.getChildCount());
                    lastImagePart = true;
                    break;
                case TEXT:
                    // Empty text parts add nothing and leave lastImagePart as it was, so the next
                    // text still sees the earlier media.
                    if (!TextUtils.isEmpty(part.getContent())) {
                        TextViewExt tv = new TextViewExt(con);
                        // 判断前一个视图的填充模式，进行区别填充
                        txlp.width = lastImagePart ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSize);
                        tv.setLineSpacing(0, 1.3f);
                        // A fresh copy per view, since txlp itself is rewritten for every text
                        // part.
                        tv.setLayoutParams(new LayoutParams(txlp));
                        Spanned spanned = part.getSpanNew();
                        tv.setText(spanned, TextView.BufferType.SPANNABLE);
                        view.addView(tv, view.getChildCount());
                        lastImagePart = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface QuoteClickListner {
        void onQuoteClicked(String namestr);
    }

    static class ViewPostHolder {
        public TextView name;
        public LinearLayout contentLayout;
        public LinearLayout contain;
        public ImageView avatar;
        public TextView floor;
        public TextView date;
        public TextView mark;
        public ImageView divider;
        public ImageView dividerSub;
    }

}
