/*
 * Shows the profile of the member named by the "memberid" intent extra: a header with counts, name
 * and avatar, plus a grid of that member's items. initView wires the views and listeners, then
 * getListData sends a GET request. getMapEntity parses the reply into entity, whose list becomes
 * listEntity, the backing list of a new UserDetailGridAdapter, and initData fills the header.
 * Refresh and load-more each run through a Handler after a 2-second delay. Refresh reloads page 1
 * with getListEntity and replaces the adapter; load-more advances PAGEINDEX and appends to
 * listEntity. Four tappable areas open other screens, each given the same memberid.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.common.entity.UserDetailEntity;
import cn.pg.app.ui.adapter.UserDetailGridAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.base.CustomApplication;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 个人信息
 */
public class UserDetailGridActivity extends CustomActivity {

	PullToRefreshGridView pullGridView;
	GridView gridView;
	UserDetailEntity entity;
	/**
	 * Shared with listAdapter: addListData appends to this list in place, so it must be the same
	 * object the current adapter was built from.
	 */
	List<ChoiceEntity> listEntity;
	TextView tvName, tvSG;
	ImageView imgHead;
	Button btnRight;
	TextView tvNum1, tvNum2, tvNum3;
	RelativeLayout layout1, layout2, layout3;

	UserDetailGridAdapter listAdapter;
	String UID = "";
	/**
	 * Page size 5; together with PAGEINDEX it fills the format placeholders of getBigOtherUserInfo
	 * and the POST parameters.
	 */
	private int PAGESIZE = 5;
	/**
	 * Page cursor starting at 1. getListData and updateListData reset it to 1, addListData
	 * advances it, and a failed load-more rolls it back, so after two successful load-mores it is
	 * 3.
	 */
	private int PAGEINDEX = 1;
	String memberid = "";
	Intent i;
	LinearLayout layout4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_user_info_grid_layout);
		initView();
	}

	private void initView() {
		i = getIntent();
		// Forwarded unchanged into request URLs and into every screen opened from here.
		memberid = i.getStringExtra("memberid");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		pullGridView = (PullToRefreshGridView) findViewById(R.id.user_info_grid_list);
		tvName = (TextView) findViewById(R.id.personal_tv_nickname);
		tvSG = (TextView) findViewById(R.id.personal_tv_sg);
		imgHead = (ImageView) findViewById(R.id.user_img_head);
		btnRight = (Button) findViewById(R.id.image_post_btn_next);
		tvNum1 = (TextView) findViewById(R.id.user_info_tv_photonum);
		tvNum2 = (TextView) findViewById(R.id.user_info_tv_attendnum);
		tvNum3 = (TextView) findViewById(R.id.user_info_tv_fansnum);
		layout1 = (RelativeLayout) findViewById(R.id.user_info_layout_photo);
		layout2 = (RelativeLayout) findViewById(R.id.user_info_layout_attend);
		layout3 = (RelativeLayout) findViewById(R.id.user_info_layout_fans);
		layout4 = (LinearLayout) findViewById(R.id.image_post_layout_next);
		layout1.setOnClickListener(onClickListener1);
		layout2.setOnClickListener(onClickListener2);
		layout3.setOnClickListener(onClickListener3);

		gridView = pullGridView.getRefreshableView();
		// Pull gestures are switched off; the refresh listener stays registered but gestures do
		// not start it.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullGridView.setOnRefreshListener(lvRefreshListener);
		btnRight.setOnClickListener(onClickListener4);
		// The button and the layout around it both open the list view of the same member.
		layout4.setOnClickListener(onClickListener4);

		getListData();
	}

	/**
	 * Must run only after entity holds a parsed reply; the first load's success callback calls it.
	 * The avatar URL is the HTTP base, "/", and the relative picture path, with
	 * CustomApplication.load used as both the loading image and the failure image.
	 */
	private void initData() {
		FinalBitmap fb = FinalBitmap.create(this);
		tvNum1.setText(entity.getUserPhotoNum());
		tvNum2.setText(entity.getUserLikeNum());
		tvNum3.setText(entity.getUserGoodNum());
		tvName.setText(entity.getUserName());
		fb.display(imgHead, SystemConfig.HttpConfig.HTTP + "/" + entity.getUserPic(),
				CustomApplication.load, CustomApplication.load);
	}

	/**
	 * Opens UserDetailListActivity for the same member; btnRight and layout4 share this listener.
	 */
	private View.OnClickListener onClickListener4 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserDetailGridActivity.this,
					UserDetailListActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
		}
	};

	/**
	 * Opens PersonalPhotoActivity for the member whose photo count is in tvNum1. The next two
	 * listeners follow the same pattern with PersonalLikeActivity and PersonalGoodActivity.
	 */
	private View.OnClickListener onClickListener1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserDetailGridActivity.this,
					PersonalPhotoActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
		}
	};

	private View.OnClickListener onClickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserDetailGridActivity.this,
					PersonalLikeActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
		}
	};

	private View.OnClickListener onClickListener3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserDetailGridActivity.this,
					PersonalGoodActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
		}
	};

	/**
	 * 获取列表数据
	 */
	private void getListData() {
		FinalHttp fh = new FinalHttp();
		PAGEINDEX = 1;

		// The page index, page size and memberid fill the URL template, so the first load asks for
		// page 1 with size 5.
		String url = String.format(SystemConfig.URL.getBigOtherUserInfo, PAGEINDEX,
				PAGESIZE, memberid);
		Log.e("URL", url);
		// Uses GET, while refresh and load-more POST the same URL and also put pagesize and
		// pageindex in the body.
		fh.get(url, new AjaxCallBack<Object>() {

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
			public void onSuccess(Object t) {
				// The new entity only serves as a parser; getMapEntity returns the filled object
				// that replaces it. If parsing throws, the grid and header keep their earlier
				// state.
				entity = new UserDetailEntity();
				try {
					Log.e("每日精选", t.toString());
					// The first load parses with getMapEntity (header plus list); refresh and
					// load-more use getListEntity.
					entity = entity.getMapEntity(t.toString());
					listEntity = entity.getList();
					listAdapter = new UserDetailGridAdapter(
							UserDetailGridActivity.this,
							getApplicationContext(), listEntity);
					gridView.setAdapter(listAdapter);
					initData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			onLoadMore();
		}

	};

	/**
	 * Message 1 starts addListData, then calls onRefreshComplete right after the request is sent
	 * rather than when the reply arrives.
	 */
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				pullGridView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 更新数据
	 */
	private void updateListData() {
		FinalHttp fh = new FinalHttp();
		// Refresh always starts again at page 1, so pages added by load-more are dropped once the
		// new adapter is set.
		PAGEINDEX = 1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		String url = String.format(SystemConfig.URL.getBigOtherUserInfo, PAGEINDEX,
				PAGESIZE, memberid);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(UserDetailGridActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				entity = new UserDetailEntity();
				try {
					Log.e("每日精选", t.toString());
					entity = entity.getListEntity(t.toString());
					listEntity = entity.getList();
					// A new adapter over the new list; listEntity now points at the refreshed
					// list, so later appends go there.
					listAdapter = new UserDetailGridAdapter(
							UserDetailGridActivity.this,
							getApplicationContext(), listEntity);
					gridView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					pullGridView.onRefreshComplete();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void addListData() {
		FinalHttp fh = new FinalHttp();
		// Advanced before the request so the URL and body ask for the next page. onFailure undoes
		// it, for example 2 back to 1, so a retry asks for the same page again.
		PAGEINDEX = PAGEINDEX + 1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		String url = String.format(SystemConfig.URL.getBigOtherUserInfo, PAGEINDEX,
				PAGESIZE, memberid);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				PAGEINDEX = PAGEINDEX - 1;
				Toast.makeText(UserDetailGridActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				entity = new UserDetailEntity();
				try {
					entity = entity.getListEntity(t.toString());
					List<ChoiceEntity> l = entity.getList();
					// Appends in order to the list the adapter already holds, so no new adapter is
					// needed; an empty page adds nothing.
					for (int i = 0; i < l.size(); i++) {
						listEntity.add(l.get(i));
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Outside the try, so the grid is notified even when parsing fails.
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Message 1 starts updateListData; the notify here runs before the reply arrives.
	 */
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	public void onRefresh() {
		// Waits 2000 ms before sending message 1. The Runnable also notifies listAdapter, which
		// must already exist from the first load.
		handlerRefresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
				listAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	public void onLoadMore() {
		// Same 2000 ms delay, then message 1 goes to handlerLoadMore, which fetches and appends
		// the next page.
		handlerLoadMore.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

}
