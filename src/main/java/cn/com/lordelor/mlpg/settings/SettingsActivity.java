/*
 * Shows two preference switches, the size of the image disk cache with a button to clear it, and
 * buttons for feedback and update checks. Each switch writes its boolean under a fixed key whether
 * the switch itself changes or its surrounding row is tapped. refresh() reads the same keys back,
 * defaulting to true for showing pictures and false for big font, and recomputes the cache folder
 * size. onCreate wires every listener first and then calls refresh() so the screen starts from
 * stored state.
 */
package cn.com.lordelor.mlpg.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.lordelor.mlpg.AppConfig;
import cn.com.lordelor.mlpg.R;
import cn.com.lordelor.mlpg.base.UmengBaseActivity;
import cn.com.lordelor.mlpg.utils.AppUtils;
import cn.trinea.android.common.util.PreferencesUtils;

import com.gc.materialdesign.views.Switch;
import com.gc.materialdesign.views.Switch.OnCheckListener;
import com.gc.materialdesign.widgets.SnackBar;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

public class SettingsActivity extends UmengBaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		final Switch showPicSwitch = (Switch) findViewById(R.id.btn_settings_show_pic);
		showPicSwitch.setOncheckListener(new OnCheckListener() {
			@Override
			public void onCheck(boolean check) {
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_show_pic", check);
			}
		});
		
		findViewById(R.id.layout_settings_show_pic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap flips the switch in code and then stores the new value itself, so the
				// preference is written without depending on the switch's check listener.
				showPicSwitch.setChecked(!showPicSwitch.isCheck());
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_show_pic", showPicSwitch.isCheck());
			}
		});
		
		final Switch bigFontSwitch = (Switch) findViewById(R.id.btn_settings_bigfont);
		bigFontSwitch.setOncheckListener(new OnCheckListener() {
			@Override
			public void onCheck(boolean check) {
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_big_font", check);
			}
		});
		findViewById(R.id.layout_settings_big_font).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bigFontSwitch.setChecked(!bigFontSwitch.isCheck());
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_big_font", bigFontSwitch.isCheck());
			}
		});
		
		findViewById(R.id.btn_settings_clear_cache).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache is cleared before refresh() runs below, so the size label is
				// recomputed from the now-emptied folder.
				IMAGE_SD_CACHE.clear();
				// The snackbar has an empty button label and a no-op action; it only confirms that
				// the clear finished.
				SnackBar bar = new SnackBar(SettingsActivity.this, "清除成功", "", new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				bar.setColorButton(getResources().getColor(R.color.app_main_color));
				bar.show();
				refresh();
			}
		});
		
		findViewById(R.id.btn_settings_feedback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(SettingsActivity.this);
				agent.startFeedbackActivity();
			}
		});
		
		findViewById(R.id.btn_settings_update_check).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forces the update flow only when AppConfig.hasNewVersion is already set;
				// otherwise it only reports that the app is up to date, with no network check
				// here.
				if (AppConfig.hasNewVersion) {
					UmengUpdateAgent.forceUpdate(SettingsActivity.this);
				} else {
					SnackBar bar = new SnackBar(SettingsActivity.this, "已是最新版本", "", new OnClickListener(){
						@Override
						public void onClick(View v) {
						}
					});
					bar.show();
				}
			}
		});
		
		refresh();
	}

	/**
	 * Any exception while sizing or formatting the cache folder is caught and shown as a failure
	 * message, so a missing or unreadable folder cannot crash the screen.
	 */
	private void refresh() {
		try {
			File file = new File(IMAGE_SD_CACHE.getCacheFolder());
			String text = AppUtils.formatFileSize(AppUtils.getFileSize(file));
			((TextView) findViewById(R.id.text_settings_cache_size)).setText(text);
		} catch (Exception e) {
			((TextView) findViewById(R.id.text_settings_cache_size)).setText("获取失败");
		}
		((Switch) findViewById(R.id.btn_settings_show_pic)).setChecked(PreferencesUtils.getBoolean(this, "setting_show_pic", true));
		((Switch) findViewById(R.id.btn_settings_bigfont)).setChecked(PreferencesUtils.getBoolean(this, "setting_big_font", false));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button acts like back; the call still falls through to the superclass afterwards.
		case android.R.id.home:
			this.onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getPageName() {
		// Fixed name that this screen returns to its base class.
		return "SettingsActivity";
	}
}
