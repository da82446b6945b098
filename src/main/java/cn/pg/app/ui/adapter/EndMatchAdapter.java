/*
 * Binds each finished-match entry to a list row showing its place, poster, photo, tags and like,
 * comment and share buttons, and turns taps on those controls into actions. getView reuses row
 * views through ViewHolder, sizes the photo to the screen width and tags each clickable child with
 * its row position. The shared click listeners read that tag back to find the entry in list. A
 * like tap sends an HTTP request; when the reply's success field is "true", updateList flips the
 * entry's like state and count and redraws. Comment, photo, avatar and share taps open other
 * screens or the share panel, each gated on SystemConfig.checkNet returning true.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.EndMatchEntity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.ReplyActivity;
import cn.pg.app.ui.ReplyListActivity;
import cn.pg.app.ui.ShowPicActivity;
import cn.pg.app.ui.UserDetailListActivity;
import cn.pg.app.ui.base.CustomApplication;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已结束赛事Adapter
 * 
 */
public class EndMatchAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 动态加载布局
	
	private Context context; // 上下文
	private Activity activity;

	/**
	 * Backing entries held by reference, not copied; updateList changes these same objects, so the
	 * caller's list sees the new like state and count.
	 */
	private List<EndMatchEntity> list; // 所有赛事的集合

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated; it is
	 * stored as the row view's tag.
	 */
	static class ViewHolder {// 防止重复刷新控件。加快刷新时间
		public TextView tvPlaces; // 第几名
		public TextView tvSequence; // 序列号
		public TextView tvImgId; // 图片ID
		public ImageView imgPic; // 图片
		public ImageView imgIsVoice; // 判断是否有语音
		public TextView tvImgNum; // 图片张数
		public ImageView imgUser; // 用户头像
		public TextView tvNickName; // 用户昵称
		public TextView tvTitle; // 图片描述
		public TextView tvLikeCount; // 喜欢数
		public Button btnLike;
		public Button btnComment;
		public Button btnShare; // 分享
		public TextView tvUserId;
		public LinearLayout layoutTag;
	}

	/**
	 * c supplies the inflater and image loader, while ac is used for preferences, starting screens
	 * and toasts; the loader and share callback are created once here and reused by every row.
	 */
	public EndMatchAdapter(Activity ac, Context c, List<EndMatchEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		list = l;
		fb = FinalBitmap.create(context);
		memberid = SystemConfig.getSharedPreferences(activity, "user_id");
		memberid = SystemConfig.getSharedPreferences(activity, "user_id");
		mDefaultListener = new DefaultListener();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is just the position, so it changes whenever entries are inserted or removed before
	 * it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EndMatchEntity entity = list.get(position);

		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so inflate one and cache its
		// children; otherwise the cached holder comes back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.end_match_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tvPlaces = (TextView) convertView.findViewById(R.id.end_match_tv_num);
			viewHolder.tvSequence = (TextView) convertView.findViewById(R.id.end_match_tv_index);
			viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.choice_img_pic);
			viewHolder.imgIsVoice = (ImageView) convertView.findViewById(R.id.choice_img_sound);
			viewHolder.tvImgNum = (TextView) convertView.findViewById(R.id.choice_tv_soundnum);
			viewHolder.tvImgId = (TextView) convertView.findViewById(R.id.choice_tv_imgid);
			viewHolder.imgUser = (ImageView) convertView.findViewById(R.id.choice_img_user);
			viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.choice_tv_nickname);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.choice_tv_title);
			viewHolder.tvUserId = (TextView) convertView.findViewById(R.id.choice_tv_userid);
			viewHolder.layoutTag = (LinearLayout) convertView.findViewById(R.id.choice_layout_tag);
			viewHolder.tvLikeCount = (TextView) convertView.findViewById(R.id.choice_tv_like_count);
			viewHolder.btnShare = (Button) convertView.findViewById(R.id.choice_btn_share);
			viewHolder.btnComment = (Button) convertView.findViewById(R.id.choice_btn_reply);
			viewHolder.btnLike = (Button) convertView.findViewById(R.id.choice_btn_like);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 判断第几名
		if (entity.getPlaces().equals("1")) {
			// Place "1" pairs the sequence with /1, "2" with /3 and "3" with /10, e.g. place "2"
			// and sequence "2" show 第二名 and (2/3); any other place sets neither text, so a reused
			// row keeps what it showed before.
			viewHolder.tvPlaces.setText("第一名");
			viewHolder.tvSequence.setText("(" + entity.getSequence() + "/1)");
		}
		if (entity.getPlaces().equals("2")) {
			viewHolder.tvPlaces.setText("第二名");
			viewHolder.tvSequence.setText("(" + entity.getSequence() + "/3)");
		}
		if (entity.getPlaces().equals("3")) {
			viewHolder.tvPlaces.setText("第三名");
			viewHolder.tvSequence.setText("(" + entity.getSequence() + "/10)");
		}

		viewHolder.tvUserId.setText(entity.getUserId());
		viewHolder.tvImgId.setText(entity.getImgId());
		viewHolder.tvImgNum.setText(entity.getImgNum());// 图片张数
		viewHolder.tvLikeCount.setText(entity.getLikeCount() + "人喜欢");
		viewHolder.tvNickName.setText(entity.getNickName());// 昵称
		viewHolder.tvTitle.setText(entity.getTitle());// 标题

		/****** 解析图片大小 ******/
		viewHolder.imgPic.setTag(position); // 标记为第几个item
		// getImagePX yields the photo's width at [0] and height at [1] from its path; the target
		// width is the devicewidth preference less 20dp. The position tag set just above lets
		// imgPicClickListener find this row.
		String[] px = SystemConfig.getImagePX(entity.getImgPic());
		int getWidth = Integer.parseInt(SystemConfig.getSharedPreferences(activity, "devicewidth"))
				- SystemConfig.dip2px(activity, 20);
		float density = Float.parseFloat(SystemConfig.getSharedPreferences(activity, "density"));
		int newWidth;
		int newHeight;
		// All three density branches compute the same size: height =
		// pxH*density*(getWidth/(pxW*density)), so density cancels and the photo keeps its aspect
		// ratio at the full usable width. Example: getWidth 1000 and a 500x750 photo give height
		// 1500.
		if (density >= 3) {
			// 图片宽高
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;
			newWidth = getWidth;
			float x = getWidth / screenWidth; // 放缩比例
			float newImgWidth = 0;
			Log.e("asdasd", newImgWidth + "");
			float newImgHeight = screenHeight * x;
			Log.e("x", x + "");
			Log.e("screenWidth", screenWidth + "");
			Log.e("screenHeight", screenHeight + "");
			newHeight = (int) newImgHeight;
			Log.e("newHeight", newHeight + "");
			// Width fills the parent, height is the computed one, and the image is centred in its
			// FrameLayout.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, newHeight);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			viewHolder.imgPic.setLayoutParams(lp);
		} else if (density == 1) {
			// 图片宽高
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;
			newWidth = getWidth;
			float x = getWidth / screenWidth; // 放缩比例
			float newImgWidth = 0;
			Log.e("asdasd", newImgWidth + "");
			float newImgHeight = screenHeight * x;
			newHeight = (int) newImgHeight;
			Log.e("newHeight", newHeight + "");
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, newHeight);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			viewHolder.imgPic.setLayoutParams(lp);
		} else {
			// 图片宽高
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;
			newWidth = getWidth;
			float x = getWidth / screenWidth; // 放缩比例
			float newImgWidth = 0;
			Log.e("asdasd", newImgWidth + "");
			float newImgHeight = screenHeight * x;
			Log.e("x", x + "");
			Log.e("screenWidth", screenWidth + "");
			Log.e("screenHeight", screenHeight + "");
			newHeight = (int) newImgHeight;
			Log.e("newHeight", newHeight + "");
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, newHeight);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			viewHolder.imgPic.setLayoutParams(lp);
		}

		/****** 判断是否喜欢 ******/
		viewHolder.btnLike.setTag(position); // 标记为第几个item
		// Only the exact string "true" selects the highlighted background; every other value gets
		// the normal one.
		if (entity.getIsLike().equals("true")) {
			viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like);
		} else {
			viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like_normal);
		}

		/****** 判断评论 ******/
		viewHolder.btnComment.setTag(position); // 标记为第几个item
		// The reply count is parsed as an int, so a non-numeric value throws NumberFormatException
		// here; the same holds for the photo and like counts below.
		if (Integer.parseInt(entity.getReplyCount()) > 0) {
			viewHolder.btnComment.setBackgroundResource(R.drawable.btn_choice_comment);
		} else {
			viewHolder.btnComment.setBackgroundResource(R.drawable.btn_choice_comment_normal);
		}

		/****** 判断图片类型 ******/
		if (entity.getImgIsVoice().equals("true")) {
			viewHolder.imgIsVoice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgIsVoice.setVisibility(View.GONE);
		}

		/****** 判断图片张数 ******/
		if (Integer.parseInt(entity.getImgNum()) > 1) {
			viewHolder.tvImgNum.setText(entity.getImgNum());
			viewHolder.tvImgNum.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvImgNum.setVisibility(View.GONE);
		}

		/****** 判断喜欢数 ******/
		if (Integer.parseInt(entity.getLikeCount()) > 0) {
			viewHolder.tvLikeCount.setText(entity.getLikeCount() + "人喜欢");
			viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvLikeCount.setVisibility(View.GONE);
		}

		// Cleared first because a recycled row still holds the previous entry's tags; then one
		// label is added per map entry, in the map's key order.
		viewHolder.layoutTag.removeAllViews();
		for (String key : entity.getTagList().keySet()) {
			viewHolder.layoutTag.addView(creatText(key, entity.getTagList().get(key)));
		}
		
		Log.e("提示",entity.getImgPic());

		// Loads the photo scaled to the computed width and height, with imgload shown while
		// loading and on failure; the avatar uses the same placeholder without a size. Both URLs
		// are the server base, a slash and the stored relative path.
		fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" + entity.getImgPic(), newWidth, newHeight,
				CustomApplication.imgload, CustomApplication.imgload);
		fb.display(viewHolder.imgUser, SystemConfig.HttpConfig.HTTP + "/" + entity.getUserHeadPic(),
				CustomApplication.imgload, CustomApplication.imgload);

		/*****************************************
		 * Widget监听器 Start
		 ******************************************/

		// Item Btn Like
		viewHolder.btnLike.setOnClickListener(likeClickListener);
		// Item Btn Comment
		viewHolder.btnComment.setOnClickListener(speakClickListener);
		// Item imgPic
		viewHolder.imgPic.setOnClickListener(imgPicClickListener);
		// Item btnShare
		viewHolder.btnShare.setTag(position);
		// Each listener is a single shared instance that knows its row only through the view's
		// position tag, so the tags must be reset on every bind as recycled views change rows.
		viewHolder.btnShare.setOnClickListener(sharpClickListener);
		// Item imgUser
		viewHolder.imgUser.setTag(position);
		viewHolder.imgUser.setOnClickListener(userHeadClickListener);

		/*****************************************
		 * Widget监听器 End
		 ******************************************/
		return convertView;
	}

	/**
	 * 创建TextView
	 * 
	 * @param name
	 *            标签键
	 * @param value
	 *            标签文字
	 * @return 标签TextView
	 */
	private TextView creatText(String name, String value) {
		// Builds one tag label 20dp high, showing the value with trailing spaces and keeping the
		// tag key as the view tag for tagClickListener.
		TextView tvTag = new TextView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				SystemConfig.dip2px(context, 20));
		tvTag.setText(value + "    ");
		tvTag.setTextSize(13);
		tvTag.setTextColor(activity.getResources().getColor(R.color.zawa_index_title2));
		tvTag.setTag(name);
		tvTag.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		tvTag.setLayoutParams(lp);
		tvTag.setOnClickListener(tagClickListener);
		return tvTag;
	}

	/**
	 * One share callback shared by every share panel the adapter opens.
	 */
	private DefaultListener mDefaultListener;
	/**
	 * Filled from the user_id preference in the constructor.
	 */
	private String memberid = "";
	private String clientID = "";

	/**
	 * Created once per adapter and used for every row's photo and avatar.
	 */
	private FinalBitmap fb;

	/**
	 * 更新数据
	 */
	private void updateList(int postion, String islike) {
		// The new state comes from the entry's current isLike field: "false" with count "4"
		// becomes "true" and "5", any other value becomes "false" and one less.
		// notifyDataSetChanged then rebinds rows so getView redraws the button and count.
		EndMatchEntity i = list.get(postion);
		if (i.isLike.equals("false")) {
			i.setIsLike("true");
			i.setLikeCount(Integer.parseInt(i.getLikeCount()) + 1 + "");
		} else {
			i.setIsLike("false");
			i.setLikeCount(Integer.parseInt(i.getLikeCount()) - 1 + "");
		}
		notifyDataSetChanged();
	}

	/**
	 * 喜欢点击监听器
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		public void onClick(View btnLike) {
			// When checkNet returns false the tap does nothing; otherwise the row comes from the
			// button's position tag.
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(btnLike.getTag().toString());
				imgLike((Button) btnLike, list.get(i).getImgId().toString());
			}
		}
	};

	/**
	 * 说几句点击监听器
	 */
	private View.OnClickListener speakClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (SystemConfig.checkNet(activity, context)) {
				
				int i = Integer.parseInt(v.getTag().toString());
				EndMatchEntity entity = list.get(i);
				// With replies, the reply list opens; with none, the reply editor opens after the
				// row index is stored in the static SystemConfig.Reply.Postion.
				if (Integer.parseInt(entity.getReplyCount()) > 0) {
					Intent intent = new Intent(activity, ReplyListActivity.class);
					intent.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, ReplyActivity.class);
					intent.putExtra("imgid", entity.getImgId().toString());
					SystemConfig.Reply.Postion = i;
					activity.startActivity(intent);
				}
			}
		}
	};

	/**
	 * 喜欢
	 * 
	 * @param btnLike
	 *            喜欢按钮
	 * @param imgid
	 *            图片ID
	 */
	private void imgLike(Button btnLike, String imgid) {
		// The row is read at the click: by the answer its view may show another row.
		final int i = Integer.parseInt(btnLike.getTag().toString());
		FinalHttp fh = new FinalHttp();
		// The URL is goodPhoto filled with the image id and the user_id preference as read at tap
		// time.
		String url = String.format(SystemConfig.URL.goodPhoto, imgid, SystemConfig.getSharedPreferences(activity,
				"user_id"));
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Any request failure only shows a network toast; the entry stays unchanged.
				Toast.makeText(activity.getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				try {
					Log.e("赞", t.toString());
					JSONObject obj = new JSONObject(t.toString());
					String success = obj.optString("success");
					String message = obj.optString("msg");
					// The server's msg is shown whatever the outcome, but only success "true"
					// changes the row captured at tap time; a body that is not JSON is only
					// logged.
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					if (success.equals("true")) {
						updateList(i, obj.optString("flag"));
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * 图片点击监听器
	 */
	private View.OnClickListener imglikeClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			SystemConfig.checkNet(activity, context);
		}
	};

	/**
	 * 图片点击监听器
	 */
	private View.OnClickListener imgPicClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The position is read before the network check; the photo screen receives the image
			// id and title.
			int i = Integer.parseInt(v.getTag().toString());
			if (SystemConfig.checkNet(activity, context)) {
				Intent intent = new Intent(activity, ShowPicActivity.class);
				intent.putExtra("picid", list.get(i).getImgId()); // 图片ID
				intent.putExtra("picinfo", list.get(i).getTitle()); // 描述
				activity.startActivity(intent);
			}
		}
	};

	/**
	 * 分享点击监听器
	 */
	private View.OnClickListener sharpClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(v.getTag().toString());
				// 分享的URL
				String s = String.format(SystemConfig.SharpURL, list.get(i).getImgId());
				String content = list.get(i).getTitle() + "\n" + s;
				String imgaddress = s;
				String imgpath = SystemConfig.HttpConfig.HTTP + "/" + list.get(i).getImgPic();
				ShareContent mImageContent = new ShareContent("易拍", content, imgaddress, Uri.parse(imgpath));
				// The panel opens over the activity's decor view, and its outcome goes to
				// mDefaultListener.
				SocialShare.getInstance(activity, clientID).show(activity.getWindow().getDecorView(),
						mImageContent, SocialShare.UIWidgetStyle.IOS_LIKE, mDefaultListener);
			}
		}
	};

	/**
	 * 图片描述点击监听器
	 */
	private View.OnClickListener favClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			SystemConfig.checkNet(activity, context);
		}
	};

	/**
	 * 用户头像点击监听器
	 */
	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (SystemConfig.checkNet(activity, context)) {
				// The user screen is opened with the row's user id as memberid.
				int i = Integer.parseInt(v.getTag().toString());
				Intent intent = new Intent(activity, UserDetailListActivity.class);
				intent.putExtra("memberid", list.get(i).getUserId());
				activity.startActivity(intent);
			}
		}
	};

	private View.OnClickListener tagClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			SystemConfig.checkNet(activity, context);
		}
	};

	/**
	 * 弹出分享框回调
	 * 
	 * 
	 */
	private class DefaultListener implements IBaiduListener {

		/**
		 * Each of the three completion callbacks shows the same share-complete toast, while cancel
		 * and error show nothing.
		 */
		@Override
		public void onComplete(JSONObject response) {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray response) {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(BaiduException e) {
		}

		@Override
		public void onComplete() {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}
	}
}
