/*
 * Runs the login screen: onCreate binds the views, loads saved accounts from the user_info
 * preferences and fills the form from the newest one. Login is enabled only while the agree box is
 * checked; pressing it disables the form and posts the username and password as a form to the
 * login service. The response is handled on OkHttp's callback thread in onLoginRequestFinished,
 * which on success stores both cookies, saves the account at the head of the list and finishes
 * with RESULT_OK. Failures reach httpHandler as LOGIN_FAILED, which re-enables the form and shows
 * a message.
 */
package cn.com.lordelor.mlpg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.entity.AccountVo;
import cn.com.lordelor.mlpg.entity.Vo_LoginMsg;
import cn.com.lordelor.mlpg.toolbox.SecretUtils;
import cn.com.lordelor.mlpg.topic.WebViewActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ActivityLogin extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "LoginActivity";
    public static final int LOGIN_SUCCESS = 10;
    public static final int LOGIN_FAILED = 20;
    @Bind(R.id.agree)
    CheckBox agree;
    @Bind(R.id.remeber)
    CheckBox remember;
    @Bind(R.id.signup)
    Button signup;
    @Bind(R.id.user_login)
    Button login;
    @Bind(R.id.dropdown)
    ImageButton dropDown;
    @Bind(R.id.account)
    EditText uid;
    @Bind(R.id.pword)
    EditText pw;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    private OkHttpClient httpClient;
    private List<AccountVo> accountList;
    private Intent mIntent;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views; the network callbacks only post to it. Only LOGIN_FAILED is acted on.
     */
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FAILED:
                    uid.setEnabled(true);
                    pw.setEnabled(true);
                    // Login comes back only if the agree box is still checked, matching
                    // onCheckedChanged.
                    login.setEnabled(agree.isChecked());
                    signup.setEnabled(true);
                    // obj is null when the answer carried no message.
                    Toast.makeText(ActivityLogin.this, msg.obj != null ? msg.obj.toString()
                            : getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Opens the registration page in WebViewActivity, passing the address as the url extra.
     */
    @OnClick(R.id.signup)
    void onSignUp() {
        Intent inIntent = new Intent(this, WebViewActivity.class);
        inIntent.putExtra("url", "https://sso.portal.example/register.php");
        startActivity(inIntent);
    }
    @OnClick(R.id.user_login)
    void onUserLogin() {
        // The form stays disabled until LOGIN_FAILED re-enables it or a successful login finishes
        // the activity, so the button cannot start a second request meanwhile.
        uid.setEnabled(false);
        pw.setEnabled(false);
        login.setEnabled(false);
        signup.setEnabled(false);
        String uidString = uid.getText().toString();
        String pwString = pw.getText().toString();
        // A new client is made for each attempt; enqueue runs the request off the main thread and
        // calls back on an OkHttp thread.
        httpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("action", "login")
                .add("username", uidString)
                .add("server", "appsapi")
                .add("password", pwString)
                .add("charset", "utf-8")
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url("https://sso.portal.example/login.php")
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The IOException text is not shown; the user sees the generic network_error
                // string.
                httpHandler.sendMessage(httpHandler.obtainMessage(LOGIN_FAILED, getString(R.string.network_error)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status never reaches onLoginRequestFinished; it fails as onFailure does.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                onLoginRequestFinished(response);
            }
        });
    }
    @OnClick(R.id.dropdown)
    void onDropDown() {
        // Lists the saved account names in stored order, newest first; picking one fills the form
        // through autoFillAccount.
        String[] names = new String[accountList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accountList.get(i).getName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                autoFillAccount(accountList.get(which));
            }
        }).show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView so the views exist, and precede the toolbar and
        // initViews steps that use the bound fields.
        ButterKnife.bind(this);

        toolbar.setTitleTextColor(getResources().getColor(R.color.tabstrip_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // initData has to run first because initViews reads accountList to decide whether to show
        // the drop-down and what to prefill.
        initData();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Both fields are cleared before the watchers are attached, so this clearing triggers
        // neither of them.
        pw.setText(null);
        uid.setText(null);
        agree.setOnCheckedChangeListener(this);
        login.setEnabled(agree.isChecked());
        // From here on any edit to the account name clears the password, and so does giving the
        // password field focus.
        uid.addTextChangedListener(uidWatcher);
        pw.setOnFocusChangeListener(pwFocus);

        // With saved accounts the newest one, at index 0, is filled in; with none the drop-down is
        // hidden but keeps its space in the layout.
        if (accountList == null || accountList.size() == 0) {
            dropDown.setVisibility(View.INVISIBLE);
        } else
            autoFillAccount(accountList.get(0));

    }

    private void initData() {
        // A missing accounts key falls back to the default "[]", which parses to an empty list.
        accountList = JSON.parseArray(getSharedPreferences("user_info", MODE_PRIVATE).getString("accounts", "[]"), AccountVo.class);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Runs on OkHttp's callback thread. Only the failure branch goes through httpHandler; the
     * success branch writes preferences and calls finish from this thread.
     */
    private void onLoginRequestFinished(Response response) {
        Vo_LoginMsg loginMsg = null;
        try {
            // The body can be read only once. A read error or a body that is not JSON leaves
            // loginMsg null and takes the failure branch.
            loginMsg = JSON.parseObject(response.body().string(), Vo_LoginMsg.class);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Every Set-Cookie header value, in the order the response sent them.
        List<String> cookies = response.headers().values("Set-Cookie");
        // Success means error_code is exactly the string "0" and both cookies came with it.
        if (loginMsg != null && loginMsg.getError_code() != null && "0".equals(loginMsg.getError_code())
                && cookies.size() >= 2) {
            // The first Set-Cookie header is taken as the auth cookie and the second as the client
            // cookie.
            String auth = cookies.get(0);
            String client = cookies.get(1);
            SharedPreferences.Editor editor = LordelorApplication.cookiePref.edit();
            editor.putString("cookie_auth", auth);
            editor.putString("cookie_client", client);
            editor.apply();
            getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("user_name", loginMsg.getUsername()).apply();
            // Each header is parsed into HttpCookie and the first cookie it yields goes into the
            // shared store, which ActivityReply reads when it builds its Cookie header.
            LordelorApplication.gxCookieManager.getCookieStore().add(null, HttpCookie.parse(auth).get(0));
            LordelorApplication.gxCookieManager.getCookieStore().add(null, HttpCookie.parse(client).get(0));
            // Stopping here keeps the cookies already stored but saves no account and does not
            // finish.
            if (TextUtils.isEmpty(auth) || TextUtils.isEmpty(client)) {
                return;
            }
            AccountVo avo = new AccountVo();
            avo.setUid(loginMsg.getUserid());
            avo.setName(loginMsg.getUsername());
            avo.setDate(System.currentTimeMillis());
            avo.setSso_auth(auth);
            avo.setSso_client(client);
            // The password is kept, encrypted, only when remember is checked; otherwise the saved
            // account has no password and autoFillAccount leaves the field empty.
            if (remember.isChecked()) {
                String encryptPsw = SecretUtils.encryption(pw.getText().toString(), "ENCRYPTION_KEY_PLACEHOLDER");
                avo.setPsw(encryptPsw);
            }
            // The newest account leads the stored list; an older entry of the same name is dropped.
            for (int i = accountList.size() - 1; i >= 0; i--) {
                if (avo.getName().equals(accountList.get(i).getName())) {
                    accountList.remove(i);
                }
            }
            accountList.add(0, avo);
            getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("accounts", JSON.toJSONString(accountList)).apply();
            // The caller gets back the Intent this activity was started with.
            setResult(RESULT_OK, mIntent);
            this.finish();
        } else {
            Message message = new Message();
            message.what = LOGIN_FAILED;
            // obj stays null when the body could not be parsed, or when a success lacked its
            // cookies.
            if (loginMsg != null && !"0".equals(loginMsg.getError_code()))
                message.obj = loginMsg.getError_msg();
            httpHandler.sendMessage(message);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The login button follows the agree box; this listener is registered in initViews.
        login.setEnabled(agree.isChecked());
    }

    final TextWatcher uidWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each change to the account field, including setText from autoFillAccount.
            pw.setText(null);
        }
    };
    final View.OnFocusChangeListener pwFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View  v, boolean hasFocus) {
            if (hasFocus)
                pw.setText(null);
        }
    };

    private void autoFillAccount(AccountVo bean) {
        // Setting the name first fires uidWatcher, which clears the password; the password is
        // filled only afterwards, so swapping these two steps would leave it empty.
        uid.setText(bean.getName());
        pw.setTag(bean);
        String enPsw = bean.getPsw();
        if (!TextUtils.isEmpty(enPsw)) {
            // Stored passwords are decrypted with the same key the login path used to encrypt
            // them.
            String decryptPsw = SecretUtils.decrypt( enPsw,"ENCRYPTION_KEY_PLACEHOLDER");
            pw.setText(decryptPsw);
        } else
            pw.setText(null);

    }
}
