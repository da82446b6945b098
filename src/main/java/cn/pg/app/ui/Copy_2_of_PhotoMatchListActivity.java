/*
 * Shows photo-match entries for one tag in two switchable views: a pull-to-refresh list and a
 * pull-to-refresh grid. Each view has its own entity list, adapter and page counter. On creation
 * the screen reads the tag id and title from the launching intent and the user id from shared
 * preferences, then loads page 1 into both views from the same URL template. In either view,
 * pulling down waits two seconds, reloads page 1 and replaces that view's adapter; pulling up
 * waits two seconds, requests the next page and appends it to that view's entity list. Two buttons
 * swap which view sits in the frame layout and restyle themselves to mark the active one.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.adapter.DailyPicksAdapter;
import cn.pg.app.ui.adapter.PhotoMatchGridAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Copy_2_of_PhotoMatchListActivity extends CustomActivity
{
    PullToRefreshGridView pullGridView;
    GridView gridView;
    PullToRefreshListView pullListView;
    ListView listView;
    Button btnMatch, btnTag, btnImg;
    FrameLayout layout1;
    /**
     * Starts empty and is replaced in init by the value stored under "user_id"; it fills the first
     * placeholder of every request URL.
     */
    String UID = "";
    ProgressDialog progressDialog;
    PhotoMatchGridAdapter gridAdapter;
    DailyPicksAdapter listAdapter;
    /**
     * Each is replaced on a page-1 load and grown in place on a load-more, so a view's content
     * only ever resets through getListData/updateListData or getGridData/updateGridData.
     */
    List<ChoiceEntity> listEntity, gridEntity;
    Intent i;
    private TextView tvTitle;
    String tagId;
    /**
     * PAGEINDEX is the list's page and GRIDPAGEINDEX the grid's, so a reset or increment from one
     * view leaves the page the other view will request next.
     */
    private int PAGESIZE = 5;
    private int PAGEINDEX = 1;
    private int GRIDPAGEINDEX = 1;
    /**
     * Holds "listview" or "gridview" and is set by the two switch buttons when they swap the
     * visible view.
     */
    String type = "listview";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_match_list);
        // Must follow setContentView, because init looks up its views by id in the layout inflated
        // here.
        init();
    }

    private void init()
    {
        i = getIntent();
        // If the intent carries no "tagid", this is null, and String.format writes it into the URL
        // as the text "null".
        tagId = i.getStringExtra("tagid");
        UID = SystemConfig.getSharedPreferences(this, "user_id");
        tvTitle = (TextView) findViewById(R.id.photo_match_tv_title);
        tvTitle.setText(i.getStringExtra("title"));
        btnMatch = (Button) findViewById(R.id.user_info_btn_save);
        btnTag = (Button) findViewById(R.id.match_btn_type);
        btnImg = (Button) findViewById(R.id.match_btn_pic);
        layout1 = (FrameLayout) findViewById(R.id.match_layout_layout1);
        // Switches to the list: restores the grey text and normal background on the picture
        // button, highlights this one, and puts pullListView back into the frame.
        btnTag.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                type = "listview";
                // removeAllViews runs first because a view can have only one parent; adding the
                // list or grid while it is still attached would throw IllegalStateException.
                layout1.removeAllViews();
                btnImg.setTextColor(Copy_2_of_PhotoMatchListActivity.this.getResources()
                        .getColor(R.color.zawa_index_title3));
                btnTag.setTextColor(Copy_2_of_PhotoMatchListActivity.this.getResources()
                        .getColor(R.color.white));
                btnTag.setBackgroundResource(R.drawable.btn_type_list_left);
                btnImg.setBackgroundResource(R.drawable.btn_type_list_right_normal);
                layout1.addView(pullListView);
            }
        });
        // Mirror of the list button: highlights the picture button and shows the grid in the
        // frame.
        btnImg.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                type = "gridview";
                layout1.removeAllViews();
                btnTag.setTextColor(Copy_2_of_PhotoMatchListActivity.this.getResources()
                        .getColor(R.color.zawa_index_title3));
                btnImg.setTextColor(Copy_2_of_PhotoMatchListActivity.this.getResources()
                        .getColor(R.color.white));
                btnTag.setBackgroundResource(R.drawable.btn_type_list_left_normal);
                btnImg.setBackgroundResource(R.drawable.btn_type_list_right);
                // pullGridView is inflated without a parent, so it is not on screen until this
                // click adds it.
                layout1.addView(pullGridView);
            }
        });
        initListAndGrid();
    }

    private void initListAndGrid()
    {
        pullListView = (PullToRefreshListView) findViewById(R.id.match_lv_photo_type);
        listView = pullListView.getRefreshableView();
        // BOTH enables pulling down and pulling up; the listener routes them to onRefreshList and
        // onLoadMoreList.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(lvRefreshListener);
        // The grid comes from its own layout file with a null root, so it stays detached from the
        // window until btnImg adds it to layout1.
        pullGridView = (PullToRefreshGridView) getLayoutInflater().inflate(
                R.layout.photo_match_layout_grid, null);
        gridView = pullGridView.getRefreshableView();
        pullGridView.setOnRefreshListener(gvRefreshListener);
        pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both views load page 1 at start. Each call sets its own page index back to 1.
        getListData();
        getGridData();
    }

    // -----------------------加载RefreshListView--start------------------------------
    private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        // Pull-down on the list resets to page 1; pull-up fetches the next page.
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            onRefreshList();
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            onLoadMoreList();
        }
    };
    /**
     * Created with the default constructor on the main thread during construction, so it is bound
     * to the main looper and its handleMessage may touch views.
     */
    private Handler listhandlerLoadMore = new Handler()
    {
        public void handleMessage(Message msg)
        {
            addListData();
            // The pull-up spinner is stopped as soon as the request is sent, not when its data
            // arrives. The pull-down path stops it when updateListData's request ends instead.
            pullListView.onRefreshComplete();
        }
    };
    /**
     * The notify here repaints the current adapter right away; the new data only appears when
     * updateListData's callback installs a fresh adapter.
     */
    private Handler listhandlerRefresh = new Handler()
    {
        public void handleMessage(Message msg)
        {
            updateListData();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The runnable runs on the same handler after 2000 ms and then sends it a message.
     * handleMessage ignores the value of what, so each pull-down triggers exactly one
     * updateListData.
     */
    public void onRefreshList()
    {
        listhandlerRefresh.postDelayed(new Runnable()
        {
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                listhandlerRefresh.sendMessage(message);
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        }, 2000);
    };

    /**
     * Same two-second delay as the refresh path; the message then makes the handler call
     * addListData and end the pull-up animation.
     */
    public void onLoadMoreList()
    {
        listhandlerLoadMore.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = 1;
                listhandlerLoadMore.sendMessage(msg);
            }
        }, 2000);
    };

    // -----------------------加载RefreshListView--end--------------------------------
    // -----------------------加载RefreshGridView--start------------------------------
    private PullToRefreshBase.OnRefreshListener2<GridView> gvRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>()
    {
        // Grid counterpart of the list listener: pull-down resets the grid to page 1 and pull-up
        // fetches its next page.
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
        {
            onRefreshGrid();
        }

        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
        {
            onLoadMoreGrid();
        }
    };
    private Handler gridhandlerLoadMore = new Handler()
    {
        public void handleMessage(Message msg)
        {
            addGridData();
            // As in the list load-more handler, the spinner stops once the request is sent.
            pullGridView.onRefreshComplete();
        }
    };
    /**
     * Runs updateGridData and repaints the current grid adapter before the response arrives.
     */
    private Handler gridhandlerRefresh = new Handler()
    {
        public void handleMessage(Message msg)
        {
            updateGridData();
            if (gridAdapter != null)
                gridAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Waits 2000 ms before asking gridhandlerRefresh to reload page 1 of the grid.
     */
    public void onRefreshGrid()
    {
        gridhandlerRefresh.postDelayed(new Runnable()
        {
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                gridhandlerRefresh.sendMessage(message);
                if (gridAdapter != null)
                    gridAdapter.notifyDataSetChanged();
            }
        }, 2000);
    };

    /**
     * Waits 2000 ms before gridhandlerLoadMore requests the next grid page.
     */
    public void onLoadMoreGrid()
    {
        gridhandlerLoadMore.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = 1;
                gridhandlerLoadMore.sendMessage(msg);
            }
        }, 2000);
    };

    // -----------------------加载RefreshGridView--end----------------------------------
    private void getListData()
    {
        // Initial list load. Page and size travel only inside the URL, and the request is a GET,
        // unlike the later POSTs.
        FinalHttp fh = new FinalHttp();
        // Resetting to 1 means the first pull-up afterwards asks for page 2.
        PAGEINDEX = 1;
        // Placeholders are filled in order: user id, tag id, page index, page size. With the
        // defaults that is page 1 with 5 items.
        String url = String.format(SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX, PAGESIZE);
        Log.e("URL", url);
        fh.get(url, new AjaxCallBack<Object>()
        {
            // Only a toast; no pull animation is running during the first load, so there is
            // nothing to stop.
            public void onFailure(Throwable t, String strMsg)
            {
                Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            public void onStart()
            {
            }

            // Parses the response text into entities and attaches a new adapter. If parsing
            // throws, the error is only logged and the list keeps whatever adapter it had, or
            // none.
            public void onSuccess(Object t)
            {
                ChoiceEntity entity = new ChoiceEntity();
                try
                {
                    Log.e("每日精选", t.toString());
                    listEntity = entity.getListEntity(t.toString());
                    listAdapter = new DailyPicksAdapter(Copy_2_of_PhotoMatchListActivity.this,
                            getApplicationContext(), listEntity);
                    listView.setAdapter(listAdapter);
                }
                catch (Exception e)
                {
                    Log.e("HTTPERROR", e.toString());
                }
            }
        });
    }

    /**
     * Pull-down reload of the list. Page index and size are sent both in the URL and as POST
     * fields, and the page is always 1.
     */
    private void updateListData()
    {
        FinalHttp fh = new FinalHttp();
        PAGEINDEX = 1;
        AjaxParams ap = new AjaxParams();
        ap.put("pagesize", PAGESIZE + "");
        ap.put("pageindex", PAGEINDEX + "");
        String url = String.format(SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX, PAGESIZE);
        Log.e("URL", url);
        fh.post(url, ap, new AjaxCallBack<Object>()
        {
            public void onFailure(Throwable t, String strMsg)
            {
                Toast.makeText(Copy_2_of_PhotoMatchListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
                // Stops the pull-down animation on failure; without this the spinner would stay
                // visible.
                pullListView.onRefreshComplete();
            }

            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            public void onStart()
            {
                super.onStart();
            }

            // Replaces listEntity and the adapter with a fresh page 1, so items appended by
            // earlier load-mores are dropped.
            public void onSuccess(Object t)
            {
                ChoiceEntity entity = new ChoiceEntity();
                try
                {
                    Log.e("每日精选", t.toString());
                    listEntity = entity.getListEntity(t.toString());
                    listAdapter = new DailyPicksAdapter(Copy_2_of_PhotoMatchListActivity.this,
                            getApplicationContext(), listEntity);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    Log.e("HTTPERROR", e.toString());
                }
                // Outside the try, so the pull-down animation ends even when parsing the response
                // fails.
                pullListView.onRefreshComplete();
            }
        });
    }

    /**
     * Pull-up load of the list's next page. The counter is raised before sending: after a page-1
     * load PAGEINDEX is 1, so this requests page 2.
     */
    private void addListData()
    {
        FinalHttp fh = new FinalHttp();
        PAGEINDEX += 1;
        AjaxParams ap = new AjaxParams();
        ap.put("pagesize", PAGESIZE + "");
        ap.put("pageindex", PAGEINDEX + "");
        String url = String.format(SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX, PAGESIZE);
        Log.e("URL", url);
        fh.post(url, ap, new AjaxCallBack<Object>()
        {
            public void onFailure(Throwable t, String strMsg)
            {
                // On failure the counter goes back, e.g. from 2 to 1, so the next pull-up asks for
                // page 2 again.
                PAGEINDEX -= 1;
                Toast.makeText(Copy_2_of_PhotoMatchListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            public void onStart()
            {
                super.onStart();
            }

            // Appends the parsed page after the current items rather than replacing them. If
            // parsing throws, nothing is added but PAGEINDEX keeps its raised value.
            public void onSuccess(Object t)
            {
                ChoiceEntity entity = new ChoiceEntity();
                try
                {
                    // An empty page adds nothing, yet PAGEINDEX stays raised, so later pull-ups
                    // keep asking for higher pages.
                    List<ChoiceEntity> l = entity.getListEntity(t.toString());
                    for (int i = 0; i < l.size(); i++)
                    {
                        listEntity.add(l.get(i));
                    }
                    listAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    Log.e("HTTPERROR", e.toString());
                }
            }
        });
    }

    /**
     * Initial grid load. It works like getListData but uses GRIDPAGEINDEX, gridEntity and the grid
     * adapter.
     */
    private void getGridData()
    {
        FinalHttp fh = new FinalHttp();
        // Sets only the grid's counter, leaving the list's counter as it is.
        GRIDPAGEINDEX = 1;
        String url = String.format(SystemConfig.URL.matchlist, UID, tagId, GRIDPAGEINDEX, PAGESIZE);
        Log.e("URL", url);
        fh.get(url, new AjaxCallBack<Object>()
        {
            public void onFailure(Throwable t, String strMsg)
            {
                Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            public void onStart()
            {
            }

            // Builds a new grid adapter from the parsed page; a parse error is only logged.
            public void onSuccess(Object t)
            {
                ChoiceEntity entity = new ChoiceEntity();
                try
                {
                    Log.e("每日精选", t.toString());
                    gridEntity = entity.getListEntity(t.toString());
                    gridAdapter = new PhotoMatchGridAdapter(Copy_2_of_PhotoMatchListActivity.this,
                            getApplicationContext(), gridEntity);
                    gridView.setAdapter(gridAdapter);
                }
                catch (Exception e)
                {
                    Log.e("HTTPERROR", e.toString());
                }
            }
        });
    }

    /**
     * Pull-down reload of the grid at page 1, sent as a POST with page fields in both the URL and
     * the body.
     */
    private void updateGridData()
    {
        FinalHttp fh = new FinalHttp();
        GRIDPAGEINDEX = 1;
        AjaxParams ap = new AjaxParams();
        ap.put("pagesize", PAGESIZE + "");
        ap.put("pageindex", GRIDPAGEINDEX + "");
        String url = String.format(SystemConfig.URL.matchlist, UID, tagId, GRIDPAGEINDEX, PAGESIZE);
        Log.e("URL", url);
        fh.post(url, ap, new AjaxCallBack<Object>()
        {
            public void onFailure(Throwable t, String strMsg)
            {
                Toast.makeText(Copy_2_of_PhotoMatchListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
                // Ends the grid's pull-down animation when the request fails.
                pullGridView.onRefreshComplete();
            }

            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            public void onStart()
            {
                super.onStart();
            }

            // Discards previously appended grid pages by replacing gridEntity and the adapter.
            public void onSuccess(Object t)
            {
                ChoiceEntity entity = new ChoiceEntity();
                try
                {
                    Log.e("每日精选", t.toString());
                    gridEntity = entity.getListEntity(t.toString());
                    gridAdapter = new PhotoMatchGridAdapter(Copy_2_of_PhotoMatchListActivity.this,
                            getApplicationContext(), gridEntity);
                    gridView.setAdapter(gridAdapter);
                    gridAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    Log.e("HTTPERROR", e.toString());
                }
                // Outside the try so the grid animation stops whether or not parsing succeeded.
                pullGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Grid counterpart of addListData. A failed request steps GRIDPAGEINDEX back so the page is
     * retried.
     */
    private void addGridData()
    {
        FinalHttp fh = new FinalHttp();
        // After a page-1 grid load GRIDPAGEINDEX is 1, so this asks for page 2 with 5 items.
        GRIDPAGEINDEX += 1;
        AjaxParams ap = new AjaxParams();
        ap.put("pagesize", PAGESIZE + "");
        ap.put("pageindex", GRIDPAGEINDEX + "");
        String url = String.format(SystemConfig.URL.matchlist, UID, tagId, GRIDPAGEINDEX, PAGESIZE);
        Log.e("URL", url);
        fh.post(url, ap, new AjaxCallBack<Object>()
        {
            public void onFailure(Throwable t, String strMsg)
            {
                GRIDPAGEINDEX -= 1;
                Toast.makeText(Copy_2_of_PhotoMatchListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            public void onStart()
            {
                super.onStart();
            }

            // Appends each parsed entity to gridEntity and then repaints. If parsing throws,
            // nothing is added and the raised counter is kept.
            public void onSuccess(Object t)
            {
                ChoiceEntity entity = new ChoiceEntity();
                try
                {
                    List<ChoiceEntity> l = entity.getListEntity(t.toString());
                    for (int i = 0; i < l.size(); i++)
                    {
                        gridEntity.add(l.get(i));
                    }
                    gridAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    Log.e("HTTPERROR", e.toString());
                }
            }
        });
    }
}
