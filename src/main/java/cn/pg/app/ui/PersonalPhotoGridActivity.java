/*
 * Shows one member's photos as a pull-to-refresh grid with 20 items per page, mirroring the list
 * screen it swaps with. The member id comes from the launching intent and fills the photo-list URL
 * together with the page index and size. Creation fetches page 1 by GET. Pull-down waits two
 * seconds and replaces the data with page 1 fetched by POST. Pull-up waits two seconds and appends
 * the next page. A pending reply recorded in SystemConfig.Reply marks one item when the screen
 * resumes. The button and layout both open the list screen for the same member and close this one.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.adapter.UserDetailGridAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase.Mode;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase.OnRefreshListener2;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The anonymous Handler fields below keep a reference to the activity, and this annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class PersonalPhotoGridActivity extends CustomActivity{

    ProgressDialog progressDialog;
    PullToRefreshGridView pullGridView;
    Intent i;
    GridView gridView;
    /**
     * Replaced on every page-1 load, and only notified when rows are appended or a reply mark is
     * set.
     */
    UserDetailGridAdapter listAdapter;
    /**
     * Holds every loaded page in order. Pull-down swaps in a new list, while pull-up appends to
     * the current one.
     */
    List<ChoiceEntity> listEntity;
    Button btnList;
    LinearLayout layout;
    
    /**
     * Read from shared preferences under "user_id" in initView.
     */
    String UID = ""; 
    /**
     * 当前页数据条数
     */
    private  int PAGESIZE = 20;
    /**
     * 当前页索引
     */
    private  int  PAGEINDEX = 1;
    
    /**
     * Set from the intent extra and forwarded unchanged when switching to the list screen. A
     * missing extra leaves it null.
     */
    String memberid = "";//会员ID
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_photo_grid);
        init();
    }
    
    private void init(){
        
        initView();
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Acts only when a position is pending (not -1) and the reply flag is set. Resetting both
        // afterwards means each reply marks exactly one item once. Example: Postion 0 marks the
        // first item as having reply count "1".
        if(SystemConfig.Reply.Postion >-1){
            if(SystemConfig.Reply.IsReply){
                ChoiceEntity entity = listEntity.get(SystemConfig.Reply.Postion);
                entity.setReplyCount("1");
                listEntity.set(SystemConfig.Reply.Postion, entity);
                // Needs a successful earlier load, because both listEntity and listAdapter are
                // assigned only in load callbacks.
                listAdapter.notifyDataSetChanged();
                SystemConfig.Reply.Postion = -1;
                SystemConfig.Reply.IsReply = false;
            }
        }
    }

    

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent without rereading memberid or reloading the grid.
        setIntent(intent);
    }



    private void initView(){
        
        i = getIntent();
        //获得会员ID
        memberid = i.getStringExtra("memberid");
        
        // The user id is read, but none of the requests here include it.
        UID = SystemConfig.getSharedPreferences(this, "user_id");
        pullGridView = (PullToRefreshGridView)findViewById(R.id.user_info_grid_list);
        gridView = pullGridView.getRefreshableView();
        
        layout = (LinearLayout)findViewById(R.id.image_post_layout_next);
        // Shares the button's listener, so tapping either the layout or the button switches to the
        // list screen.
        layout.setOnClickListener(onClickListener);
        
        // Enables both pull directions, which lvRefreshListener maps to refresh and load-more.
        pullGridView.setMode(Mode.BOTH);
        btnList = (Button)findViewById(R.id.image_post_btn_next);
        
        pullGridView.setOnRefreshListener(lvRefreshListener);
        gridView.setOnItemClickListener(onItemClickListener);
        btnList.setOnClickListener(onClickListener);
        // Initial fetch of page 1.
        getListData();
    }
    
    
    /**
     * Prepares a spinner dialog with title and message, without displaying it.
     */
    private void setProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在登陆，请稍候");

    }
    
    private void getListData(){
        FinalHttp fh = new FinalHttp();
        // Resets paging so a later pull-up continues from page 2.
        PAGEINDEX = 1;

        
        // The arguments fill the template in order: member id, page index 1, page size 20.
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
                // Only a toast is shown. The grid keeps any items it already had.
                Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(Object t) {
                ChoiceEntity entity = new ChoiceEntity();
                try {
                    Log.e("每日精选", t.toString());
                    // A parse error jumps to the catch, so the adapter is left unchanged and
                    // nothing new is shown.
                    listEntity = entity.getListEntity(t.toString());
                    listAdapter = new UserDetailGridAdapter(PersonalPhotoGridActivity.this,
                            getApplicationContext(),listEntity);
                    gridView.setAdapter(listAdapter);
                } catch (Exception e) {
                    Log.e("HTTPERROR",e.toString());
                }

            }
        });
    }
    
    
    /**
     * Pull-down reload of page 1 by POST, with size and index in both the URL and the body. A
     * success builds a new list and a new adapter.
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
                Toast.makeText(PersonalPhotoGridActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
                pullGridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object t) {
                ChoiceEntity entity = new ChoiceEntity();
                try {
                    Log.e("每日精选", t.toString());
                    listEntity = entity.getListEntity(t.toString());
                    listAdapter = new UserDetailGridAdapter(PersonalPhotoGridActivity.this,
                            getApplicationContext(),listEntity);
                    gridView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("HTTPERROR",e.toString());
                }
                // Placed after the try/catch so the refresh header closes whether parsing succeeds
                // or throws.
                pullGridView.onRefreshComplete();

            }
        });
    }
    
    
    private void addListData(){
        FinalHttp fh = new FinalHttp();
        // Advances the page before sending, for example from 2 to 3, so the URL and body request
        // page 3.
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
                // Undoes the advance so the page that failed is requested again on the next
                // pull-up.
                PAGEINDEX--;
                Toast.makeText(PersonalPhotoGridActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(Object t) {
                ChoiceEntity entity = new ChoiceEntity();
                try {
                    // Parsed items are appended to the existing list in the order received, and
                    // the adapter is then notified.
                    List<ChoiceEntity> l = entity.getListEntity(t.toString());
                    for(int i=0;i<l.size();i++){
                        listEntity.add(l.get(i));
                    }
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // On a parse error nothing is appended, but PAGEINDEX keeps its advanced
                    // value.
                    Log.e("HTTPERROR",e.toString());
                }

            }
        });
    }
    
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Carries the same member id to the list screen. Finishing here keeps only one of the
            // two screens on the back stack.
            Intent i = new Intent(PersonalPhotoGridActivity.this,PersonalPhotoActivity.class);
            i.putExtra("memberid", memberid);
            startActivity(i);
            finish();
        }
    };
    
    
    /**
     * Grid item taps are accepted and ignored.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    };
    
    
    /**
     * 自定义下拉刷新与上拉加载事件
     */
    private OnRefreshListener2<GridView> lvRefreshListener = new OnRefreshListener2<GridView>() {

        // Pull-down delegates to onRefresh, which waits two seconds before reloading.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            onRefresh();
        }

        // Pull-up delegates to onLoadMore, which waits two seconds before fetching the next page.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            onLoadMore();
        }
    };
    

    /**
     * Only message code 1 is handled, and it starts the page-1 reload. The notify right after it
     * redraws the current data, because the request is still in flight.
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

    /**
     * Code 1 requests the next page, then immediately ends the pull-up indicator rather than
     * waiting for the response.
     */
    private Handler handlerLoadMore = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                addListData();       
                pullGridView.onRefreshComplete();
                break;
            }
        }
    };

    
    public void onRefresh() {
        // The delayed task runs 2000 ms later and sends message code 1 back to handlerRefresh on
        // the same thread.
        handlerRefresh.postDelayed(new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 2000);
    }
 
    public void onLoadMore() {
        // Same pattern as onRefresh: after 2000 ms a code-1 message reaches handlerLoadMore.
        handlerLoadMore.postDelayed(new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 2000);
    }
    
}
