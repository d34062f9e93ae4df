/*
 * Exercises static App helpers under Robolectric, with their remote parameters supplied as system
 * properties: the forum plates read from the bundled asset minus a block list, the id and name
 * lookups over them, and openUrl's choice between the in-app thread screen, the in-app web page
 * and the system viewer. Each test clears the properties it sets in finally, so later tests start
 * from the defaults.
 */
package cn.com.lordelor.mlpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.lordelor.mlpg.activity.ActivityTopic;
import cn.com.lordelor.mlpg.entity.PlateVo;
import cn.com.lordelor.mlpg.topic.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

public class AppTest extends AppTestBase {

    @Test
    public void forumsComeFromTheAssetLessTheRemoteBlockList() throws Exception {
        // App keeps the plates once read; start from the asset whatever ran before.
        Field cache = App.class.getDeclaredField("plateVos");
        // plateVos is private and static, so reflection with null as the target clears it;
        // otherwise a list read by an earlier test would be returned.
        cache.setAccessible(true);
        cache.set(null, null);
        // JSON array of forum ids to hide: 481 and 491 are expected to vanish from the plates and
        // from the lookups.
        System.setProperty("stub.umeng.param.bbs", "[{\"id\":\"481\"},{\"id\":\"491\"}]");
        try {
            List<PlateVo> plates = App.getBBSPlate();
            // Forum counts after the block list is applied: two left in the first plate, one in
            // the second.
            assertEquals(2, plates.get(0).getForums().size());
            assertEquals(1, plates.get(1).getForums().size());
            assertEquals("482", App.getForumId("二手市场"));
            assertNull(App.getForumId("平果生活"));
            assertEquals("新闻评论", App.getForumNm("490"));
            assertNull(App.getForumNm("491"));
            // The current forum is expected to be 480, with the asserted name.
            assertEquals("480", App.getCurrentForumId());
            assertEquals("平果论坛", App.getCurrentForumNm());
        } finally {
            System.clearProperty("stub.umeng.param.bbs");
            // Cleared again so the trimmed list does not carry into other tests.
            cache.set(null, null);
        }
    }

    @Test
    public void openUrlOpensThreadsWhiteListedPagesOrTheSystemViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // White list of hosts whose pages are expected to open in WebViewActivity.
        System.setProperty("stub.umeng.param.whiteurl", "news-api.example/forum.example");
        try {
            // A viewthread link opens ActivityTopic with the number after viewthread- as threadId,
            // here 4107 from 4107-1, and openUrl returns true.
            assertTrue(App.openUrl(activity, "http://board2.example/viewthread-4107-1.html"));
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(ActivityTopic.class.getName(), intent.getComponent().getClassName());
            assertEquals("4107", intent.getStringExtra("threadId"));

            assertTrue(App.openUrl(activity, "http://news-api.example/page.html"));
            intent = shadow.getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://news-api.example/page.html", intent.getStringExtra("url"));

            // A host outside the white list returns false, yet still starts a plain ACTION_VIEW
            // intent with the link as its data.
            assertFalse(App.openUrl(activity, "http://other.example/a.html"));
            intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://other.example/a.html", intent.getDataString());

            // A thread link without a protocol is no URL: nothing opens.
            assertFalse(App.openUrl(activity, "board1.example/viewthread-5.html"));
            assertNull(shadow.getNextStartedActivity());

            // Without a white list no link is white-listed.
            System.setProperty("stub.umeng.param.whiteurl", "");
            assertFalse(App.openUrl(activity, "http://news-api.example/page.html"));
            assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

            // The Java escapes yield JSON with doubled backslashes, which JSON turns into the
            // regex forum\.example/t/(\d+); threadindex 1 picks the group holding 88.
            System.setProperty("stub.umeng.param.threadregx",
                    "{\"regx\":\"forum\\\\.example/t/(\\\\d+)\",\"threadindex\":1}");
            assertTrue(App.openUrl(activity, "http://forum.example/t/88"));
            assertEquals("88", shadow.getNextStartedActivity().getStringExtra("threadId"));
        } finally {
            System.clearProperty("stub.umeng.param.whiteurl");
            System.clearProperty("stub.umeng.param.threadregx");
        }
    }
}
