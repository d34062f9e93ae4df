package cn.com.lordelor.mlpg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lordelor.mlpg.R;

/**
 * User centre: shows the user name that ActivityLogin stored (prefs "user_info", "user_name"), or
 * the sign-in button when nobody is signed in.
 */
public class ActivityUserCenter extends AppCompatActivity {

    private TextView userName;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ac_user_center_title);

        userName = (TextView) findViewById(R.id.user_center_name);
        login = (Button) findViewById(R.id.user_center_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityUserCenter.this, ActivityLogin.class));
            }
        });
    }

    /**
     * Read again on every resume, so the name shows after returning from sign-in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String name = getSharedPreferences("user_info", MODE_PRIVATE).getString("user_name", null);
        boolean signedIn = !TextUtils.isEmpty(name);
        userName.setText(signedIn ? name : getString(R.string.ac_user_center_not_signed_in));
        login.setVisibility(signedIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
