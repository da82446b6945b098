/*
 * Shows the static join_layout screen and has no logic of its own.
 */
package cn.pg.app.ui;

import android.os.Bundle;

import cn.pg.app.ui.base.CustomActivity;

/**
 * 加入我们
 */
public class JoinActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_layout);
	}
}
