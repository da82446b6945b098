/*
 * Shows the results of one past match, identified by the "tagid" extra, either as a flat list or
 * as a scrollable stack of per-rank grids. One HTTP GET parses the same response into listEntity,
 * which backs the list adapter, and into map, a TreeMap that backs the grids. Grid mode rebuilds
 * its blocks from map each time it is chosen. onResume reads the static reply state in
 * SystemConfig.Reply to mark a replied entry. The sign-up button opens MatchRuleActivity for the
 * same tag.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.EndMatchEntity;
import cn.pg.app.ui.adapter.EndMatchAdapter;
import cn.pg.app.ui.adapter.EndMatchGridAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 影大赛专题类
 */
public class PhotoMatchEndListActivity extends CustomActivity {
	
	/**
	 * 列表视图
	 */
	PullToRefreshListView pullListView;
	/**
	 * 列表视图Adapter
	 */
	EndMatchAdapter listAdapter;
	/**
	 * 数据实体
	 */
	List<EndMatchEntity> listEntity;
	/**
	 * 数据实体
	 */
	List<EndMatchEntity> gridEntity;
	/****
	 * 数据map对象
	 */
	TreeMap<String, List<EndMatchEntity>> map = new TreeMap<String, List<EndMatchEntity>>();
	
	/**
	 * 列表视图
	 */
	ListView listView;
	/**
	 * 列表视图
	 */
	View lv;
	/**
	 * 网格视图
	 */
	ScrollView sv;
	/**
	 * 列表容器
	 */
	FrameLayout fl;
	/**
	 * 排名布局
	 */
	LinearLayout layout;
	/**
	 * 标签按钮
	 */
	Button btnTag;
	/**
	 * 报名参赛按钮
	 */
	Button btnMatch;
	/**
	 * 图片按钮
	 */
	Button btnImg;
	/**
	 * 比赛Id
	 */
	String tagId;
	/**
	 * 标题TextView
	 */
	private TextView tvTitle;
	/**
	 * 传递对象
	 */
	Intent i;
	
	ProgressDialog progressDialog;
	
	/**
	 * 记录当前样式
	 */
	String type = "listview";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_end_match_list);
		init();
	}
	/**
	 * 回复返回后刷新对应条目的回复状态
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Reply.Postion and Reply.IsReply are static fields on SystemConfig, shared across
		// screens. When both are set, the entry at that position gets reply count "1" and the list
		// redraws. Resetting both afterwards makes the update apply only once. Postion must be a
		// valid index into listEntity, which is filled only by a successful load.
		if(SystemConfig.Reply.Postion>-1&&SystemConfig.Reply.IsReply)
		{
			EndMatchEntity entity = listEntity.get(SystemConfig.Reply.Postion);
			entity.setReplyCount("1");
			listEntity.set(SystemConfig.Reply.Postion, entity);
			listAdapter.notifyDataSetChanged();
			SystemConfig.Reply.Postion = -1;
			SystemConfig.Reply.IsReply = false;
		}
	}
	/**
	 * 初始化函数
	 */
	private void init()
	{
		// tagId must be read before initView, because getListData puts it into the request URL.
		i = getIntent();
		tvTitle = (TextView)findViewById(R.id.end_match_tv_title);
		tvTitle.setText(i.getStringExtra("title"));
		tagId = i.getStringExtra("tagid");
		
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}
	/**
	 * 绑定视图控件
	 */
	private void initView() {
		sv = (ScrollView)findViewById(R.id.photo_match_scroll_view);
		fl = (FrameLayout)findViewById(R.id.photo_match_frame_view);
		layout = (LinearLayout)findViewById(R.id.photo_match_layout);
		pullListView = (PullToRefreshListView) findViewById(R.id.end_match_lv_photo_type);		
		listView = pullListView.getRefreshableView();
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		btnMatch=(Button)findViewById(R.id.user_info_btn_save);
		// Only starts the request; the list adapter and map arrive later in its callback, while
		// the list starts visible and the grid scroll view hidden.
		getListData();
		listView.setVisibility(View.VISIBLE);
		sv.setVisibility(View.GONE);
		btnTag = (Button) findViewById(R.id.end_match_btn_type);
		btnImg = (Button) findViewById(R.id.end_match_btn_pic);
		btnMatch.setOnClickListener(matchClickListener);
		// List mode clears the per-rank grids built in grid mode and moves focusability from the
		// scroll view to the list.
		btnTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type="listview";
				btnImg.setTextColor(getResources().getColor(R.color.zawa_index_title3));
				btnTag.setTextColor(getResources().getColor(R.color.white));
				btnTag
						.setBackgroundResource(R.drawable.btn_type_list_left);
				btnImg
						.setBackgroundResource(R.drawable.btn_type_list_right_normal);
				
				listView.setVisibility(View.VISIBLE);

				fl.setVisibility(View.VISIBLE);
				sv.setVisibility(View.GONE);
				listView.setFocusable(true);
				listView.setFocusableInTouchMode(true);
				sv.setFocusableInTouchMode(false);
				sv.setFocusable(false);
				layout.removeAllViews();
				layout.setFocusableInTouchMode(false);
				layout.setFocusable(false);
			}
		});
		btnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Grid mode clears the old blocks and builds one grid block per map key on every
				// switch. TreeMap iterates keys in String order, so keys "10" and "2" would put
				// "10" first. Before a successful load, map is empty and no blocks appear.
				layout.removeAllViews();
				type="gridview";
				btnTag.setTextColor(getResources().getColor(R.color.zawa_index_title3));
				btnImg.setTextColor(getResources().getColor(R.color.white));

				btnTag.setBackgroundResource(R.drawable.btn_type_list_left_normal);
				btnImg.setBackgroundResource(R.drawable.btn_type_list_right );
				
				listView.setVisibility(View.GONE);

				for (String key : map.keySet()) {
					layout.addView( createGrid(key)); 
				}
				fl.setVisibility(View.GONE);
				sv.setVisibility(View.VISIBLE);
				listView.setFocusable(false);
				listView.setFocusableInTouchMode(false);
				sv.setFocusableInTouchMode(true);
				sv.setFocusable(true);
			}
		});
	}
	/**
	 * 创建Grid布局
	 */
	private View createGrid(String tag)
	{
		// Each map value is one rank group. Its rank label and end date come from the first entry,
		// so every value must be non-empty. The layout is inflated without a parent; the caller
		// adds it to the container.
		List<EndMatchEntity> endMatchlist=map.get(tag);
		View v = getLayoutInflater().inflate(R.layout.rank_grid, null);
		EndMatchGridAdapter gadapter = new EndMatchGridAdapter(this,this,map.get(tag));
		PullToRefreshGridView pgv = (PullToRefreshGridView)v.findViewById(R.id.rank_gv_grid);
		TextView tvNum = (TextView)v.findViewById(R.id.rank_tv_num);
		TextView tvTime = (TextView)v.findViewById(R.id.rank_tv_time);
		tvNum.setText("第"+endMatchlist.get(0).getPlaces()+"名");
		tvTime.setText(endMatchlist.get(0).getEndDate());
		GridView gv = pgv.getRefreshableView();
		pgv.setMode(PullToRefreshBase.Mode.DISABLED);
		gv.setAdapter(gadapter);
		return v;
		
	}
/*
 * 获取排名列表数据
 */
	private void getListData() {
		FinalHttp fh = new FinalHttp();
		String memberid=SystemConfig.getSharedPreferences(this, "user_id");
		// The URL carries the match tag id and the member id stored in shared preferences under
		// "user_id".
		String url = String.format(SystemConfig.URL.matchendlist, tagId,memberid);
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

				
				EndMatchEntity entity = new EndMatchEntity();
				try {

					Log.e("每日精选", t.toString());

					
					// The list and the map are parsed from the same response. The map stays empty
					// until this succeeds.
					listEntity = entity.getListEntity(t.toString());
					map = entity.getMapEntity(t.toString());

					for (EndMatchEntity te : listEntity) {
						Log.e("asd", te.getPlaces());
					}

					// Only the list gets an adapter here; map is kept for the grid blocks that
					// btnImg builds later.
					listAdapter = new EndMatchAdapter(PhotoMatchEndListActivity.this,
							getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});

	}
	
	// 报名参赛按钮点击，到报名规则
	private View.OnClickListener matchClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i=new Intent(PhotoMatchEndListActivity.this,MatchRuleActivity.class);
			// Passes the same tagId on so the rule screen refers to this match.
			i.putExtra("tagid", tagId);
			startActivity(i);
		}
	};
}
