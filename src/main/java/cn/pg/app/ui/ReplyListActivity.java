/*
 * Shows the replies for one image, identified by the "imgid" extra, in a list that can be pulled
 * down to reload page 1 or pulled up to append the next page. getListData does the first load by
 * GET while the views are built. A pull calls onRefresh or onLoadMore, which wait two seconds and
 * post a message to a Handler; that Handler then calls updateListData or addListData, both of
 * which POST. All of them share PAGEINDEX, PAGESIZE, imagId, listEntity and listAdapter. Full
 * loads replace listEntity and build a new adapter, while appends add to listEntity and only
 * notify.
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
import cn.pg.app.ui.adapter.ReplyAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ReplyListActivity extends CustomActivity {

	Button btnReply;
	List<ReplyEntity> listEntity;
	ListView listView;
	PullToRefreshListView pullListView;
    ReplyAdapter listAdapter;
    Intent i;
    String imagId;
    ProgressDialog progressDialog;
    /**
     * Rows requested per page. It goes into the formatted URL and, for POST requests, also into
     * the pagesize parameter.
     */
    private int PAGESIZE = 20;
    /**
     * The 1-based page last requested. Full loads reset it to 1, each append raises it first, and
     * a failed append lowers it back, so a retry asks for the same page: 1 -> 2 fails -> 1 -> 2.
     */
    private int PAGEINDEX = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_list_layout);
		init();
	}

	private void init(){
		i=getIntent();
		// imagId is read only here, so every request and the reply button use the id from the
		// intent that created the activity.
		imagId=i.getStringExtra("imgid");
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent for later getIntent calls; imagId and the list are not
		// reloaded from it.
		setIntent(intent);
	}
	
	private void initView(){
		pullListView=(PullToRefreshListView)findViewById(R.id.reply_list_lv_listview);
		listView=pullListView.getRefreshableView();
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
		// list.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		
		listView.setOnItemClickListener(onItemClickListener);
		// The first page is requested once the list and its listeners are set. The adapter is
		// attached only in onSuccess, so the list stays empty until the response arrives.
		getListData();
		btnReply=(Button)findViewById(R.id.reply_list_btn_reply);
		btnReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ReplyListActivity.this,ReplyActivity.class);
				i.putExtra("imgid", imagId);
				startActivity(i);
				// Finishing here means that leaving ReplyActivity does not return to this list
				// instance.
				ReplyListActivity.this.finish();
			}
		});
	}
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
	private void getListData(){
		FinalHttp fh=new FinalHttp();
		PAGEINDEX=1;
		// The arguments go to the replylist format in the order page index, page size, image id,
		// and this order must match the format string in SystemConfig.
		String url=String.format(SystemConfig.URL.replylist,PAGEINDEX,PAGESIZE,imagId);
		Log.e("URL", url);
		// Unlike refresh and append, this first load uses GET with no form parameters. Neither
		// callback touches the pull indicator, since no pull started this load.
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
				ReplyEntity entity= new ReplyEntity();
				try{
					Log.e("评论", t.toString());
					// Parsing is done by ReplyEntity.getListEntity. Any exception from it or from
					// building the adapter is only logged, and the list on screen is left as it
					// was.
					listEntity= entity.getListEntity(t.toString());
					listAdapter=new ReplyAdapter(ReplyListActivity.this,getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
				}catch(Exception e){
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}
	private void updateListData(){
		FinalHttp fh=new FinalHttp();
		PAGEINDEX=1;
		AjaxParams ap=new AjaxParams();
		ap.put("pagesize", String.valueOf(PAGESIZE));
		ap.put("pageindex", String.valueOf(PAGEINDEX));
		// The same paging values are sent both in the URL and in the POST body.
		String url=String.format(SystemConfig.URL.replylist,PAGEINDEX,PAGESIZE,imagId);
		Log.e("URL", url);
		fh.post(url,ap, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(ReplyListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				// onRefreshComplete is called on both the failure and success paths; otherwise the
				// pull-down header stays in its refreshing state.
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
				ReplyEntity entity= new ReplyEntity();
				try{
					Log.e("每日精选", t.toString());
					listEntity= entity.getListEntity(t.toString());
					listAdapter=new ReplyAdapter(ReplyListActivity.this,getApplicationContext(), listEntity);
					// A new adapter replaces the old one, so rows appended earlier disappear and
					// the list shows page 1 only.
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}catch(Exception e){
					Log.e("HTTPERROR", e.toString());
				}
				pullListView.onRefreshComplete();
			}
		});
	}
	private void addListData(){
		FinalHttp fh=new FinalHttp();
		// Incremented before the request so the URL and body ask for the next page; for example, 1
		// becomes 2 after the first load.
		PAGEINDEX++;
		AjaxParams ap=new AjaxParams();
		ap.put("pagesize", String.valueOf(PAGESIZE));
		ap.put("pageindex", String.valueOf(PAGEINDEX));
		String url=String.format(SystemConfig.URL.replylist,PAGEINDEX,PAGESIZE,imagId);
		Log.e("URL", url);
		fh.post(url,ap, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Undoes the increment so the next pull-up asks for the same page again.
				PAGEINDEX--;
				Toast.makeText(ReplyListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
				ReplyEntity entity= new ReplyEntity();
				try{
				// Appends the parsed page to listEntity. If no earlier load succeeded, listEntity
				// or listAdapter is null, and the resulting exception is caught and logged.
				List<ReplyEntity>l= entity.getListEntity(t.toString());
				for(int i=0;i<l.size();i++){
					listEntity.add(l.get(i));
				}
				listAdapter.notifyDataSetChanged();
				}catch(Exception e){
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view.findViewById(R.id.reply_tv_replyid);
			// The row's tag, not position, is used as the index into listEntity. The tag must hold
			// a numeric string, or parseInt throws.
			int index = Integer.parseInt(tv.getTag().toString());
			Intent i = new Intent(ReplyListActivity.this, UserDetailListActivity.class);
			i.putExtra("memberid", listEntity.get(index).getMemberid());
			startActivity(i);
		}
	};
	/**
	 * 下拉刷新或者加载更多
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
	
	/** 
	  * 监听是否加载刷新 
	  */ 
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {  
	            @Override  
	            public void onScrollStateChanged(AbsListView view, int scrollState) {  
	                // Calls onLoadMore on any scroll state change while the last row is visible.
	                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {  
	                	onLoadMore();
	                }  
	            }  

	            @Override  
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	                if(firstVisibleItem == 0){  
	                    Log.e("log", "滑到顶部");
	                }
	  
	                // Both checks in this method only log; they never start a load.
	                if(firstVisibleItem + visibleItemCount == totalItemCount){  
	                    Log.e("log", "滑到底部");
	                }  
	            }  
	        };
		
	    private Handler handlerRefresh = new Handler() {  
	        public void handleMessage(Message msg) {  
	            // Only what == 1 is handled, which is the code that onRefresh sends.
	            switch (msg.what) {  
	            case 1:  
	            	updateListData();
	                // This notify runs right after the request is issued, before any response; the
	                // reloaded rows arrive later in updateListData's onSuccess.
	                if (listAdapter != null)
	                    listAdapter.notifyDataSetChanged();  
	                break;  
	            }  
	        };  
	    };  
	    private Handler handlerLoadMore = new Handler() {  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            case 1:  
	                addListData();
	                // The pull-up indicator is completed as soon as the append request is issued,
	                // not when its response arrives, because addListData's callbacks never call
	                // onRefreshComplete.
	                pullListView.onRefreshComplete();  
	                break;  
	            }  
	        };  
	    };  
	  /** 
	     * 刷新时调用此方法 刷新监听器 
	     */  
	    public void onRefresh() {  
	        // Waits 2000 ms, then sends message 1 to handlerRefresh, which calls updateListData.
	        // The request therefore starts about two seconds after the pull.
	        handlerRefresh.postDelayed(new Runnable() {  

	            @Override  
	            public void run() {  
	                Message message = new Message();  
	                message.what = 1;  
	                handlerRefresh.sendMessage(message);  
	                // 通知listView刷新数据  
	                if (listAdapter != null)
	                    listAdapter.notifyDataSetChanged(); 
	            }  
	        }, 2000);  
	  
	    }  
	  
	    /** 
	     * 加载更多时调用此方法并执行加载更多的监听器 加载更多监听器
	     */  
	    public void onLoadMore() { 
	        // Uses the same two-second delay as onRefresh, but the message goes to
	        // handlerLoadMore, which calls addListData.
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
