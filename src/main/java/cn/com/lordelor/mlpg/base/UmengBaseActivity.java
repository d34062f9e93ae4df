package cn.com.lordelor.mlpg.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.com.lordelor.mlpg.R;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;

import com.umeng.analytics.MobclickAgent;

/**
 * Base activity: page statistics, the shared image cache, sharing and the loading layer's fade-out.
 */
public abstract class UmengBaseActivity extends AppCompatActivity {

    /**
     * The SD-card image cache shared by all screens
     */
    protected static final ImageSDCardCache IMAGE_SD_CACHE = CacheManager.getImageSDCardCache();

    /**
     * The page name used for statistics
     */
    public abstract String getPageName();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }

    /**
     * Shares as plain text: the title, the description and the link
     */
    public void share(Activity activity, String title, String text, String thumb, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + link);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Fades out and hides the loading layer layout_general_loading
     */
    protected void fadeoutLoadingLayout() {
        final View loading = findViewById(R.id.layout_general_loading);
        if (loading == null || loading.getVisibility() == View.GONE) {
            return;
        }
        Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
        fadeout.setDuration(500);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        loading.startAnimation(fadeout);
    }
}
