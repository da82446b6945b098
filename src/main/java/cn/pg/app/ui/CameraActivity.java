/*
 * An activity whose only work is to show the registr_layout_1 layout after its superclass onCreate
 * has run.
 */
package cn.pg.app.ui;

import android.os.Bundle;

import cn.pg.app.ui.base.CustomActivity;

public class CameraActivity  extends CustomActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.registr_layout_1);
    }
	

}
