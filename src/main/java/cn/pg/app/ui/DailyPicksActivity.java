/*
 * Shows a pull-to-refresh list of photo entries loaded page by page from a server, and a popup
 * under the title switches between two list URLs. On create it first reports network traffic
 * counts, then checks for an app update and builds the views, and building the views loads page
 * one by GET. A pull-down waits two seconds through handlerRefresh and then reloads page one by
 * POST. A pull-up waits two seconds through handlerLoadMore and then appends the next page.
 * urlType, PAGEINDEX and listEntity are shared by all three loaders, so the chosen source and the
 * current page carry across them.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.common.util.TimeTools;
import cn.pg.app.common.util.TrafficUtils;
import cn.pg.app.common.util.UpDataApk;
import cn.pg.app.ui.adapter.DailyPicksAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DailyPicksActivity extends CustomActivity {
	PullToRefreshListView pullListView;
	ListView listView;
	List<ChoiceEntity>listEntity;
	DailyPicksAdapter listAdapter;
	ProgressDialog progressDialog;
	/**
	 * Number of entries asked for per page, formatted into every list URL and also sent as
	 * pagesize in the POST bodies.
	 */
	private int PAGESIZE=5;
	/**
	 * 1-based page number. Both first-page loaders reset it to 1, addListData raises it before its
	 * request, and a failed request lowers it again.
	 */
	private int PAGEINDEX=1;
	LinearLayout layoutTitle,layout1,layout2;
	PopupWindow popPage;
	TextView tvTitle;
	ImageView imgIcon;
	private  AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		}
	};
	/**
	 * Picks the first popup entry: highlights it, turns the arrow down, points urlType at the
	 * daily-picks URL and reloads page one by GET. urlType has to be set before getListData runs,
	 * because that method reads it.
	 */
	private View.OnClickListener layoutOnClickListener1=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			layout1.setBackgroundResource(R.drawable.show_pop_select_bg);
			layout2.setBackgroundResource(R.drawable.normal_pop_select_bg);
			imgIcon.setImageResource(R.drawable.icon_down);
			tvTitle.setText("每日精选");
			urlType=SystemConfig.URL.getEveryPhoto;
			getListData();
			popPage.dismiss();
		}
	};
	/**
	 * Same as the first entry, but selects the latest-photos URL and highlights the second row.
	 */
	private View.OnClickListener layoutOnClickListener2=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			layout1.setBackgroundResource(R.drawable.normal_pop_select_bg);
			layout2.setBackgroundResource(R.drawable.show_pop_select_bg);
			imgIcon.setImageResource(R.drawable.icon_down);
			tvTitle.setText("最新照片");
			urlType=SystemConfig.URL.getNewPhoto;
			getListData();
			popPage.dismiss();
		}
	};
	
	/**
	 * Toggles the source popup from the title bar. If it is showing it is dismissed; otherwise the
	 * arrow flips up and the popup drops below the title, shifted 40 dp to the left.
	 */
	private View.OnClickListener typeOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (popPage != null) {
				if (popPage.isShowing()) {
					imgIcon.setImageResource(R.drawable.icon_down);
					popPage.dismiss();
				}
				else {
					imgIcon.setImageResource(R.drawable.icon_up);
					// If the stored devicewidth is not an integer, parseInt throws here before the
					// popup is shown.
					int devicewidth=Integer.parseInt(SystemConfig.getSharedPreferences(DailyPicksActivity.this, "devicewidth"));
					popPage.showAsDropDown(v, -SystemConfig.dip2px(DailyPicksActivity.this, 40), 0);
				}
			}
		}
	};
	/**
	 * Both pull directions only schedule work; the delayed handlers make the actual requests.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView>lvRefreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
	 * Format string for the list URL, filled in order with user id, page index and page size. It
	 * starts on the daily-picks source.
	 */
	String urlType=SystemConfig.URL.getEveryPhoto;
	/**
	 * Runs on the main thread two seconds after a pull-down. Message 1 reloads page one, and
	 * updateListData closes the refresh indicator itself.
	 */
	private Handler handlerRefresh=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();
				break;
	        }
	    }
	};
	
	/**
	 * Message 1 starts the next-page request and closes the indicator at once, without waiting for
	 * the response.
	 */
	private Handler handlerLoadMore=new Handler()
	{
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_choice_list);
		
		// The traffic report is sent before the views exist, and its callbacks touch no views.
		sendNetData();
		init();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Another screen reports a new reply through the static SystemConfig.Reply fields. The
		// entry at that position gets reply count "1", and both fields are reset so the change is
		// applied once. This relies on listEntity having been filled by a finished load.
		if(SystemConfig.Reply.Postion>-1&&SystemConfig.Reply.IsReply){
			//设置回复数量
			ChoiceEntity entity=listEntity.get(SystemConfig.Reply.Postion);
			entity.setReplyCount("1");
			listEntity.set(SystemConfig.Reply.Postion, entity);
			listAdapter.notifyDataSetChanged();
			SystemConfig.Reply.Postion=-1;
			SystemConfig.Reply.IsReply=false;
		}
	}
	
	private void init(){
		checkUpdateAPK();//检查是否需要更新apk
		initView();//初始化视图
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Only stores the new intent so that later getIntent calls see it; nothing is reloaded.
		setIntent(intent);
	}
	public void setRefresh()
	{
		// onRefresh only posts to handlerRefresh, so running it on a worker thread still delivers
		// the reload on the main thread after two seconds. Any exception is logged, not rethrown.
		Runnable r=new Runnable() {
			@Override
			public void run() {
				try {
					onRefresh();
				}
		        catch(Exception e) {Log.w("error", e.toString());}
			}
		};
		new Thread(r).start();
		// Turns the indicator off immediately, without waiting for the scheduled reload.
		pullListView.setRefreshing(false);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		pullListView=(PullToRefreshListView)findViewById(R.id.home_lv_choice);
		
		layoutTitle=(LinearLayout)findViewById(R.id.home_center_layout_title);
		tvTitle=(TextView)findViewById(R.id.home_center_tv_title);
		imgIcon=(ImageView)findViewById(R.id.home_center_img_icon);
		
		// The inner ListView takes the adapter and item clicks; the wrapper takes the pull mode
		// and refresh callbacks.
		listView=pullListView.getRefreshableView();
		
		// BOTH allows a pull-down refresh and a pull-up load-more, and both are routed to
		// lvRefreshListener.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		
		layoutTitle.setOnClickListener(typeOnClickListener);
		
		// layout1 and layout2 are created here, so the popup choice listeners work only after this
		// call.
		initPopWindow();
		
		getListData();
	}
	
	private void initPopWindow(){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.popupwindow, null);
		layout1=(LinearLayout)view.findViewById(R.id.pop_layout_type_01);
		layout2=(LinearLayout)view.findViewById(R.id.pop_layout_type_02);
		
		layout1.setOnClickListener(layoutOnClickListener1);
		layout2.setOnClickListener(layoutOnClickListener2);
		
		popPage = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// The non-null background, together with setOutsideTouchable and setFocusable, lets a
		// touch outside the popup close it.
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		// Every dismissal, whether by a choice or by an outside touch, turns the arrow back down.
		popPage.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				imgIcon.setImageResource(R.drawable.icon_down);
			}});
		popPage.setFocusable(true);
	}

	/**
	 * 从服务器获取第一页数据
	 */
	private void getListData(){
		FinalHttp fh=new FinalHttp();
		PAGEINDEX=1;
		// Arguments go in the order user id, PAGEINDEX, PAGESIZE, so this asks for page 1 of size
		// 5.
		String url=String.format(urlType, SystemConfig.getSharedPreferences(this, "user_id"),PAGEINDEX,PAGESIZE);
		Log.e("URL", url);
		fh.get(url
				, new AjaxCallBack<Object>(){
		@Override
		public void onFailure(Throwable t, String strMsg) {
			// On failure the previous list and adapter stay in place; only a toast is shown.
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
			ChoiceEntity entity=new ChoiceEntity();
			try{
				Log.e("每日精选", t.toString());
				// A new list and adapter replace the old ones, so any pages appended earlier are
				// dropped. A parse error is logged and leaves the previous list showing.
				listEntity=entity.getListEntity(t.toString());
				listAdapter=new DailyPicksAdapter(DailyPicksActivity.this,getApplicationContext(), listEntity);
				listView.setAdapter(listAdapter);
			}catch(Exception e){Log.e("HTTPERROR",e.toString());}
		}
		});
	}
	/**
	 * Same first page, but by POST, with page size and index sent both in the URL and in the body.
	 * The refresh indicator is closed whether the request succeeds or fails.
	 */
	private void updateListData(){
		FinalHttp fh=new FinalHttp();
		PAGEINDEX=1;
		AjaxParams ap=new AjaxParams();
		ap.put("pagesize",PAGESIZE+"");
		ap.put("pageindex", PAGEINDEX+"");
		String url=String.format(urlType, SystemConfig.getSharedPreferences(this, "user_id"),PAGEINDEX,PAGESIZE);
		Log.e("URL", url);
		fh.post(url,ap
				, new AjaxCallBack<Object>(){
		@Override
		public void onFailure(Throwable t, String strMsg) {
			Toast.makeText(DailyPicksActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			// The indicator stays open after a pull-down until a callback closes it, so failure
			// must close it too.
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
			ChoiceEntity entity=new ChoiceEntity();
			try{
				Log.e("每日精选", t.toString());
				listEntity=entity.getListEntity(t.toString());
				listAdapter=new DailyPicksAdapter(DailyPicksActivity.this,getApplicationContext(), listEntity);
				listView.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
			}catch(Exception e){Log.e("HTTPERROR",e.toString());}
			// Runs even when parsing threw, because the catch above only logs the error.
			pullListView.onRefreshComplete();;
		}
		});
	}
	/**
	 * 即为加载更多功能
	 */
	private void addListData(){
			FinalHttp fh=new FinalHttp();
			//进入加载方法后则页面+1
			PAGEINDEX=PAGEINDEX+1;
			AjaxParams ap=new AjaxParams();
			ap.put("pagesize",PAGESIZE+"");
			ap.put("pageindex", PAGEINDEX+"");
			// The URL uses the index already raised above; for example, after the first page it
			// asks for page 2 with size 5.
			String url=String.format(urlType, SystemConfig.getSharedPreferences(this, "user_id"),PAGEINDEX,PAGESIZE);
			Log.e("URL", url);
			fh.post(url,ap
					, new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Rolls the index back so the next pull-up asks for the same page again. For
				// example, if page 2 fails the index returns to 1, and the next try asks for 2.
				PAGEINDEX--;
				Toast.makeText(DailyPicksActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity=new ChoiceEntity();
				try{
					// New entries are appended to the shared listEntity in server order, and the
					// existing adapter is notified. If no first page has loaded, appending throws,
					// and the catch only logs it.
					List<ChoiceEntity>entities= entity.getListEntity(t.toString());
					for(int i=0;i<entities.size();i++){
						listEntity.add(entities.get(i));
					}
					listAdapter.notifyDataSetChanged();
				}catch(Exception e){Log.e("HTTPERROR",e.toString());}
			}
			});
	}
	private void sendNetData(){
		try{
			// Reports mobile and Wi-Fi traffic since the last accepted report. Each value is the
			// current counter from TrafficUtils minus the value stored after the previous success,
			// with an empty stored value counted as 0. For example, a mobile counter of 1500 with
			// 1200 stored sends 300.
			String[] NetData=TrafficUtils.getNetData(this);
			String mob=SystemConfig.getSharedPreferences(this, "mob_data");
			mob=(mob.equals("")?"0":mob);
			String wifi=SystemConfig.getSharedPreferences(this, "wifi_data");
			wifi=(wifi.equals("")?"0":wifi);
			String mob_data=String.valueOf(Integer.parseInt(NetData[0]) - Integer.parseInt(mob)); 
			String wifi_data=String.valueOf(Integer.parseInt(NetData[1]) - Integer.parseInt(wifi)); 
			
			FinalHttp fh=new FinalHttp();
			AjaxParams ap=new AjaxParams();
			ap.put("m","updateflow");
			ap.put("memberid", SystemConfig.getSharedPreferences(this, "user_id"));
			ap.put("mob_data", mob_data);
			ap.put("wifi_data", wifi_data);
			
			String url=SystemConfig.URL.getSysNotice;
			Log.e("URL", url);
			fh.post(url,ap
			, new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(DailyPicksActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
				try{
					// The stored values move forward only after the server accepts the report, so
					// traffic from a failed send is included in the next one.
					SystemConfig.setSharedPreferences(DailyPicksActivity.this, "mob_data", NetData[0]);
					SystemConfig.setSharedPreferences(DailyPicksActivity.this, "wifi_data", NetData[1]);
				}catch(Exception e){Log.e("HTTPERROR",e.toString());}
			}
			});
		}catch (NumberFormatException nfe){
			SystemConfig.setSharedPreferences(this, "mob_data", "0");
			SystemConfig.setSharedPreferences(this, "wifi_data", "0");
		}
	}
	
	/**
	 * Runs the update check when no last-check time is stored, when the stored time is at least 7
	 * days old, or when the two times cannot be compared.
	 */
	private void checkUpdateAPK(){
		Date d=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:ss");
		String nowTime=sdf.format(d);
		String beginTime=SystemConfig.getSharedPreferences(this, "update_apk_time");
		UpDataApk apk=new UpDataApk(this, getVersionName(getApplicationContext()));
		if(beginTime==null||beginTime.equals("")){
			apk.update();
		}
		else{
			try{
				long timeDiff=TimeTools.dateDiff(beginTime, nowTime, "yyyy-MM-dd hh:ss", "day");
				if(timeDiff>=7){//比对是否隔7天
					apk.update();
				}
			}
			catch(Exception e){
				apk.update();
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs a positive reply extra; the list row itself is updated in onResume through
		// SystemConfig.Reply.
		if(data!=null&&data.getIntExtra("reply", 0)>0)
		{
			Log.e("Daily", data.getIntExtra("reply", 0)+"");
		}
	}
	/**
	 * 下拉刷新使用，如果没请求到就不关闭下拉刷新菜单
	 */
	public void onRefresh() {
		// Posts a runnable that runs after two seconds and sends message 1 to the same handler;
		// case 1 in handleMessage does the reload.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
	        }
		}, 2000);
		
	}
	public void onLoadMore() {
		// Same two-second delay as onRefresh, but the message goes to handlerLoadMore, which
		// appends the next page.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
	        }
		}, 2000);
		
	}
	/**
	 * Set by the first back press and cleared by mHandler three seconds later, so only a second
	 * press within that window exits.
	 */
	boolean isExit = false;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	private void ToQuitTheApp() {
		if (isExit) {
			// Ends the whole process, not just this activity.
			System.exit(0);
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	
	// 捕获返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			ToQuitTheApp();
			break;
		}
		return false;

	}
}
