/*
 * Lets the user pick tags for a post of pictures and then uploads the post. init reads the picture
 * paths and text passed in the Intent and starts two asynchronous tag-list requests, and each
 * reply fills one grid. Taps on grid items toggle entries in the shared selection maps, and the
 * chosen names are shown comma-separated in the tag field. The next button checks that this field
 * is not empty, then posts the member id, text, picture files and the selected ids of each list as
 * one multipart request. On a successful reply it sets result 101 and finishes itself and two
 * earlier posting screens.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.PostTagEntity;
import cn.pg.app.ui.adapter.PostTagAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 类功能描述：图片发布Tag选择页
 * 
 */
public class cpPostsTagActivity extends CustomActivity {

	PullToRefreshGridView pullGridView1, pullGridView2;
	GridView gridView1, gridView2;
	EditText edtTag;
	Button btnNext;

	Intent i;
	ProgressDialog progressDialog;
	String UID = "";

	PostTagAdapter adapter1, adapter2;
	List<PostTagEntity> listTag1, listTag2;

	/**
	 * map holds every selected tag id with its name for display; map1 holds ids picked from
	 * listTag1 and map2 ids picked from listTag2. send turns map1 into tag_ids and map2 into
	 * pictop, and each tap updates map together with one of the other two.
	 */
	Map<String, String> map, map1, map2;

	ArrayList<String> pic = new ArrayList<String>();
	String content = "";

	/**
	 * Matches a bracketed run of non-space characters and captures the inside, so "[smile]" yields
	 * group 1 "smile"; the lazy +? stops at the first closing bracket.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Only logs the text before each change; the field is otherwise read just when next is
			// pressed.
			Log.e("2", s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_post_tag_layout);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		i = getIntent();
		pic = i.getStringArrayListExtra("pic");
		content = i.getStringExtra("content");
		// Type "1" ends up in gridView2 and type "2" in gridView1, as initTag decides.
		getTagListData("1");
		getTagListData("2");
		map = new HashMap<String, String>();
		map1 = new HashMap<String, String>();
		map2 = new HashMap<String, String>();
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored Intent; init is not rerun, so pic and content keep the values
		// from the first Intent.
		setIntent(intent);
	}

	private void initView() {
		edtTag = (EditText) findViewById(R.id.image_post_edt_tag);
		btnNext = (Button) findViewById(R.id.image_post_btn_next);
		pullGridView1 = (PullToRefreshGridView) findViewById(R.id.post_tag_layout_layout1);
		pullGridView2 = (PullToRefreshGridView) findViewById(R.id.post_tag_layout_layout2);
		gridView1 = pullGridView1.getRefreshableView();
		pullGridView1.setMode(PullToRefreshBase.Mode.DISABLED);
		gridView2 = pullGridView2.getRefreshableView();
		pullGridView2.setMode(PullToRefreshBase.Mode.DISABLED);

		gridView1.setOnItemClickListener(gridClickListener1);
		gridView2.setOnItemClickListener(gridClickListener2);
		btnNext.setOnClickListener(nextClickListener);
		edtTag.addTextChangedListener(watcher);
	}

	private AdapterView.OnItemClickListener gridClickListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// gridView1 shows listTag2, so the tapped position indexes listTag2 and the choice is
			// mirrored in map2. A tap on an already selected id removes it, otherwise adds it, and
			// the field is then rebuilt.
			if (map.get(listTag2.get(arg2).getId()) != null) {
				map.remove(listTag2.get(arg2).getId());
				map2.remove(listTag2.get(arg2).getId());
			} else {
				map.put(listTag2.get(arg2).getId(), listTag2.get(arg2)
						.getTagName());
				map2.put(listTag2.get(arg2).getId(), listTag2.get(arg2)
						.getTagName());
			}
			setEdtTag();
		}
	};

	private AdapterView.OnItemClickListener gridClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Mirror of the first listener for gridView2, which shows listTag1, recording picks in
			// map1.
			if (map.get(listTag1.get(arg2).getId()) != null) {
				map.remove(listTag1.get(arg2).getId());
				map1.remove(listTag1.get(arg2).getId());
			} else {
				map.put(listTag1.get(arg2).getId(), listTag1.get(arg2)
						.getTagName());
				map1.put(listTag1.get(arg2).getId(), listTag1.get(arg2)
						.getTagName());
			}
			setEdtTag();
		}
	};

	/**
	 * Joins the names in map with commas and no trailing comma: names a and b give "a,b", and an
	 * empty map clears the field. Order follows HashMap iteration, so it need not match tap order.
	 */
	private void setEdtTag() {
		String value = "";
		int i = 0;
		for (String key : map.keySet()) {
			if (i == map.size() - 1) {
				value += "" + map.get(key);
			} else {
				value += "" + map.get(key) + ",";
			}
			i++;
		}
		edtTag.setText(value);
	}

	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the emptiness of the field is checked; the text itself is never sent, only the
			// ids in map1 and map2.
			if (edtTag.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "选个标签吧....",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					send();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 提交数据
	 * 
	 * @throws Exception
	 */
	private void send() throws Exception {
		FinalHttp fh = new FinalHttp();

		Date da = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String session_id = (formatter.format(da)) + "_id";

		AjaxParams ap = new AjaxParams();
		int i = 0;
		String top = "";
		// Frames the ids with pipes: keys 5 and 9 give "|5" and then "|5|9|"; an empty map1 leaves
		// top empty.
		for (String key : map1.keySet()) {
			if (i == map1.size() - 1) {
				top += "|" + key + "|";
			} else {
				top += "|" + key;
			}
			i++;
		}
		top += "";

		int d = 0;
		String avtop = "";
		for (String key : map2.keySet()) {
			if (d == map2.size() - 1) {
				avtop += "|" + key + "|";
			} else {
				avtop += "|" + key;
			}
			d++;
		}
		avtop += "";

		ap.put("m", "uploadPic");
		ap.put("member_id", UID);
		ap.put("pictop", avtop);
		ap.put("picinfo", content.toString());

		// Each picture path becomes a file part named file0, file1 and so on, in list order.
		for (int j = 0; j < pic.size(); j++) {
			ap.put("file" + j, new File(pic.get(j)));
		}
		ap.put("tag_ids", top);

		String url = String.format(SystemConfig.URL.uploadPic);
		Log.e("url", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The dialog exists here only because onStart created it when the request began.
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(), "网络不给力呀",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				try {
					Log.e("Json", t.toString());
					JSONObject obj = new JSONObject(t.toString());
					// success must be the string "true"; a missing key gives an empty string and
					// falls through to the message toast.
					if (obj.optString("success").equals("true")) {
						Intent i = new Intent(cpPostsTagActivity.this,
								HomeActivity.class);
						setResult(101, i);

						// Closes the two earlier screens through their static ac fields before
						// finishing this one, so the user leaves the whole posting flow.
						PostsContentActivity.ac.finish();
						PostsActivity.ac.finish();
						finish();

					} else {
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs after either branch and after a parse exception, so the dialog is dismissed
				// whether or not parsing succeeded.
				progressDialog.cancel();
			}
		});
	}

	/**
	 * 初始化标签
	 * 
	 * @param list
	 */
	private void initTag(List<PostTagEntity> list, String type) {
		// Type "2" goes to gridView1 and any other type to gridView2. An adapter is created and
		// set once per item, so only the last one remains, and an empty list sets none.
		if (type.equals("2")) {
			for (int i = 0; i < list.size(); i++) {
				adapter1 = new PostTagAdapter(this, this, list, type);
				gridView1.setAdapter(adapter1);
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				adapter2 = new PostTagAdapter(this, this, list, type);
				gridView2.setAdapter(adapter2);
			}
		}
	}

	/**
	 * Builds a clickable tag label that carries the id as its view tag; type "1" gets the plain
	 * background and any other type the red one. Clicks go to tvClickListener, which does nothing.
	 */
	private View addTag(String txt, String id, String type) {
		TextView tv = new TextView(this);
		tv.setText(txt);
		if (type.equals("1")) {
			tv.setBackgroundResource(R.drawable.tag_bg);
		} else {
			tv.setBackgroundResource(R.drawable.tag_red_bg);
		}
		tv.setTag(id);
		tv.setOnClickListener(tvClickListener);
		return tv;
	}

	private View.OnClickListener tvClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * 获取标签列表
	 * 
	 * @param type
	 */
	private void getTagListData(final String type) {
		FinalHttp fh = new FinalHttp();
		String url;
		// Type "1" fetches from getPostTag1 and any other value from getPostTag2.
		if (type.equals("1")) {
			url = String.format(SystemConfig.URL.getPostTag1);
		} else {
			url = String.format(SystemConfig.URL.getPostTag2);
		}
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(cpPostsTagActivity.this, "网络不给力啊",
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
				PostTagEntity entity = new PostTagEntity();
				try {
					Log.e("tag列表", t.toString());
					// The parsed lists are stored so the click listeners can index them by grid
					// position; a parse exception is only logged and leaves that grid without
					// tags.
					if (type.equals("1")) {
						listTag1 = entity.getListEntity(t.toString());
						initTag(listTag1, type);
					} else {
						listTag2 = entity.getListEntity(t.toString());
						initTag(listTag2, type);
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void setProgressDialog() {
		// A new dialog is built each time a request starts, replacing the previous reference.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
	}

}
