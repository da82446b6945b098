/*
 * Searches tags by keyword and shows either the saved search history or the server's results in
 * one list. onCreate opens the DBManager before initView runs, because initView reads the history
 * from it. Both the keyboard search action and the search button lead to getTagListData, which
 * stores the keyword in the history, posts it to the server, and swaps in a new adapter when the
 * reply arrives. Tapping a row either opens a detail screen chosen by the tag's type or runs that
 * tag's name as a new search.
 */
package cn.pg.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.TagEntity;
import cn.pg.app.common.util.DBManager;
import cn.pg.app.ui.adapter.PhotoTagAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchTagActivity extends CustomActivity{

	EditText edSearch;
	PullToRefreshListView pullListView;
	ListView listView;
	LinearLayout layoutNo;
	Button ivSearch;
	TextView tvHead;
	List<TagEntity> listEntity;
	PhotoTagAdapter listAdapter;
	private DBManager mgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The DBManager must exist before init(), since initView queries the history through it.
		this.setContentView(R.layout.search_tag);
		mgr=new DBManager(this);
		init();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database stays open for the whole life of the activity and is closed only here.
		mgr.closeDB();
	}
	/**
	 * Hides the soft keyboard for the search field's window before finishing, so it does not stay
	 * open over the previous screen.
	 */
	public void close(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0); 
		this.finish();
	}
	private void init() {

		initView();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}
	private void initView(){
		edSearch = (EditText) this.findViewById(R.id.search_edt_title);
		pullListView = (PullToRefreshListView) this.findViewById(R.id.lv_photo_tag);
		layoutNo = (LinearLayout) this.findViewById(R.id.lv_photo_no);
		listView = pullListView.getRefreshableView();
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 列表点击事件绑定
		listView.setOnItemClickListener(onItemClickListener);
		ivSearch = (Button) this.findViewById(R.id.search_iv_btnsearch);
		// The header row, and so tvHead, is created only when stored history exists; otherwise
		// tvHead stays null, which is why onSuccess checks it.
		List<TagEntity> tagList = mgr.query();
		if(tagList.size()>0){
			listEntity = tagList;
			listAdapter = new PhotoTagAdapter(this,getApplicationContext(), listEntity);
			listView.setAdapter(listAdapter);
			// The header is added with isSelectable false, so taps on it do not reach
			// onItemClickListener.
			listView.addHeaderView(createHeadView(), null, false);
			tvHead.setText("搜索历史");
			listAdapter.notifyDataSetChanged();
		}
		layoutNo.setVisibility(View.GONE);
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// 搜索监听按钮回车或搜索
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action triggers a query. Returning false leaves the event
				// unconsumed, so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String search = v.getText().toString();
					// Only an exactly empty string is rejected; a keyword of only spaces is sent
					// as it is.
					if (search.equals("")) {
						Toast.makeText(getApplicationContext(), "请输入搜索条件！",
								Toast.LENGTH_SHORT).show();
					} else {
						getTagListData(search);
						listView.setVisibility(View.VISIBLE);
						layoutNo.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search = edSearch.getText().toString();		
				if (search.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入搜索条件！",
							Toast.LENGTH_SHORT).show();
				} else {
					layoutNo.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					getTagListData(search);
				}
			}
		});
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The index into listEntity comes from the tag on the row's reply_tv_replyid view, not
			// from position. With the header present, position 1 is the first data row, so
			// position itself would be off by one.
			TextView tvid = (TextView) view.findViewById(R.id.reply_tv_replyid);
			TagEntity tag = listEntity
					.get(Integer.parseInt(tvid.getTag().toString()));
			Log.e("下标", position + "");
			Log.e("类型", tag.getType() + "");
			// Types 1 to 3 open a list screen with the tag's name as "title" and its id as
			// "tagid". Type 4 reruns the search with the tag's name. Any other type does nothing.
			switch (tag.getType()) {
			case 1:
				// 比赛
				Intent i = new Intent(SearchTagActivity.this,
						PhotoMatchListActivity.class);
				i.putExtra("title", tag.getTagName());
				i.putExtra("tagid", tag.getTagId());
				startActivity(i);
				break;
			case 2:
				// 正赛
				Intent j = new Intent(SearchTagActivity.this,
						PhotoMatchEndListActivity.class);
				j.putExtra("title", tag.getTagName());
				j.putExtra("tagid", tag.getTagId());
				startActivity(j);
				break;
			case 3:
				// 项目
				Intent k = new Intent(SearchTagActivity.this,
						PhotoTypeListActivity.class);
				k.putExtra("title", tag.getTagName());
				k.putExtra("tagid", tag.getTagId());
				startActivity(k);
				break;
			case 4:
				// 其他
				// 恢复，写入历史
				edSearch.setText(tag.getTagName());
				// Rerunning the search also writes the same name into the history again through
				// getTagListData.
				getTagListData(tag.getTagName());
				break;
			}
		}
	};

	private void getTagListData(String search) {
		// 搜索写入历史
		List<TagEntity> list = new ArrayList<TagEntity>();
		TagEntity tagSearch = new TagEntity();
		tagSearch.setTagName(search);
		list.add(tagSearch);
		// The keyword goes into the history before the request is sent, so it is saved even when
		// the request fails.
		mgr.add(list);
		
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("key", search);
		String url = String.format(SystemConfig.URL.searchtag);
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				TagEntity entity = new TagEntity();
				try {
					Log.e("查询", t.toString());
					// Each successful reply replaces listEntity and builds a new adapter. Later
					// row taps index into these results, not into the history.
					listEntity = entity.getSearchEntity(t.toString());
					 listAdapter = new PhotoTagAdapter(SearchTagActivity.this,getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					Log.e("查询", listEntity.size() + "");
					listAdapter.notifyDataSetChanged();
					// 无搜索历史时没有列表头
					if (tvHead != null) {
						tvHead.setText("搜索结果");
					}
					// Zero results hide the list and show the empty layout. Each new search sets
					// the list visible again before it calls this method.
					if(listEntity.size()==0){
						listView.setVisibility(View.GONE);
						layoutNo.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// A failure while parsing the reply is only logged: the list keeps whatever
					// adapter it had, and no message is shown.
					Log.e("HTTPERROR", e.toString());
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Network failures show only a toast; the history entry written above is kept.
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private View createHeadView(){
		// Gives the header row full width and a height of 30dp, converted to pixels for this
		// screen.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,SystemConfig.dip2px(this, 30.0F));
		View view = getLayoutInflater().inflate(R.layout.search_head_layout,null);
		view.setLayoutParams(lp);
		// Sets tvHead as a side effect, so callers set its text only after this has run.
		tvHead = (TextView) view.findViewById(R.id.search_head_tv_title);
		return view;
	}
}
