/*
 * Tests ActivityEditor's posting, input checks and leave panel, and ActivityReply's quick reply,
 * using LoginTest's helpers to sign in, fetch forum JSON and run code without a network. open
 * builds the editor and types into the title and the last block of the edit box. submit taps
 * submit and waits for the next toast, whose text tells the outcome. Successful posts are
 * confirmed by fetching the forum's lists or pages directly. Titles and bodies carry
 * System.nanoTime so each run's post is told apart from earlier ones.
 */
package cn.com.lordelor.mlpg.activity;

import static cn.com.lordelor.mlpg.activity.LoginTest.click;
import static cn.com.lordelor.mlpg.activity.LoginTest.fetch;
import static cn.com.lordelor.mlpg.activity.LoginTest.offline;
import static cn.com.lordelor.mlpg.activity.LoginTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.R;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

/** The editor (ActivityEditor) and the quick reply (ActivityReply). */
public class EditorTest extends AppTestBase {

    /**
     * Forum API base; the action follows ac=, e.g. "threadlist" or "viewthread".
     */
    private static final String FORUM = "http://forum-api.example/api/index.php?forumid=480&ac=";

    private static ActivityEditor open(Intent intent, String title, String body) {
        ActivityEditor editor = Robolectric.buildActivity(ActivityEditor.class, intent).setup().get();
        // A null title leaves the field untouched, as reply mode uses.
        if (title != null) {
            ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        }
        // The blocks sit in the first child of edit_box; the body goes into the last block, taken
        // to be an EditText.
        ViewGroup blocks = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.edit_box)).getChildAt(0);
        EditText text = (EditText) blocks.getChildAt(blocks.getChildCount() - 1);
        // Focuses the block before typing into it, as a tap would.
        text.requestFocus();
        text.setText(body);
        return editor;
    }

    private static ActivityEditor open(String title, String body) {
        return open(null, title, body);
    }

    /** Taps submit and waits for the toast it leads to. */
    private static String submit(ActivityEditor editor) {
        // Counts first so a toast from an earlier step does not end the wait.
        int toasts = ShadowToast.shownToastCount();
        click(editor.findViewById(R.id.edit_submit));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newThreadIsPostedWithTheCookiesAndListedByTheForum() throws Exception {
        // Posting needs the session cookies that signIn sets.
        signIn("tester", "test1234");
        String title = "新帖" + System.nanoTime();
        ActivityEditor editor = open(title, "第一行内容");
        assertEquals(editor.getString(R.string.edit_submit_success), submit(editor));
        // On success the editor closes itself.
        waitFor(editor::isFinishing);

        // The forum lists it, posted as the signed-in user (1004).
        String list = "";
        // Walks the hot list from page 0 until the title shows; each fetched page must carry
        // error_code 0.
        for (int page = 0; !list.contains(title); page++) {
            list = fetch(FORUM + "threadlist&view=hot&page=" + page);
            assertTrue(list.contains("\"error_code\":\"0\""));
        }
        // In the list JSON, postuserid follows the title directly, and 1004 is this user's id.
        assertTrue(list.contains(title + "\",\"postuserid\":\"1004\""));
    }

    @Test
    public void replyModeHandsBackTheLastPage() throws Exception {
        signIn("youjiang", "yj123456");
        String body = "回帖" + System.nanoTime();
        // Reply mode is selected by the reply extra together with the thread id and title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class)
                .putExtra("reply", true).putExtra("threadId", "2005").putExtra("title", "周末去哪里钓鱼？");
        ActivityEditor editor = open(intent, null, body);
        assertEquals(editor.getString(R.string.edit_submit_success), submit(editor));
        waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor returns RESULT_OK with the thread's last page as the lastpage string extra.
        String lastpage = shadowOf(editor).getResultIntent().getStringExtra("lastpage");
        String page = fetch(FORUM + "viewthread&tid=2005&page=" + lastpage);
        // That page must report itself as the last one and contain the new body.
        assertTrue(page.contains("\"totalpage\":\"" + lastpage + "\"") && page.contains(body));
    }

    @Test
    public void titleAndContentChecksPostNothing() {
        // The same message covers an empty title and the 31-character title below.
        String limit = RuntimeEnvironment.getApplication().getString(R.string.edit_title_limit);
        assertEquals(limit, submit(open("", "内容")));
        assertEquals(limit, submit(open("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一", "内容")));
        ActivityEditor editor = open("三十个字以内的标题", "");
        assertEquals(editor.getString(R.string.edit_content_limit), submit(editor));
        // Failed checks keep the window open and the cover hidden.
        assertFalse(editor.isFinishing());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_cover).getVisibility());
    }

    @Test
    public void postingWithoutTheCookiesOrANetworkShowsWhyAndUnlocksTheForm() throws Exception {
        ActivityEditor editor = open("没有登录的帖子", "内容");
        // Without sign-in, the toast shows the server's refusal text.
        assertEquals("请先登录", submit(editor));
        ActivityEditor offline = open("没有网络的帖子", "内容");
        // offline runs submit with no network; the toast is TIP_SUBMIT_FAILE.
        assertEquals(ActivityEditor.TIP_SUBMIT_FAILE, offline(() -> submit(offline)));
        for (ActivityEditor e : new ActivityEditor[]{editor, offline}) {
            assertFalse(e.isFinishing());
            // Both failures hide the cover and the progress box so the form can be used again.
            assertEquals(View.GONE, e.findViewById(R.id.edit_cover).getVisibility());
            assertEquals(View.INVISIBLE, e.findViewById(R.id.progressbox).getVisibility());
        }
    }

    @Test
    public void anEditorClosedByRotationStopsItsAutosaveTimer() {
        // A snapshot taken first lets the loop find the Timer- thread that setup starts;
        // java.util.Timer names its threads "Timer-" plus a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ActivityEditor> controller = Robolectric.buildActivity(ActivityEditor.class).setup();
        Thread timer = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                timer = t;
            }
        }
        // recreate destroys the first instance and builds a new one; the first instance's timer
        // thread must then end.
        controller.recreate();
        Thread old = timer;
        waitFor(() -> !old.isAlive());
    }

    @Test
    public void backAndUpFollowLeave() {
        ActivityEditor empty = open("", "");
        // With nothing typed, Back finishes at once.
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());

        // With something typed the form is covered and the leave panel shown instead.
        ActivityEditor typed = open("草稿", "");
        // The up arrow is shown, and tapping home below acts like Back.
        assertTrue((typed.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(typed).clickMenuItem(android.R.id.home);
        assertFalse(typed.isFinishing());
        assertEquals(View.VISIBLE, typed.findViewById(R.id.edit_cover).getVisibility());
        assertEquals(View.VISIBLE, typed.findViewById(R.id.edit_ctrl).getVisibility());
        // Keep unlocks the form and hides the panel.
        click(typed.findViewById(R.id.edit_keep));
        assertEquals(View.GONE, typed.findViewById(R.id.edit_cover).getVisibility());
        assertEquals(View.GONE, typed.findViewById(R.id.edit_ctrl).getVisibility());
        // Back shows it again, and exit closes the screen.
        typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, typed.findViewById(R.id.edit_ctrl).getVisibility());
        click(typed.findViewById(R.id.edit_exit));
        assertTrue(typed.isFinishing());
    }

    /** Opens the quick reply as a thread does, types the text and taps send. */
    private static ActivityReply reply(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReply.class)
                .putExtra("title", "新城哪家米粉最好吃？").putExtra("threadid", "2002");
        ActivityReply reply = Robolectric.buildActivity(ActivityReply.class, intent).setup().get();
        ((EditText) reply.findViewById(R.id.eb_content)).setText(content);
        click(reply.findViewById(R.id.btn_send));
        return reply;
    }

    @Test
    public void quickReplyIsPostedAndTheScreenClosesASecondLater() throws Exception {
        signIn("老街坊", "laojie88");
        String content = "快速回复" + System.nanoTime();
        ActivityReply reply = reply(content);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(reply.getString(R.string.reply_submit_success), ShadowToast.getTextOfLatestToast());
        // After success the screen closes about a second later: open after 900 ms of looper time,
        // finished by 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(reply.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(reply.isFinishing());

        // Page 1 gives totalpage; the reply is looked for on that last page.
        String last = JSON.parseObject(fetch(FORUM + "viewthread&tid=2002&page=1")).getString("totalpage");
        assertTrue(fetch(FORUM + "viewthread&tid=2002&page=" + last).contains(content));
    }

    @Test
    public void quickReplyChecksEmptyContentAndShowsARefusal() throws Exception {
        // Not signed in: whatever is sent comes back refused.
        ActivityReply empty = reply("");
        // Empty content is checked on the device, so its toast is already shown.
        assertEquals(empty.getString(R.string.reply_content_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // After 1.5 s of real time there is still only one toast, so nothing was sent.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowToast.shownToastCount());

        ActivityReply refused = reply("没有登录的回复");
        // The non-empty reply reaches the server and comes back refused for lack of sign-in.
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        // Without a network: the network error.
        offline(() -> {
            reply("没有网络的回复");
            waitFor(() -> ShadowToast.shownToastCount() > 2);
            return null;
        });
        // The third toast is the network error.
        assertEquals(refused.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
