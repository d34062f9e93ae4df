/*
 * Editor screen for writing a new thread or a reply, with an optional quote shown above the text.
 * A submit tap checks the title and content, covers the input and shows progress, then asks the
 * EditBox to upload its images. When the EditBox reports onUploadDone, the text is posted as a
 * form to the forum API on an OkHttp thread. The result comes back through the handler on the main
 * thread, which shows a toast and restores the input. The back key and the home button both go
 * through leave, which either exits at once or shows the keep / save-and-exit / exit panel.
 */
package cn.com.lordelor.mlpg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.entity.DraftVo;
import cn.com.lordelor.mlpg.entity.RestoreContent;
import cn.com.lordelor.mlpg.entity.Vo_EditorMsg;
import cn.com.lordelor.mlpg.toolbox.NetworkUtils;
import cn.com.lordelor.mlpg.views.EditBox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ActivityEditor extends AppCompatActivity implements EditBox.OnImageUploadListener{
    static final String TAG = ActivityEditor.class.getSimpleName();
    public static final String TIP_UPLOAD_FAILE = "1张图片上传失败";
    public static final String TIP_UPLOAD_ING   = "张图片等待上传";
    public static final String TIP_UPLOAD_SUC   = "1张图片上传成功";
    public static final String TIP_SUBMIT_ING ="帖子正在提交。。。";
    public static final String TIP_SUBMIT_FAILE = "帖子提交失败,请重试";
    /**
     * Sent as the forum id of every new thread, and also copied into forumId at the end of
     * onCreate.
     */
    static final int PINGGUO_FORUMID = 480;
    /**
     * Set to 5 for replies and 10 for new threads in initData.
     */
    private static int ImgLimit;
    private static float Font_Size = 16;

    @Bind(R.id.edit_box)
    EditBox editbox;
    @Bind(R.id.edit_title)
    EditText title;
    @Bind(R.id.edit_submit)
    Button submit;
    @Bind(R.id.edit_cover)
    View cover;
    @Bind(R.id.progressbox)
    View progressBox;
    @Bind(R.id.edit_ctrl)
    View ctrlPanel;

    @Bind(R.id.edit_quote)
    View quoteV;
    @Bind(R.id.quote_name)
    TextView quoteNm;
    @Bind(R.id.quote_msg)
    TextView quoteInfo;
    @Bind(R.id.progresstip)
    TextView tip;
    private PopupWindow popView;
    private boolean isReply;
    private Intent inIntent;
    private String mTitle;
    private Animation animShow;
    private static final int FLAG_FROM_IMG = 5;
    private static final int FLAG_FROM_CAMERA = 6;
    private static final int FLAG_FROM_FOURM = 8;
    private static String ImageFileName = null;

    /**
     * Time of the last autosave tick in milliseconds; it starts at 0, so the first qualifying tick
     * always updates it.
     */
    private long saveTime = 0;
    private int draftId = -1;
    private String content;
    private String forumId;
    private String threadId;
    private String forumNm;
    /**
     * True from a passed submit check until the handler handles the result, and it decides how
     * keep and leave treat the panels.
     */
    private boolean isSubmiting;
    private DraftVo draft;
    private String quote, quoteFrom, quoteMsg;
    private String subid;
    private final Timer timer = new Timer();
    private TimerTask timerTask;
    static final int RETURN_SUCCESS = 10;
    static final int RETURN_FAILED = -10;
    private OkHttpClient httpClient;
    /**
     * The activity is built on the main thread, so this handler runs the network callbacks'
     * messages there. Whatever the outcome, it re-enables input, hides both panels and clears
     * isSubmiting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case RETURN_SUCCESS:
                    Toast.makeText(ActivityEditor.this, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case RETURN_FAILED:
                    Toast.makeText(ActivityEditor.this, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            inputControl(true);
            showCtrlPanel(false, false);
            isSubmiting = false;
        }
    };
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A screen closed without justExit or saveAndExit, as by rotation, stops the autosave too.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // A draft id restored here is kept unless the intent carries its own "draftid" (see
        // initData).
        if(savedState != null) {
            draftId = savedState.getInt("draftid");
        }
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initData();
        initView();
        // initData must run first, because it creates timerTask. The first tick comes after 5 s,
        // then one every 20 s.
        timer.schedule(timerTask, 5000, 20000);
        forumId = String.valueOf(PINGGUO_FORUMID);
    }

    /**
     * Shows or hides the leave panel (keep, save and exit, exit) and the progress box.
     */
    public void showCtrlPanel(boolean showCtrl, boolean showProgress) {
        ctrlPanel.setVisibility(showCtrl ? View.VISIBLE : View.GONE);
        // INVISIBLE hides the progress box but keeps its space, while initView uses GONE.
        progressBox.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
    }
    public void inputControl(boolean canInput) {
        // The cover lies over the input while it is shown, and tapping it opens the leave panel.
        cover.setVisibility(canInput ? View.GONE : View.VISIBLE);
    }

    private boolean checkSubmitContition() {
        boolean ok = false;
        String tt = title.getText().toString();
        ArrayList<RestoreContent> rcList = editbox.getContent();
        // Titles may not be empty. Only new threads are limited to 30 characters, so a
        // 31-character thread title fails, while a reply title of any length passes.
        if(TextUtils.isEmpty(tt) || (!isReply && tt.length() > 30)) {
            Toast.makeText(this, R.string.edit_title_limit, Toast.LENGTH_SHORT).show();
        } else if(rcList.size() == 0) {
            Toast.makeText(this, R.string.edit_content_limit, Toast.LENGTH_SHORT).show();
        } else {
            ok = true;
        }
        return ok;
    }

    private void submit() {
        if(checkSubmitContition()) {
            isSubmiting = true;
            inputControl(false);
            showCtrlPanel(false, true);
            // The flow continues in onUploadDone once the EditBox has finished uploading.
            editbox.startUpload();
        }
    }

    @OnClick(R.id.edit_keep)
    void keep() {
        if(isSubmiting) {
            // While a submit runs, the progress stays visible and the input stays covered.
            showCtrlPanel(false, true);
        } else {
            inputControl(true);
            showCtrlPanel(false, false);
        }
    }

    @OnClick(R.id.edit_save_exit)
    void saveAndExit() {
        editbox.stopUpload();
        finish();
        timer.cancel();
        ImageFileName = null;
    }
    @OnClick(R.id.edit_exit)
    void justExit() {
        editbox.stopUpload();
        finish();
        timer.cancel();
        ImageFileName = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @OnClick(R.id.edit_cover)
    void onEditCover() {
        // Keeps the progress box as it is, so a running submit still shows progress under the
        // panel.
        showCtrlPanel(true, progressBox.getVisibility() == View.VISIBLE);
    }

    @OnClick(R.id.edit_submit)
    void onEditSubmit() {
        // The toast only warns; submit still runs its own checks.
        if(!NetworkUtils.checkNetState(this)) {
            Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
        submit();
    }

    private void initData() {

        inIntent = getIntent();
        isReply = inIntent.getBooleanExtra("reply", false);
        mTitle = inIntent.getStringExtra("title");
        quote = inIntent.getStringExtra("quote");
        quoteFrom = inIntent.getStringExtra("quotenm");
        quoteMsg = inIntent.getStringExtra("quoteinfo");
        threadId = inIntent.getStringExtra("threadId");
        draftId = inIntent.getIntExtra("draftid", draftId);

        animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);

        // Replies get a limit of 5 images and new threads 10.
        ImgLimit = isReply ? 5 : 10;
        setTitle(R.string.edit_title);

        // Records the save time at most every 20 seconds while there is something to keep
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                int size = editbox.getContent().size();
                String tt = title.getText().toString();
                // The tick is skipped when there is nothing to keep: a reply with no content, or a
                // thread with neither title nor content.
                if(isReply && size == 0) {
                    return;
                }
                if(!isReply && TextUtils.isEmpty(tt) && size == 0) {
                    return;
                }
                // With ticks 20 s apart, a tick at 25 000 ms after the last save passes this check
                // and one at 19 000 ms does not.
                if(System.currentTimeMillis()-saveTime >= 20000) {
                    saveTime =  System.currentTimeMillis();
                }
            }
        };
    }

    private void initView()
    {
        cover.setVisibility(View.GONE);
        progressBox.setVisibility(View.GONE);
        editbox.setTextSize(Font_Size);
        editbox.setUploadListener(this);
        title.setText(mTitle);
        // Replies keep the title they were given and cannot edit it.
        title.setEnabled(!isReply);
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is hidden while the title has focus and comes back when focus leaves.
                title.setHint(hasFocus ? "" : getString(R.string.edit_title_hint));
            }
        });
        if(!TextUtils.isEmpty(quote)) {
            quoteV.setVisibility(View.VISIBLE);
            quoteNm.setText(quoteFrom);
            quoteInfo.setText(quoteMsg);
        }
    }

    @Override
    public void onUploading(int remain) {
    }
    @Override
    public void onUploadOk() {
    }
    @Override
    public void onUploadDone() {
        // By now the images are uploaded, so the text taken from the box is the final message.
        content = editbox.getContentText();
        submitContent();
    }

    @Override
    public void onUploadFaile() {
    }
    private void submitContent() {

        // A new client is built for each submit.
        httpClient = new OkHttpClient();
        RequestBody requestBody;
        if (!isReply) {
            requestBody = new FormBody.Builder()
                    .add("model", "newthread")
                    .add("ac", "postthread")
                    .add("forumid", String.valueOf(PINGGUO_FORUMID))
                    .add("title", title.getText().toString())
                    .add("message", content + "\r\n")
                    .build();

        } else {
            if (!TextUtils.isEmpty(quote)) {
                // With quote "Q" and text "hi", the message becomes "Q\nhi\r\n". Without a quote,
                // a reply is sent with no trailing "\r\n".
                content = quote + "\n" + content + "\r\n";
            }

            requestBody = new FormBody.Builder()
                    .add("model", "newreply")
                    .add("ac", "postreply")
                    .add("threadid", threadId)
                    .add("message", content)
                    .build();
        }
        Request request = new Request.Builder()
                .addHeader("Cookie", TextUtils.join(";", LordelorApplication.gxCookieManager.getCookieStore().getCookies()))
                .post(requestBody)
                .url("https://forum.example/api/index.php")
                .build();

        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(RETURN_FAILED, TIP_SUBMIT_FAILE));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // This runs on an OkHttp worker thread, not the main thread. A non-2xx status
                        // fails as onFailure does.
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }
                        onSubmitRequestFinished(response);
                    }
                });
    }

    private void onSubmitRequestFinished(Response response) {
        Vo_EditorMsg editorMsg = null;
        try {
            // A body that cannot be read or parsed leaves editorMsg null, which takes the failure
            // branch.
            editorMsg = JSON.parseObject(response.body().string(), Vo_EditorMsg.class);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Only an error code of exactly "0" counts as success.
        if (editorMsg != null && editorMsg.getError_code()!= null && "0".equals(editorMsg.getError_code())) {
            Message message = new Message();
            message.what = RETURN_SUCCESS;
            message.obj = getResources().getString(R.string.edit_submit_success);
            handler.sendMessage(message);
            // For replies, the server's last page is passed back to the caller through the result
            // intent.
            if(isReply && !TextUtils.isEmpty(editorMsg.getLastpage())) {
                inIntent.putExtra("lastpage", editorMsg.getLastpage());
                setResult(Activity.RESULT_OK, inIntent);
            }
            // Called from the OkHttp thread; the success message has already been queued to the
            // handler.
            justExit();
        } else {
            // Every other reply is a failure: the server's message, or the submit-failed tip when
            // the body could not be read or carries none.
            Message message = new Message();
            message.what = RETURN_FAILED;
            message.obj = TIP_SUBMIT_FAILE;
            if(editorMsg != null && !TextUtils.isEmpty(editorMsg.getError_msg())) {
                message.obj = editorMsg.getError_msg();
            }
            handler.sendMessage(message);
        }
    }

    private void leave() {
        int size = editbox.getContent().size();
        String tt = title.getText().toString();
        if(isSubmiting) {
            showCtrlPanel(true, true);
        } else if((isReply && size == 0) || (!isReply && TextUtils.isEmpty(tt) && size == 0)) {
            justExit();
        } else {
            // Otherwise the input is covered and the keep / save / exit choice is shown.
            inputControl(false);
            showCtrlPanel(true, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is taken over only while the activity is not already finishing; other keys and a
        // finishing screen fall through to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !isFinishing()) {
            leave();

            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret;
        // The action bar's up arrow behaves like the back key.
        if(item.getItemId() == android.R.id.home) {
            leave();
            ret = true;
        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

}
