/*
 * Shows the first-run guide; tapping start records isFirst as "false", opens HomeActivity and
 * closes the guide.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.base.CustomActivity;

/**
 * 首次登录的引导页：点击开始后记下isFirst，之后登录直接进入首页
 */
public class FirstGuideActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_guide);
		findViewById(R.id.first_guide_btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemConfig.setSharedPreferences(FirstGuideActivity.this, "isFirst", "false");
				startActivity(new Intent(FirstGuideActivity.this, HomeActivity.class));
				// finish removes the guide from the back stack, so Back from the home screen does
				// not return to it.
				finish();
			}
		});
	}
}
