/*
 * Shows photo tags in two switchable views, a flat grid shown first and an expandable list of
 * groups, both filled by two chained HTTP requests. getListData fetches the match items and, on
 * success, calls getTagListData, which fetches the hot tags, builds both adapters and expands
 * every group. The grid gets the match items followed by the tags, while the list gets one group
 * per request. Tapping an item in either view opens the match list or the tag list activity with
 * that item's title and id. Two buttons swap which view is visible, the search field opens tag
 * search, and the back key exits only on a second press within three seconds.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.TagEntity;
import cn.pg.app.ui.adapter.PhotoTypeExpandableAdapter;
import cn.pg.app.ui.adapter.PhotoTypeGridAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshExpandableListView;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PhotoTypeActivity extends CustomActivity {

    EditText edSearch;
    PullToRefreshExpandableListView pullListView;
    PullToRefreshGridView pullGridView;
    Button btnTag, btnImg;

    GridView gridView;
    ExpandableListView listView;
    PhotoTypeExpandableAdapter listAdapter;
    PhotoTypeGridAdapter gridAdapter;
    /**
     * listEntity holds the groups for the expandable list, each with its own children; gridEntity
     * holds those same children in one flat list for the grid. Both stay null until the first
     * request succeeds, and both are rebuilt on each success of getListData.
     */
    List<TagEntity> listEntity, gridEntity;

    /**
     * The intent is built from the child at the clicked group and child position, and returning
     * false leaves the click unconsumed.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        // 子视图点击响应事件
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // A match (type 0) opens the match list and a tag the tag list, as in the grid: the
            // hot tags sit at index 0 when the first parse failed.
            if (listEntity.get(groupPosition).getChildList().get(childPosition).getType() == 0) {
                Intent i = new Intent(PhotoTypeActivity.this, PhotoMatchListActivity.class);
                TagEntity entity = listEntity.get(groupPosition).getChildList().get(childPosition);
                i.putExtra("title", entity.getTagName());
                i.putExtra("tagid", entity.getTagId());
                startActivity(i);
            } else {
                Intent i = new Intent(PhotoTypeActivity.this, PhotoTypeListActivity.class);
                TagEntity entity = listEntity.get(groupPosition).getChildList().get(childPosition);
                i.putExtra("title", entity.getTagName());
                i.putExtra("tagid", entity.getTagId());
                startActivity(i);
            }
            return false;
        }
    };
    /**
     * Position indexes gridEntity directly, which holds the match items first and then the hot
     * tags, in parse order. For example, with 3 matches and 5 tags, position 4 is the second tag.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent i;
            if (gridEntity.get(position).getType() == 0) {
                i = new Intent(PhotoTypeActivity.this, PhotoMatchListActivity.class);
                i.putExtra("title", gridEntity.get(position).getTagName());
                i.putExtra("tagid", gridEntity.get(position).getTagId());
            } else {
                i = new Intent(PhotoTypeActivity.this, PhotoTypeListActivity.class);
                i.putExtra("title", gridEntity.get(position).getTagName());
                i.putExtra("tagid", gridEntity.get(position).getTagId());
            }
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because initView looks up every view by id.
        this.setContentView(R.layout.home_photo_type);
        init();

    }

    private void init() {
        initView();
    }

    /**
     * Only records the new intent so that getIntent returns it; the views and data are not
     * reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {
        edSearch = (EditText) findViewById(R.id.search_edt_title);
        pullListView = (PullToRefreshExpandableListView) findViewById(R.id.home_lv_photo_type);
        listView = pullListView.getRefreshableView();
        // Pull-to-refresh is disabled on both wrappers, so they serve only to hold their inner
        // list and grid.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnChildClickListener(onChildClickListener);
        // Consuming every group click stops groups from collapsing, so the groups expanded after
        // loading stay open. With the indicator removed, groups show no arrow.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setGroupIndicator(null);

        pullGridView = (PullToRefreshGridView) findViewById(R.id.home_gv_photo_type);
        gridView = pullGridView.getRefreshableView();
        gridView.setOnItemClickListener(onItemClickListener);
        pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Starts the asynchronous load. Adapters are set later in the callback, so both views stay
        // empty until both responses arrive.
        getListData();

        // The grid starts visible, which matches the picture button styled as selected below.
        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        btnTag = (Button) findViewById(R.id.photo_type_btn_type);
        btnImg = (Button) findViewById(R.id.photo_type_btn_pic);
        btnTag.setTextColor(getResources().getColor(R.color.zawa_index_title3));
        btnImg.setTextColor(getResources().getColor(R.color.white));
        btnTag.setBackgroundResource(R.drawable.btn_type_right_normal);
        btnImg.setBackgroundResource(R.drawable.btn_type_left);
        // Selecting the tag button swaps the two buttons' colours and backgrounds and shows the
        // grouped list in place of the grid.
        btnTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnTag.setTextColor(getResources().getColor(R.color.white));
                btnImg.setTextColor(getResources().getColor(R.color.zawa_index_title3));
                btnTag.setBackgroundResource(R.drawable.btn_type_right);
                btnImg.setBackgroundResource(R.drawable.btn_type_left_normal);
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        });
        // Restores the initial state: the picture button is highlighted and the grid is shown.
        btnImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnTag.setTextColor(getResources().getColor(R.color.zawa_index_title3));
                btnImg.setTextColor(getResources().getColor(R.color.white));
                btnTag.setBackgroundResource(R.drawable.btn_type_right_normal);
                btnImg.setBackgroundResource(R.drawable.btn_type_left);
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
        // The search field acts as a button: a tap opens SearchTagActivity instead of allowing
        // editing in place.
        edSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PhotoTypeActivity.this, SearchTagActivity.class);
                startActivity(i);
            }
        });
    }

    private void getListData() {
        FinalHttp fh = new FinalHttp();
        // The shared URL template is filled with the action name; the second request fills the
        // same template with getTags.
        String url = String.format(SystemConfig.URL.getTags, "getMatchTop");
        Log.e("URL", url);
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
                // Fresh lists on each success replace any earlier data instead of appending to it.
                listEntity = new ArrayList<TagEntity>();
                gridEntity = new ArrayList<TagEntity>();
                TagEntity entity = new TagEntity();
                try {
                    Log.e("摄影大赛", t.toString());
                    entity.setTagId("0");
                    entity.setTagName("摄影大赛");
                    // If parsing throws, the match group is not added and nothing from this
                    // response reaches the grid; the tag request is still made below.
                    List<TagEntity> list = entity.getListEntity(t.toString(), 0);
                    entity.setChildList(list);
                    for (TagEntity tag : list) {
                        gridEntity.add(tag);
                    }
                    listEntity.add(entity);
                } catch (Exception e) {
                    Log.e("HTTPERROR", e.toString());
                }
                // Chaining the calls here makes the tag request start only after both lists exist,
                // so getTagListData can append to them.
                getTagListData();
            }
        });
    }

    private void getTagListData() {
        FinalHttp fh = new FinalHttp();
        String url = String.format(SystemConfig.URL.getTags, "getTags");
        Log.e("URL", url);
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
                TagEntity entity = new TagEntity();
                try {
                    Log.e("每日精选", t.toString());
                    entity.setTagId("1");
                    entity.setTagName("热门标签");
                    List<TagEntity> list = entity.getListEntity(t.toString(), 1);
                    entity.setChildList(list);
                    // With fewer than two groups, the hot tags are appended as a new group and
                    // their items are added to the grid after the matches. Otherwise group 1 is
                    // replaced and the grid is left as it is.
                    if (listEntity.size() < 2) {
                        for (TagEntity tag : list) {
                            gridEntity.add(tag);
                        }
                        listEntity.add(entity);
                    } else {
                        listEntity.set(1, entity);
                    }

                    // Adapters are created fresh over the shared lists only after both responses
                    // arrive, so an exception above skips them and both views stay empty.
                    listAdapter = new PhotoTypeExpandableAdapter(PhotoTypeActivity.this,
                            getApplicationContext(), listEntity);
                    listView.setAdapter(listAdapter);

                    // Every group is expanded, for example groups 0 and 1 when both parses
                    // succeeded.
                    for (int i = 0; i < listEntity.size(); i++) {
                        listView.expandGroup(i);
                    }

                    gridAdapter = new PhotoTypeGridAdapter(PhotoTypeActivity.this,
                            getApplicationContext(), gridEntity);
                    gridView.setAdapter(gridAdapter);

                } catch (Exception e) {
                    Log.e("HTTPERROR", e.toString());
                }
            }
        });
    }

    /**
     * True during the three seconds after a first back press; mHandler resets it.
     */
    boolean isExit = false;

    /**
     * Created with the activity, so it delivers on that thread's looper; any message it receives
     * clears isExit.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * A first press sets isExit and schedules its reset. A second press before the reset ends the
     * process. For example, presses at 0 s and 2 s exit the app, while presses at 0 s and 4 s only
     * show the toast again.
     */
    private void ToQuitTheApp() {
        if (isExit) {
            System.exit(0);
        } else {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Only the back key is acted on. super is not called and false is returned for every key, so
     * the activity's default key handling never runs here.
     */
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
