/*
 * Shows a paged list of entries for one image, whose id arrives as the "imgid" extra, in a
 * pull-to-refresh list. onCreate reads the id and loads page 1 with a GET. Pulling down goes
 * through handlerRefresh to a POST that reloads page 1 and replaces the adapter. Pulling up goes
 * through handlerLoadMore to a POST for the next page, whose rows are appended to listEntity.
 * PAGEINDEX is shared by all three loaders. Tapping a row opens UserDetailListActivity for that
 * row's member.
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
import cn.pg.app.common.entity.ReplyEntity;
import cn.pg.app.ui.adapter.LikeAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LikeListActivity extends CustomActivity {

	ListView listView ;
	LikeAdapter listAdapter ;
	PullToRefreshListView pullListView;
	ProgressDialog progressDialog;
	// 列表绑定的数据
	List<ReplyEntity> listEntity; 
	Intent i;
	//传过来的图片ID
	String imagId ; 
	/**
	 * Rows per page. It is formatted into the URL and, for the POST loads, also sent as the
	 * pagesize parameter.
	 */
	private int PAGESIZE = 20;  
	/**
	 * The 1-based page last requested. getListData and updateListData reset it to 1, and
	 * addListData raises it before each request, so after the first load and two successful pulls
	 * up it is 3.
	 */
	private int PAGEINDEX = 1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_list_layout);
		init();
	}
	
	private void init(){
		i = this.getIntent();
		imagId = i.getStringExtra("imgid");
		initView();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the intent that getIntent returns. imagId was read once in init, so the
		// list stays tied to the image it was first opened with.
		this.setIntent(intent);
	}

	private void initView(){
		pullListView = (PullToRefreshListView)findViewById(R.id.reply_list_lv_listview) ;
		listView  = pullListView.getRefreshableView();
		// 设置上拉和下拉都可以刷新
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		// 为item添加点击事件
		listView.setOnItemClickListener(onItemClickListener);
		this.getListData();
	}
	
	/**
	 * 第一次进入到列表中拉取数据 
	 */
	private void getListData() {
		// 数据接口
		FinalHttp fh = new FinalHttp();
		// 设置当前页为1
		PAGEINDEX = 1;
		// 开始加载数据
		
		String url = String.format(SystemConfig.URL.getLikeListByPhoto, imagId,PAGEINDEX,PAGESIZE);
		Log.e("URL", url);
		// A GET with the page values only in the URL. Neither callback calls onRefreshComplete,
		// because no pull gesture is active during the first load.
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			// 数据重载失败的处理
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			// 数据重载加载完成的处理 
			
			@Override
			public void onSuccess(Object t) {
				
				ReplyEntity entity = new ReplyEntity();
				try {
					Log.e("评论", t.toString());
					// Replaces the whole list. A parse exception leaves listEntity and the adapter
					// unchanged and is only logged.
					listEntity = entity.getListEntity(t.toString());
					// 重载列表数据   
					listAdapter = new LikeAdapter(LikeListActivity.this,getApplicationContext(), listEntity );
					// 数据填充到列表中
					listView.setAdapter(listAdapter);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});

	}
	
	/**
	 *  刷新数据方法
	 */
	private void updateListData() {
		// 数据接口
		FinalHttp fh = new FinalHttp();
		// 设置当前页为1
		PAGEINDEX = 1;
		// 设置请求参数
		AjaxParams ap = new AjaxParams();
		// 设置每页数据量
		ap.put("pagesize", String.valueOf(PAGESIZE));
		// 设置当前页
		ap.put("pageindex", String.valueOf(PAGEINDEX));
		// 开始加载数据
		
		String url = String.format(SystemConfig.URL.getLikeListByPhoto, imagId,PAGEINDEX,PAGESIZE);
		Log.e("URL", url);
		// Page and size go both into the formatted URL and into the POST parameters.
		fh.post(url, ap, new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			// 数据重载失败的处理
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(LikeListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				// Ends the pull-down indicator on failure as well, so the header does not stay in
				// its refreshing state.
				pullListView.onRefreshComplete();
			}

			// 数据重载加载完成的处理
			@Override
			public void onSuccess(Object t) {
				ReplyEntity entity = new ReplyEntity();
				try {
					Log.e("每日精选", t.toString());
					listEntity = entity.getListEntity(t.toString());
					// 重载列表数据
					listAdapter = new LikeAdapter(LikeListActivity.this,getApplicationContext(), listEntity);
					// 数据填充到列表中
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// 告知完成刷新
				pullListView.onRefreshComplete();

			}
		});

	}
	
	/**
	 * 加载更多方法
	 */
	private void addListData() {
		// 数据接口
		FinalHttp fh = new FinalHttp();
		 
		// Advanced before the request so that the URL asks for the next page; after the first load
		// it goes from 1 to 2.
		PAGEINDEX++;
		// 设置请求参数
		AjaxParams ap = new AjaxParams();
		// 设置请求数据量
		ap.put("pagesize", String.valueOf(PAGESIZE));
		// 设置当前页
		ap.put("pageindex", String.valueOf(PAGEINDEX));
		// 开始加载数据
		
		String url = String.format(SystemConfig.URL.getLikeListByPhoto, imagId,PAGEINDEX,PAGESIZE);
		
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			// 数据重载失败的处理
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Rolls the page back so the next pull up requests the same page again: page 2
				// fails, PAGEINDEX returns to 1, and the next attempt asks for 2. A parse error in
				// onSuccess does not roll it back.
				PAGEINDEX--;
				Toast.makeText(LikeListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			// 数据重载加载完成的处理
			@Override
			public void onSuccess(Object t) {
				ReplyEntity entity = new ReplyEntity();
				try {
					List<ReplyEntity> l = entity.getListEntity(t.toString());
					for (int i = 0; i < l.size(); i++) {
						// Appends into the list the current adapter already holds, so
						// notifyDataSetChanged shows the new rows without a new adapter. If no
						// load has succeeded yet, listEntity is null and the resulting exception
						// is caught and logged.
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
	 *  为每条列表item添加点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
				long arg3) {
			
			TextView tv = (TextView)arg1.findViewById(R.id.reply_tv_replyid) ;
			// The index comes from the integer tag on the row's reply_tv_replyid view, not from
			// postion, so it must be a valid position in listEntity. A non-numeric tag throws
			// NumberFormatException.
			int index = Integer.parseInt(tv.getTag().toString());
			Intent i = new Intent(LikeListActivity.this,UserDetailListActivity.class);
			i.putExtra("memberid",listEntity.get(index).getMemberid());
			startActivity(i);
	}};
	
	/**
	 * 为列表上下拉刷新添加事件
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
	 * 刷新的处理方法
	 */
	 public void onRefresh() {

		// Waits 2000 ms, then sends message 1 to handlerRefresh, which runs updateListData. The
		// notify here only redraws whatever adapter is current at that moment.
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
	}

 /**
  * listview刷新回调事件
  */
private Handler handlerRefresh = new Handler() {
public void handleMessage(Message msg) {

	switch (msg.what) {
	case 1:
		// Starts the reload asynchronously. The notify below runs before any response arrives, so
		// it only repaints the existing rows.
		updateListData();
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
		break;
	}

};
};

/**
 * 加载更多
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

/**
 * 加载更多回调事件
 */
private Handler handlerLoadMore = new Handler() {
public void handleMessage(Message msg) {

	switch (msg.what) {
	case 1:
		addListData();
		// Called right after the request is issued rather than when it finishes, so the pull-up
		// footer closes before the new rows arrive.
		pullListView.onRefreshComplete();
		break;
	}

};
};

private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
public void onScrollStateChanged(AbsListView view, int scrollState) {
	if (view.getLastVisiblePosition() == view.getCount() - 1) {
		onLoadMore();
	}
}

public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
	if (firstVisibleItem == 0) {
		Log.e("log", "滑到顶部");
	}
	if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
		Log.e("log", "滑到底部");
	}
}
};


}
