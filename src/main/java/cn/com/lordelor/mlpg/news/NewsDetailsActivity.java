/*
 * Shows one news article. init reads the title, thumbnail, link, article id, video id and a guikan
 * flag from the launching intent, shows a loading layout and requests the article details through
 * HttpCache. When a reply holding an articledetail object arrives, the callback overwrites the
 * text fields, rebuilds the title, source, date and body views, and hides the loading layout.
 * onResume adds a VideoView and plays the stream whenever a URL exists for videoid, and onPause
 * and the back key stop it. The fields are state shared by the intent, the reply callback and the
 * lifecycle methods.
 */
package cn.com.lordelor.mlpg.news;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.base.UmengBaseActivity;
import cn.com.lordelor.mlpg.module.HtmlTagItem;
import cn.com.lordelor.mlpg.utils.AppUtils;
import cn.com.lordelor.mlpg.utils.ServerHttpUtils;
import cn.com.lordelor.mlpg.utils.VideoView;
import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends UmengBaseActivity {

    @Bind(R.id.toolbar)
    Toolbar         toolbar;

    /**
     * Set from the intent in init and overwritten by the server reply, so later uses such as
     * sharing see the server value once it has arrived.
     */
    protected String title;
    private String source;
    private String humantime;
    private String content;
    protected String thumb;
    protected String articleid;
    protected String videoid;
    protected String articlelink;
    /**
     * Read from the intent's guikan extra, defaulting to false; it decides the flag passed when
     * body images are added.
     */
    protected boolean isGuiKan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        // Must run before init, which hands toolbar to setSupportActionBar.
        ButterKnife.bind(this);

        Log.d("test", "NewsDetailsActivity was created.");
        init();
    }

    @Override
    public String getPageName() {
        return "NewsDetailsActivity";
    }

    protected void init() {
        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        articlelink = getIntent().getStringExtra("articlelink");
        articleid = getIntent().getStringExtra("articleid");
        videoid = getIntent().getStringExtra("videoid");
        isGuiKan = getIntent().getBooleanExtra("guikan", false);

        findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);

        // refreshData never calls setTitle, so the toolbar title set below stays the intent's
        // title even after the reply replaces the title field and title view.
        refreshData();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A video is shown only when getVideoStreamURL returns non-null for the current videoid.
        String url = ServerHttpUtils.getVideoStreamURL(videoid);
        FrameLayout videoLayout;
        videoLayout = (FrameLayout) findViewById(R.id.video_news_details);
        if (videoLayout != null) {
            if (url != null) {

                VideoView video=new VideoView(this);
                // Clearing first keeps a single VideoView as child 0, which onPause and
                // onBackPressed cast and stop.
                videoLayout.removeAllViews();
                videoLayout.addView(video);
                video.playUrl(url);
            }
        }
    }

    @Override
    protected void onPause() {

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_news_details);
        VideoView video = (VideoView) videoLayout.getChildAt(0);
        // The URL is rebuilt from videoid, which the server reply may have changed since onResume
        // ran.
        String url = ServerHttpUtils.getVideoStreamURL(videoid);
        if (video != null) {
            if (url != null ) {
                video.stop();
            }
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_news_details);
        VideoView video = (VideoView) videoLayout.getChildAt(0);
        String url = ServerHttpUtils.getVideoStreamURL(videoid);
        if (video != null) {
            if (url != null) {
                video.stop();
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routed through onBackPressed so the video is stopped before the default back
                // handling.
                onBackPressed();
                break;
            case R.id.menu_titlebar_share:
                share(this, title, getString(R.string.share_content), thumb, articlelink);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void refreshData() {
        HttpCache httpCache = new HttpCache(this);
        Log.d("test", "Load data: " + ServerHttpUtils.getNewsDetails(articleid));
        httpCache.httpGet(ServerHttpUtils.getNewsDetails(articleid), new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
            }

            @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                if (httpResponse != null) {

                    String tempString = httpResponse.getResponseBody().trim();

                    // An empty body sends the same request again with no retry limit, and the
                    // loading layout stays up until a usable reply arrives.
                    if (tempString.length() == 0) {
                        refreshData();
                        return;
                    }

                    // strip a leading character in front of the JSON object
                    if (tempString.charAt(0) != '{') {
                        // Only one character is removed, so the rest of the text must then begin
                        // with the JSON object.
                        tempString = tempString.substring(1);
                    }

                    // A missing or unparsable articledetail gives null, so no field is updated and
                    // the loading layout stays visible.
                    JSONObject jsonObject = JSONUtils.getJSONObject(tempString, "articledetail", null);
                    if (jsonObject != null) {
                        try {
                            title = jsonObject.getString("title");
                            source = jsonObject.getString("source");
                            humantime = jsonObject.getString("humantime");
                            content = jsonObject.getString("content");
                            videoid = jsonObject.getString("videoid");
                            articlelink = jsonObject.getString("articlelink");

                        } catch (JSONException e) {
                            // A missing key stops the copying at that key: earlier fields hold new
                            // values, later ones keep their old ones, and the views are still
                            // rebuilt below.
                            e.printStackTrace();
                        }

                        refreshTitleView();
                        fadeoutLoadingLayout();
                    }
                }
            }
        });
    }

    private void refreshTitleView() {
        TextView titleTextView = (TextView) findViewById(R.id.text_news_details_title);
        TextView typeTextView = (TextView) findViewById(R.id.text_news_details_type);
        TextView dateTextView = (TextView) findViewById(R.id.text_news_details_date);
        // Only the &quot; entity is decoded; any other entity is shown as written.
        titleTextView.setText(title.replaceAll("&quot;", "\""));
        typeTextView.setText(source);
        // Only the third and fourth parts of the split humantime are shown, joined by a dash, so
        // the array needs at least four entries.
        String[] dateStrings = AppUtils.dateStringToArray(humantime);
        dateTextView.setText(dateStrings[2] + "-" + dateStrings[3]);

        LinearLayout webView = (LinearLayout) findViewById(R.id.webview_news_details);
        // Cleared first so a second reply replaces the body instead of appending to it.
        webView.removeAllViews();

        // Each parsed item becomes one child view, added in the list's order.
        ArrayList<HtmlTagItem> items = AppUtils.parseNewsDetailHtml(content);
        for (HtmlTagItem item : items) {
            // An image gets the flag true unless guikan was set. Any other type is shown as its raw
            // htmlContent.
            switch (item.type) {
                case HtmlTagItem.TYPE_PARAGRAPH:
                    AppUtils.addParagraphToView(item, webView);
                    break;
                case HtmlTagItem.TYPE_IMAGE:
                    AppUtils.addImageToView(item, webView, isGuiKan == false);
                    break;
                default:
                    TextView textView = new TextView(NewsDetailsActivity.this);
                    textView.setText(item.htmlContent);
                    webView.addView(textView);
            }
        }
    }

}
