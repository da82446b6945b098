/*
 * Shows the detail of one photo, identified by the imagId intent extra, as a list that cannot be
 * pulled. initView reads the id and posts it with the stored user id, and the parsed reply becomes
 * the list's adapter. On each resume, a pending reply mark held in SystemConfig.Reply is applied
 * to that list and then cleared.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.adapter.DailyPicksAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PhotoDetailActivity extends CustomActivity {
	PullToRefreshListView pullListView;
	ListView listView;
	DailyPicksAdapter listAdapter;
	List<ChoiceEntity> listEntity;
	ProgressDialog progressDialog;
	Intent intent;
	private String imagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_detail);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Postion above -1 with IsReply set marks the entry at that index as replied to. The count
		// is set to "1", the list is redrawn, and both fields are reset so the mark is applied
		// only once. This needs listEntity and listAdapter to have been filled by a successful
		// load.
		if (SystemConfig.Reply.Postion > -1 && SystemConfig.Reply.IsReply) {
			ChoiceEntity entity = listEntity.get(SystemConfig.Reply.Postion);
			entity.setReplyCount("1");
			listEntity.set(SystemConfig.Reply.Postion, entity);
			listAdapter.notifyDataSetChanged();
			SystemConfig.Reply.Postion = -1;
			SystemConfig.Reply.IsReply = false;
		}
	}

	private void init() {
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	private void initView() {
		intent = getIntent();
		imagId = intent.getStringExtra("imagId");
		pullListView = (PullToRefreshListView) findViewById(R.id.home_lv_choice);
		listView = pullListView.getRefreshableView();
		// DISABLED turns off both pull gestures, so no refresh listener is set and the detail is
		// loaded only once.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(onItemClickListener);
		getListData();
	}

	private void getListData() {
		FinalHttp fh= new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("id", imagId);
		ap.put("memberid", SystemConfig.getSharedPreferences(this, "user_id"));
		// With no arguments, String.format only processes the template's format specifiers; the
		// photo id and member id are sent as post parameters instead.
		String url = String.format(SystemConfig.URL.photodetail);
		Log.e("URL",url);
		fh.post(url,ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Object response) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", response.toString());
					// A parse failure is only logged, leaving listEntity and the list unchanged.
					listEntity = entity.getListDetailEntity(response.toString());
					listAdapter = new DailyPicksAdapter(
							PhotoDetailActivity.this, getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
		}
	};
}
