/*
 * Shows a web page in a WebView under a toolbar: onCreate picks the address from the first
 * non-empty of three intent extras and loads it, and onOptionsItemSelected turns the Up arrow into
 * finish.
 */
package cn.com.lordelor.mlpg.topic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.lordelor.mlpg.R;

/**
 * Web page screen: loads extra "url", else "link", else "articlelink". Up and Back both close it.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Installs the layout's toolbar as the action bar, which is the bar the next line turns
        // the Up arrow on for.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ac_webview_title);

        // TextUtils.isEmpty treats a missing extra and an empty one alike, so for example url ""
        // with link set loads link.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url))
            url = getIntent().getStringExtra("link");
        if (TextUtils.isEmpty(url))
            url = getIntent().getStringExtra("articlelink");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links in the page open in this page too
        webView.setWebViewClient(new WebViewClient());
        // When all three extras are empty no page is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item keeps the default handling.
        return super.onOptionsItemSelected(item);
    }
}
