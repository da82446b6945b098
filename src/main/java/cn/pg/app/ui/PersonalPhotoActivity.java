/*
 * Shows one member's photos as a pull-to-refresh list, fetched page by page from the photo-list
 * URL using the member id from the launching intent. Creation loads page 1 with a GET and builds a
 * fresh adapter. Pulling down waits two seconds, then fetches page 1 again by POST and replaces
 * both the list and the adapter. Pulling up waits two seconds, then fetches the next page and
 * appends it to the same list. PAGEINDEX is shared by all three loaders: two reset it to 1, and
 * the third increments it and steps it back on failure.
 */
package cn.pg.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.adapter.PersonalPhotoAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase.Mode;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase.OnRefreshListener2;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The two anonymous Handler fields hold an implicit reference to this activity, which is the case
 * this lint check reports.
 */
@SuppressLint("HandlerLeak")
public class PersonalPhotoActivity extends CustomActivity{

	ProgressDialog progressDialog;
	PullToRefreshListView pullListView;
	Intent i;
	
	PersonalPhotoAdapter listAdapter;
	ListView listView;
	List<ChoiceEntity> listEntity;
	Button btnGrid;
	
	LinearLayout layout;
	
	/**
	 * Taken from the "memberid" extra in initView and passed as the first argument of every
	 * formatted URL. It is also handed on to the grid screen.
	 */
	String memberid = "";//会员ID
	String UID = "";//用户ID
	
	
	/**
	 * 当前页数据条数
	 */
	private  int PAGESIZE = 5;
	/**
	 * 当前页索引
	 */
	private  int  PAGEINDEX = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_list);
		init();

	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // A Postion of -1 means no reply is pending. A row is marked only when the position is set
	    // and IsReply is true. Both are then reset so the mark is applied once. Example: Postion 3
	    // with IsReply true sets item 3's reply count to "1", redraws, and sets Postion back to
	    // -1.
	    if(SystemConfig.Reply.Postion >-1){
	    	if(SystemConfig.Reply.IsReply){
	    		// The index is looked up in listEntity, which is filled asynchronously, so it must
	    		// fall inside the currently loaded rows.
	    		ChoiceEntity entity = listEntity.get(SystemConfig.Reply.Postion);
	    		entity.setReplyCount("1");
	    		listEntity.set(SystemConfig.Reply.Postion, entity);
	    		listAdapter.notifyDataSetChanged();
	    		SystemConfig.Reply.Postion = -1;
	    		SystemConfig.Reply.IsReply = false;
	    	}
	    }
	}
	
	private void init(){
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		initView();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
	    // Only stores the new intent. memberid is read once in initView during onCreate, so a new
	    // intent does not reload the list.
	    setIntent(intent);
	}
	
	
	private void initView(){
		
		i = getIntent();
		
		
		//获得会员ID
		memberid = i.getStringExtra("memberid");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
			
		pullListView = (PullToRefreshListView)findViewById(R.id.my_photo_lv_list);
		btnGrid = (Button)findViewById(R.id.image_post_btn_next);
		
		
		layout = (LinearLayout)findViewById(R.id.image_post_layout_next);
		layout.setOnClickListener(onClickListener);
		listView = pullListView.getRefreshableView();
			
			
		// BOTH enables pull-down and pull-up, and both are routed through lvRefreshListener.
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		btnGrid.setOnClickListener(onClickListener);
		// First load, started as soon as the views and listeners are wired.
		getListData();
	}
	
	

	/**
	 * Builds a spinner dialog with a title and message but does not show it.
	 */
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");

	}
	
	private void getListData(){
		FinalHttp fh = new FinalHttp();
		// Each fresh load starts at page 1. The URL template gets memberid, page index and page
		// size in that order, for example page 1 with 5 rows.
		PAGEINDEX = 1;

		
		String url = String.format(SystemConfig.URL.getMyPhotoList, memberid,PAGEINDEX,PAGESIZE);
		
		Log.e("URL",url);
		fh.get(url,new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// On failure only a toast appears, and whatever list is already shown stays.
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					// Parses the response text into entities. A parse exception is caught and
					// logged, which leaves the previous list and adapter in place.
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new PersonalPhotoAdapter(PersonalPhotoActivity.this,getApplicationContext(),memberid,listEntity);
					listView.setAdapter(listAdapter);
				} catch (Exception e) {
					Log.e("HTTPERROR",e.toString());
				}

			}
		});
	}
	
	
	/**
	 * Reloads page 1 for pull-down. Page size and index are sent both in the URL and as POST
	 * parameters. The whole list and adapter are then replaced rather than merged.
	 */
	private void updateListData(){
		FinalHttp fh = new FinalHttp();
		PAGEINDEX = 1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", Integer.toString(PAGESIZE));
		ap.put("pageindex", Integer.toString(PAGEINDEX));
		
		
		String url = String.format(SystemConfig.URL.getMyPhotoList, memberid,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
		fh.post(url,ap,new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PersonalPhotoActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				pullListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new PersonalPhotoAdapter(PersonalPhotoActivity.this,getApplicationContext(),memberid,listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR",e.toString());
				}
				// Sits outside the try so the pull-down spinner stops even when parsing throws.
				// The failure path stops it too.
				pullListView.onRefreshComplete();

			}
		});
	}
	
	
	private void addListData(){
		FinalHttp fh = new FinalHttp();
		// The page advances before the request, for example from 1 to 2, and both the URL and the
		// body carry 2.
		PAGEINDEX++;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", Integer.toString(PAGESIZE));
		ap.put("pageindex", Integer.toString(PAGEINDEX));
		
		
		String url = String.format(SystemConfig.URL.getMyPhotoList, memberid,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
		fh.post(url,ap,new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Steps the page back so the next pull-up asks for the same page again. For
				// example, a failed page 2 returns the index to 1.
				PAGEINDEX--;
				Toast.makeText(PersonalPhotoActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					// New rows are appended after the existing ones. This needs listEntity and
					// listAdapter to have been set by an earlier successful load.
					List<ChoiceEntity> l = entity.getListEntity(t.toString());
					for(int i=0;i<l.size();i++){
						listEntity.add(l.get(i));
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR",e.toString());
				}

			}
		});
	}
	
	
	/**
	 * Item taps are received but trigger nothing.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the grid view of the same member and finishes this screen, so the list and
			// grid screens replace each other instead of stacking.
			Intent i = new Intent(PersonalPhotoActivity.this,PersonalPhotoGridActivity.class);
			i.putExtra("memberid", memberid);
			startActivity(i);
			finish();
		}
	};


	private OnRefreshListener2<ListView> lvRefreshListener = new OnRefreshListener2<ListView>(){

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
	 * Message what=1 starts the page-1 reload. The notify that follows runs before the response
	 * arrives and only redraws the rows already loaded.
	 */
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
				// Called right after the request is sent, so the pull-up indicator ends before the
				// new rows arrive.
				pullListView.onRefreshComplete();
				break;
			}
		}
	};
	
	public void onRefresh() {
		// Posts a task that runs after 2000 ms and sends what=1 to the same handler, so the reload
		// begins two seconds after the pull.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 2000);
	}
 
	public void onLoadMore() {
		// Same two-second delay as onRefresh, but the message goes to the load-more handler.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}
	
	
	
	
}
