/*
 * Shows a member's liked entries in a pull-to-refresh list, fetched page by page from the likelist
 * URL for the "memberid" in the launching intent. initView loads page one once. After that,
 * pulling down reloads page one and replaces the adapter, and pulling up fetches the next page and
 * appends it to the same list. Each pull goes through a handler that waits 2000 ms and then sends
 * itself message 1, which starts the request. listEntity and listAdapter are shared by every
 * loader and by onResume, which reads a reply flag and position from SystemConfig.Reply to mark
 * one row as replied.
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
import android.widget.Button;
import android.widget.LinearLayout;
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

public class PersonalLikeActivity extends CustomActivity{	
	PersonalLikeAdapter listAdapter;
	ProgressDialog progressDialog;
	Intent i;
	
	LinearLayout layout;
	PullToRefreshListView pullListView;
	ListView listView;
	/**
	 * The first-page loaders replace this list whole, and addListData grows it in place. onResume
	 * and the append path both expect an earlier successful load to have set it.
	 */
	List<ChoiceEntity> listEntity;	
	
	Button btnGrid;
	String UID = "";	
	/**
	 * Rows per request and the 1-based page last requested. Together they fill the likelist URL
	 * and, for POSTs, the pagesize and pageindex form fields.
	 */
	private int PAGESIZE =5;
	private int PAGEINDEX =1;	
	String memberid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_like_list);
		init();
	}

	private void init() {
		initView();
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		   // SystemConfig.Reply is static, so another screen can set a position and IsReply before
		   // this one resumes. The position is used as an index into listEntity as loaded here.
		   if(SystemConfig.Reply.Postion>-1 && SystemConfig.Reply.IsReply)
		   {
			   ChoiceEntity entity = listEntity.get(SystemConfig.Reply.Postion);
			   entity.setReplyCount("1");
			   listEntity.set(SystemConfig.Reply.Postion, entity);
			   listAdapter.notifyDataSetChanged();
			   // Resetting both fields makes the update happen once, so later resumes do not mark
			   // the row again.
			   SystemConfig.Reply.Postion = -1;
			   SystemConfig.Reply.IsReply = false;
		   }
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent. memberid is read in initView, which runs from onCreate,
        // so a new intent does not change the member being listed.
        setIntent(intent);
    }
	
	private void initView(){
		i = getIntent();
		memberid = i.getStringExtra("memberid");
		UID = SystemConfig.getSharedPreferences(PersonalLikeActivity.this, "user_id");
		
		pullListView=(PullToRefreshListView) findViewById(R.id.my_photo_lv_list);		
		btnGrid = (Button)findViewById(R.id.image_post_btn_next);
		layout = (LinearLayout)findViewById(R.id.image_post_layout_next);
		layout.setOnClickListener(onClickListener);
		
		listView = pullListView.getRefreshableView();
		// BOTH enables pull-down and pull-up, which lvRefreshListener maps to onRefresh and
		// onLoadMore.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);//setting pull refresh mode
		pullListView.setOnRefreshListener(lvRefreshListener);//setting refresh listener
		
		listView.setOnItemClickListener(onItemClickListener);
		btnGrid.setOnClickListener(onClickListener);
		getListData();				
	}
		
	/**
	 * The layout and the button share this listener. Both open the grid view for the same member
	 * and finish this activity, so the two views replace each other instead of stacking.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent i = new Intent(PersonalLikeActivity.this,PersonalLikeGridActivity.class);		
			i.putExtra("memberid", memberid);
			startActivity(i);
			finish();
		}		
	};
	
	private void setProgressDialog() {		
		progressDialog=new ProgressDialog(PersonalLikeActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");			
	}		
	
	private void  getListData() {
		FinalHttp fh = new FinalHttp();
		// The initial load starts from page one. The format arguments go in the order memberid,
		// page index, page size, so with PAGESIZE 5 the first URL asks for page 1 with size 5.
		PAGEINDEX =1;		
		String url = String.format(SystemConfig.URL.likelist, memberid,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
		fh.get(url, new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();				
			}
	
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
	
			@Override
			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try{
					Log.e("每日精选", t.toString());
					// A new list and adapter replace any earlier ones. If parsing throws, the
					// error is only logged and the previous list stays on screen.
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new PersonalLikeAdapter(PersonalLikeActivity.this,getApplicationContext(),listEntity);
					listView.setAdapter(listAdapter);
				}catch(Exception e){					
					Log.e("HTTPERROR", e.toString());
				}
			}			
		});}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}		
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            onRefresh();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            onLoadMore();
        }       
    };
    
    private void updateListData() {
		FinalHttp fh = new FinalHttp();
		// Requests the same first page as getListData, but as a POST that also carries page size
		// and index as form fields.
		PAGEINDEX =1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE+"");
		ap.put("pageindex", PAGEINDEX+"");		
		String url = String.format(SystemConfig.URL.likelist, memberid,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
		fh.post(url, ap, new AjaxCallBack<Object>() {			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PersonalLikeActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				pullListView.onRefreshComplete();
			}
	
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
	
			@Override
			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try{
					Log.e("每日精选", t.toString());
					listEntity = entity.getListEntity(t.toString());					
					listAdapter = new PersonalLikeAdapter(PersonalLikeActivity.this,getApplicationContext(),listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();					
				}catch(Exception e){					
					Log.e("HTTPERROR", e.toString());
				}
				// Ends the pull-down animation after both success and a parse error; onFailure
				// ends it too.
				pullListView.onRefreshComplete();
			}			
		});
	}		
    
    private void addListData() {
		FinalHttp fh = new FinalHttp();
		// Advanced before the request so the URL names the next page. From page 1 with size 5, one
		// pull-up requests pageindex 2.
		PAGEINDEX++;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE+"");
		ap.put("pageindex", PAGEINDEX+"");		
		String url = String.format(SystemConfig.URL.likelist, memberid,PAGEINDEX,PAGESIZE);
		Log.e("URL",url);
		fh.post(url, ap, new AjaxCallBack<Object>() {			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Rolls back the advance so the next pull-up asks for the same page again. A parse
				// error in onSuccess does not roll it back.
				PAGEINDEX--;
				Toast.makeText(PersonalLikeActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
	
			@Override
			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try{
					List<ChoiceEntity> l = entity.getListEntity(t.toString());					
					for (int i=0;i<l.size();i++){
						// Appends to the existing list and notifies the existing adapter rather
						// than building a new one, so rows already shown keep their places.
						listEntity.add(l.get(i));
					}
					listAdapter.notifyDataSetChanged();
				}catch(Exception e){					
					Log.e("HTTPERROR", e.toString());
				}
			}			
		});
	}
    
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	updateListData();
                	// Runs right after the request is sent and before its reply arrives, so it
                	// only redraws the current rows. The new rows come with the adapter that
                	// updateListData sets.
                	if (listAdapter != null)
                		listAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	addListData();
                	// Ends the pull-up animation as soon as the request is sent, without waiting
                	// for the reply, unlike the pull-down path.
                	pullListView.onRefreshComplete();
                    break;
            }
        }
    };
    
    public void onRefresh() {
        // Reload the first page after a short delay.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sent 2000 ms after the pull. Code 1 is the only message handlerRefresh acts on.
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 2000);
    }

    public void onLoadMore() {
        // Load the next page after a short delay.
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Code 1 is likewise the only case handlerLoadMore handles, so each pull-up leads
                // to one addListData call.
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 2000);
    }
}
