/*
 * Shows another member's profile header (name, signature, avatar, three counts) above a
 * pull-to-refresh list of that member's posts, all loaded from one paged request keyed by the
 * "memberid" intent extra. onCreate sets the layout and calls initView, which wires views and
 * listeners and starts getListData. Its reply fills the shared fields entity, listEntity and
 * listAdapter, and then the header. A pull down runs updateListData after a 2-second handler delay
 * and rebuilds the list from page 1. A pull up runs addListData after the same delay and appends
 * the next page to listEntity.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.common.entity.UserDetailEntity;
import cn.pg.app.ui.adapter.DailyPicksAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.base.CustomApplication;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @功能 查看用户信息，列表形式
 */
public class UserDetailListActivity extends CustomActivity {
	
	PullToRefreshListView pullListView;
	ListView listView;
	
	
	DailyPicksAdapter listAdapter;
	UserDetailEntity entity;
	List<ChoiceEntity> listEntity;
	
	Button btnRight;
	LinearLayout layout4;
	RelativeLayout layout1,layout2,layout3;
	TextView tvName,tvSG,tvNum1,tvNum2,tvNum3;
	ImageView imgHead;
	
	Intent i;
	
	String UID = "";
	/**
	 * Taken from the launching intent and passed into every request URL and every screen opened
	 * from here.
	 */
	String memberid = "";
	
	/**
	 * Pages are 1-based; getListData and updateListData reset PAGEINDEX to 1, addListData adds
	 * one, and a failed load-more takes it back. Example: after two successful pulls up it is 3,
	 * and a pull down sets it back to 1.
	 */
	private int PAGESIZE = 5;
    private int PAGEINDEX = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every view by id.
		setContentView(R.layout.look_user_info_list_layout);

		initView();
	}

	private void initView(){
		i = getIntent();
		memberid = i.getStringExtra("memberid");
		
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		
		pullListView = (PullToRefreshListView) findViewById(R.id.user_info_lv_list);
		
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
		
		listView = pullListView.getRefreshableView();
		// BOTH turns on pull down and pull up, so lvRefreshListener gets both of its callbacks.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		pullListView.setOnRefreshListener(lvRefreshListener);
		btnRight.setOnClickListener(onClickListener4);
		layout4.setOnClickListener(onClickListener4);
		
		getListData();
	}
	
	/**
	 * Runs only from getListData's success path, after entity has been parsed. The avatar URL is
	 * the HTTP base, "/" and the picture path. CustomApplication.load is shown while loading and
	 * when loading fails.
	 */
	private void initData(){
		FinalBitmap fb = FinalBitmap.create(this);
		
		tvNum1.setText(entity.getUserPhotoNum());
		tvNum2.setText(entity.getUserLikeNum());
		tvNum3.setText(entity.getUserGoodNum());
		
		tvName.setText(entity.getUserName());
		tvSG.setText(entity.getUserSg());
		
		fb.display(imgHead,
				new StringBuilder()
						.append(SystemConfig.HttpConfig.HTTP).append("/")
						.append(entity.getUserPic()).toString(),CustomApplication.load,CustomApplication.load);
	}
	/**
	 * Initial load: a GET parsed with getMapEntity. Only this reply calls initData, so refreshes
	 * change the list but never the header. Parse or header errors are only logged, which leaves
	 * the list without an adapter.
	 */
	private void getListData(){
    	FinalHttp fh = new FinalHttp();
    	PAGEINDEX = 1;
    	// The arguments go in as page index, page size, memberid, so the placeholders in
    	// getBigOtherUserInfo must take them in that order.
    	String url = String.format(SystemConfig.URL.getBigOtherUserInfo,PAGEINDEX,PAGESIZE,memberid);
    	Log.e("URL", url);
    	fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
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
				entity = new UserDetailEntity();
				try {
					Log.e("每日精选", t.toString());
					entity = entity.getMapEntity(t.toString());
					listEntity = entity.getList();
					
					listAdapter = new DailyPicksAdapter(UserDetailListActivity.this,getApplicationContext(),listEntity);
					listView.setAdapter(listAdapter);
					initData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}

		});
    }
	
	
	/**
	 * Pull-down reload: the request asks for page 1 in both the URL and the POST fields. The reply
	 * is parsed with getListEntity, and a new adapter is built over it, so pages appended earlier
	 * are dropped.
	 */
	private void updateListData() {
    	FinalHttp fh = new FinalHttp();
    	PAGEINDEX = 1;
    	AjaxParams ap = new AjaxParams();
    	ap.put("pagesize", String.valueOf(PAGESIZE));
    	ap.put("pageindex", String.valueOf(PAGEINDEX));
    	String url = String.format(SystemConfig.URL.getBigOtherUserInfo,PAGEINDEX,PAGESIZE,memberid);
    	Log.e("URL", url);
    	fh.post(url,ap, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(UserDetailListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				// Without this call the pull-down indicator would stay open after a failed
				// request.
				pullListView.onRefreshComplete();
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
					listAdapter = new DailyPicksAdapter(UserDetailListActivity.this,getApplicationContext(),listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// The pull-down indicator is closed after any reply, and by onFailure when the
				// request fails.
				pullListView.onRefreshComplete();
			}

		});
    }
	
	/**
	 * Load-more: PAGEINDEX is raised before the request so that the URL and the POST fields name
	 * the next page, for example page 2 after the first load.
	 */
	private void addListData() {
    	FinalHttp fh = new FinalHttp();
    	PAGEINDEX+=1;
    	AjaxParams ap = new AjaxParams();
    	ap.put("pagesize", String.valueOf(PAGESIZE));
    	ap.put("pageindex", String.valueOf(PAGEINDEX));
    	String url = String.format(SystemConfig.URL.getBigOtherUserInfo,PAGEINDEX,PAGESIZE,memberid);
    	Log.e("URL", url);
    	fh.post(url,ap, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Takes back the increment so that the next pull up asks for the same page again.
				PAGEINDEX-=1;
				Toast.makeText(UserDetailListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
					// The new items are added to listEntity, the list the current adapter was
					// constructed with, and then the adapter is notified. This path needs an
					// earlier successful load to have set listEntity and listAdapter.
					entity = entity.getListEntity(t.toString());
					List<ChoiceEntity>l = entity.getList();
					for(int i=0;i<l.size();i++){
						listEntity.add(l.get(i));
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}

		});
    }
	
	/**
	 * Photo-count tile: opens the photo screen for the same member.
	 */
	private View.OnClickListener onClickListener1 = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserDetailListActivity.this, PersonalPhotoActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
		}
		
	};
	
/**
 * Second-count tile: opens the like screen for the same member.
 */
private View.OnClickListener onClickListener2 = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserDetailListActivity.this, PersonalLikeActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
		}
		
	};
	
/**
 * Third-count tile: opens the good screen for the same member.
 */
private View.OnClickListener onClickListener3 = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserDetailListActivity.this, PersonalGoodActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
		}
		
	};
	
	/**
	 * Shared by btnRight and layout4; it switches to the grid view of the same member.
	 */
	private View.OnClickListener onClickListener4 = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserDetailListActivity.this,UserDetailGridActivity.class);
			intent.putExtra("memberid", memberid);
			startActivity(intent);
		}
		
	};
	
	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMore();
		}

	};
	
	/**
	 * Runs on the thread that created the activity. The pull-up indicator is closed as soon as
	 * addListData sends its request, not when the reply arrives.
	 */
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				pullListView.onRefreshComplete();
				break;
			}
		}
	};
	
	/**
	 * Waits 2000 ms, then sends message 1 to handlerLoadMore. The delay and the message both go
	 * through that one handler.
	 */
	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();
				// Runs right after the request is sent, so it only redraws the current data; the
				// reply's own success path rebuilds the list.
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Same 2000 ms delay and message 1 as onLoadMore, but it goes to handlerRefresh, which reloads
	 * page 1.
	 */
	public void onRefresh() {
		handlerRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}, 2000);
	};
	
}
