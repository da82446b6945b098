/*
 * Runs the first step of composing a post, where the user gathers up to nine photos taken with the
 * camera or picked from the gallery through SystemCall. onActivityResult receives each capture or
 * pick, downscales and re-saves it, stores the copy in path, and starts ImageFilterActivity. The
 * filter's answer goes to addImage, which puts the photo into the grid's list. While fewer than
 * nine photos are held, that list ends with an "add" placeholder. Tapping a photo opens
 * PreviewImageActivity, whose delete result removes it, and the next button passes the picture,
 * sound and second values to PostsContentActivity.
 */
package cn.pg.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.PostImagePicEntity;
import cn.pg.app.common.util.ACache;
import cn.pg.app.common.util.ImageUtil;
import cn.pg.app.common.util.SystemCall;
import cn.pg.app.ui.adapter.PostImageAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择图片处理类
 * 
 */
public class PostsActivity extends CustomActivity {

	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity ac;
	Intent i;
	ACache cache;
	/**
	 * 下一步
	 */
	Button btnNext;
	/**
	 * 图片选择列表
	 */
	GridView gridView;
	/**
	 * Pull-to-refresh wrapper around the grid; initView turns refreshing off and only uses its
	 * inner GridView.
	 */
	PullToRefreshGridView pullGridView;
	/**
	 * 图片选择分页器
	 */
	PopupWindow popPage;
	/**
	 * Dialog
	 */
	ProgressDialog progressDialog;
	PostImageAdapter adapter;
	/**
	 * Shows how many photos are selected out of nine.
	 */
	TextView tvNum;
	/**
	 * 编号
	 */
	int count = 0;
	/**
	 * 上传标识
	 */
	String tag = "add";
	/**
	 * 用户编号
	 */
	String UID = "";
	/**
	 * Backs the grid adapter: photos in the order added, followed by the entry tagged "add" while
	 * fewer than nine are held; each change here is followed by adapter.notifyDataSetChanged().
	 */
	List<PostImagePicEntity> list = new ArrayList<PostImagePicEntity>();
	/**
	 * 功能分类按钮区
	 */
	LinearLayout layout_type;
	/**
	 * 图片路径
	 */
	String path = "";
	/**
	 * 声音路径
	 */
	String sound = "";
	String second = "";
	/**
	 * Set to 1 once the list is full and the placeholder is gone. The count label and the empty
	 * check in the next button then stop subtracting the placeholder. A delete that puts the
	 * placeholder back sets it to 0 again.
	 */
	int isFirst = 0;

	int index = 0;

	/**
	 * Start mode from the "type" extra: "0" opens the camera first, anything else the gallery.
	 * savePhoto and saveImageGroup set it to "", so a cancelled result closes the screen only
	 * until the first photo is saved.
	 */
	String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = ACache.get(this);
		ac = this;
		i = getIntent();
		type = i.getStringExtra("type");

		setContentView(R.layout.image_post_layout);
		init();
		// type comes straight from the extra, so the launching intent has to supply it.
		if (type.equals("0")) {
			letCamera();
		} else {
			SystemCall sc = new SystemCall(this, getApplicationContext());
			sc.getSysImageGroup();
		}

	}

	/**
	 * 初始化
	 */
	private void init() {
		UID = SystemConfig.getSharedPreferences(this, "user_id");

		// Seeds the list with the placeholder so the grid shows an add cell from the start and
		// addImage can always insert before the last entry.
		PostImagePicEntity entitly = new PostImagePicEntity();
		entitly.setId("add");
		entitly.setTag("add");
		list.add(entitly);
		/**
		 * 初始化控件
		 */
		initView();

	}

	/**
	 * 重写 onNewIntent 方法
	 */
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored intent; type and the other values read in onCreate are not
		// refreshed.
		setIntent(intent);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		pullGridView = (PullToRefreshGridView) findViewById(R.id.image_post_gd_grid);
		tvNum = (TextView) findViewById(R.id.image_post_tv_num);
		btnNext = (Button) findViewById(R.id.image_post_btn_next);
		gridView = pullGridView.getRefreshableView();
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new PostImageAdapter(this, getApplicationContext(), list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gridClickListener);
		btnNext.setOnClickListener(nextClickListener);
	}

	/**
	 * 下一步按钮单击事件
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// With the placeholder present, a size of 1 means no photo yet; isFirst is 1 only when
			// nine photos fill the list without it.
			if (isFirst == 0 && list.size() <= 1) {
				Toast.makeText(PostsActivity.this.getApplicationContext(),
						"选择至少一张图片", Toast.LENGTH_SHORT).show();
			} else {
				if (list.size() > 0) {
					Intent intent = new Intent(PostsActivity.this,
							PostsContentActivity.class);
					ArrayList<String> path = new ArrayList<String>();
					ArrayList<String> sound = new ArrayList<String>();
					ArrayList<String> second = new ArrayList<String>();
					// Builds three parallel lists, one entry per photo in grid order, skipping the
					// placeholder; a photo without sound gets "" in both sound and second so
					// indices stay aligned.
					for (int i = 0; i < list.size(); i++) {
						if (!list.get(i).getTag().equals("add")) {
							path.add(list.get(i).getPic());
							if (list.get(i).getSound().equals("")) {
								sound.add("");
								second.add("");
							} else {
								sound.add(list.get(i).getSound());
								second.add(list.get(i).getSecond());
							}
						}
					}
					intent.putStringArrayListExtra("pic", path);
					intent.putStringArrayListExtra("sound", sound);
					intent.putStringArrayListExtra("second", second);
					startActivity(intent);
				} else {
					Toast.makeText(PostsActivity.this.getApplicationContext(),
							"选择至少一张图片", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 显示选择的图片
	 */
	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cell's tag TextView reads "add" for the placeholder, and its tag object holds
			// the picture path handed to the preview.
			TextView tvTag = (TextView) view
					.findViewById(R.id.image_post_tv_tag);
			tag = tvTag.getText().toString();
			// count keeps the tapped position; addImage uses it as the new entry's id, or as the
			// slot to overwrite when tag is not "add".
			count = position;
			if (!tag.equals("add")) {
				previewImage(tvTag.getTag().toString(), position);
			} else {
				showSelectCamera();
			}
		}
	};

	/**
	 * 显示选取类型对话框
	 */
	private void showSelectCamera() {
		String[] str = { "通过相机", "通过手机图库" };
		AlertDialog.Builder dialog2 = new AlertDialog.Builder(PostsActivity.this);
		// Choice 0 starts the camera, 1 the gallery; the dialog closes right after either.
		dialog2.setSingleChoiceItems(str, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							letCamera();
							break;
						case 1:
							SystemCall sc = new SystemCall(PostsActivity.this,
									getApplicationContext());
							sc.getSysImageGroup();
							break;
						}

						dialog.dismiss();
					}
				});

		dialog2.show();

	}

	/**
	 * 识别选择图片或拍摄图片后的处理
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {

		// Until the first photo is saved, type still holds the start mode, so cancelling the first
		// camera or gallery pick closes this screen; later cancels leave it open.
		if (type.length() > 0 && resultCode != RESULT_OK) {
			finish();
		}

		// 选择图片
		if (requestCode == Activity.RESULT_FIRST_USER) {
			// Camera result for letCamera's request; the photo is already on disk at path.
			if (resultCode == RESULT_OK) {
				savePhoto();
			}
		} else if (requestCode == Activity.RESULT_FIRST_USER + 1) {

			// Gallery result; data carries the picked item's uri.
			if (resultCode == RESULT_OK) {
				saveImageGroup(data);
			}
		} else if (requestCode == 101) {

			// 滤镜照片
			if (resultCode == 3) {
				// The filter screen answers with result code 3 and returns the final picture path
				// with its sound and second; the field path is overwritten with it.
				path = data.getStringExtra("img_path");
				String sound = data.getStringExtra("img_sound");
				String second = data.getStringExtra("img_second");
				addImage(path, sound, second);
			}

		} else if (requestCode == 102) {
			// 预览后删除照片
			if (resultCode == 102) {
				// img_index is the grid position that previewImage sent. Example: nine photos with
				// no placeholder, deleting index 4 leaves eight, the placeholder is appended,
				// isFirst returns to 0 and the label reads 8/9.
				int index = data.getIntExtra("img_index", 0);
				// 列表已满（没有添加按钮）时，删除后补回添加按钮
				if (list.size() == 9
						&& !"add".equals(list.get(list.size() - 1).getTag())) {
					list.remove(index);
					PostImagePicEntity entitly = new PostImagePicEntity();
					entitly.setId("add");
					entitly.setTag("add");
					list.add(entitly);
					isFirst = 0;
				} else {
					list.remove(index);
				}
				adapter.notifyDataSetChanged();
				// After any delete the list holds the placeholder, hence size minus one.
				tvNum.setText("已选中" + (list.size() - 1) + "/9 张");
			}
		}
	}

	/**
	 * 照片滤镜
	 */
	@SuppressWarnings("unused")
	private void imageFilter() {
		// Request code 101 routes the filter's answer back to onActivityResult; path must already
		// point at the saved copy.
		Intent i = new Intent(PostsActivity.this, ImageFilterActivity.class);
		i.putExtra("img_path", path);
		startActivityForResult(i, 101);
	}

	/**
	 * 预览选择的照片
	 * 
	 * @param path
	 *            图片路径
	 * @param index
	 *            索引
	 */
	private void previewImage(String path, int index) {

		Intent i = new Intent(PostsActivity.this, PreviewImageActivity.class);
		i.putExtra("img_path", path);
		i.putExtra("img_index", index);
		// Request code 102 lets onActivityResult apply a delete reported with result code 102.
		startActivityForResult(i, 102);
	}

	/**
	 * 追加图片
	 */
	private void addImage(String path, String sound, String second) {

		// An empty path leaves the list and the label untouched.
		if (path.length() != 0) {
			if (tag.equals("add")) {

				// The new photo goes just before the placeholder: the last entry is taken out, the
				// photo appended, then the placeholder put back.
				PostImagePicEntity entity = new PostImagePicEntity();
				entity.setId(count + "");
				entity.setPic(path);
				entity.setTag("image");
				entity.setSound(sound);
				entity.setSecond(second);
				PostImagePicEntity entity2 = list.get(list.size() - 1);

				list.remove(list.size() - 1);
				list.add(entity);
				list.add(entity2);

				adapter.notifyDataSetChanged();
			} else {

				// Replaces only the picture at count, keeping that entry's id, sound and second.
				PostImagePicEntity entity = list.get(count);
				entity.setPic(path);
				list.set(count, entity);
				adapter.notifyDataSetChanged();
			}

			// Ten entries means nine photos plus the placeholder, so the placeholder is dropped.
			// Example: eight photos and the placeholder make nine, one more makes ten, the
			// placeholder goes and the label shows 9/9.
			if (list.size() == 10) {
				isFirst = 1;
				list.remove(list.size() - 1);
				adapter.notifyDataSetChanged();
			}
			if (0 == isFirst) {
				tvNum.setText("已选中" + (list.size() - 1) + "/9 张");
			} else {
				tvNum.setText("已选中" + (list.size()) + "/9 张");
			}
		}
	}

	/**
	 * 保存拍摄的照片
	 */
	private void savePhoto() {
		// path still names the file letCamera asked the camera to write; it is loaded through
		// ImageUtil.getSmallBitmap with 480 by 800, saved again at quality 100 under a new
		// time-stamped name, and path then points at that copy.
		photo = null;
		// Clearing type stops onActivityResult from finishing the screen on later cancels.
		type = "";
		String strImgPath = "/mnt/sdcard/易拍/resources/";
		String strImgName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";

		int width = 480;
		int height = 800;
		// 不现实大图，性能不够
		photo = ImageUtil.getSmallBitmap(path, width, height);
		ImageUtil.savaImage(PostsActivity.this, photo, strImgPath + strImgName,
				100);

		path = strImgPath + strImgName;
		imageFilter();
	}

	/**
	 * 保存从图库选取的照片
	 * 
	 * @param data
	 */
	private void saveImageGroup(Intent data) {
		try {
			photo = null;

			// A null result finishes the screen.
			if (data != null) {
				type = "";
				Uri uri = data.getData();
				String path = "";

				// The gallery uri is resolved to a file path through its "_data" column; a null
				// cursor throws and lands in the catch below.
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				cursor.moveToFirst();
				// Every pass reads the same "_data" column, so path ends as that value; with no
				// columns it stays "" and nothing is saved.
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					path = cursor.getString(cursor.getColumnIndex("_data"));
				}

				if (!path.equals("")) {

					String strImgPath = "/mnt/sdcard/易拍/resources/";
					String strImgName = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";

					int width = 480;
					int height = 800;
					// 不现实大图，性能不够
					photo = ImageUtil.getSmallBitmap(path, width, height);
					ImageUtil.savaImage(PostsActivity.this, photo, strImgPath
							+ strImgName, 100);

					// this.path is required because the local path shadows the field that
					// imageFilter reads.
					this.path = strImgPath + strImgName;

					imageFilter();
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "不支持第三方软件选取",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化分页器
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.type_popupwindow, null);
		popPage = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// 点击空白处时，隐藏掉pop窗口
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);

	}

	/**
	 * 原始图片
	 */
	Bitmap photo;

	/**
	 * 让手机拍摄照片
	 * 
	 * @return
	 */
	public String letCamera() {
		// The camera writes straight to a time-stamped file under the fixed resources directory,
		// passed as the "output" extra; path records that file so savePhoto can read it once the
		// RESULT_FIRST_USER request returns.
		Intent imageCaptureIntent = new Intent(
				"android.media.action.IMAGE_CAPTURE");

		String strImgPath = "/mnt/sdcard/易拍/resources/";
		String strImgName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		File out = new File(strImgPath + strImgName);

		path = strImgPath + strImgName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra("output", uri);
		startActivityForResult(imageCaptureIntent, Activity.RESULT_FIRST_USER);

		// Returns the directory, not the file name.
		return strImgPath;
	}

	// 提交数据对话框
	private void setProgressDialog() {

		// Only builds and configures the dialog; showing it is up to the caller.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");

	}

}
