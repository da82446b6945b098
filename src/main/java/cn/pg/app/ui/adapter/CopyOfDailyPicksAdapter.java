/*
 * Binds a list of ChoiceEntity picks to list rows. Each row shows a picture sized from its pixel
 * dimensions and the stored screen density, the poster's avatar and nickname, tag labels, a like
 * count, and like, comment and share buttons. getView stores the row position as the tag of each
 * clickable view. The shared click listeners read that tag back to pick the entity and then start
 * an activity, open the Baidu share panel or send a like request. A successful like request flips
 * the entity's like state and count in the same list and calls notifyDataSetChanged, so the rows
 * are drawn again.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.common.entity.TagEntity;
import cn.pg.app.ui.LikeListActivity;
import cn.pg.app.ui.PhotoMatchListActivity;
import cn.pg.app.ui.PhotoTypeListActivity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.ReplyActivity;
import cn.pg.app.ui.ReplyListActivity;
import cn.pg.app.ui.ShowPicActivity;
import cn.pg.app.ui.UserDetailListActivity;
import cn.pg.app.ui.base.CustomApplication;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfDailyPicksAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;
	private Activity activity;
	/**
	 * The caller's list object is kept as given; updateList changes its entities in place.
	 */
	private List<ChoiceEntity> list;
	private FinalBitmap fb;
	private String memberid = "";
	/**
	 * Baidu client id, read once at construction and used to get the SocialShare instance when
	 * sharing.
	 */
	private String clientID = "";
	private DefaultListener mDefaultListener;

	public CopyOfDailyPicksAdapter(Activity ac, Context c,
			List<ChoiceEntity> l) {
		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = l;
		clientID = SocialConfig.getInstance(activity).getClientId(
				MediaType.BAIDU);

		// One loader for this adapter, used for both the picture and the avatar of every row.
		fb = FinalBitmap.create(this.context);
		memberid = SystemConfig
				.getSharedPreferences(activity, "user_id");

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

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever items are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceEntity entity = list.get(position);
		ViewHolder viewHolder;

		// Views are looked up only when a row is inflated; a recycled row reuses its ViewHolder,
		// so every field below must be set again for the new entity.
		if (convertView == null) {
			// Inflating with a null parent means the root element's layout_ attributes in the XML
			// are not applied.
			convertView = mInflater.inflate(R.layout.choice_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.choice_img_pic);
			viewHolder.imgIsVoice = (ImageView) convertView
					.findViewById(R.id.choice_img_sound);
			viewHolder.tvImgNum = (TextView) convertView
					.findViewById(R.id.choice_tv_soundnum);
			viewHolder.tvImgId = (TextView) convertView
					.findViewById(R.id.choice_tv_imgid);
			viewHolder.imgUser = (ImageView) convertView
					.findViewById(R.id.choice_img_user);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.choice_tv_nickname);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.choice_tv_title);
			viewHolder.tvUserId = (TextView) convertView
					.findViewById(R.id.choice_tv_userid);
			viewHolder.layoutTag = (LinearLayout) convertView
					.findViewById(R.id.choice_layout_tag);
			viewHolder.tvLikeCount = (TextView) convertView
					.findViewById(R.id.choice_tv_like_count);
			viewHolder.btnShare = (Button) convertView
					.findViewById(R.id.choice_btn_share);
			viewHolder.btnComment = (Button) convertView
					.findViewById(R.id.choice_btn_reply);
			viewHolder.btnLike = (Button) convertView
					.findViewById(R.id.choice_btn_like);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvUserId.setText(entity.getUserId());
		viewHolder.tvImgId.setText(entity.getImgId());
		// The count must be numeric text, or NumberFormatException ends getView; e.g. "3" shows
		// the count and "1" hides it.
		if (Integer.parseInt(entity.getImgNum()) > 1) {
			viewHolder.tvImgNum.setVisibility(View.VISIBLE);
			viewHolder.tvImgNum.setText(entity.getImgNum());
		} else {
			viewHolder.tvImgNum.setVisibility(View.GONE);
		}

		// The label is hidden at zero likes so a recycled row doesn't keep another entity's count.
		if (Integer.parseInt(entity.getLikeCount()) > 0) {
			viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
			viewHolder.tvLikeCount.setText(entity.getLikeCount() + "人 喜欢");
		} else {
			viewHolder.tvLikeCount.setVisibility(View.GONE);
		}

		viewHolder.tvNickName.setText(entity.getNickName());
		viewHolder.tvTitle.setText(entity.getTitle());

		viewHolder.imgPic.setTag(position);
		FrameLayout.LayoutParams lp;

		String[] px = SystemConfig.getImagePX(entity.getImgPic());
		int newHeight = 0;
		int referenceWidth = 480;
		int lpheight = 0;
		// Density is stored as text under "density"; a missing value makes Float.parseFloat throw.
		float density = Float.parseFloat(SystemConfig.getSharedPreferences(
				activity, "density"));
		// For density 3 or more, one is taken off the density and the reference width is 1080;
		// otherwise the density is kept and the reference width is 480.
		if (density >= 3) {
			density = density - 1;

			// px[0] is used as the width and px[1] as the height. Example: px 540x960 at density 3
			// gives 1080x1920 with density 2, so x is 1.0, and newHeight and the layout height are
			// 1920.
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;

			referenceWidth = 1080;
			// Because height = screenHeight / (screenWidth / referenceWidth), the density cancels
			// and height is referenceWidth * px[1] / px[0], the picture's aspect ratio scaled to
			// the reference width.
			float x = screenWidth / referenceWidth;
			float height = 0;
			Log.e("asdasd", String.valueOf(height));
			if (screenWidth <= referenceWidth) {
				height = screenHeight / x;
			} else {
				height = screenHeight / x;

			}

			Log.e("x", String.valueOf(x));
			Log.e("screenWidth", String.valueOf(screenWidth));
			Log.e("screenHeight", String.valueOf(screenHeight));

			// The cast truncates toward zero, e.g. 640.9 becomes 640.
			newHeight = (int) height;

			// newHeight is already in screen pixels, so the layout height is newHeight as in the
			// other branch.
			lpheight = newHeight;

			Log.e("newHeight", String.valueOf(newHeight));
			// Full width with the computed height, centred in the FrameLayout.
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, lpheight);
			lp.gravity = Gravity.CENTER;
			viewHolder.imgPic.setLayoutParams(lp);

		} else {

			// Example at density 2: px 540x960 gives 1080x1920, x is 2.25 and height is 853.33,
			// which is 480 * 960 / 540.
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;

			referenceWidth = 480;
			float x = screenWidth / referenceWidth;
			float height = 0;
			Log.e("asdasd", String.valueOf(height));
			if (screenWidth <= referenceWidth) {
				height = screenHeight / x;
			} else {
				height = screenHeight / x;

			}

			Log.e("x", String.valueOf(x));
			Log.e("screenWidth", String.valueOf(screenWidth));
			Log.e("screenHeight", String.valueOf(screenHeight));

			newHeight = (int) height;
			Log.e("newHeight", String.valueOf(newHeight));
			// Here newHeight is used directly as the pixel height of the picture view.
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, newHeight);
			lp.gravity = Gravity.CENTER;
			viewHolder.imgPic.setLayoutParams(lp);

		}

		viewHolder.btnLike.setTag(position);
		// The test is a case-sensitive match on "true"; any other value shows the normal drawable.
		if (entity.getIsLike().equals("true")) {
			viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like);
		} else {
			viewHolder.btnLike
					.setBackgroundResource(R.drawable.btn_choice_like_normal);
		}

		viewHolder.btnComment.setTag(position);
		// The same reply-count test in speakClickListener decides between the reply list and a new
		// reply.
		if (Integer.parseInt(entity.getReplyCount()) > 0) {

			viewHolder.btnComment
					.setBackgroundResource(R.drawable.btn_choice_comment);
		} else {
			viewHolder.btnComment
					.setBackgroundResource(R.drawable.btn_choice_comment_normal);
		}

		if (entity.getImgIsVoice().equals("true")) {
			viewHolder.imgIsVoice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgIsVoice.setVisibility(View.GONE);
		}

		// A recycled row would otherwise keep the previous entity's labels and stack the new ones
		// after them.
		viewHolder.layoutTag.removeAllViews();
		// The layout holds the row position, and each label holds its own index; tagClickListener
		// needs both.
		viewHolder.layoutTag.setTag(position);
		TextView textview = null;
		for (int i = 0; i < entity.getTagList().size(); i++) {
			TagEntity tag = entity.getTagList().get(i);
			textview = creatText(tag, i);
			viewHolder.layoutTag.addView(textview);
		}

		// The picture is requested at the reference width and the same height as its layout, with
		// CustomApplication.imgload passed for both trailing bitmap arguments.
		fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/"
				+ entity.getImgPic(), referenceWidth, newHeight,
				CustomApplication.imgload, CustomApplication.imgload);
		Log.e("提示", entity.getImgPic());
		fb.display(viewHolder.imgUser, SystemConfig.HttpConfig.HTTP + "/"
				+ entity.getUserHeadPic(), CustomApplication.imgload,
				CustomApplication.imgload);

		// The listeners are shared fields, not one per row; they find the row only through the
		// view tags set in this method.
		viewHolder.btnLike.setOnClickListener(likeClickListener);
		viewHolder.btnComment.setOnClickListener(speakClickListener);
		viewHolder.imgIsVoice.setTag(position);
		viewHolder.imgIsVoice.setOnClickListener(imgPicClickListener);
		viewHolder.imgPic.setOnClickListener(imgPicClickListener);
		viewHolder.btnShare.setTag(position);
		viewHolder.btnShare.setOnClickListener(sharpClickListener);
		viewHolder.imgUser.setTag(position);
		viewHolder.imgUser.setOnClickListener(userHeadClickListener);
		viewHolder.tvNickName.setTag(position);
		viewHolder.tvNickName.setOnClickListener(userHeadClickListener);
		viewHolder.tvLikeCount.setTag(position);
		viewHolder.tvLikeCount.setOnClickListener(likeListClickListener);

		return convertView;
	}

	/**
	 * Passes the button itself so imgLike can read the row position from its tag.
	 */
	private OnClickListener likeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				Button btnLike = (Button) v;

				int position = Integer
						.parseInt(v.getTag().toString());

				imgLike(btnLike, list.get(position).getImgId().toString());
			}
		}

	};

	/**
	 * A pick that already has replies opens the reply list; one with none opens the reply screen
	 * directly.
	 */
	private OnClickListener speakClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int index = Integer.parseInt(v.getTag().toString());
				ChoiceEntity entity = list.get(index);

				if (Integer.parseInt(entity.getReplyCount()) > 0) {

					Intent i = new Intent(activity, ReplyListActivity.class);

					i.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(i);
				} else {
					Intent i = new Intent(activity, ReplyActivity.class);
					// Only this branch writes the row index to the static
					// SystemConfig.Reply.Postion before starting the activity.
					SystemConfig.Reply.Postion = index;
					i.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(i);
				}
			}
		}
	};

	private OnClickListener likeListClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int index = Integer.parseInt(v.getTag().toString());
				Log.e("likeListClickListener", v.getTag().toString());
				Intent i = new Intent(activity, LikeListActivity.class);
				i.putExtra("imgid", list.get(index).getImgId());
				activity.startActivity(i);
			}
		}
	};

	private OnClickListener imgPicClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The index is parsed before the network check, unlike the other listeners.
			int index = Integer.parseInt(v.getTag().toString());
			if (SystemConfig.checkNet(activity, context)) {
				Intent i = new Intent(activity, ShowPicActivity.class);

				i.putExtra("picid", list.get(index).getImgId());
				i.putExtra("picinfo", list.get(index).getTitle());
				activity.startActivity(i);
			}

		}
	};

	/**
	 * Shares the pick's title with its full image URL, given both as text and as a Uri, over a
	 * panel anchored to the activity's decor view; results go to mDefaultListener.
	 */
	private OnClickListener sharpClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int index = Integer.parseInt(v.getTag().toString());

				String content = list.get(index).getTitle();
				String img = SystemConfig.HttpConfig.HTTP + "/"
						+ list.get(index).getImgPic();

				ShareContent mImageContent = new ShareContent(
						"易拍", content, img,
						Uri.parse(img));
				// 保存参数到SocialShare对象
				SocialShare.getInstance(activity, clientID).show(
						activity.getWindow().getDecorView(), mImageContent,
						SocialShare.UIWidgetStyle.IOS_LIKE, mDefaultListener);
			}

		}
	};

	private OnClickListener favClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {

			}
		}
	};

	private OnClickListener userHeadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int index = Integer.parseInt(v.getTag().toString());
				Intent i = new Intent(activity, UserDetailListActivity.class);

				i.putExtra("memberid", list.get(index).getUserId());
				activity.startActivity(i);
			}

		}
	};

	/**
	 * The label's own tag is its index in the entity's tag list, and its parent layout's tag is
	 * the row position. Type 0 opens PhotoTypeListActivity and type 1 opens
	 * PhotoMatchListActivity, both with the tag's name and id; any other type does nothing.
	 */
	private OnClickListener tagClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				View v2 = (View) v.getParent();
				int o = Integer.parseInt(v.getTag().toString());
				int index = Integer.parseInt(v2.getTag().toString());
				TagEntity tag = list.get(index).getTagList().get(o);
				switch (tag.getType()) {
				case 0:
					Intent i = new Intent(activity, PhotoTypeListActivity.class);

					i.putExtra("title", tag.getTagName());
					i.putExtra("tagid", tag.getTagId());
					activity.startActivity(i);

					break;
				case 1:
					Intent im = new Intent(activity, PhotoMatchListActivity.class);
					im.putExtra("title", tag.getTagName());
					im.putExtra("tagid", tag.getTagId());
					activity.startActivity(im);
					break;

				}

			}
		}
	};

	/**
	 * Builds one clickable tag label, 20dp high and as wide as its text; the trailing space
	 * separates it from the next label.
	 */
	private TextView creatText(TagEntity tag, int i) {
		TextView tvTag = new TextView(activity);
		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				SystemConfig.dip2px(context, 20));
		tvTag.setText(tag.getTagName() + " ");
		tvTag.setTextSize(13);
		tvTag.setTextColor(Color.parseColor("#999999"));
		tvTag.setTag(i);
		tvTag.setGravity(Gravity.CENTER);
		tvTag.setLayoutParams(lp);
		tvTag.setOnClickListener(tagClickListener);
		return tvTag;
	}

	/**
	 * Created once per inflated row and stored as the row's tag, so later binds skip findViewById.
	 */
	static class ViewHolder {
		public ImageView imgPic;// 图片
		public TextView tvTitle;// 标题
		public ImageView imgUser;// 用户头像
		public TextView tvNickName;// 昵称
		public TextView tvLikeCount;// 喜欢数量
		public TextView tvUserId;// 用户ID
		public TextView tvImgId;// 图片ID
		public LinearLayout layoutTag;// 标签布局
		public ImageView imgIsVoice;// 是否有语音
		/**
		 * Shows the picture count, visible only when it is above one.
		 */
		public TextView tvImgNum;

		public Button btnShare;
		public Button btnComment;
		public Button btnLike;
	}

	// 更新like信息
	private void updateList(int i, String flag) {
		ChoiceEntity entity = list.get(i);
		if (entity.isLike.equals("false")) {
			entity.setIsLike("true");
			int num = Integer.parseInt(entity.getLikeCount()) + 1;
			entity.setLikeCount(String.valueOf(num));
			Log.e("赞数量", String.valueOf(num));
		} else {
			entity.setIsLike("false");
			int num = Integer.parseInt(entity.getLikeCount()) - 1;
			entity.setLikeCount(String.valueOf(num));
			Log.e("赞数量", String.valueOf(num));
		}
		notifyDataSetChanged();
	}

	// 赞
	private void imgLike(Button view, String tag) {
		// The row is read at the click: by the answer its view may show another row.
		final int i = Integer.parseInt(view.getTag().toString());
		// A new client is made for each like click.
		FinalHttp fh = new FinalHttp();
		// The URL is built from the image id and then the user id, read from shared preferences on
		// every call.
		String url = String.format(SystemConfig.URL.goodPhoto, tag,
				SystemConfig.getSharedPreferences(activity,
						"user_id"));
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// On failure only a toast is shown; the list is left unchanged.
				Toast.makeText(activity.getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				// 执行中


				super.onLoading(count, current);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object t) {
				try {
					Log.e("赞", t.toString());
					// A response that isn't a JSON object throws here; it is caught below and
					// logged, and the list is not changed.
					JSONObject object = new JSONObject(t.toString());
					// optString gives "" for missing keys, so a reply without "success" updates
					// nothing, and the message toast is shown even when it is empty.
					String success = object.optString("success");
					String message = object.optString("msg");
					Toast.makeText(activity.getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
					if (success.equals("true")) {
						// Uses the row index taken when the request was sent, not the button's
						// current tag.
						updateList(i, object.optString("flag"));
					}


				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * 分享结果监听
	 */
	private class DefaultListener implements IBaiduListener {

		/**
		 * All three onComplete overloads show the same toast; onCancel and onError show nothing.
		 */
		@Override
		public void onComplete(JSONObject jsonObject) {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onComplete(JSONArray jsonArray) {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete() {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(BaiduException e) {

		}
	}

}
