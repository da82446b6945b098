/*
 * Shows the photos matched to one tag in two views the user can switch between: a pull-to-refresh
 * list and a pull-to-refresh grid. Each view has its own entity list, adapter and page counter,
 * and both fetch from the same URL template. On creation both first pages are fetched by GET and
 * the list is shown. A pull-down waits 2 seconds, then a handler re-fetches page 1 by POST and
 * replaces the adapter. A pull-up moves to the next page and appends the results. onResume reads a
 * reply position from SystemConfig.Reply to mark one list row as replied.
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

public class PhotoMatchListActivity extends CustomActivity {

	DailyPicksAdapter listAdapter;
	PhotoMatchGridAdapter gridAdapter;
	PullToRefreshGridView pullGridView;
	GridView gridView;
	PullToRefreshListView pullListView;
	ListView listView;
	ProgressDialog progressDialog;
	Intent i;
	String tagId;
	String UID = "";
	Button btnTag;
	Button btnImg;
	private TextView tvTitle;
	Button btnMatch;
	FrameLayout layout1;
	FrameLayout layout2;
	/**
	 * Page counters start at 1. Each page-1 fetch resets them, load-more raises them before its
	 * request, and a failed load-more lowers them again. The size fields stay 5 throughout.
	 */
	private int PAGESIZE1 = 5;
	private int PAGEINDEX1 = 1;
	private int PAGESIZE2 = 5;
	private int PAGEINDEX2 = 1;
	List<ChoiceEntity> listEntity;
	List<ChoiceEntity> gridEntity;
	/**
	 * Set to "listview" or "gridview" by the two toggle buttons, in step with which view is
	 * visible.
	 */
	String type = "listview"; // listview / gridview

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_match_list);
		init();
	}

	private void init() {
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A position above -1 with IsReply set means a row at that index was replied to from
		// another screen. listEntity must already be loaded and hold that index for get to
		// succeed.
		if (SystemConfig.Reply.Postion > -1 && SystemConfig.Reply.IsReply) {
			ChoiceEntity entity = listEntity
					.get(SystemConfig.Reply.Postion);
			entity.setReplyCount("1");
			listEntity.set(SystemConfig.Reply.Postion, entity);
			listAdapter.notifyDataSetChanged();
			// Both flags are reset so the same reply is applied only once, not on every later
			// resume.
			SystemConfig.Reply.Postion = -1;
			SystemConfig.Reply.IsReply = false;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only getIntent() is updated here; initView is not run again, so tagId and the title keep
		// the values read when the activity was created.
		setIntent(intent);
	}

	private void initView() {
		i = this.getIntent();
		// tagId and the stored user id are read once here and fill every request URL built later.
		tagId = i.getStringExtra("tagid");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		tvTitle = (TextView) findViewById(R.id.photo_match_tv_title);
		layout1 = (FrameLayout) findViewById(R.id.match_layout_layout1);
		layout2 = (FrameLayout) findViewById(R.id.match_layout_layout2);
		tvTitle.setText(i.getStringExtra("title"));
		btnMatch = (Button) findViewById(R.id.user_info_btn_save);
		pullListView = (PullToRefreshListView) findViewById(R.id.match_lv_photo_type);
		listView = pullListView.getRefreshableView();
		// BOTH enables pull-down and pull-up, which OnRefreshListener2 routes to separate
		// callbacks.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);

		pullGridView = (PullToRefreshGridView) findViewById(R.id.match_gv_photo_type);
		gridView = pullGridView.getRefreshableView();
		// Only the grid gets an item-click listener; list rows are handled by their adapter, if at
		// all.
		gridView.setOnItemClickListener(onItemClickListener);
		pullGridView.setOnRefreshListener(gvRefreshListener);
		pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Both views are loaded up front, so switching views never starts a fetch. The requests
		// are asynchronous, so each adapter stays null until its first onSuccess runs.
		getListData();
		getGridData();
		// The list is the starting view, which matches the default value of type.
		layout1.setVisibility(android.view.View.VISIBLE);
		listView.setVisibility(android.view.View.VISIBLE);
		layout2.setVisibility(android.view.View.GONE);
		gridView.setVisibility(android.view.View.GONE);

		btnTag = (Button) findViewById(R.id.match_btn_type);
		btnImg = (Button) findViewById(R.id.match_btn_pic);
		btnMatch.setOnClickListener(matchClickListener);
		btnTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the tag button and dims the picture button, then shows the list frame
				// and view and hides the grid pair.
				type = "listview";
				btnImg.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));
				btnTag.setTextColor(getResources().getColor(
						R.color.white));
				btnTag.setBackgroundResource(R.drawable.btn_type_list_left);
				btnImg.setBackgroundResource(R.drawable.btn_type_list_right_normal);
				layout2.setVisibility(android.view.View.GONE);
				layout1.setVisibility(android.view.View.VISIBLE);
				listView.setVisibility(android.view.View.VISIBLE);
				gridView.setVisibility(android.view.View.GONE);
			}
		});
		btnImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror image of the tag button: highlights the picture button and shows the grid
				// frame and view.
				type = "gridview";
				btnTag.setTextColor(getResources().getColor(
						R.color.zawa_index_title3));
				btnImg.setTextColor(getResources().getColor(
						R.color.white));
				btnTag.setBackgroundResource(R.drawable.btn_type_list_left_normal);
				btnImg.setBackgroundResource(R.drawable.btn_type_list_right);
				layout2.setVisibility(android.view.View.VISIBLE);
				layout1.setVisibility(android.view.View.GONE);
				listView.setVisibility(android.view.View.GONE);
				gridView.setVisibility(android.view.View.VISIBLE);
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
				long arg3) {
			Intent i = new Intent(PhotoMatchListActivity.this,
					PhotoDetailActivity.class);
			// postion indexes gridEntity, the list the grid adapter was built from, so taps only
			// work after the grid has loaded.
			i.putExtra("imagId", gridEntity.get(postion)
					.getImgId());
			startActivity(i);
		}
	};

	private View.OnClickListener matchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(PhotoMatchListActivity.this,
					MatchRuleActivity.class);
			// Passes the same tag id on, so the rule screen refers to the tag this list was loaded
			// for.
			i.putExtra("tagid", tagId);
			startActivity(i);
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			onRefreshList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMoreList();
		}

	};

	private PullToRefreshBase.OnRefreshListener2<GridView> gvRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			onRefreshGrid();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			onLoadMoreGrid();
		}

	};

	private Handler listhandlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The pull indicator is cleared as soon as the request starts, not when the appended
			// page arrives.
			addListData();
			pullListView.onRefreshComplete();
		}
	};

	/**
	 * Here the pull indicator is cleared when updateListData's request ends instead.
	 */
	private Handler listhandlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateListData();
			// The null check covers a refresh that starts before the first getListData request has
			// succeeded.
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	};
	private Handler gridhandlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			addGridData();
			pullGridView.onRefreshComplete();
		}
	};

	private Handler gridhandlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateGridData();
			if (gridAdapter != null)
				gridAdapter.notifyDataSetChanged();
		}
	};

	// Reloads the first page of the list after a 2 second delay
	public void onRefreshList() {
		// The runnable runs on the handler's thread 2000 ms after the pull. The message it sends
		// triggers the reload; handleMessage ignores its what value. The notify here runs before
		// the new data arrives.
		listhandlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				listhandlerRefresh.sendMessage(message);
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	public void onLoadMoreList() {
		// Same 2-second path as a refresh, but its handler starts addListData instead.
		listhandlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				listhandlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

	// Reloads the first page of the grid after a 2 second delay
	public void onRefreshGrid() {
		// Same delayed path as onRefreshList, but it drives the grid's handler.
		gridhandlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				gridhandlerRefresh.sendMessage(message);
				if (gridAdapter != null)
					gridAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	public void onLoadMoreGrid() {
		gridhandlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				gridhandlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

	private void getListData() {
		FinalHttp fh = new FinalHttp();
		// Resetting to 1 means a following load-more asks for page 2.
		PAGEINDEX1=1;
		// The template is filled with the user id, tag id, page index and page size, in that
		// order. The list and the grid use the same template.
		String url = String.format(
				SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX1,PAGESIZE1);
		Log.e("URL", url);
		// Initial load by GET. On failure only a toast appears, because no pull indicator is
		// active yet.
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					// getListEntity parses the response text. A parse exception is caught and
					// logged, which leaves listEntity and the adapter as they were.
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new DailyPicksAdapter(PhotoMatchListActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void updateListData() {
		FinalHttp fh = new FinalHttp();
		PAGEINDEX1=1;
		AjaxParams ap = new AjaxParams();
		// The page values are sent both as POST parameters and inside the formatted URL.
		ap.put("pagesize", PAGESIZE1 + "");
		ap.put("pageindex", PAGEINDEX1 + "");
		String url = String.format(
				SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX1,PAGESIZE1);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PhotoMatchListActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					// The list and adapter are replaced, not appended to, so pages added by
					// load-more are dropped. The next pull-up resumes at page 2.
					listEntity = entity.getListEntity(t.toString());
					listAdapter = new DailyPicksAdapter(PhotoMatchListActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs after both the success and the caught-exception paths, and onFailure clears
				// it too, so the pull indicator always ends.
				pullListView.onRefreshComplete();
			}
		});
	}

	private void addListData() {
		FinalHttp fh = new FinalHttp();
		// Raised before the request. After the first load PAGEINDEX1 goes from 1 to 2, and page 2
		// of size 5 is requested.
		PAGEINDEX1++;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE1 + "");
		ap.put("pageindex", PAGEINDEX1 + "");
		String url = String.format(
				SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX1,PAGESIZE1);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Undoes the raise so the next pull-up asks for the same page again.
				PAGEINDEX1--;
				Toast.makeText(PhotoMatchListActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity = new ChoiceEntity();
				try {
					// Parsed rows are appended in order to listEntity, which must already exist
					// from an earlier successful load.
					List<ChoiceEntity> l = entity.getListEntity(t.toString());
					for (int i = 0; i < l.size(); i++) {
						listEntity.add(l.get(i));
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}
	
	private void getGridData() {
		FinalHttp fh = new FinalHttp();
		// The grid keeps its own counter, so paging one view never moves the other.
		PAGEINDEX2 = 1;
		String url = String.format(
				SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX2,PAGESIZE2);
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					// Mirrors the list path, but it fills gridEntity, which item clicks index
					// into.
					gridEntity = entity.getListEntity(t.toString());
					gridAdapter = new PhotoMatchGridAdapter(PhotoMatchListActivity.this,
							getApplicationContext(), gridEntity);
					gridView.setAdapter(gridAdapter);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void updateGridData() {
		FinalHttp fh = new FinalHttp();
		PAGEINDEX2 = 1;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE2 + "");
		ap.put("pageindex", PAGEINDEX2 + "");
		String url = String.format(
				SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX2,PAGESIZE2);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PhotoMatchListActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
				pullGridView.onRefreshComplete();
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
				ChoiceEntity entity = new ChoiceEntity();
				try {
					Log.e("每日精选", t.toString());
					// As in the list refresh, the grid's data and adapter are replaced, which
					// drops any appended pages.
					gridEntity = entity.getListEntity(t.toString());
					gridAdapter = new PhotoMatchGridAdapter(PhotoMatchListActivity.this,
							getApplicationContext(), gridEntity);
					gridView.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// The grid's pull indicator is cleared whether parsing succeeded or failed.
				pullGridView.onRefreshComplete();
			}
		});
	}

	private void addGridData() {
		FinalHttp fh = new FinalHttp();
		// For example, after one grid load-more PAGEINDEX2 is 2. A failed request brings it back
		// to 1.
		PAGEINDEX2++;
		AjaxParams ap = new AjaxParams();
		ap.put("pagesize", PAGESIZE2 + "");
		ap.put("pageindex", PAGEINDEX2 + "");
		String url = String.format(
				SystemConfig.URL.matchlist, UID, tagId, PAGEINDEX2,PAGESIZE2);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				PAGEINDEX2--;
				Toast.makeText(PhotoMatchListActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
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
				ChoiceEntity entity = new ChoiceEntity();
				try {
					// New grid rows are appended to gridEntity, so they keep the same positions
					// that the item-click listener uses.
					List<ChoiceEntity> l = entity.getListEntity(t.toString());
					for (int i = 0; i < l.size(); i++) {
						gridEntity.add(l.get(i));
					}
					gridAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

}
