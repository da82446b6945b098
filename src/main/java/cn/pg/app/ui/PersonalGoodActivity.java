/*
 * Lists the goodlist entries for the member whose id arrives in the memberid intent extra, in a
 * pull-to-refresh list of ten rows per page. getListData loads page one at start, sends the last
 * read time and stores a new one when it succeeds. A pull down runs onRefresh, then
 * handlerRefresh, then updateListData, which reloads page one; a pull up runs onLoadMore, then
 * handlerLoadMore, then addListData, which appends the next page. The three loaders share
 * PAGEINDEX, listEntity and listAdapter and format the same goodlist URL, and tapping a row opens
 * PhotoDetailActivity for that row's picture.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.GoodEntity;
import cn.pg.app.ui.adapter.PersonalGoodListAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PersonalGoodActivity extends CustomActivity{
	
	/**
	 * Filled from the memberid intent extra in initView and formatted into every request URL. If
	 * the extra is missing it becomes null, and String.format writes the text null into the URL.
	 */
	String memberid="";
	
	ProgressDialog progressDialog;
	
	ListView listView;
	PersonalGoodListAdapter listAdapter;
	List<GoodEntity> listEntity;
	
	Intent i;
	
	String UID="";
	
	/**
	 * 上拉加载
	 */
	PullToRefreshListView pullListView;
	private int PAGESIZE = 10;//每页显示条数
	private int PAGEINDEX = 1; //当前页码
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position argument is not used. The tag on the row's id TextView is parsed as an
			// index into listEntity, so a tag that is not an integer throws NumberFormatException.
			TextView tv=(TextView) arg1.findViewById(R.id.good_tv_id);
			int index=Integer.parseInt(tv.getTag().toString());
		    Intent i= new Intent(PersonalGoodActivity.this, PhotoDetailActivity.class);
		    i.putExtra("imagId", listEntity.get(index).getPicid());
		    startActivity(i);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_layout);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initView();
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// 更新onCreate加载的intent
		setIntent(intent);


	}

	private void initView() {
		i=getIntent();
		// memberid is read once, when the view is built.
		memberid=i.getStringExtra("memberid");
		UID=SystemConfig.getSharedPreferences(this, "user_id");
		pullListView = (PullToRefreshListView) findViewById(R.id.good_lv_listview);
		listView = pullListView.getRefreshableView();
		// Mode BOTH turns on both pull directions, which lvRefreshListener maps to refresh and
		// load-more.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);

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
	 * 查询被赞的
	 */
	private void getListData() {
		FinalHttp fh = new FinalHttp();
		PAGEINDEX = 1;
		// The goodlist template gets member id, page index and page size in that order, so its
		// placeholders must follow that order.
		String url = String.format(SystemConfig.URL.goodlist,
				memberid, PAGEINDEX, PAGESIZE);
		AjaxParams ap = new AjaxParams();
		// Sends the time saved by the previous successful load. onSuccess overwrites read_cjtime
		// with the current time, so each load passes the time of the load before it.
		ap.put("time",SystemConfig.getSharedPreferences(this, "read_cjtime"));		
		Log.e("URL", url);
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
				GoodEntity entity = new GoodEntity();
				try {
					Log.e("每日精选", t.toString());
					// The parsed list replaces listEntity and a new adapter is bound, so any pages
					// appended earlier are dropped.
					listEntity = entity.getListEntity(t.toString());					
					listAdapter = new PersonalGoodListAdapter(PersonalGoodActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					// Both timecj and read_cjtime get the current time in the pattern yyyy-MM-dd
					// HH:mm:ss. A reply that fails to parse skips this step and leaves both stored
					// values unchanged.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
					Date d=new Date();
					SystemConfig.setSharedPreferences(PersonalGoodActivity.this, "timecj", df.format(d));
					SystemConfig.setSharedPreferences(PersonalGoodActivity.this, "read_cjtime", df.format(d));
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
		// Sends page size and index as form fields as well as in the URL, and sends no time, so a
		// pull-down refresh leaves read_cjtime untouched.
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		
		String url = String.format(SystemConfig.URL.goodlist,
				memberid, PAGEINDEX, PAGESIZE);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PersonalGoodActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
				GoodEntity entity = new GoodEntity();
				try {
					Log.e("每日精选", t.toString());
					listEntity = entity.getListEntity(t.toString());					
					listAdapter = new PersonalGoodListAdapter(PersonalGoodActivity.this,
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
		
		String url = String.format(SystemConfig.URL.goodlist,
				memberid, PAGEINDEX, PAGESIZE);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Rolls the page back so a retry asks for the same page. For example, 1 moves to
				// 2, the request fails, the page returns to 1, and the next pull-up asks for 2
				// again.
				PAGEINDEX = PAGEINDEX-1;
				Toast.makeText(PersonalGoodActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
				GoodEntity entity = new GoodEntity();
				try {					
					// Adds the new rows to the list the adapter already holds, so notifying the
					// adapter is enough to show them. If no earlier load has set listEntity, the
					// add throws inside the try and is only logged.
					List<GoodEntity> l = entity.getListEntity(t.toString());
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
			// Code 1 is the only one handled. updateListData returns before the response arrives,
			// so the notify here only redraws the current rows.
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
				// The pull-up indicator ends as soon as the request is sent, not when the response
				// arrives.
				pullListView.onRefreshComplete();
				break;
			}
		}
	};

	// 下拉刷新
	public void onRefresh() {
		// Waits 2000 ms, then sends code 1 to handlerRefresh on the main thread, where the Handler
		// was created.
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
		// Waits 2000 ms, then messages handlerLoadMore, which calls addListData.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}
}
