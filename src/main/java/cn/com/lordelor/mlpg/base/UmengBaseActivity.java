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
 * Activity 基类：统计页面、共享图片缓存、分享与加载层淡出。
 */
public abstract class UmengBaseActivity extends AppCompatActivity {

    /**
     * 所有页面共用的 SD 卡图片缓存
     */
    protected static final ImageSDCardCache IMAGE_SD_CACHE = CacheManager.getImageSDCardCache();

    /**
     * 统计用的页面名称
     */
    public abstract String getActivityInfo_2();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getActivityInfo_2());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getActivityInfo_2());
    }

    /**
     * 以纯文本发送分享：标题、说明与链接
     */
    public void share(Activity activity, String title, String text, String thumb, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + link);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 淡出并隐藏加载层 layout_general_loading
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
