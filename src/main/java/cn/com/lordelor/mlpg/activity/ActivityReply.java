/*
 * Lets the user reply to a thread: onCreate shows the title and keeps the thread id from the
 * launching Intent. Pressing send posts the non-empty text, the thread id and the stored login
 * cookies to the forum API. The callback parses the JSON answer on OkHttp's thread and reports to
 * httpHandler on the main thread, which either toasts success and closes the screen a second later
 * or shows the error.
 */
package cn.com.lordelor.mlpg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.entity.Vo_EditorMsg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ActivityReply extends AppCompatActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.eb_content)
    EditText ebContent;
    private String threadid;
    // what == 1: reply submitted, what == 2: reply failed
    private Handler httpHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result;
            switch (msg.what){
                case 1:
                    Toast.makeText(ActivityReply.this, R.string.reply_submit_success, Toast.LENGTH_LONG).show();
                    // This Handler is made on the main thread inside handleMessage, so finish runs
                    // there 1000 ms after the success toast appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityReply.this.finish();
                        }
                    },1000);
                    result = true;
                    break;
                case 2:
                    if(msg.obj!=null){
                        // obj holds the server's error_msg, or the network error when the request
                        // failed; null means the body could not be parsed.
                        Toast.makeText(ActivityReply.this, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(ActivityReply.this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                    }
                    result =true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    });

    @OnClick(R.id.btn_send)
    void onSend() {
        sendReplyContent();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        ButterKnife.bind(this);
        // Both extras come from the launching Intent; a missing title leaves the view empty.
        tvTitle.setText(getIntent().getStringExtra("title"));
        threadid =  getIntent().getStringExtra("threadid");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void sendReplyContent() {
        CharSequence s = ebContent.getText();
        // Empty content sends nothing and only shows a short toast.
        if (!TextUtils.isEmpty(s)) {
            OkHttpClient httpClient = new OkHttpClient();
            RequestBody requestBody = new FormBody.Builder()
                    .add("model", "newreply")
                    .add("threadid", threadid)
                    .add("ac", "postreply")
                    .add("message", String.valueOf(s))
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Cookie", TextUtils.join(";", LordelorApplication.gxCookieManager.getCookieStore().getCookies()))
                    .post(requestBody)
                    .url("https://forum.portal.example/api/index.php")
                    .build();
            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The IOException text is dropped; the user sees the generic network_error
                    // string.
                    httpHandler.sendMessage(httpHandler.obtainMessage(2, getString(R.string.network_error)));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status fails as onFailure does.
                    if(!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected code "+response));
                        return;
                    }
                    Vo_EditorMsg editorMsg = null;
                    try {
                        // A read error or a body that is not JSON leaves editorMsg null, which
                        // leads to the unknown-error toast.
                        editorMsg = JSON.parseObject(response.body().string(), Vo_EditorMsg.class);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    // Success means error_code is exactly the string "0"; any other code,
                    // including null, reports failure with the server's error_msg.
                    if (editorMsg != null && "0".equals(editorMsg.getError_code())) {
                        httpHandler.sendEmptyMessage(1);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        if (editorMsg != null) {
                            message.obj = editorMsg.getError_msg();
                        }
                        httpHandler.sendMessage(message);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.reply_content_cannot_be_empty, Toast.LENGTH_SHORT).show();
        }
    }

}
