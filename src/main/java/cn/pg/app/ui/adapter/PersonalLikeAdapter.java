/*
 * Binds a list of ChoiceEntity photo posts to rows of choice_list_item. Each row sizes its photo
 * to the device width, draws the post's tags as clickable text, and loads the photo and avatar
 * through FinalBitmap. getView stores the row position in the tag of each clickable child; shared
 * click listeners read that tag back, call SystemConfig.checkNet, and start other activities with
 * image or member ids as extras. Tapping like sends a GET to the goodPhoto URL; on a success
 * reply, updateList flips the entity's like flag and count and redraws the list. Sharing opens the
 * Baidu SocialShare panel, and DefaultListener toasts when a share completes.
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

public class PersonalLikeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private List<ChoiceEntity> list;
	private FinalBitmap fb;
	private DefaultListener mDefaultListener;
	private String memberid = "";
	/**
	 * Baidu client id read once at construction and reused for every SocialShare.getInstance call
	 * in the share listener.
	 */
	private String clientID = "";

	/**
	 * Keeps both Activity and Context: inflation and image loading use the Context, while
	 * preferences, intents, toasts and the share panel use the Activity; checkNet gets both.
	 */
	public PersonalLikeAdapter(Activity ac, Context c, List<ChoiceEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		// The list is kept by reference, so updateList changes the caller's entities directly.
		list = l;
		fb = FinalBitmap.create(context);
		memberid = SystemConfig.getSharedPreferences(activity, "user_id");
		mDefaultListener = new DefaultListener();
		clientID = SocialConfig.getInstance(activity).getClientId(MediaType.BAIDU);
	}

	public int getCount() {
		// The count follows the live list size, so whoever changes the list must call
		// notifyDataSetChanged, as updateList does.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids do not stay attached to an entity when the list
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ChoiceEntity entity = list.get(position);
		// A new row inflates the layout and caches its child views in a ViewHolder stored as the
		// view's tag; a recycled row reuses that holder, so every visible property must be set
		// again below for the current entity.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.choice_list_item, null);
			viewHolder = new ViewHolder();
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

		viewHolder.tvUserId.setText(entity.getUserId());
		viewHolder.tvImgId.setText(entity.getImgId());
		viewHolder.tvImgNum.setText(entity.getImgNum());
		Log.e("提示", entity.getImgNum());
		viewHolder.tvLikeCount.setText(entity.getLikeCount() + "人喜欢");
		viewHolder.tvNickName.setText(entity.getNickName());
		viewHolder.tvTitle.setText(entity.getTitle());

		// px holds the image's width and height as strings, taken by SystemConfig.getImagePX from
		// the image path; index 0 is read as width and index 1 as height.
		String[] px = SystemConfig.getImagePX(entity.getImgPic());
		// The target width is the stored device width minus a 20dp margin. Integer.parseInt throws
		// if the stored value is not a number.
		int getWidth = Integer.parseInt(SystemConfig.getSharedPreferences(activity, "devicewidth"))
				- SystemConfig.dip2px(activity, 20);
		float x = 0;
		float density = Float.parseFloat(SystemConfig.getSharedPreferences(activity, "density"));
		// All three branches compute height = pxHeight*density * (targetWidth /
		// (pxWidth*density)), so density cancels and the photo keeps its aspect ratio at full row
		// width. Example: target 1060, image 800x600, density 3 gives screenWidth 2400, x about
		// 0.4417, height 1800*0.4417 = 795.
		if (density >= 3.0f) {
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;
			// An int divided by a float is float division, so x keeps its fraction instead of
			// dropping to 0.
			x = getWidth / screenWidth;
			float height=0;

			Log.e("asdasd",height+"");
			height=screenHeight * x;
			Log.e("x",x+"");
			Log.e("screenWidth",screenWidth+"");
			Log.e("screenHeight",screenHeight+"");
			// The cast truncates toward zero, so 795.9 becomes 795 pixels.
			int newHeight = (int) height;
			Log.e("newHeight",newHeight+"");
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					newHeight);
			lp.gravity = Gravity.CENTER;
			viewHolder.imgPic.setLayoutParams(lp);

		} else {
			
			// Density 1 uses the same formula, folding the multiply into the cast.
			if (density == 1) {
				float screenWidth = Float.parseFloat(px[0]) * density;
				float screenHeight = Float.parseFloat(px[1]) * density;
				x = getWidth / screenWidth;
				float height=0;

				Log.e("asdasd",height+"");
				int newHeight = (int)( screenHeight * x);
				Log.e("newHeight",newHeight+"");
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						newHeight);
				lp.gravity = Gravity.CENTER;
				viewHolder.imgPic.setLayoutParams(lp);
			} else {
				float screenWidth = Float.parseFloat(px[0]) * density;
				float screenHeight = Float.parseFloat(px[1]) * density;
				x = getWidth / screenWidth;
				float height=0;

				Log.e("asdasd",height+"");
				height=screenHeight * x;
				Log.e("x",x+"");
				Log.e("screenWidth",screenWidth+"");
				Log.e("screenHeight",screenHeight+"");
				int newHeight = (int) height;
				Log.e("newHeight",newHeight+"");
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						newHeight);
				lp.gravity = Gravity.CENTER;
				viewHolder.imgPic.setLayoutParams(lp);
			}
		}

		// isLike is a string; only the exact value "true" shows the liked icon, and any other
		// value shows the normal one.
		if (entity.getIsLike().equals("true")) {
			viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like);
		} else {
			viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like_normal);
		}

		// likeCount is parsed outside any try block, so a non-numeric count throws out of getView.
		// A count of 0 hides the label entirely instead of showing "0人喜欢".
		if (Integer.parseInt(entity.getLikeCount()) > 0) {
			viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
			viewHolder.tvLikeCount.setText(entity.getLikeCount() + "人喜欢");
		} else {
			viewHolder.tvLikeCount.setVisibility(View.GONE);
		}
		viewHolder.btnComment.setTag(position);
		// The same reply count decides which activity speakClickListener opens.
		if (Integer.parseInt(entity.getReplyCount()) > 0) {
			viewHolder.btnComment.setBackgroundResource(R.drawable.btn_choice_comment);
		} else {
			viewHolder.btnComment.setBackgroundResource(R.drawable.btn_choice_comment_normal);
		}
		// A non-numeric photo or sound count is printed and skips the rest of this block, so that
		// row keeps whatever visibility its recycled view had.
		try {
			// The photo count shows only above one: "3" is shown, while "1" or "0" hides it.
			if (Integer.parseInt(entity.getPhotoNum()) > 1) {
				viewHolder.tvImgNum.setVisibility(View.VISIBLE);
				viewHolder.tvImgNum.setText(entity.getPhotoNum());

			} else {
				viewHolder.tvImgNum.setVisibility(View.GONE);
			}
			if (Integer.parseInt(entity.getSoundNum()) > 0) {
				viewHolder.imgIsVoice.setVisibility(View.VISIBLE);
				
			} else {
				viewHolder.imgIsVoice.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// 显示 标签 内容
		viewHolder.layoutTag.removeAllViews();
		// The container's tag holds the row position, and each tag TextView holds its own index
		// (set in creatText), so tagClickListener reads one from the parent and the other from the
		// child.
		viewHolder.layoutTag.setTag(position);
		for (int o = 0; o < entity.getTagList().size(); o++) {
				TagEntity tag = entity.getTagList().get(o);
				viewHolder.layoutTag.addView(creatText(tag, o));
		}
		// Image addresses are the HTTP base plus "/" plus the entity's relative path, and imgload
		// is passed as both placeholder images.
		fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" +
				entity.getImgPic(),
				CustomApplication.imgload, CustomApplication.imgload);
		Log.e("提示", entity.getImgPic());
		fb.display(viewHolder.imgUser, SystemConfig.HttpConfig.HTTP + "/" +
				entity.getUserHeadPic(),
				CustomApplication.imgload, CustomApplication.imgload);

		// Positions are re-tagged on every bind so a recycled view points at its current row. Each
		// listener is a single field instance shared by all rows.
		viewHolder.btnLike.setTag(position);
		viewHolder.btnComment.setTag(position);
		viewHolder.imgPic.setTag(position);
		viewHolder.imgUser.setTag(position);
		viewHolder.imgIsVoice.setTag(position);

		viewHolder.btnLike.setOnClickListener(likeClickListener);
		viewHolder.btnComment.setOnClickListener(speakClickListener);
		viewHolder.imgPic.setOnClickListener(imgPicClickListener);
		viewHolder.btnShare.setTag(position);
		viewHolder.btnShare.setOnClickListener(sharpClickListener);
		viewHolder.imgUser.setOnClickListener(userHeadClickListener);
		viewHolder.tvLikeCount.setTag(position);
		viewHolder.tvLikeCount.setOnClickListener(likeListClickListener);

		return convertView;
	}

	static class ViewHolder {
		public ImageView imgPic;
		public ImageView imgIsVoice;
		public TextView tvImgNum;
		public TextView tvImgId;
		public ImageView imgUser;
		public TextView tvNickName;
		public TextView tvLikeCount;
		public Button btnComment;
		public Button btnLike;
		public Button btnShare;
		public TextView tvTitle;
		public TextView tvUserId;
		public LinearLayout layoutTag;
	}

	/**
	 * 喜欢列表事件
	 */
	private View.OnClickListener likeListClickListener = new View.OnClickListener() {
		// Opens the likers list for the tapped row's image id; when checkNet returns false nothing
		// is started.
		public void onClick(View arg0) {
			if (SystemConfig.checkNet(activity, context)) {
				int position = Integer.parseInt(arg0.getTag().toString());
				Log.e("likeListClickListener", arg0.getTag().toString());
				Intent i = new Intent(activity, LikeListActivity.class);
				i.putExtra("imgid", list.get(position).getImgId());
				activity.startActivity(i);
			}
		}
	};

	/**
	 * 赞点击事件
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {
			@Override
		public void onClick(View btnLike) {
			if (SystemConfig.checkNet(activity, context)) {
				int position = Integer.parseInt(btnLike.getTag().toString());
				// The button itself is passed so imgLike can read its position tag.
				imgLike((Button) btnLike, list.get(position).getImgId().toString());
			}
		}
	};

	/**
	 * 回复事件
	 */
	private View.OnClickListener speakClickListener = new View.OnClickListener() {
		// With existing replies this opens the reply list. Otherwise it opens the reply composer
		// and first stores the row position in the static SystemConfig.Reply.Postion; the list
		// branch leaves that field unchanged.
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)) {
				int position = Integer.parseInt(view.getTag().toString());
				ChoiceEntity entity = list.get(position);
				if (Integer.parseInt(entity.getReplyCount()) > 0) {
					Intent i = new Intent(activity, ReplyListActivity.class);
					i.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(i);
				} else {
					Intent i = new Intent(activity, ReplyActivity.class);
					SystemConfig.Reply.Postion = position;
					i.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(i);
				}
			}
		}
	};

	@SuppressWarnings("unused")
	private View.OnClickListener imglikeClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			SystemConfig.checkNet(activity, context);
		}
	};

	/**
	 * 图片点击事件
	 */
	private View.OnClickListener imgPicClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Unlike the other listeners, this one parses the position before the network check.
			// It passes the image id and title as picid and picinfo.
			int position = Integer.parseInt(arg0.getTag().toString());
			if (SystemConfig.checkNet(activity, context)) {
				Intent i = new Intent(activity, ShowPicActivity.class);
				i.putExtra("picid", list.get(position).getImgId());
				i.putExtra("picinfo", list.get(position).getTitle());
				activity.startActivity(i);
			}

		}
	};

	/**
	 * 分享点击事件
	 */
	private View.OnClickListener sharpClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {

			if (SystemConfig.checkNet(activity, context)) {
				int position = Integer.parseInt(arg0.getTag().toString());
				// The share link is SharpURL formatted with the image id. The text is the title, a
				// newline and that link, while the image Uri points at the full photo address.
				String sharpUrl = String.format(SystemConfig.SharpURL, list.get(position).getImgId());
				String content = list.get(position).getTitle() + "\n" + sharpUrl;
				String title = "易拍";
				String imgaddress = sharpUrl;
				String imgpath = SystemConfig.HttpConfig.HTTP + "/" + list.get(position).getImgPic();
				ShareContent mImageContent = new ShareContent(title, content, imgaddress, Uri.parse(imgpath));
				// The panel is anchored to the activity's decor view, and results go to the shared
				// DefaultListener.
				SocialShare.getInstance(activity, clientID).show(activity.getWindow().getDecorView(),
						mImageContent, SocialShare.UIWidgetStyle.IOS_LIKE, mDefaultListener);
			}
		}
	};
	@SuppressWarnings("unused")
	private View.OnClickListener favClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			SystemConfig.checkNet(activity, context);
		}
	};

	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {
		// Opens the poster's detail list, keyed by the row's user id as memberid.
		public void onClick(View arg0) {
			if (SystemConfig.checkNet(activity, context)) {
				int position = Integer.parseInt(arg0.getTag().toString());
				Intent i = new Intent(activity, UserDetailListActivity.class);
				i.putExtra("memberid", list.get(position).getUserId());
				activity.startActivity(i);
			}
		}
	};

	/**
	 * 标签点击
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (SystemConfig.checkNet(activity, context)) {
				// The tapped tag view's parent must be layoutTag, since its tag is the row
				// position; the view's own tag is the tag index.
				View view = (View) arg0.getParent();
				int o = Integer.parseInt(arg0.getTag().toString());
				int position = Integer.parseInt(view.getTag().toString());
				TagEntity tag = list.get(position).getTagList().get(o);
				// Type 0 opens the photo-style list and type 1 the match list, both with the tag
				// name as title and its id; any other type is ignored.
				switch (tag.getType()) {
				case 0:// 照片样式
					Intent i = new Intent(activity, PhotoTypeListActivity.class);
					i.putExtra("title", tag.getTagName());
					i.putExtra("tagid", tag.getTagId());
					activity.startActivity(i);
					break;
				case 1:// 比赛
					Intent i1 = new Intent(activity, PhotoMatchListActivity.class);
					i1.putExtra("title", tag.getTagName());
					i1.putExtra("tagid", tag.getTagId());
					activity.startActivity(i1);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Builds one tag label with wrap-content width and a fixed 20dp height. Four trailing spaces
	 * separate adjacent tags, and the stored index o lets tagClickListener find the TagEntity.
	 */
	private TextView creatText(TagEntity tag, int o) {
		TextView tvTag = new TextView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				SystemConfig.dip2px(context, 20));
		tvTag.setText(tag.getTagName() + "    ");
		tvTag.setTextSize(13);
		tvTag.setTextColor(activity.getResources().getColor(R.color.zawa_index_title2));
		tvTag.setTag(o);
		tvTag.setGravity(Gravity.CENTER);
		tvTag.setLayoutParams(lp);
		tvTag.setOnClickListener(tagClickListener);
		return tvTag;
	}

	/**
	 * The new state comes only from the local flag: "false" becomes "true" with the count plus
	 * one, and any other value becomes "false" with the count minus one. For example, "false"/"4"
	 * becomes "true"/"5". notifyDataSetChanged then redraws the rows from the changed entity.
	 */
	private void updateList(int index, String flag) {
		ChoiceEntity i = list.get(index);
		if (i.getIsLike().equals("false")) {
			i.setIsLike("true");
			int num = Integer.parseInt(i.getLikeCount()) + 1;
			i.setLikeCount(num + "");
		} else {
			i.setIsLike("false");
			int num = Integer.parseInt(i.getLikeCount()) - 1;
			i.setLikeCount(num + "");
		}
		notifyDataSetChanged();
	}

	/**
	 * tag carries the image id. The request URL fills goodPhoto with that id and the stored
	 * user_id, and a new FinalHttp is created for each click.
	 */
	private void imgLike(final Button view, String tag) {
		// The row is read at the click: by the answer its view may show another row.
		final int i = Integer.parseInt(view.getTag().toString());
		FinalHttp fh = new FinalHttp();
		String url = String.format(SystemConfig.URL.goodPhoto, tag,
				SystemConfig.getSharedPreferences(activity, "user_id"));
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// On failure only a generic toast is shown; the entity and icon stay unchanged.
				Toast.makeText(activity.getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
			}

			@SuppressWarnings({ "unused", "static-access" })
			@Override
			public void onSuccess(Object t) {
				try {
					Log.e("赞", t.toString());
					JSONObject obj = new JSONObject(t.toString());
					// optString returns an empty string when a key is missing, so a reply without
					// success never toggles, and one without msg toasts empty text.
					String success = obj.optString("success");
					String message = obj.optString("msg");
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					// The server's message is toasted whatever the outcome, but the local state
					// toggles only when success is "true". Bad JSON is logged and ignored.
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
	 * Receives the share panel's results: each of the three onComplete overloads shows the same
	 * completion toast, while cancel and error do nothing.
	 */
	private class DefaultListener implements IBaiduListener {
		@Override
		public void onComplete(JSONObject arg0) {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(BaiduException arg0) {
		}

		@Override
		public void onComplete(JSONArray arg0) {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete() {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}
	}
}
