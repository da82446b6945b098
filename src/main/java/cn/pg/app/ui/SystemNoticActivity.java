/*
 * Lists system notices for the stored user. getListData posts the method name, member id and
 * last-read time from "read_systime". On success it replaces the adapter and stores the current
 * time under "timesys" and "read_systime", so the next request sends that time. Tapping a row
 * whose title is tagged "no" opens PhotoDetailActivity. Pull-down and pull-up handlers wait 2 s,
 * then reload page 1 or append the next page through updateListData and addListData, which share
 * PAGEINDEX.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.SysNoticEntity;
import cn.pg.app.ui.adapter.SysNoticAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SystemNoticActivity extends CustomActivity {
	String UID = "";
	Intent i;
	SysNoticAdapter listAdapter;
	ListView listView;
	List<SysNoticEntity> listEntity;
	ProgressDialog progressDialog;
	PullToRefreshListView pullListView;
	String imagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notic_layout);
		init();
	}

	private void init() {
		i = getIntent();
		UID = SystemConfig.getSharedPreferences(SystemNoticActivity.this,
				"user_id");// 用户Id
		imagId = i.getStringExtra("imgid");
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces only what getIntent returns; UID and imagId were read in init and keep their
		// values.
		this.setIntent(intent);
	}

	/**
	 * 初始化控件及数据
	 */
	private void initView() {
		pullListView = (PullToRefreshListView) SystemNoticActivity.this
				.findViewById(R.id.sys_lv_listview);
		listView = pullListView.getRefreshableView();
		// With pulling disabled, the refresh listener set next has no gesture to answer unless the
		// mode is changed.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);// 设置下拉刷新无效
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		getListData();
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(SystemNoticActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}

	/**
	 * Pages are numbered from 1. getListData and updateListData reset to 1; addListData advances
	 * and rolls back on failure.
	 */
	private int PAGESIZE = 20;
	private int PAGEINDEX = 1;

	/**
	 * 获取数据
	 */
	private void getListData() {
		FinalHttp fh = new FinalHttp();
		// post请求配置
		PAGEINDEX = 1;

		String url = String.format(SystemConfig.URL.getSysNotice);
		AjaxParams ap = new AjaxParams();
		ap.put("m", "getSysNotice");
		ap.put("memberid", UID);
		// The time of the last successful load, so the server can compare against it.
		ap.put(
				"time",
				SystemConfig.getSharedPreferences(SystemNoticActivity.this,
						"read_systime"));
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(Object t) {
				SysNoticEntity entity = new SysNoticEntity();
				try {
					Log.e("评论", t.toString());
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new SysNoticAdapter(SystemNoticActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					// The new read time is stored only after parsing and setting the adapter
					// succeed. A parse exception skips it, so the next request resends the old
					// time.
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date d = new Date();
					SystemConfig.setSharedPreferences(SystemNoticActivity.this,
							"timesys", df.format(d));
					SystemConfig.setSharedPreferences(SystemNoticActivity.this,
							"read_systime", df.format(d));
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView tv = (TextView) view.findViewById(R.id.sys_tv_id);
			TextView tvSys = (TextView) view.findViewById(R.id.sys_tv_title);
			// Only rows whose title view is tagged "no" navigate, passing the row's sys_tv_id text
			// as imagId. Every row's title must carry a tag, or getTag().toString() throws.
			if(tvSys.getTag().toString().equals("no")){
				Intent i = new Intent(SystemNoticActivity.this,
						PhotoDetailActivity.class);
				i.putExtra("imagId", tv.getText().toString());
				startActivity(i);
			}

		}
	};

	@SuppressWarnings("deprecation")
	private void updateListData() {
		FinalHttp fh = new FinalHttp();
		// post请求配置
		PAGEINDEX = 1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		// Reloads page 1 and replaces the adapter; onRefreshComplete runs only on the success
		// path.
		String url = String.format(SystemConfig.URL.getSysNotice, UID);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(SystemNoticActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				SysNoticEntity entity = new SysNoticEntity();
				try {
					Log.e("每日精选", t.toString());
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new SysNoticAdapter(SystemNoticActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void addListData() {
		FinalHttp fh = new FinalHttp();
		// post请求配置
		PAGEINDEX++;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		String url = String.format(SystemConfig.URL.getSysNotice, UID);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				PAGEINDEX--;
				Toast.makeText(SystemNoticActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				SysNoticEntity entity = new SysNoticEntity();
				try {
					List<SysNoticEntity> l;
					l = entity.getListEntity(t.toString());
					// Appends to the list held by the current adapter, so an earlier load must
					// have set listEntity.
					for (int i = 0; i < l.size(); i++) {
						listEntity.add(l.get(i));
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs even when parsing fails, redrawing whatever listEntity holds.
				listAdapter.notifyDataSetChanged();
			}
		});
	}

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

	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The request is asynchronous, so the notify below redraws the old data; new rows
				// appear when updateListData's callback sets a new adapter.
				updateListData();
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/* 加载更多 */
				addListData();
				// Ends the pull indicator as soon as the request starts, not when its result
				// arrives.
				pullListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	public void onRefresh() {
		// The Runnable runs on the main thread after 2000 ms and only posts message 1, so the
		// reload starts about 2 s after the pull.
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
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more when the last item is visible as the scroll state changes; onScroll below
			// only logs reaching the top or bottom.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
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
