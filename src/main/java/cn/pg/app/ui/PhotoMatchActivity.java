/*
 * Shows the photo-contest tags in two alternate views of the same data: an expandable list with
 * current matches as group 0 and past matches as group 1, and a flat grid of all those tags.
 * Loading is two chained HTTP GETs. The first fills group 0 and the grid list, and on success
 * starts the second. The second adds group 1 and only then builds both adapters. Tapping a tag
 * opens PhotoMatchListActivity or PhotoMatchEndListActivity, and pressing back twice within three
 * seconds ends the process.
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

/**
 * 摄影大赛标签页
 */
public class PhotoMatchActivity extends CustomActivity {

	/**
	 * 列表视图
	 */
	PullToRefreshExpandableListView pullListView;
	/**
	 * 列表视图Adapter
	 */
	PhotoTypeExpandableAdapter listAdapter;
	/**
	 * 网格视图Adapter
	 */
	PhotoTypeGridAdapter gridAdapter;
	/**
	 * 数据实体
	 */
	List<TagEntity> gridEntity;
	/**
	 * 数据实体
	 */
	List<TagEntity> listEntity;
	/**
	 * 列表视图
	 */
	ExpandableListView listView;
	/**
	 * 网格视图
	 */
	GridView gridView;
	/**
	 * 拉动刷新网格视图
	 */
	PullToRefreshGridView pullGridView;
	/**
	 * 标签按钮
	 */
	Button btnTag;
	/**
	 * 图片按钮
	 */
	Button btnImg;
	
	EditText edSearch;

	/**
	 * Group 0 holds the current matches and opens PhotoMatchListActivity. Any other group opens
	 * PhotoMatchEndListActivity, and listEntity never holds more than two groups. Both pass the
	 * tag's name and id as "title" and "tagid". Returning false leaves the click unconsumed.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			Log.e("tag postion"
					, groupPosition+"  "+childPosition);
			if(groupPosition == 0)
			{
				Intent i = new Intent(PhotoMatchActivity.this,
						PhotoMatchListActivity.class);
				TagEntity tag = listEntity.get(groupPosition).getChildList().get(childPosition);
				i.putExtra("title", tag.getTagName());
				i.putExtra("tagid", tag.getTagId());
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(PhotoMatchActivity.this,
						PhotoMatchEndListActivity.class);
				TagEntity tag = listEntity.get(groupPosition).getChildList().get(childPosition);
				i.putExtra("title", tag.getTagName());
				i.putExtra("tagid", tag.getTagId());
				startActivity(i);
			}
			return false;
		}
	};

	/**
	 * Grid taps read the flat gridEntity, so the tag's own type picks the screen rather than a
	 * group: type 0 opens the current-match list and any other value opens the past-match list.
	 * The position maps straight into gridEntity because the grid adapter is built from that same
	 * list.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TagEntity tag = gridEntity.get(position);
			if (tag.getType() == 0) {
				Intent i = new Intent(PhotoMatchActivity.this,
						PhotoMatchListActivity.class);
				i.putExtra("title", tag.getTagName());
				i.putExtra("tagid", tag.getTagId());
				startActivity(i);
			} else {
				Intent i = new Intent(PhotoMatchActivity.this,
						PhotoMatchEndListActivity.class);
				i.putExtra("title", tag.getTagName());
				i.putExtra("tagid", tag.getTagId());
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_photo_type);
		init();
	}

	/**
	 * 初始化函数
	 */
	private void init() {
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.home_lv_photo_type);
		listView = pullListView.getRefreshableView();
		// Pull-to-refresh is off on both wrappers, so data is fetched only once per onCreate.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnChildClickListener(onChildClickListener);
		// Returning true consumes group taps so groups cannot be collapsed; with the expandGroup
		// loop after loading, every group stays open.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		listView.setGroupIndicator(null);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.home_gv_photo_type);
		gridView = pullGridView.getRefreshableView();
		gridView.setOnItemClickListener(onItemClickListener);
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);

		// Only starts the requests; both adapters are set later, in getMatchListData's callback.
		getListData();

		gridView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		btnTag = (Button) findViewById(R.id.photo_type_btn_type);
		btnImg = (Button) findViewById(R.id.photo_type_btn_pic);

		btnTag.setTextColor(getResources().getColor(R.color.zawa_index_title3));
		btnImg.setTextColor(getResources().getColor(R.color.white));

		btnTag.setBackgroundResource(R.drawable.btn_type_right_normal);
		btnImg.setBackgroundResource(R.drawable.btn_type_left);

		// This overrides the visibility set just above, so the screen opens in grid mode, matching
		// the image button being styled as selected.
		gridView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		// The two buttons act as a toggle. Each swaps the colours and backgrounds of both buttons
		// and shows only its own view; switching reloads no data.
		btnTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnTag.setTextColor(getResources().getColor(R.color.white));
				btnImg.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));

				btnTag.setBackgroundResource(R.drawable.btn_type_right);
				btnImg.setBackgroundResource(R.drawable.btn_type_left_normal);

				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
		});
		btnImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnTag.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));
				btnImg.setTextColor(getResources().getColor(R.color.white));

				btnTag.setBackgroundResource(R.drawable.btn_type_right_normal);
				btnImg.setBackgroundResource(R.drawable.btn_type_left);

				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		});
		
		edSearch = (EditText)findViewById(R.id.search_edt_title);
		// The search field is used as a button: a click opens SearchTagActivity instead of taking
		// input here.
		edSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PhotoMatchActivity.this,SearchTagActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * 首页摄影大赛数据加载
	 */
	private void getListData() {
		// First of two chained requests. It rebuilds listEntity and gridEntity from scratch, puts
		// the current matches under a synthetic parent with id "0" as group 0, and copies the same
		// children into the grid list. Only after that does it start getMatchListData. On failure
		// or a parse exception the second request never runs and neither view gets an adapter.
		FinalHttp fh = new FinalHttp();
		String url = String.format(SystemConfig.URL.getTags, "getMatchTop");
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT)
						.show();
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

				listEntity = new ArrayList<TagEntity>();
				gridEntity = new ArrayList<TagEntity>();
				TagEntity entity = new TagEntity();
				try {

					Log.e("摄影大赛", t.toString());

					entity.setTagId("0");
					entity.setTagName("摄影大赛");
					List<TagEntity> list = entity.getListEntity(t.toString(), 0);
					entity.setChildList(list);
					for (TagEntity te : list) {
						gridEntity.add(te);
					}
					listEntity.add(entity);
					getMatchListData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});

	}

	/**
	 * 往期比赛
	 */
	private void getMatchListData() {
		// Runs only from the first request's success. With fewer than two groups, it appends the
		// past matches as group 1 and adds them to the grid after the current ones. Otherwise it
		// replaces group 1 and leaves the grid alone, so a repeat load adds no duplicate grid
		// items. Both adapters are created only here, over the shared lists.
		FinalHttp fh = new FinalHttp();
		String url = String.format(SystemConfig.URL.getTags, "getMatchTopBefor");
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT)
						.show();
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
					entity.setTagName("往期比赛回顾");
					List<TagEntity> list = entity.getListEntity(t.toString(), 1);
					entity.setChildList(list);
					if(listEntity.size()<2){
						for (TagEntity te : list) {
							gridEntity.add(te);
						}
						listEntity.add(entity);
					}else{
						listEntity.set(1, entity);
					}

					listAdapter = new PhotoTypeExpandableAdapter(PhotoMatchActivity.this,
							getApplicationContext(), listEntity);

					listView.setAdapter(listAdapter);
					// Expands every group so the children show without a tap, since group taps are
					// consumed.
					for(int i=0;i<listEntity.size();i++)
					{
						listView.expandGroup(i);
					}
					gridAdapter = new PhotoTypeGridAdapter(PhotoMatchActivity.this,
							getApplicationContext(), gridEntity);
					gridView.setAdapter(gridAdapter);

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});

	}

	/**
	 * 退出程序逻辑
	 */
	boolean isExit = false;
	/**
	 * The first back press sets isExit, and this handler's delayed message clears it, giving a
	 * 3000 ms window for the second press.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};

	/**
	 * 退出程序逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key, back included; back presses go through ToQuitTheApp.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ToQuitTheApp();
			break;
		}
		return false;
	}

	/**
	 * 退出程序
	 */
	private void ToQuitTheApp() {
		// Example: back at t=0 sets isExit and schedules the reset for t=3000 ms. A second back at
		// t=1000 finds isExit true and calls System.exit(0). One at t=4000 starts the cycle again
		// with a new toast.
		if (isExit) {
			System.exit(0);
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

}
