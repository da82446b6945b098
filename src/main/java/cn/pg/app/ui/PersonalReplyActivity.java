/*
 * Shows the current user's entries in a pull-to-refresh list, five per page. onCreate leads to
 * initView, which reads the user id and starts a first GET for page one. A pull-down waits two
 * seconds, then posts a message whose handler reloads page one and swaps in a new adapter. A
 * pull-up waits two seconds, then requests the next page and appends it to the shared listEntity
 * list. All three loaders share PAGEINDEX: the first load and refresh reset it to 1, and load-more
 * advances it and steps it back on failure.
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
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.adapter.PersonalLikeAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PersonalReplyActivity extends CustomActivity {
	PullToRefreshListView pullListView;
	ListView listView;
	PersonalLikeAdapter listAdapter;
	List<ChoiceEntity> listEntity;
	ProgressDialog progressDialog;
	String UID="";
	private int PAGESIZE=5;
	/**
	 * One-based number of the last page requested; getListData and updateListData reset it to 1,
	 * and addListData moves it on by one.
	 */
	private int PAGEINDEX=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_layout);
		init();
	}

	private void init() {
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces what getIntent returns; the list is loaded only from onCreate, so a new intent
		// does not start a reload.
		setIntent(intent);
	}

	private void initView() {
		UID=SystemConfig.getSharedPreferences(this, "user_id");	
		pullListView = (PullToRefreshListView) findViewById(R.id.home_lv_choice);
		listView = pullListView.getRefreshableView();
		// BOTH enables pull-down (refresh) and pull-up (load more), both routed through
		// lvRefreshListener.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		getListData();
	}
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}

	private void getListData() {
		FinalHttp fh= new FinalHttp();
		PAGEINDEX=1;
		// The format string gets the user id, page index and page size in that order; this first
		// load sends them only in the URL, as a GET.
		String url = String.format(SystemConfig.URL.getEveryPhoto,UID,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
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
			public void onSuccess(Object response) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", response.toString());
					// A reply that fails to parse is caught below and only logged, leaving
					// listEntity and the list as they were.
					listEntity = entity.getListEntity(response.toString());
					listAdapter = new PersonalLikeAdapter(
							PersonalReplyActivity.this, getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}
	private void updateListData() {
		FinalHttp fh= new FinalHttp();
		// A refresh always goes back to page one and replaces the whole list, dropping any pages
		// added by load-more.
		PAGEINDEX=1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		String url = String.format(SystemConfig.URL.getEveryPhoto,UID,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
		fh.post(url,ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PersonalReplyActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
				// Failure also ends the pull-down indicator, so the list does not stay in its
				// refreshing state.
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
			public void onSuccess(Object response) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", response.toString());
					listEntity = entity.getListEntity(response.toString());
					listAdapter = new PersonalLikeAdapter(
							PersonalReplyActivity.this, getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// The pull-down indicator is ended here, after the new adapter is set or the reply
				// failed to parse.
				pullListView.onRefreshComplete();
			}
		});
	}
	private void addListData() {
		FinalHttp fh= new FinalHttp();
		// The page is advanced before the request and onFailure steps it back, so with page 2
		// showing, a failed pull-up leaves PAGEINDEX at 2 and the next pull-up asks for page 3
		// again.
		PAGEINDEX+=1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", PAGEINDEX + "");
		String url = String.format(SystemConfig.URL.getEveryPhoto,UID,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
		fh.post(url,ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				PAGEINDEX-=1;
				Toast.makeText(PersonalReplyActivity.this, "网络不给力啊",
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
			public void onSuccess(Object response) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					// The new page is appended to the same listEntity object the adapter was built
					// with, so notifyDataSetChanged shows it without a new adapter; if no earlier
					// load has succeeded, listEntity is null and the exception is caught and
					// logged.
					List<ChoiceEntity> l = entity.getListEntity(response.toString());
					for (int i = 0; i < l.size(); i++) {
						// 刷新增加ListView item
						listEntity.add(l.get(i));
					}
					listAdapter.notifyDataSetChanged();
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
	/**
	 * 刷新监听
	 */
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
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// what 1 comes from the runnable in onRefresh; updateListData only starts the
				// request, so this notify runs on the current data, and the new data appears
				// through its callback.
				case 1:
					updateListData();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	private Handler handlerLoadMore = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					addListData();
					// The pull-up indicator is ended right after the request is issued;
					// addListData's callbacks never end it.
					pullListView.onRefreshComplete();
					break;
			}
		}
	};

	public void onRefresh() {
		// The delay runs before the message is sent, so a refresh request starts about two seconds
		// after the pull-down gesture.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);

	}
}
