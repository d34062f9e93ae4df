/*
 * A scrolling rich editor whose single LinearLayout holds EditTextExt fields and image rows, with
 * one base EditText kept as the last child. onFinishInflate sets up that layout and its base
 * field, onFocusChange records the field that last gained focus, and insertImage uses that field
 * to decide where an image row goes. Deleting an image row through its close button merges the two
 * text fields on either side of it. getContent and getContentText read the children in order into
 * typed entries or into [img] markup. Clicking an image row puts it on an upload queue, and
 * startUpload queues every local image and calls the listener, which setUploadListener must set
 * first.
 */
package cn.com.lordelor.mlpg.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.entity.RestoreContent;
import cn.com.lordelor.mlpg.toolbox.HttpMultiPost;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文混排编辑器：
 * 内部的 LinearLayout 中依次排列 EditText 和图片视图，最后一个为基础 EditText（baseET）；
 * 插入图片时在当前焦点的 EditText 之后插入图片，必要时把 baseET 中已有的文字拆分到新的 EditText 中；
 * 图片视图的 Tag 保存图片路径，获取内容时遍历子视图生成文字和 [img] 标记。
 */
public class EditBox extends ScrollView implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher, IFacePickListener {

    /**
     * the upload state of an image
     */
    protected enum TIP_STATE {
        /**
         * updateViewTip turns each state into the row's tip: red for WAIT, black for ING (with the
         * caller's text) and IDE, green for DONE.
         */
        STATE_WAIT, STATE_ING, STATE_IDE, STATE_DONE
    }

    /**
     * In this class only onUploadDone is called, from startUpload.
     */
    public interface OnImageUploadListener {
        /**
         * the method when the all images has upload completed
         */
        void onUploadDone();

        /**
         * the method when current images upload completed
         */
        void onUploadOk();

        /**
         * the method when current images upload faile, and you can decide whether to illustrate false
         */
        void onUploadFaile();

        /**
         * the uploadding
         *
         * @param position the position in all images
         */
        void onUploading(int position);
    }

    /**
     * save the image and text input with input position
     */
    private ArrayList<RestoreContent> rcList;
    private Context context;

    private LinearLayout editboxIn;
    private EditTextExt baseET;
    /**
     * The last EditTextExt that gained focus. It is set only by onFocusChange and is not cleared
     * when focus is lost.
     */
    private EditTextExt foucsET;

    /**
     * Read only by createET, so a new size applies to fields created afterwards and not to
     * existing ones.
     */
    private float fontSize = 16;

    /**
     * Image rows waiting to upload. Row clicks and startUpload add to it, and a deleted row is
     * removed from it.
     */
    private LinkedList<View> taskQueue;
    private View taskCurrent;

    private HttpMultiPost post;
    private OnImageUploadListener listener;

    private boolean uploading;
    private boolean isSubmiting;

    public EditBox(Context con, AttributeSet attrs) {
        super(con, attrs);

        // The layout's first child is not read here; it is picked up later in onFinishInflate.
        context = con;
        taskQueue = new LinkedList<View>();
        rcList = new ArrayList<RestoreContent>();

        // 布局完成后让内容区至少与编辑框等高
        vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(gll);
    }

    private ViewTreeObserver vto;
    /**
     * Instance field initializers run after super() and before the rest of the constructor body,
     * so gll is already set when the constructor registers it, even though it is declared below.
     */
    final ViewTreeObserver.OnGlobalLayoutListener gll = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Makes the content at least as tall as the scroll view, so the empty area below the
            // text belongs to the layout.
            editboxIn.setMinimumHeight(getHeight());
            // 构造时取得的 observer 在 attach 后已失效，须用当前的
            vto = getViewTreeObserver();
            // 移除监听
            if (vto.isAlive()) {
                // removeOnGlobalLayoutListener exists only from API 16; older systems use the
                // older method name. After this first layout pass the listener is gone, so later
                // size changes do not update the minimum height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(gll);
                } else {
                    if (vto.isAlive()) {
                        vto.removeGlobalOnLayoutListener(gll);
                    }
                }
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View child = getChildAt(0);
        // Every other method uses editboxIn, so the inflated layout must give a LinearLayout as
        // the first child.
        if (child instanceof LinearLayout) {
            editboxIn = (LinearLayout) getChildAt(0);
            editboxIn.setGravity(Gravity.CENTER_HORIZONTAL);
            addBaseET();
        }
    }

    /**
     * set the upload lister to the edit box
     *
     * @param l
     */
    public void setUploadListener(OnImageUploadListener l) {
        listener = l;
    }

    /**
     * start upload images
     */
    public void startUpload() {
        // An upload in progress is released and its queue is emptied. Then every image row with a
        // local path is queued, and onUploadDone is called straight away.
        isSubmiting = true;
        if (uploading) {
            post.release();
            taskQueue.clear();
        }

        taskQueue.addAll(getUnUploadView());
        uploading = false;
        listener.onUploadDone();
    }

    /**
     * stop upload images, this will not clear the img queue
     */
    public void stopUpload() {
        // isSubmiting is reset only when no post object exists.
        if (post != null) {
            post.release();
        } else {
            isSubmiting = false;
        }
    }

    /**
     * get the blog content with text and image path
     *
     * @return List<RestoreContent>
     */
    public ArrayList<RestoreContent> getContent() {
        RestoreContent tmpRestoreContent;
        // rcList is reused, so the list returned by an earlier call is cleared and refilled by
        // this call.
        rcList.clear();

        for (int i = 0; i < editboxIn.getChildCount(); i++) {
            tmpRestoreContent = new RestoreContent();
            View childView = editboxIn.getChildAt(i);
            if (childView instanceof EditTextExt) {
                EditTextExt et = (EditTextExt) childView;

                String content = et.getText().toString();
                // Only an empty last field (the base field) is left out. An empty field between
                // images is kept as an empty text entry.
                if (TextUtils.isEmpty(content)) {
                    if (i == editboxIn.getChildCount() - 1) {
                        continue;
                    }
                }

                // Text is type 1 and an image is type 0. For example, [field "a", image "/p.jpg",
                // empty base] gives (1,"a") then (0,"/p.jpg").
                tmpRestoreContent.setType(1);
                tmpRestoreContent.setContent(et.getText().toString());

                rcList.add(tmpRestoreContent);
            } else {
                tmpRestoreContent.setType(0);
                // Every child that is not a text field must carry its path as a tag, as
                // createImage sets.
                tmpRestoreContent.setContent(childView.getTag().toString());
                rcList.add(tmpRestoreContent);
            }
        }

        return rcList;
    }

    /**
     * get the blog content with [img] and path [/img]
     *
     * @return String
     */
    public String getContentText() {
        getContent();
        StringBuilder content = new StringBuilder();
        for (RestoreContent rc : rcList) {

            if (rc.getType() == 0) {
                String original = rc.getContent();
                original = "[img]" + original + "[/img]";
                content.append(original);
            } else {
                content.append(rc.getContent());
            }
            // Each entry is followed by a blank line, so the example above becomes
            // "a\n\n[img]/p.jpg[/img]\n\n".
            content.append("\n\n");
        }
        if (!TextUtils.isEmpty(content)) {
            // filterFace returns its input unchanged. The method returns null only when there are
            // no entries.
            return filterFace(content.toString());
        }
        return null;
    }

    public void setTextSize(float size) {
        this.fontSize = size;
    }

    /**
     * get the insert images number
     *
     * @return int
     */
    public int getImageCount() {
        // Image rows are recognised as RelativeLayout children; getUnUploadView and onClick use
        // the same test.
        int child = editboxIn.getChildCount();
        int imgCount = 0;
        for (int i = 0; i < child; i++) {
            View v = editboxIn.getChildAt(i);
            if (v instanceof RelativeLayout) {
                imgCount++;
            }
        }
        return imgCount;
    }

    public List<ImageView> getImgview() {
        List<ImageView> imvs = new ArrayList<ImageView>();
        int child = editboxIn.getChildCount();
        for (int i = 0; i < child; i++) {
            View v = editboxIn.getChildAt(i);
            if (v instanceof RelativeLayout) {
                imvs.add((ImageView) v.findViewById(R.id.upload_pic));
            }
        }
        return imvs;
    }

    public void insertText(String content) {
        EditTextExt et = createET(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added just before the last child, so the base field stays at the end.
        editboxIn.addView(et, editboxIn.getChildCount() - 1);
    }

    /**
     * insert an image from sdcard
     *
     * @param path
     */
    public void insertImage(final String path) {
        // A null or empty path is ignored.
        if (TextUtils.isEmpty(path))
            return;

        View imv = createImage(path);
        String prevContent = baseET.getText().toString();

        // if baseET has input other words, it should create new EditText to divide the word to avoid the format error
        if (baseET.equals(foucsET) && !TextUtils.isEmpty(prevContent)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // For example, [base "hello"] becomes [field "hello", image, base ""], and focus goes
            // back to the now empty base.
            EditTextExt prevET = createET(prevContent, lp);

            baseET.setText(null);
            editboxIn.addView(prevET, editboxIn.getChildCount() - 1, lp);
            editboxIn.addView(imv, editboxIn.getChildCount() - 1);
            baseET.requestFocus();

        }// if baseET is not the last view in the focus changed view, it should insert
        // after current view.
        else if (!baseET.equals(foucsET)) {
            // The image goes directly after the focused field, and focus then returns to the base
            // field.
            for (int i = 0; i < editboxIn.getChildCount(); i++) {
                View chileView = editboxIn.getChildAt(i);
                if (chileView instanceof EditTextExt) {
                    if (foucsET.equals(chileView)) {
                        editboxIn.addView(imv, i + 1);
                        break;
                    }
                }
            }
            baseET.requestFocus();
        } else {
            // The base field is focused and empty, so the image goes just before it.
            editboxIn.addView(imv, editboxIn.getChildCount() - 1);
        }

    }

    private void addBaseET() {
        int childCount = editboxIn.getChildCount();
        // baseET gets a fixed height of 720 px. An EditText declared last in the layout is reused
        // instead of adding a new one, with the listeners createET gives.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 720);
        // getChildAt returns null for an index out of range, so a layout with no children also
        // gets a new base field.
        View lastView = editboxIn.getChildAt(childCount - 1);
        if (lastView == null || !(lastView instanceof EditTextExt)) {
            // On a repeated call the existing base field is added again instead of a new one being
            // created.
            if (baseET == null) {
                baseET = createET(null, lp);
            }
            editboxIn.addView(baseET);
        } else {
            baseET = (EditTextExt) lastView;
            baseET.setLayoutParams(lp);
            baseET.addTextChangedListener(this);
            baseET.setOnFocusChangeListener(this);
        }

        // Gaining focus runs onFocusChange, which makes the base field the first value of foucsET.
        baseET.requestFocus();
    }

    private EditTextExt createET(String content, LinearLayout.LayoutParams lp) {
        EditTextExt ct = new EditTextExt(context);
        ct.setFocusable(true);
        ct.setFocusableInTouchMode(true);
        ct.setBackgroundColor(Color.TRANSPARENT);
        ct.setGravity(Gravity.TOP | Gravity.LEFT);
        ct.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // The text is set before the listener is added, so the initial content does not run
        // onTextChanged; updateBitmap turns its ^id^ marks into images directly.
        ct.setText(content);
        ct.setHint(R.string.edit_hint);
        ct.updateBitmap();

        ct.addTextChangedListener(this);
        ct.setOnFocusChangeListener(this);
        ct.setLayoutParams(lp);

        return ct;
    }

    private View createImage(final String path) {
        LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LordelorApplication.DM.heightPixels / 2);
        imglp.setMargins(30, 10, 30, 10);
        View imgView = LayoutInflater.from(context).inflate(R.layout.item_edit_img, null);
        ImageView imv = (ImageView) imgView.findViewById(R.id.upload_pic);
        ImageButton close = (ImageButton) imgView.findViewById(R.id.upload_del);
        imgView.setLayoutParams(imglp);
        imgView.setTag(path);
        imv.setTag(path);
        // The close button holds its row, so onClick can find and remove the whole row.
        close.setTag(imgView);

        close.setOnClickListener(this);
        imgView.setOnClickListener(this);

        // A path starting with http: (any case) counts as already uploaded; any other path starts
        // in the idle state.
        if (path.toLowerCase().startsWith("http:")) {
            // 网络图片
            updateViewTip(imgView, TIP_STATE.STATE_DONE, null);
        } else {
            updateViewTip(imgView, TIP_STATE.STATE_IDE, null);
        }
        return imgView;
    }

    /**
     * 删除图片后把相邻的两个 EditText 合并为一个
     */
    private void updateEditBox() {
        // Merges only the first pair of adjacent text fields it finds. For example, deleting the
        // image from [field "a", image, field "b"] leaves [field "a\nb"]. The later field
        // survives, so the base field stays last.
        View chileView = null;
        EditTextExt prevET = null;
        int prevIndex = -1;

        for (int i = 0; i < editboxIn.getChildCount(); i++) {
            chileView = editboxIn.getChildAt(i);

            if (chileView instanceof EditTextExt && prevET == null) {
                prevET = (EditTextExt) chileView;
                prevIndex = i;
            } else if (!(chileView instanceof EditTextExt)) {
                prevET = null;
                prevIndex = -1;
            } else if (chileView instanceof EditTextExt && prevET != null) {
                if (i == prevIndex + 1) {
                    EditTextExt nextET = (EditTextExt) chileView;
                    // The watcher is removed during the insert so that onTextChanged does not act
                    // on foucsET. updateBitmap is then called directly to render the marks.
                    nextET.removeTextChangedListener(this);
                    nextET.getText().insert(0,
                            prevET.getText() + "\n");
                    nextET.updateBitmap();
                    nextET.addTextChangedListener(this);

                    editboxIn.removeView(prevET);
                    break;
                }
            }
        }
    }

    private void updateViewTip(View view, TIP_STATE state, String info) {
        TextView tip = (TextView) view.findViewById(R.id.upload_tip);
        switch (state) {
            case STATE_DONE:
                tip.setTextColor(Color.GREEN);
                tip.setText("上传成功");
                break;

            case STATE_ING:
                tip.setTextColor(Color.BLACK);
                tip.setText(info);
                break;

            case STATE_IDE:
                tip.setTextColor(Color.BLACK);
                tip.setText("点击图片上传");
                break;

            case STATE_WAIT:
                tip.setTextColor(Color.RED);
                tip.setText("稍后上传");
                break;
        }
    }

    private String filterFace(String content) {
        // Finds ^digits^ marks and parses each one, but the parsed value is discarded and the
        // content is returned as it was.
        Pattern p = Pattern.compile("(\\^)(\\d+)(\\^)");
        Matcher matcher = p.matcher(content);

        while (matcher.find()) {
            String s = matcher.group();
            try {
                Integer.parseInt(s.replace("^", ""));
            } catch (NumberFormatException e) {
                continue;
            }
        }
        return content;
    }

    private List<View> getUnUploadView() {
        List<View> unupload = new ArrayList<View>();

        for (int i = 0; i < editboxIn.getChildCount(); i++) {
            View childView = editboxIn.getChildAt(i);
            if (childView instanceof RelativeLayout) {
                String path = childView.getTag().toString();
                // Rows with http: paths (any case) are left out because they count as already
                // uploaded.
                if (!path.toLowerCase().startsWith("http:")) {
                    unupload.add(childView);
                }
            }
        }

        return unupload;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only a change that adds more than 3 characters at once, such as inserting "^123^" (5
        // characters), renders marks again; typing one character does not. The watcher is removed
        // meanwhile so the replacement does not run this method again.
        if (count > 3) {
            foucsET.removeTextChangedListener(this);
            foucsET.updateBitmap();
            foucsET.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Losing focus changes nothing, so foucsET keeps the last field that had focus.
            foucsET = (EditTextExt) v;
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ImageButton) {
            View imgView = (View) view.getTag();
            if (imgView != null) {
                editboxIn.removeView(imgView);
                // The row is removed first, so the two text fields that were around it are now
                // adjacent and can be merged.
                updateEditBox();

                if (taskQueue.contains(imgView)) {
                    taskQueue.remove(imgView);
                } else if (taskCurrent != null && taskCurrent.equals(imgView)) {
                    post.release();
                }
            }
        } else if (view instanceof RelativeLayout) {
            String path = view.getTag().toString();
            // Clicking a row with a local path marks it as waiting and appends it to the queue;
            // rows with http: paths are ignored.
            if (!path.toLowerCase().startsWith("http:")) {
                updateViewTip(view, TIP_STATE.STATE_WAIT, null);
                taskQueue.add(view);
            }
        }
    }

    @Override
    public void pick(int resId) {
    }

    /*
     *
     * 解析上传图片的结果
     */
    public static String resolveUploadImage(Object respon) {
        String json = respon == null ? null : respon.toString();

        if (json != null && json.startsWith("\ufeff")) { // U+FEFF Zero
            // Width No-Break Space
            json = json.substring(1);
        }

        String s = null;
        if (json == null) {
            return s;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            // Returns the b_picurl value only when error_code is 0. For example,
            // {"error_code":0,"b_picurl":"x"} gives "x", while a non-zero code, malformed JSON or
            // a missing key gives null.
            int error_code = jsonObj.getInt("error_code");
            if (error_code == 0) {
                s = jsonObj.getString("b_picurl");
            }
        } catch (JSONException e) {
            return s;
        }

        return s;
    }

}
