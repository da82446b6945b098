/*
 * Loads one tag's matched photos from the server with FinalHttp and shows them in a list or a
 * grid, each with pull-down refresh and pull-up paging. initView reads the tag id from the intent
 * and the user id from shared preferences, wires both pull widgets and starts getListData, which
 * fills the list and grid adapters from one response. A pull goes through onRefresh or onLoadMore,
 * which wait 2000 ms and then post what 1 or 2 to a handler. That handler calls updateListData or
 * addListData, and each of these reads the shared type field to pick which view's data and counter
 * to change. onResume reads a reply position and flag from SystemConfig to mark one list entry as
 * replied.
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

/**
 * Shows matches for one tag as either a pull-to-refresh list or a grid. Each view has its own page
 * counter, and only one is visible at a time, chosen by type.
 */
public class CopyOfPhotoMatchListActivity extends CustomActivity {
	Intent i;
	String UID = "";
	/**
	 * PAGEINDEX (the list's) and GRIDPAGEINDEX (the grid's) start at 1. The first load sets PAGEINDEX
	 * to 1, a refresh resets the shown view's to 1, each load-more adds one to it, and a failed
	 * load-more takes that one back.
	 */
	private int PAGESIZE = 5; // 页面大小
	private int PAGEINDEX = 1; // 页面编号
	private int GRIDPAGEINDEX = 1; // 网格的页面编号
	List<ChoiceEntity> listEntity, gridEntity;
	ListView listView;
	GridView gridView;
	PullToRefreshListView pullListView;
	PullToRefreshGridView pullGridView;
	DailyPicksAdapter listAdapter;
	PhotoMatchGridAdapter gridAdapter;
	ProgressDialog progressDialog;
	FrameLayout layout1, layout2;
	Button btnTag, btnImg, btnMatch;
	/**
	 * Set only by the two switch buttons; every request callback reads it when the response
	 * arrives, not when the pull started.
	 */
	String type = "listview";
	private TextView tvTitle;
	String tagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_match_list);
		init();
	}

	private void init() {
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The position indexes listEntity, so only the list's data is marked. It is set to a reply
		// count of "1" rather than incremented. Resetting the position to -1 and the flag to false
		// makes the update happen once per reply.
		if (SystemConfig.Reply.Postion > -1 && SystemConfig.Reply.IsReply) {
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
		// Later getIntent calls return the new intent, but initView is not rerun, so tagId and the
		// title keep the values read in onCreate.
		this.setIntent(intent);

	}

	private void initView() {

		// tagId and UID are read once here and formatted into every request URL below.
		i = getIntent();
		tagId = i.getStringExtra("tagid");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		tvTitle = (TextView) findViewById(R.id.photo_match_tv_title);
		layout1 = (FrameLayout) findViewById(R.id.match_layout_layout1);
		layout2 = (FrameLayout) findViewById(R.id.match_layout_layout2);
		tvTitle.setText(i.getStringExtra("title"));
		btnMatch = (Button) findViewById(R.id.user_info_btn_save);

		pullListView = (PullToRefreshListView) findViewById(R.id.match_lv_photo_type);
		listView = pullListView.getRefreshableView();

		pullListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式为两者都可更新
		pullListView.setOnRefreshListener(lvRefreshListener);

		pullGridView = (PullToRefreshGridView) findViewById(R.id.match_gv_photo_type);
		gridView = pullGridView.getRefreshableView();
		// Only the grid gets an item click listener. A tap opens the detail screen for the entry
		// at that position in gridEntity.
		gridView.setOnItemClickListener(onItemClickListener);
		pullGridView.setOnRefreshListener(gvRefreshListener);
		pullGridView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式为两者都可更新

		// The request runs in the background, so the views are switched below before any data
		// arrives. The list is shown first to match type's starting value "listview".
		getListData();
		layout1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		btnTag = (Button) findViewById(R.id.match_btn_type);
		btnImg = (Button) findViewById(R.id.match_btn_pic);
		btnMatch.setOnClickListener(matchClickListener);
		// Switching views only changes type and visibility; it does not reload, so each view keeps
		// the data and page counter it had.
		btnTag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = "listview";
				btnImg.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));
				btnTag.setTextColor(getResources().getColor(R.color.white));
				btnTag.setBackgroundResource(R.drawable.btn_type_list_left);
				btnImg.setBackgroundResource(R.drawable.btn_type_list_right_normal);
				layout2.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);

			}
		});
		btnImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = "gridview";
				btnTag.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));
				btnImg.setTextColor(getResources().getColor(R.color.white));
				btnTag.setBackgroundResource(R.drawable.btn_type_list_left_normal);
				btnImg.setBackgroundResource(R.drawable.btn_type_list_right);
				layout2.setVisibility(View.VISIBLE);
				layout1.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		});
	}

	// 跳转页面
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent i = new Intent(CopyOfPhotoMatchListActivity.this,
					PhotoDetailActivity.class);
			// arg2 is the tapped position. It indexes the same gridEntity list that the grid
			// adapter was built from.
			i.putExtra("imagId", gridEntity.get(arg2).getImgId());
			startActivity(i);
		}
	};
	private android.view.View.OnClickListener matchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(CopyOfPhotoMatchListActivity.this,
					MatchRuleActivity.class);
			// Passes on the tag id read from the intent.
			i.putExtra("tagid", tagId);
			startActivity(i);
		}
	};

	// 下拉刷新和加载更多
	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		// Both listeners call the same two methods, which choose the list or the grid from type
		// rather than from which widget was pulled.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMore();
		}
	};

	private PullToRefreshBase.OnRefreshListener2<GridView> gvRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			onLoadMore();
		}
	};

	/**
	 * what 1 means the list and 2 means the grid. The pull indicator is cleared when
	 * updateListData's request ends, not here.
	 */
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				updateListData();// 更新数据，将原来的数据清空改为更新成特定的值，使用notifyDataSetChanged方法即可同步更新数据到界面
				// At this point the request has only been started, so this notify redraws the old
				// data. The new adapter is set in the request callback.
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
				break;
			case 2:
				updateListData();
				if (gridAdapter != null)
					gridAdapter.notifyDataSetChanged();
			default:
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
				// Here the pull indicator is cleared as soon as the request starts, before the new
				// page arrives, unlike the refresh path.
				pullListView.onRefreshComplete();
				break;
			case 2:
				addListData();
				pullGridView.onRefreshComplete();
			default:
				break;
			}

		}
	};

	// 拉取数据
	private void getListData() {
		FinalHttp fh = new FinalHttp();
		// Only the list counter is reset here. GRIDPAGEINDEX keeps its value.
		PAGEINDEX = 1;
		// The URL template takes, in order, the user id, the tag id, the page and the page size.
		// This first load uses GET, while refresh and load-more use POST with the same page and
		// size also sent as parameters.
		String url = String.format(SystemConfig.URL.matchlist, UID, tagId,
				PAGEINDEX, PAGESIZE);
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {
			// Only a toast is shown; the first load is not driven by a pull, so there is no
			// indicator to clear.
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			public void onStart() {

			}

			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					// The response is parsed once per view and kept in separate fields, so a later
					// refresh can replace one view's list without touching the other's.
					listEntity = entity.getListEntity(t.toString());
					gridEntity = entity.getListEntity(t.toString());
					listAdapter = new DailyPicksAdapter(
							CopyOfPhotoMatchListActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					gridAdapter = new PhotoMatchGridAdapter(
							CopyOfPhotoMatchListActivity.this,
							getApplicationContext(), gridEntity);
					gridView.setAdapter(gridAdapter);
				} catch (Exception e) {
					// On a parse error the adapters are not set, so after a failed first load both
					// stay null. The null checks in the handlers and in onRefresh rely on this.
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	// 下拉刷新时拉取数据
	private void updateListData() {
		FinalHttp fh = new FinalHttp();
		// Only the shown view goes back to page 1; the other keeps its paging.
		if (type.equals("listview"))
			PAGEINDEX = 1;
		else
			GRIDPAGEINDEX = 1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		// The page sent is the literal 1 in both the parameter and the URL, matching the counter
		// reset above.
		ap.put("pageindex", "1");
		String url = String.format(SystemConfig.URL.matchlist, UID, tagId,
				1, PAGESIZE);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(CopyOfPhotoMatchListActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
				if (type.equals("listview"))
					pullListView.onRefreshComplete();
				else
					pullGridView.onRefreshComplete();
			}

			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			public void onStart() {
				super.onStart();
			}

			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					if (type.equals("listview")) {
						listEntity = entity.getListEntity(t.toString());
						// A new adapter replaces the old one rather than the old list being
						// refilled. Because the list field is reassigned, onResume and the item
						// click read the new data.
						listAdapter = new DailyPicksAdapter(
								CopyOfPhotoMatchListActivity.this,
								getApplicationContext(), listEntity);
						listView.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					} else {
						gridEntity = entity.getListEntity(t.toString());
						gridAdapter = new PhotoMatchGridAdapter(
								CopyOfPhotoMatchListActivity.this,
								getApplicationContext(), gridEntity);
						gridView.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// This runs outside the try, so the indicator is cleared even when parsing throws.
				if (type.equals("listview"))
					pullListView.onRefreshComplete(); // 返回刷新事件已完成
				else
					pullGridView.onRefreshComplete(); // 返回刷新事件已完成
			}
		});
	}

	// 上拉加载时拉取数据
	private void addListData() {
		FinalHttp fh = new FinalHttp();
		// The shown view's counter goes up before the request so the URL asks for its next page.
		// With page 2 loaded, this requests page 3.
		int page = type.equals("listview") ? ++PAGEINDEX : ++GRIDPAGEINDEX;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pageindex", page + "");
		String url = String.format(SystemConfig.URL.matchlist, UID, tagId,
				page, PAGESIZE);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, String strMsg) {
				// This keeps the counter at the last page that loaded, so the next pull asks for the
				// same page again. For example, a failed request for page 3 leaves the counter at
				// 2.
				if (type.equals("listview"))
					PAGEINDEX--;
				else
					GRIDPAGEINDEX--;
				Toast.makeText(CopyOfPhotoMatchListActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			public void onStart() {
				super.onStart();
			}

			public void onSuccess(Object t) {
				ChoiceEntity entity = new ChoiceEntity();

				try {
					// New items are appended to the end of the shown view's existing list. An
					// empty page adds nothing but still notifies the adapter.
					List<ChoiceEntity> l = entity.getListEntity(t.toString());
					if (type.equals("listview")) {
						for (int i = 0; i < l.size(); i++) {
							listEntity.add(l.get(i));
						}
						listAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < l.size(); i++) {
							gridEntity.add(l.get(i));
						}
						gridAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					// A parse error is only logged. Unlike onFailure, it leaves the page counter
					// advanced.
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	// 下拉刷新的 延时发送
	public void onRefresh() {

		// Each pull waits 2000 ms before any request starts. The runnable only turns type into
		// message what 1 or 2 and sends it to this same handler, whose handleMessage then makes
		// the request.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				if (type.equals("listview")) {
					message.what = 1;
					handlerRefresh.sendMessage(message);
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					message.what = 2;
					handlerRefresh.sendMessage(message);
					if (gridAdapter != null)
						gridAdapter.notifyDataSetChanged();
				}
			}
		}, 2000);
	}

	// 上拉加载更多 延时发送
	public void onLoadMore() {

		// Each pull queues its own runnable, so two pulls within the delay lead to two requests,
		// and the shown view's counter goes up twice.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				if (type.equals("listview")) {
					message.what = 1;
					handlerLoadMore.sendMessage(message);
				} else {
					message.what = 2;
					handlerLoadMore.sendMessage(message);
				}
			}
		}, 2000);
	}

}
