/*
 * Shows the signed-in user's comment entries in a pull-to-refresh list, and the left and right
 * buttons switch between two server lists. getListData loads page one at start and after each
 * button switch. It sends the last read time and stores a new one when it succeeds. A pull down
 * runs onRefresh, then handlerRefresh, then updateListData, which reloads page one; a pull up runs
 * onLoadMore, then handlerLoadMore, then addListData, which appends the next page. All three
 * loaders share PAGEINDEX, listEntity and listAdapter, and pick their URL by type; tapping a row
 * opens PhotoDetailActivity for that row's picture.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ReplyEntity;
import cn.pg.app.ui.adapter.ReplyListAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LookMyReplyActivity extends CustomActivity{
	/**
	 * 评论
	 */
	Intent i;
	
	Button btnRight;
	Button btnLeft;
	ProgressDialog progressDialog;
	
	ListView listView;
	ReplyListAdapter listAdapter;
	List<ReplyEntity> listEntity;
	
	String imagId;
	/**
	 * 上拉加载
	 */
	PullToRefreshListView pullListView;
	/**
	 * Every loader formats both values into the URL. Full reloads reset PAGEINDEX to 1, and each
	 * append moves it forward by one.
	 */
	private int PAGESIZE = 20;//每页显示条数
	private int PAGEINDEX = 1; //当前页码
	
	String UID="";
		/**
		 * 0我评论的照片  1我回复的
		 */
		int type=0;
		
		/**
		 * Each button swaps text colour and background so the pressed one looks selected, then
		 * sets type and reloads from page one, which replaces the whole list.
		 */
		private View.OnClickListener onClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.look_my_reply_btn_left:
					btnLeft.setTextColor(getResources().getColor(
							R.color.white));
					btnRight.setTextColor(getResources().getColor(
							R.color.zawa_index_title3));
					btnLeft.setBackgroundResource(R.drawable.btn_type_left);
					btnRight.setBackgroundResource(R.drawable.btn_type_right_normal);
					type=0;
					getListData();
					break;
				case R.id.look_my_reply_btn_right:
					btnLeft.setTextColor(getResources().getColor(
							R.color.zawa_index_title3));
					btnRight.setTextColor(getResources().getColor(
							R.color.white));
					btnLeft.setBackgroundResource(R.drawable.btn_type_left_normal);
					btnRight.setBackgroundResource(R.drawable.btn_type_right);
					type=1;
					getListData();
					break;
				}
			}
		};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position argument is not used. Instead the tag on the row's id TextView is
			// parsed as an index into listEntity, so a tag that is not an integer throws
			// NumberFormatException.
			TextView tv=(TextView) arg1.findViewById(R.id.reply_tv_id);
			int index=Integer.parseInt(tv.getTag().toString());
		    Intent i= new Intent(LookMyReplyActivity.this, PhotoDetailActivity.class);
		    i.putExtra("imagId", listEntity.get(index).getPicId());
		    startActivity(i);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_my_reply_layout);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		i = getIntent();
		// UID is read once here and formatted into every request URL.
		UID=SystemConfig.getSharedPreferences(this, "user_id");
		imagId=i.getStringExtra("imgid");
		initView();
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// 更新onCreate加载的intent
		setIntent(intent);


	}

	private void initView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.look_my_reply_list_lv);
		btnLeft = (Button) findViewById(R.id.look_my_reply_btn_left);
		btnRight = (Button) findViewById(R.id.look_my_reply_btn_right);
		listView = pullListView.getRefreshableView();
		// Mode BOTH turns on both pull directions, which lvRefreshListener maps to refresh and
		// load-more.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		btnRight.setOnClickListener(onClickListener);
		btnLeft.setOnClickListener(onClickListener);
		// The first load uses the default type 0.
		getListData();
	}

	/**
	 * 登陆时读取请稍后
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}

	/**************************
	 * 网络请求  数据绑定开始
	 **************************/
	/**
	 * 评论
	 */
	private void getListData() {
		FinalHttp fh = new FinalHttp();
		PAGEINDEX = 1;
		String url = null;
		if (type == 0) {
			// The template gets page index, page size and user id in that order, so its
			// placeholders must follow that order.
			url = String.format(SystemConfig.URL.getMyPhotoReplyList,
					PAGEINDEX, PAGESIZE,UID);			
		} else {
			url = String.format(SystemConfig.URL.getMyReplyList,
					PAGEINDEX, PAGESIZE,UID);			
		}
		Log.e("URL", url);
		AjaxParams ap = new AjaxParams();
		// Sends the time saved by the previous successful load. onSuccess below overwrites that
		// value with the current time, so each load passes the time of the load before it.
		ap.put("time",SystemConfig.getSharedPreferences(this, "read_replytime"));
		fh.post(url, ap, new AjaxCallBack<Object>() {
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
				ReplyEntity entity = new ReplyEntity();
				try {
					Log.e("评论", t.toString());
					// The parsed list replaces listEntity and a new adapter is bound, so any pages
					// appended earlier are dropped.
					listEntity = entity.getListEntity(t.toString());					
					listAdapter = new ReplyListAdapter(LookMyReplyActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					// Both keys get the current time in the pattern yyyy-MM-dd HH:mm:ss, and only
					// read_replytime is read back in this class. Because this step runs after
					// parsing inside the try, a reply that fails to parse leaves both stored times
					// unchanged.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
					Date d=new Date();
					SystemConfig.setSharedPreferences(LookMyReplyActivity.this, "timerreply", df.format(d));
					SystemConfig.setSharedPreferences(LookMyReplyActivity.this, "read_replytime", df.format(d));
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}

		});
	}
	
	
	/**
	 * 更新列表
	 */
	private void updateListData() {
		FinalHttp fh = new FinalHttp();
		PAGEINDEX = 1;
		AjaxParams ap = new AjaxParams();
		// Unlike getListData, this sends page size and index as form fields as well as in the URL,
		// and sends no time, so a pull-down refresh neither sends nor updates the stored read
		// time.
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		
		String url = null;
		if (type == 0) {
			url = String.format(SystemConfig.URL.getMyPhotoReplyList,
					PAGEINDEX, PAGESIZE,UID);			
		} else {
			url = String.format(SystemConfig.URL.getMyReplyList,
					PAGEINDEX, PAGESIZE,UID);			
		}
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(LookMyReplyActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				// Ends the pull-down indicator on failure; onSuccess ends it on the other path.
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
				ReplyEntity entity = new ReplyEntity();
				try {
					Log.e("每日精选", t.toString());
					listEntity = entity.getListEntity(t.toString());					
					listAdapter = new ReplyListAdapter(LookMyReplyActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// The pull-down indicator is ended whether or not the reply could be parsed.
				pullListView.onRefreshComplete();
			}

		});
	}
	
	/**
	 * 预加载
	 */
	private void addListData() {
		FinalHttp fh = new FinalHttp();
		// Moves forward before the request, so starting from 1 the first pull-up asks for page 2.
		PAGEINDEX = PAGEINDEX+1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		
		String url = null;
		if (type == 0) {
			url = String.format(SystemConfig.URL.getMyPhotoReplyList,
					PAGEINDEX, PAGESIZE,UID);			
		} else {
			url = String.format(SystemConfig.URL.getMyReplyList,
					PAGEINDEX, PAGESIZE,UID);			
		}
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Rolls the page back so the next pull-up asks for the same page again. For
				// example, 1 moves to 2, the request fails, the page returns to 1, and the retry
				// asks for 2 again.
				PAGEINDEX = PAGEINDEX-1;
				Toast.makeText(LookMyReplyActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
				ReplyEntity entity = new ReplyEntity();
				try {					
					// Adds the new rows in server order to the list the adapter already holds, so
					// notifyDataSetChanged below is enough to show them. If no earlier load has
					// set listEntity, the add throws inside the try and is only logged.
					List<ReplyEntity> l = entity.getListEntity(t.toString());
					for (int i = 0; i < l.size(); i++) {
						listEntity.add(l.get(i));
					}					
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}

		});
	}
	
	/**************************
	 * 下拉刷新 上拉加载  监听开始
	 **************************/
	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			onRefresh();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMore();
		}
	};

	// 刷新数据
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 is the only one handled, and onRefresh sends it after its delay.
			// updateListData returns before the response arrives, so the notify here only redraws
			// the current rows.
			switch (msg.what) {
			case 1:
				updateListData();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	// 添加数据
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				// The pull-up indicator ends as soon as addListData has sent its request, not when
				// the response arrives.
				pullListView.onRefreshComplete();
				break;
			}
		}
	};

	// 下拉刷新
	public void onRefresh() {
		// Waits 2000 ms before sending the refresh message. The Handler was created on the main
		// thread together with the activity, so both the message and the network call start there.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}, 2000);

	}

	// 加载更多
	public void onLoadMore() {
		// Follows the same two steps as onRefresh: wait 2000 ms, then message handlerLoadMore,
		// which calls addListData.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

	/**
	 * 复写滚动事件
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				onLoadMore();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem == 0) {
				Log.e("log", "滑到顶部");
			}
			if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
				Log.e("log", "滑到底部");
			}
		}
	};
}
