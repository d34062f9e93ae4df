/*
 * Drives EditBox, the editor's list of text and image blocks, and EditTextExt, its text field. The
 * tests check the content list and the joined text after text and image blocks are inserted and an
 * image is deleted. They check that ^id^ marks and regex matches become ImageSpans, and that
 * resolveUploadImage accepts only success answers.
 */
package cn.com.lordelor.mlpg.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.activity.ActivityEditor;
import cn.com.lordelor.mlpg.entity.RestoreContent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class EditBoxTest extends AppTestBase {

    @Test
    public void holdsTextAndImageBlocksAndJoinsTheTextsWhenAnImageGoes() {
        ActivityEditor editor = Robolectric.buildActivity(ActivityEditor.class).setup().get();
        EditBox box = (EditBox) editor.findViewById(R.id.edit_box);
        ViewGroup blocks = (ViewGroup) box.getChildAt(0);
        // The base field is the last child of the block container; inserts go relative to the
        // focused field, so it must have focus first.
        EditTextExt base = (EditTextExt) blocks.getChildAt(blocks.getChildCount() - 1);
        base.requestFocus();

        base.setText("第一段");
        box.insertImage("/sdcard/p1.jpg");
        base.setText("第二段");
        box.insertText("引言");
        assertEquals(1, box.getImageCount());
        List<RestoreContent> content = box.getContent();
        assertEquals(4, content.size());
        // Index 1 is the image block, given between 第一段 and 引言 in the text below, so type 0 marks
        // an image.
        assertEquals(0, content.get(1).getType());
        // Blocks are joined by blank lines, and an image is written as [img]path[/img].
        assertEquals("第一段\n\n[img]/sdcard/p1.jpg[/img]\n\n引言\n\n第二段\n\n", box.getContentText());

        // Deleting the image joins the texts around it.
        blocks.getChildAt(1).findViewById(R.id.upload_del).performClick();
        assertEquals(0, box.getImageCount());
        // The two text blocks around the image merge into one, joined by a single newline.
        assertEquals("第一段\n引言\n\n第二段\n\n", box.getContentText());

        // A ^id^ mark shows as the image of that drawable.
        String mark = "^" + R.drawable.face_1 + "^";
        base.setText("笑" + mark);
        ImageSpan[] spans = base.getText().getSpans(0, base.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // Starts at 1 because 笑 is one char before the mark.
        assertEquals(1, base.getText().getSpanStart(spans[0]));
        // A number that names no drawable stays text.
        base.setText("笑^12345^");
        assertEquals(0, base.getText().getSpans(0, base.length(), ImageSpan.class).length);
    }

    @Test
    public void anEditFieldDeclaredLastInTheLayoutIsTheBaseField() {
        // Built as a layout that declares the field last would inflate it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built by hand, so onFinishInflate must be called directly for the box to find its last
        // declared field.
        EditBox box = new EditBox(activity, null);
        LinearLayout blocks = new LinearLayout(activity);
        EditTextExt declared = new EditTextExt(activity);
        blocks.addView(declared);
        box.addView(blocks);
        box.onFinishInflate();
        activity.setContentView(box);
        declared.requestFocus();

        declared.setText("笑^" + R.drawable.face_1 + "^");
        assertEquals(1, declared.getText().getSpans(0, declared.length(), ImageSpan.class).length);
        box.insertImage("/sdcard/p1.jpg");
        assertEquals(3, blocks.getChildCount());
        // The insert put two blocks ahead of the declared field, a text block and the image, so it
        // is now at index 2.
        assertEquals(declared, blocks.getChildAt(2));
    }

    @Test
    public void iconsAndBitmapMarksKeepTheImagesBeforeThem() {
        EditTextExt text = new EditTextExt(Robolectric.buildActivity(Activity.class).setup().get());
        text.insertIcon(R.drawable.face_1);
        text.insertIcon(R.drawable.face_2);
        // Two spans show that the second insertIcon kept the first icon.
        assertEquals(2, text.getText().getSpans(0, text.length(), ImageSpan.class).length);

        text.setText("a:) b:) c");
        // The second argument is a regex; each match is replaced by the third argument and shown
        // as the bitmap.
        text.updateBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), ":\\)", "[smile]");
        assertEquals("a[smile] b[smile] c", text.getText().toString());
        ImageSpan[] spans = text.getText().getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // In "a[smile] b[smile] c" the second [smile] starts at 10 (a, 7 chars, space, b); the
        // first span stays at 1.
        assertEquals(10, Math.max(text.getText().getSpanStart(spans[0]), text.getText().getSpanStart(spans[1])));
    }

    @Test
    public void resolveUploadImageGivesThePictureUrlOnlyForASuccess() {
        String ok = "{\"error_code\":\"0\",\"b_picurl\":\"http://news-api.example/img/up_1.png\"}";
        assertEquals("http://news-api.example/img/up_1.png", EditBox.resolveUploadImage(ok));
        // A leading byte order mark is skipped before parsing.
        assertEquals("http://news-api.example/img/up_1.png", EditBox.resolveUploadImage("\ufeff" + ok));
        // An error_code other than 0 gives null even when the text parses.
        assertNull(EditBox.resolveUploadImage("{\"error_code\":\"-1\",\"error_msg\":\"没有收到图片\"}"));
        assertNull(EditBox.resolveUploadImage("<html>"));
        assertNull(EditBox.resolveUploadImage(null));
    }
}
