/*
 * Shows the same liked entries as a pull-to-refresh grid, twenty per page, for the member named by
 * the "memberid" intent extra. initView requests page one by GET. A pull-down waits 2000 ms, then
 * POSTs page one again and swaps in a fresh adapter. A pull-up waits 2000 ms, advances the page
 * and appends the reply to the existing list. The layout and the button both switch back to the
 * list activity for the same member and close this one. onResume consumes the static
 * SystemConfig.Reply position to set one entry's reply count.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.adapter.UserDetailGridAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PersonalLikeGridActivity extends CustomActivity {
	UserDetailGridAdapter listAdapter;
	ProgressDialog progressDialog;
	Intent i;
	
	LinearLayout layout;
	PullToRefreshGridView pullGridView;
	GridView gridView;
	/**
	 * Set by getListData or updateListData and extended by addListData and onResume, so pull-up
	 * and resume rely on a first load having succeeded.
	 */
	List<ChoiceEntity> listEntity;
	Button btnList;
	String UID = "";
	/**
	 * The grid asks for 20 entries per request. PAGEINDEX records which page the latest request
	 * named and is reset to 1 by both first-page loaders.
	 */
	private int PAGESIZE = 20;
	private int PAGEINDEX = 1;

	String memberid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_like_grid);
		init();
	}

	private void init() {
		initView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		   // Both conditions must hold. The position indexes listEntity as this grid loaded it,
		   // and both fields are cleared afterwards so the change applies once.
		   if(SystemConfig.Reply.Postion>-1 && SystemConfig.Reply.IsReply)
		   {
			   ChoiceEntity entity = listEntity.get(SystemConfig.Reply.Postion);
			   entity.setReplyCount("1");
			   listEntity.set(SystemConfig.Reply.Postion, entity);
			   listAdapter.notifyDataSetChanged();
			   SystemConfig.Reply.Postion = -1;
			   SystemConfig.Reply.IsReply = false;
		   }
	}
	 @Override
	    protected void onNewIntent(Intent intent) {
	        // The new intent is stored but not read again. memberid keeps the value taken in
	        // initView during onCreate.
	        setIntent(intent);
	    }
	private void initView() {
		i = getIntent();
		memberid = i.getStringExtra("memberid");
		
		UID = SystemConfig.getSharedPreferences(PersonalLikeGridActivity.this, "user_id");
		pullGridView = (PullToRefreshGridView)findViewById(R.id.user_info_grid_list);
		
		layout = (LinearLayout)findViewById(R.id.image_post_layout_next);
		layout.setOnClickListener(onClickListener);		
		
		gridView = pullGridView.getRefreshableView();
		btnList = (Button)findViewById(R.id.image_post_btn_next);
		// With BOTH, a pull-down calls onRefresh and a pull-up calls onLoadMore through
		// lvRefreshListener.
		pullGridView.setMode(PullToRefreshBase.Mode.BOTH);//setting pull refresh mode
		pullGridView.setOnRefreshListener(lvRefreshListener);//setting refresh listener
		
		gridView.setOnItemClickListener(onItemClickListener);
		btnList.setOnClickListener(onClickListener);
		getListData();
	}
		
	/**
	 * Finishing after starting the list activity keeps only one of the two views in the back
	 * stack.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent i = new Intent(PersonalLikeGridActivity.this,PersonalLikeActivity.class);		
			i.putExtra("memberid", memberid);
			startActivity(i);
			finish();
		}		
	};
	
	private void setProgressDialog() {
		progressDialog=new ProgressDialog(PersonalLikeGridActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");		
	}	
	
	private void  getListData() {
		FinalHttp fh = new FinalHttp();
		// Always starts at page one. The URL gets memberid, page index and page size in that
		// order, so the first request names page 1 with size 20.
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
					// Replaces the list and builds a new adapter. On a parse exception the error
					// is logged and the grid keeps what it showed.
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new UserDetailGridAdapter(PersonalLikeGridActivity.this,getApplicationContext(),listEntity);
					gridView.setAdapter(listAdapter);			       
				}catch(Exception e){					
					Log.e("HTTPERROR", e.toString());
				}
			}			
		});
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
	
		}		
	};
    
    private PullToRefreshBase.OnRefreshListener2<GridView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            onRefresh();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            onLoadMore();
        }       
    };
    
    private void updateListData() {
		FinalHttp fh = new FinalHttp();
		// A pull-down always resets paging, so a later pull-up continues from page 2 even after
		// several earlier pull-ups.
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
				Toast.makeText(PersonalLikeGridActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				pullGridView.onRefreshComplete();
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
					listAdapter = new UserDetailGridAdapter(PersonalLikeGridActivity.this,getApplicationContext(),listEntity);
					gridView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}catch(Exception e){					
					Log.e("HTTPERROR", e.toString());
				}
				// The pull animation ends here, after the new adapter is in place or the reply
				// failed to parse.
				pullGridView.onRefreshComplete();
			}			
		});
	}		
    
    private void addListData() {
		FinalHttp fh = new FinalHttp();
		// Incremented before the URL is built. After the first load, two pull-ups request
		// pageindex 2 and then 3.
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
				// Undoes the increment on a network failure so the same page is requested next
				// time. A parse failure in onSuccess keeps the increment.
				PAGEINDEX--;
				Toast.makeText(PersonalLikeGridActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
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
						// Adds the parsed entries to the shared list one by one and then refreshes
						// the adapter already set on the grid.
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
                	// Called as soon as updateListData has sent its POST, before the reply, so it
                	// redraws existing data. The null check covers a refresh before any first load
                	// succeeded.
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
                	// Closes the pull-up indicator right after sending, whereas the pull-down
                	// indicator stays until the reply arrives.
                	pullGridView.onRefreshComplete();
                    break;
            }
        }
    };
    
    public void onRefresh() {
        // Reload the first page after a short delay.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delivered after the 2000 ms delay. handlerRefresh reacts only to code 1.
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
                // handlerLoadMore likewise reacts only to code 1, so each pull-up causes one
                // addListData call.
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 2000);
    }
}
