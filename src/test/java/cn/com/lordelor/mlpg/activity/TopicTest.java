/*
 * Checks the thread screen and the user centre under Robolectric, and calls TopicMgr and
 * TopicAdapter directly. The thread test opens thread 2001, waits for five floors, then inspects
 * the views the adapter inflates. It checks the poster name, the part container in reading order,
 * face markers turned into ImageSpans whose source is a face drawable id, and pictures, avatars
 * and thumbnails that load from the network rather than from a resource. It then follows both
 * reply paths: a floor tap opens quick reply, and the menu item opens the editor, whose OK result
 * with lastpage reloads the list. The TopicMgr test builds floors by hand to pin down part order,
 * face mapping, author flags and floor labels.
 */
package cn.com.lordelor.mlpg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.entity.FloorImgVo;
import cn.com.lordelor.mlpg.entity.FloorVideoVo;
import cn.com.lordelor.mlpg.entity.FloorVo;
import cn.com.lordelor.mlpg.entity.PartVo;
import cn.com.lordelor.mlpg.entity.PartVo.TypePart;
import cn.com.lordelor.mlpg.entity.QuoteVo;
import cn.com.lordelor.mlpg.entity.TopicVo;
import cn.com.lordelor.mlpg.topic.TopicAdapter;
import cn.com.lordelor.mlpg.views.TextViewExt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The thread screen and the user centre against the stub, and the rules TopicMgr builds floors by.
 */
public class TopicTest extends AppTestBase {

    /**
     * Picture URLs in the hand-built floors start with this prefix. In the test, the
     * smiley/default/ files become faces, while a.png stays a picture part.
     */
    private static final String IMG = "http://news-api.example/img/";

    /** The face drawable ids of the ImageSpans in a text. */
    private static List<String> faces(CharSequence text) {
        List<String> ids = new ArrayList<String>();
        // Collects every ImageSpan in the text in span order. getSource holds the drawable id as a
        // string, which is why the assertions compare against String.valueOf of R.drawable ids.
        for (ImageSpan span : ((Spanned) text).getSpans(0, text.length(), ImageSpan.class)) {
            ids.add(span.getSource());
        }
        return ids;
    }

    private static View floorView(ListView list, int position) {
        // Passes no recycled view, so every call inflates a fresh floor view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(View floor) {
        return ((TextView) floor.findViewById(R.id.post_floor)).getText().toString();
    }

    private static ViewGroup parts(View floor) {
        return (ViewGroup) floor.findViewById(R.id.container);
    }

    private static String text(ViewGroup parts, int i) {
        return ((TextViewExt) parts.getChildAt(i)).getText().toString();
    }

    private static int resId(ImageView view) {
        // Reads the resource id that Robolectric recorded when the drawable was created.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threadShowsItsFloorsWithPartsInOrderAndTheReplyPathsStartTheirScreens() {
        Intent start = new Intent().putExtra("threadId", "2001");
        ActivityTopic topic = Robolectric.buildActivity(ActivityTopic.class, start).setup().get();
        ListView list = (ListView) topic.findViewById(R.id.topic_list);
        // The title is set from the loaded answer, so it is read only after the five floors
        // arrive.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("周六右江夜跑，一起来！", topic.getTitle().toString());

        // Floor 1: text with its face as an image, the picture, text.
        View first = floorView(list, 0);
        assertEquals("平果小编", ((TextView) first.findViewById(R.id.post_name)).getText().toString());
        ViewGroup p = parts(first);
        assertEquals(3, p.getChildCount());
        assertEquals("本周六晚七点，右江大桥下集合，夜跑五公里\uFFFC", text(p, 0));
        assertEquals(Arrays.asList(String.valueOf(R.drawable.face_1)), faces(((TextView) p.getChildAt(0)).getText()));
        ImageView picture = (ImageView) p.getChildAt(1);
        ImageView avatar = (ImageView) first.findViewById(R.id.post_avatar);
        // Both images load in the background, so their resource ids can only be read after this
        // wait.
        waitFor(() -> picture.getDrawable() != null && avatar.getDrawable() != null);
        // Loaded from the stub (-1: no resource, so not the error drawable).
        assertEquals(-1, resId(picture));
        assertEquals(-1, resId(avatar));
        assertEquals("跑完一起去吃宵夜。", text(p, 2));

        // Floor 3: the quote before the text; a poster without an avatar gets the default one.
        View third = floorView(list, 2);
        assertEquals("youjiang：报名！去年也跑过，风景很好", text(parts(third), 0));
        assertEquals("路线会经过新城吗？", text(parts(third), 1));
        assertEquals(R.drawable.avatar_defualt, resId((ImageView) third.findViewById(R.id.post_avatar)));

        // Floor 4, the author's: 楼主, text, then the video's thumbnail.
        assertEquals("楼主", label(floorView(list, 3)));
        ViewGroup video = parts(floorView(list, 3));
        assertEquals("会的，路线见视频：", text(video, 0));
        // The video part is its own layout, so the thumbnail is looked up inside it by id.
        ImageView thumb = (ImageView) video.getChildAt(1).findViewById(R.id.thumb);
        waitFor(() -> thumb.getDrawable() != null);
        assertEquals(-1, resId(thumb));

        // A tap on a floor: quick reply.
        list.performItemClick(floorView(list, 1), 1, 1);
        // The quick reply intent carries the thread title and the id under the key threadid, in
        // lower case.
        Intent quick = shadowOf(topic).getNextStartedActivity();
        assertEquals(ActivityReply.class.getName(), quick.getComponent().getClassName());
        assertEquals("周六右江夜跑，一起来！", quick.getStringExtra("title"));
        assertEquals("2001", quick.getStringExtra("threadid"));

        // The reply item: the editor in reply mode; its lastpage is loaded on success.
        shadowOf(topic).clickMenuItem(R.id.ac_menu_topic_reply);
        IntentForResult editor = shadowOf(topic).getNextStartedActivityForResult();
        assertEquals(ActivityEditor.class.getName(), editor.intent.getComponent().getClassName());
        assertTrue(editor.intent.getBooleanExtra("reply", false));
        assertEquals("2001", editor.intent.getStringExtra("threadId"));
        assertEquals("周六右江夜跑，一起来！", editor.intent.getStringExtra("title"));
        // RESULT_OK with lastpage 2 makes the screen load that page. The wait is on the first
        // floor becoming 6, so the checks below do not race the reload.
        shadowOf(topic).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("lastpage", "2"));
        waitFor(() -> "6".equals(((FloorVo) list.getAdapter().getItem(0)).getFloor()));
        assertEquals("6#", label(floorView(list, 0)));
        assertEquals("下雨的话还跑吗？\uFFFC", text(parts(floorView(list, 1)), 0));
    }

    @Test
    public void userCentreShowsTheSignedInNameElseASignInButton() {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<ActivityUserCenter> controller = Robolectric.buildActivity(ActivityUserCenter.class).setup();
        ActivityUserCenter centre = controller.get();
        View login = centre.findViewById(R.id.user_center_login);
        // Nobody is signed in at the start, so the sign-in button is visible and opens
        // ActivityLogin.
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // Back from a sign-in that stored the name.
        centre.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("user_name", "youjiang").apply();
        // A pause and resume after writing user_name is enough for the name to replace the sign-in
        // button.
        controller.pause().resume();
        assertTrue(visibleTexts(centre.findViewById(android.R.id.content)).contains("youjiang"));
        assertEquals(View.GONE, login.getVisibility());
    }

    private static FloorVo floor(String number, String userid, String pagetext) {
        // Sets only the floor number, poster id and HTML body; all other fields keep their
        // defaults.
        FloorVo floor = new FloorVo();
        floor.setFloor(number);
        floor.setUserid(userid);
        floor.setPagetext(pagetext);
        return floor;
    }

    private static FloorImgVo image(String key, String url) {
        FloorImgVo image = new FloorImgVo();
        image.setReplace_str(key);
        image.setPicurl(url);
        return image;
    }

    @Test
    public void topicMgrTurnsMarkersIntoFacesAndPartsInReadingOrderAndMarksTheAuthor() {
        // Built but not set up; it serves only as a context.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Markers of the form [!--{name}--] in pagetext are matched against the replace_str of the
        // floor's image and video entries.
        FloorVo first = floor("1", "7", "<p>你好[!--{image1}--]再见[!--{image2}--]</p><p>[!--{image3}--]</p>"
                + "<p>中间</p><p>[!--{tvvideo1}--]</p><p>结尾</p>");
        first.setImage_array(Arrays.asList(image("[!--{image1}--]", IMG + "smiley/default/smile.gif"),
                image("[!--{image2}--]", IMG + "smiley/default/sad.gif"), image("[!--{image3}--]", IMG + "a.png")));
        FloorVideoVo video = new FloorVideoVo();
        video.setReplace_str("[!--{tvvideo1}--]");
        video.setVurl("http://news-api.example/mlpg/video.php?videoid=9");
        video.setThumbnail(IMG + "v.png");
        first.setVideo_array(Arrays.asList(video));
        FloorVo second = floor("2", "8", "<p>a</p>");
        // This floor has its own image1 entry, so the quote's marker below resolves against this
        // floor, not the first.
        second.setImage_array(Arrays.asList(image("[!--{image1}--]", IMG + "smiley/default/shy.gif")));
        QuoteVo quote = new QuoteVo();
        quote.setUsername("amy");
        quote.setMessage("好[!--{image1}--]");
        second.setQuote_array(quote);
        TopicVo topic = new TopicVo();
        topic.setPostuserid("7");
        // Floor numbers repeat (two 3s) and jump to 9. Poster 7 is the thread author.
        topic.setPosts(Arrays.asList(first, second, floor("3", "7", "<p>再来</p>"), floor("3", "9", "<p>b</p>"),
                floor("4", "9", "<p>c</p>"), floor("9", "9", "<p>d</p>")));

        // buildTopic fills each floor's parts, quote span and author flag in place.
        new TopicMgr(context).buildTopic(topic);

        List<TypePart> types = new ArrayList<TypePart>();
        // Parts are read by index with valueAt. Trace: the first paragraph gives one text holding
        // both faces, then a picture, the middle text, the video and the closing text.
        for (int i = 0; i < first.getParts().size(); i++) {
            types.add(first.getParts().valueAt(i).getTp());
        }
        assertEquals(Arrays.asList(TypePart.TEXT, TypePart.IMAGE, TypePart.TEXT, TypePart.VIDEO, TypePart.TEXT), types);
        PartVo text = first.getParts().valueAt(0);
        assertEquals("你好\uFFFC再见\uFFFC", text.getSpanNew().toString());
        assertEquals(Arrays.asList(String.valueOf(R.drawable.face_1), String.valueOf(R.drawable.face_3)),
                faces(text.getSpanNew()));
        // A picture part carries its URL as content; a video part carries its thumbnail in ex.
        assertEquals(IMG + "a.png", first.getParts().valueAt(1).getContent());
        assertEquals("中间", first.getParts().valueAt(2).getSpanNew().toString());
        assertEquals(IMG + "v.png", first.getParts().valueAt(3).getEx());
        // The quote's face marker becomes an image over the marker's text.
        ImageSpan[] quoteFaces = second.getQuote().getSpanStr().getSpans(0, 20, ImageSpan.class);
        assertEquals(1, quoteFaces.length);
        // Start 1 is the index just after the one-character text before the marker.
        assertEquals(1, second.getQuote().getSpanStr().getSpanStart(quoteFaces[0]));

        List<Boolean> authors = new ArrayList<Boolean>();
        for (FloorVo floor : topic.getPosts()) {
            authors.add(floor.isAuthor());
        }
        // Authorship depends only on poster id: both floors by 7 are true, whatever their floor
        // numbers.
        assertEquals(Arrays.asList(true, false, true, false, false, false), authors);

        // Floor labels: floor 1 is 楼主; the author's floors read 楼主; others 沙发, 板凳, 地板, then "N#".
        TopicAdapter adapter = new TopicAdapter(context);
        adapter.setList(topic.getPosts());
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(label(adapter.getView(i, null, new android.widget.LinearLayout(context))));
        }
        // Trace: floor 1 gives 楼主, floor 2 by 8 gives 沙发, floor 3 by 7 gives 楼主, floor 3 by 9
        // gives 板凳, floor 4 gives 地板, and floor 9 gives 9#. The label follows the floor number and
        // author flag, not the list position.
        assertEquals(Arrays.asList("楼主", "沙发", "楼主", "板凳", "地板", "9#"), labels);
    }
}
