/*
 * Shows a pull-to-refresh list of photo entries for one tag, in either the "hot" or the "time"
 * order, fetched in pages from a URL built from page, page size, stored user id, tag id and order.
 * getListData and updateListData both reset to page 1 and replace the list and adapter, while
 * addListData asks for the next page and appends to the same list. Pull gestures pass through a
 * two-second delayed Handler message before a request starts. listEntity, listAdapter, PAGEINDEX
 * and type are shared by all three loaders and by the reply marker in onResume.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.adapter.DailyPicksAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PhotoTypeListActivity extends CustomActivity{

	Intent i;
	Button btnRecommend;
	Button btnHot;
	//分类id
	String tagId;
	/**
	 * Entries asked for per request, passed in the URL and, for the POST loaders, also as the
	 * pagesize parameter.
	 */
	private int PAGESIZE = 5;
	/**
	 * Page of the last request: set to 1 by getListData and updateListData, raised by addListData
	 * and lowered again when that request fails.
	 */
	private int PAGEINDEX = 1;
	PullToRefreshListView pullListView;
	GridView gridView;
	ListView listView;
	List<ChoiceEntity> listEntity;
	DailyPicksAdapter listAdapter;
	PullToRefreshGridView pullGridView;
	/**
	 * Order sent in the URL: "hot" at start and from the hot button, "time" from the recommend
	 * button.
	 */
	String type;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_type_list);
		init();

	}

	private void init() {
		
		type = "hot";
		initView();
	}
	

	@Override
	public void onResume(){
		super.onResume();
		
		// Applies a reply flagged in SystemConfig.Reply to the entry at that list position, then
		// resets both fields so the change is made once; this needs listEntity loaded and the
		// position inside it.
		if(SystemConfig.Reply.Postion>-1 && SystemConfig.Reply.IsReply){
			
			ChoiceEntity entity=listEntity.get(SystemConfig.Reply.Postion);
			entity.setReplyCount("1");
			listEntity.set(SystemConfig.Reply.Postion, entity);
			listAdapter.notifyDataSetChanged();
			
			
			SystemConfig.Reply.Postion=-1;
			SystemConfig.Reply.IsReply=false;
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		// Only stores the new intent; title and tag id are read from getIntent in initView, which
		// runs only from onCreate, so the screen keeps its old values.
		setIntent(intent);
	
	}
	private TextView tvTitle;
	private void initView() {
		i = getIntent();

		tvTitle = (TextView) findViewById(R.id.photo_tag_tv_title);
		tvTitle.setText(i.getStringExtra("title"));
		tagId = i.getStringExtra("tagid");

		

		// 1、initialize view
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_photo_type);

		// 2、initialize listview
		listView = pullListView.getRefreshableView();
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page,
		// both through lvRefreshListener.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		
		//加载列表数据
		this.getListData();
		
		btnHot = (Button) findViewById(R.id.tag_btn_hot);
		btnRecommend = (Button) findViewById(R.id.tag_btn_Recommend);
		btnHot.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				
				type = "hot";
				// The request is asynchronous, so the notify below only repaints the current
				// adapter; the new list appears once onSuccess installs a fresh adapter.
				getListData();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
				// Marks hot as selected with white text and the active left background, and sets
				// recommend back to its normal look; the recommend handler does the mirror image.
				btnRecommend.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));
				btnHot.setTextColor(getResources().getColor(R.color.white));
				btnHot.setBackgroundResource(R.drawable.btn_type_list_left);
				btnRecommend.setBackgroundResource(R.drawable.btn_type_list_right_normal);
			}
		});
		btnRecommend.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				type="time";
				getListData();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
				btnHot.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));
				btnRecommend.setTextColor(getResources().getColor(R.color.white));
				btnHot.setBackgroundResource(R.drawable.btn_type_list_left_normal);
				btnRecommend.setBackgroundResource(R.drawable.btn_type_list_right);
			}
		});
		

	}
	
	private void getListData(){
		FinalHttp fh = new FinalHttp();

		PAGEINDEX = 1;
		
		String memberid=SystemConfig.getSharedPreferences(this, "user_id");
		// Arguments fill the format string in this order: page, page size, user id, tag id, order;
		// the other two loaders pass them in the same order.
		String url=String.format(SystemConfig.URL.lookPhotoList,PAGEINDEX,PAGESIZE,memberid,tagId,type);
		
		Log.e("URL", url);
		
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊",Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity = new ChoiceEntity();
				
				
				try {
					Log.e(type+" 列表", t.toString());
					// Replaces the whole list with the parsed reply; if parsing throws, listEntity
					// is not reassigned and the previous adapter stays on screen.
					listEntity = entity.getListEntity(t.toString());

					listAdapter = new DailyPicksAdapter(PhotoTypeListActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
				}
				catch(Exception e){
					
					Log.e("HTTPERROR", e.toString());
				}
			}

	
		});
		
	}
	
	private void updateListData(){
		FinalHttp fh = new FinalHttp();

		PAGEINDEX = 1;
		
		// Page and size are sent both in the URL and as POST parameters.
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", String.valueOf(PAGESIZE));
		ap.put("pageindex", String.valueOf(PAGEINDEX));
		String memberid=SystemConfig.getSharedPreferences(this, "user_id");
		String url=String.format(SystemConfig.URL.lookPhotoList,PAGEINDEX,PAGESIZE,memberid,tagId,type);
		
		Log.e("URL", url);
		
		fh.post(url,ap,new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PhotoTypeListActivity.this, "网络不给力啊",Toast.LENGTH_SHORT).show();
				// Ends the pull-down indicator when the request fails, so the list does not stay
				// in its refreshing state.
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
				ChoiceEntity entity = new ChoiceEntity();
				
				
				try {
					Log.e("每日精选", t.toString());
					listEntity = entity.getListEntity(t.toString());
				
					listAdapter = new DailyPicksAdapter(PhotoTypeListActivity.this,getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					
				}
				catch(Exception e){
					Log.e("HTTPERROR", e.toString());
				}
				// Ends the pull-down indicator, also when the reply cannot be parsed; onFailure
				// ends it when the request fails.
				pullListView.onRefreshComplete();

			}

		
		});
		
	}
	private void addListData(){
		FinalHttp fh = new FinalHttp();

		// Moves to the next page before sending; for example, after the first page PAGEINDEX
		// becomes 2, and onFailure sets it back to 1 so the next pull-up asks for page 2 again.
		PAGEINDEX = PAGEINDEX + 1;
		
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", String.valueOf(PAGESIZE));
		ap.put("pageindex", String.valueOf(PAGEINDEX));
		String memberid=SystemConfig.getSharedPreferences(this, "user_id");
		String url=String.format(SystemConfig.URL.lookPhotoList,PAGEINDEX,PAGESIZE,memberid,tagId,type);
		Log.e("URL", url);
		
		fh.post(url,ap,new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				PAGEINDEX = PAGEINDEX - 1;
				Toast.makeText(PhotoTypeListActivity.this, "网络不给力啊",Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity = new ChoiceEntity();
				try {
					// Parses only the new page and appends it to the list the adapter already
					// holds, so this relies on listEntity and listAdapter set by an earlier
					// successful load.
					List<ChoiceEntity> l = entity.getListEntity(t.toString());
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

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

		}
	};

	// ListView滚动刷新事件
	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			PhotoTypeListActivity.this.onRefresh();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			PhotoTypeListActivity.this.onLoadMore();
		}
	};

	public void onRefresh() {

		// Waits 2000 ms, then sends message 0x01, which equals the case 1 in handlerRefresh that
		// starts updateListData.
		this.handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 0x01;
				handlerRefresh.sendMessage(message);
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}

		}, 2000);
	}

	public void onLoadMore() {

		// Same two-second delay as onRefresh; the message reaches case 1 in handlerLoadMore, which
		// calls addListData.
		this.handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 0x01;
				handlerLoadMore.sendMessage(message);
			}

		}, 2000);
	}

	/**
	 * Created on the main thread, so its messages and the loaders they start run there and may
	 * touch the views directly.
	 */
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				
				updateListData();
				
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private Handler handlerLoadMore = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				addListData();
				// Ends the pull-up indicator as soon as the request is sent, without waiting for
				// its reply.
				pullListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// 滚动状态改变时调用

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 翻到最后一行时，去读取网络加载更多的数据
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Uses the same delayed path as a pull-up, so reaching the last row also fetches
				// the next page.
				PhotoTypeListActivity.this.onLoadMore();
			}
		}

		// 滚动 时调用

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem == 0) {
				Log.e("log", "滑到顶部");
			}
			// True when the last item is visible; for example, first item 10 plus 5 visible equals
			// 15 total; this branch only logs.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				Log.e("log", "滑到底部");
			}

		}

	};

}
