/*
 * Full-screen picture viewer: onCreate hides the status bar, inflates the layout, hands the URL
 * from the intent to Picasso for the image view, and makes a tap on that image end the activity.
 */
package cn.com.lordelor.mlpg.pics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.lordelor.mlpg.R;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture of extra "picture_view_url" full screen; a tap closes it.
 */
public class PicViewZoomActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pic_view_zoom);

		ImageView image = (ImageView) findViewById(R.id.img_pic_view_zoom);
		String url = getIntent().getStringExtra("picture_view_url");
		// With no extra or an empty one nothing is loaded, so the image stays as the layout leaves
		// it, but a tap still closes the screen.
		if (url != null && url.length() > 0)
			Picasso.with(this).load(url).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
