/*
 * Loads one match's name, rule and deadline from the server and shows them in three text views.
 * onCreate binds the views before it calls getRule, because the callback writes into them, and
 * sends the tagid intent extra as the request's id.
 */
package cn.pg.app.ui;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.base.CustomActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 报名规则：显示比赛tagid的名称、规则和截止日期
 */
public class MatchRuleActivity extends CustomActivity {
	private TextView tvTitle, tvRule, tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_rule);
		tvTitle = (TextView) findViewById(R.id.match_rule_tv_title);
		tvRule = (TextView) findViewById(R.id.match_rule_tv_rule);
		tvTime = (TextView) findViewById(R.id.match_rule_tv_time);
		getRule(getIntent().getStringExtra("tagid"));
	}

	private void getRule(String tagid) {
		AjaxParams ap = new AjaxParams();
		ap.put("id", tagid);
		// The reply is read as a flat JSON object: Name, Rule and EndDate sit beside success, and
		// msg holds the text shown when success is not "true".
		new FinalHttp().post(SystemConfig.URL.searchmatch, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// On a network failure only a fixed toast appears and the views keep their layout
				// text.
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					if (obj.optString("success").equals("true")) {
						tvTitle.setText(obj.optString("Name"));
						tvRule.setText(obj.optString("Rule"));
						tvTime.setText("截止日期：" + obj.optString("EndDate"));
					} else {
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A reply that is not valid JSON leaves the views unchanged and only prints
					// the error.
					e.printStackTrace();
				}
			}
		});
	}
}
