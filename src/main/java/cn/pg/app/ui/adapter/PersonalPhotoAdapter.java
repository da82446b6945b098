/*
 * Binds a list of ChoiceEntity rows into photo list items, sizes each picture to the screen width
 * and wires the row's buttons to other screens, the Baidu share panel and the server. getView
 * stores the row position in each button's tag, and the shared click listeners read it back, so
 * one listener instance serves every row. The like button has two modes, chosen by comparing the
 * stored user id with the member id given to the constructor: matching ids ask to delete the
 * photo, other ids send a like request. Both server answers end in updateList, which changes the
 * shared list in place and calls notifyDataSetChanged so getView runs again.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout.LayoutParams;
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
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalPhotoAdapter extends BaseAdapter {

	/**
	 * Id of the member whose photos are listed, from the constructor's uid; compared with UID to
	 * pick delete mode over like mode.
	 */
	private String memberid = "";
	/**
	 * Read once from the "user_id" preference at construction, so a later change to that
	 * preference is not seen by this adapter.
	 */
	private String UID = "";
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The caller's list object itself; updateList removes and edits its entries, so the caller
	 * sees those changes.
	 */
	private List<ChoiceEntity> list;
	private FinalBitmap fb;
	private Activity activity;
	private String clientID = "";
	private DefaultListener mDefaultListener;

	/**
	 * Both ac and c are kept: c feeds the inflater and FinalBitmap, while ac is used for
	 * preferences, dialogs and starting activities.
	 */
	public PersonalPhotoAdapter(Activity ac, Context c, String uid, List<ChoiceEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		list = l;
		fb = FinalBitmap.create(context);
		memberid = uid;
		UID = SystemConfig.getSharedPreferences(activity, "user_id");
		mDefaultListener =  new DefaultListener();
		clientID = SocialConfig.getInstance(activity).getClientId(MediaType.BAIDU);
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
		// Ids are positions, so after updateList removes a row the ids of all later rows shift
		// down by one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChoiceEntity entity = list.get(position);
		ViewHolder viewHolder;
		int newWidth, newHeight;
		// Holder pattern: child views are looked up only when a new item is inflated, and recycled
		// views reuse the lookups stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_photo_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.choice_img_pic);
			viewHolder.imgIsVoice = (ImageView) convertView.findViewById(R.id.choice_img_sound);
			viewHolder.tvImgNum = (TextView) convertView.findViewById(R.id.choice_tv_soundnum);
			viewHolder.tvImgId = (TextView) convertView.findViewById(R.id.choice_tv_imgid);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.choice_tv_title);
			viewHolder.tvUserId = (TextView) convertView.findViewById(R.id.choice_tv_userid);
			viewHolder.layoutTag = (LinearLayout) convertView.findViewById(R.id.choice_layout_tag);
			viewHolder.tvLikeCount = (TextView) convertView.findViewById(R.id.choice_tv_like_count);
			viewHolder.btnShare = (Button) convertView.findViewById(R.id.choice_btn_share);
			viewHolder.btnComment = (Button) convertView.findViewById(R.id.choice_btn_reply);
			// The like button is the layout's delete button, since the same view acts as delete or
			// like depending on the mode.
			viewHolder.btnLike = (Button) convertView.findViewById(R.id.choice_btn_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvUserId.setText(entity.getUserId());
		viewHolder.tvImgId.setText(entity.getImgId());
		// This image count text is replaced below by the photo count when there is more than one
		// photo.
		viewHolder.tvImgNum.setText(entity.getImgNum());
		Log.e("提示", entity.getImgNum());
		
		// Set again below, where the view is hidden when the count is zero.
		viewHolder.tvLikeCount.setText(entity.getLikeCount() + "人喜欢");
		viewHolder.tvTitle.setText(entity.getTitle());
		// px holds the picture's width and height as strings, parsed into floats in the branches
		// below.
		String[] px = SystemConfig.getImagePX(entity.getImgPic());
		// Usable width is the stored device width less a 20dp margin, converted to pixels.
		int getWidth = Integer.parseInt(SystemConfig.getSharedPreferences(activity, "devicewidth"))
				- SystemConfig.dip2px(activity, 20);
		float density = Float.parseFloat(SystemConfig.getSharedPreferences(activity, "density"));
		// All three branches compute the same height: (height × density) × (getWidth / (width ×
		// density)), so density cancels out. Example: getWidth 1020 and a 500×400 picture at
		// density 3 give 1500 and 1200, x = 0.68 and a height of 816.
		if (density >= 3) {
			FrameLayout.LayoutParams lp;
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;
			newWidth = getWidth;
			float x = getWidth / screenWidth;
			float f = 0;
			Log.e("asdasd", f + "");
			f = screenHeight * x;

			Log.e("x", x + "");
			Log.e("screenWidth", screenWidth + "");
			Log.e("screenHeight", screenHeight + "");
			newHeight = (int) f;
			Log.e("newHeight", newHeight + "");
			// Width fills the parent, so newWidth only tells FinalBitmap what size to decode to.
			lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, newHeight);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			viewHolder.imgPic.setLayoutParams(lp);
		} else if (density == 1) {
			FrameLayout.LayoutParams lp;
			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;
			newWidth = getWidth;
			float x = getWidth / screenWidth;
			float f = 0;
			Log.e("asdasd", f + "");
			f = screenHeight * x;
			newHeight = (int) f;
			Log.e("newHeight", newHeight + "");
			lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, newHeight);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			viewHolder.imgPic.setLayoutParams(lp);
		} else {
			FrameLayout.LayoutParams lp;

			float screenWidth = Float.parseFloat(px[0]) * density;
			float screenHeight = Float.parseFloat(px[1]) * density;
			newWidth = getWidth;
			float x = getWidth / screenWidth;
			float f = 0;
			Log.e("asdasd", f + "");
			f = screenHeight * x;
			newHeight = (int) f;
			Log.e("newHeight", newHeight + "");
			lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, newHeight);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			viewHolder.imgPic.setLayoutParams(lp);
		}

		// 设置按钮tag
		viewHolder.btnLike.setTag(position);

		// 判断是否有多张图片和语音
		try {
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
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		// 判断是否有喜欢
		if (Integer.parseInt(entity.getLikeCount()) > 0) {
			viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
			viewHolder.tvLikeCount.setText(entity.getLikeCount() + "人喜欢");
		} else {

			viewHolder.tvLikeCount.setVisibility(View.GONE);
		}

		// 判断是否有评论
		if (Integer.parseInt(entity.getReplyCount()) > 0) {

			viewHolder.btnComment.setBackgroundResource(R.drawable.btn_choice_comment);
		} else {
			viewHolder.btnComment.setBackgroundResource(R.drawable.btn_choice_comment_normal);
		}

		// In delete mode the background is left as it is; in both modes the same listener is
		// attached, and it decides again at click time what to do.
		if (UID.equals(memberid)) {
			viewHolder.btnLike.setOnClickListener(likeClickListener);
		} else {
			// 如果id不同 则是 已经喜欢还是没有喜欢
			if (entity.getIsLike().equals("true")) {
				viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like);
			} else {

				viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like_normal);
			}
			viewHolder.btnLike.setOnClickListener(likeClickListener);
		}

		// 添加主题按钮
		viewHolder.layoutTag.removeAllViews();
		// 设置tag为当前位置
		viewHolder.layoutTag.setTag(position);
		for (int o = 0; o < entity.getTagList().size(); o++) {
			TagEntity tag = entity.getTagList().get(o);
			// 创建每个标签
			viewHolder.layoutTag.addView(creatText(tag, o));
		}

		// The picture is loaded from the server base URL plus the entity's image path, with
		// CustomApplication.imgload shown while loading and if loading fails.
		fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" + entity.getImgPic(), newWidth, newHeight,
				CustomApplication.imgload, CustomApplication.imgload);

		/******** 绑定监听器 *********/
		viewHolder.btnComment.setTag(position);
		viewHolder.imgPic.setTag(position);
		viewHolder.imgIsVoice.setTag(position);
		viewHolder.btnComment.setOnClickListener(speakClickListener);
		viewHolder.imgPic.setOnClickListener(imgPicClickListener);
		viewHolder.btnShare.setTag(position);
		viewHolder.btnShare.setOnClickListener(sharpClickListener);
		viewHolder.tvLikeCount.setTag(position);
		viewHolder.tvLikeCount.setOnClickListener(likeListClickListener);
		return convertView;
	}

	/******* 各种点击事件 *******/

	private OnClickListener likeListClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(view.getTag().toString());
				Log.e("likeListClickListener", view.getTag().toString());
				Intent intent = new Intent(activity, LikeListActivity.class);
				intent.putExtra("imgid", list.get(i).getImgId());
				activity.startActivity(intent);
			}

		}

	};

	/**
	 * Runs delDialog when the viewer owns the list, and otherwise sends a like for the row's image
	 * id.
	 */
	private OnClickListener likeClickListener = new OnClickListener() {

		@Override
		public void onClick(View btnLike) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(btnLike.getTag().toString());
				if (UID.equals(memberid)) {
					delDialog((Button) btnLike, i);
				} else {
					imgLike((Button) btnLike, list.get(i).getImgId().toString());
				}

			}

		}

	};

	/**
	 * With replies it opens the reply list; with none it opens the reply editor and first stores
	 * the row position in the static SystemConfig.Reply.Postion.
	 */
	private OnClickListener speakClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(view.getTag().toString());
				ChoiceEntity entity = list.get(i);
				if (Integer.parseInt(entity.getReplyCount()) > 0) {
					Intent intent = new Intent(activity, ReplyListActivity.class);
					intent.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, ReplyActivity.class);
					SystemConfig.Reply.Postion = i;
					intent.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(intent);
				}
			}
		}
	};

	private OnClickListener imglikeClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)) {

			}
		}
	};

	private OnClickListener imgPicClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is parsed before the network check, unlike the other listeners.
			int i = Integer.parseInt(view.getTag().toString());
			if (SystemConfig.checkNet(activity, context)) {

				// 点击 查看大图
				Intent intent = new Intent(activity, ShowPicActivity.class);
				intent.putExtra("picid", list.get(i).getImgId());
				intent.putExtra("picinfo", list.get(i).getTitle());
				activity.startActivity(intent);

			}
		}
	};

	/**
	 * Builds the share text as the title, a newline and the share URL made from the image id,
	 * attaches the same image URL that getView displays, and shows Baidu's panel on the activity's
	 * decor view, with results going to mDefaultListener.
	 */
	private OnClickListener sharpClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(view.getTag().toString());
				String sharpUrl = String.format(SystemConfig.SharpURL, list.get(i).getImgId());
				String msgTitle = "易拍";
				String msgText = list.get(i).getTitle() + "\n" + sharpUrl;
				String msgUrl = sharpUrl;
				String imagePath = SystemConfig.HttpConfig.HTTP + "/" + list.get(i).getImgPic();
				ShareContent mImageContent = new ShareContent(msgTitle, msgText, msgUrl, Uri.parse(imagePath));
				SocialShare socialShare = SocialShare.getInstance(activity, clientID);
				socialShare.show(activity.getWindow().getDecorView(), mImageContent, SocialShare.UIWidgetStyle.IOS_LIKE,
						mDefaultListener);

			}
		}
	};

	private OnClickListener favClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)) {

			}
		}
	};

	private OnClickListener userHeadClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (SystemConfig.checkNet(activity, context)) {

			}

		}
	};

	/**
	 * A tag view's own tag is its index in the row's tag list, and its parent's tag is the row
	 * position. Type 0 opens the photo type list and type 1 the match list; any other type does
	 * nothing.
	 */
	private OnClickListener tagClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)) {
				// view 是动态创建的标签 textview, v 是其父布局 LinearLayout
				View v = (View) view.getParent();
				int o = Integer.parseInt(view.getTag().toString());
				int i = Integer.parseInt(v.getTag().toString());
				TagEntity tag = list.get(i).getTagList().get(o);
				switch (tag.getType()) {
				case 0:
					Intent typeIntent = new Intent(activity, PhotoTypeListActivity.class);
					typeIntent.putExtra("title", tag.getTagName());
					typeIntent.putExtra("tagid", tag.getTagId());
					activity.startActivity(typeIntent);
					break;
				case 1:
					Intent matchIntent = new Intent(activity, PhotoMatchListActivity.class);
					matchIntent.putExtra("title", tag.getTagName());
					matchIntent.putExtra("tagid", tag.getTagId());
					activity.startActivity(matchIntent);
					break;
				}
			}
		}

	};

	/**
	 * 添加标签
	 */
	private TextView creatText(TagEntity tag, int o) {
		TextView tvTag = new TextView(activity);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, SystemConfig.dip2px(context, 20));
		tvTag.setText(tag.getTagName() + "    ");
		tvTag.setTextSize(13);
		tvTag.setTextColor(activity.getResources().getColor(R.color.zawa_index_title2));
		tvTag.setTag(o);
		tvTag.setGravity(Gravity.CENTER);
		tvTag.setLayoutParams(lp);
		tvTag.setTextColor(activity.getResources().getColor(R.color.graywhite4));
		tvTag.setOnClickListener(tagClickListener);
		return tvTag;
	}
	
	/**
	 * Share results: every onComplete variant shows the same toast, while errors and cancels show
	 * nothing.
	 */
	private class DefaultListener implements IBaiduListener {
		@Override
		public void onComplete(JSONObject value) {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray value) {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete() {
			Toast.makeText(activity, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(BaiduException ex) {
			
		}

		@Override
		public void onCancel() {
		}
	}	

	static class ViewHolder {
		public TextView tvUserId;
		public TextView tvImgId;
		public ImageView imgPic;
		public ImageView imgIsVoice;
		public TextView tvImgNum;
		public TextView tvTitle;
		public LinearLayout layoutTag;
		public TextView tvLikeCount;
		public Button btnShare;
		public Button btnComment;
		public Button btnLike;
	}

	/**
	 * OK deletes the photo at index through imgDelete, which takes the row from the button's tag.
	 * Cancel only closes the options menu, and the dialog closes itself on either button.
	 */
	private void delDialog(final Button btn, final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				imgDelete(btn, list.get(index).getImgId().toString());
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.closeOptionsMenu();
			}
		});
		dialog.show();
	}

	/**
	 * Delete mode drops row i. Like mode flips isLike and moves the count by one: isLike "false"
	 * and count "4" become "true" and "5", while "true" and "5" go back to "false" and "4". The
	 * flag argument is not read.
	 */
	private void updateList(int i, String flag) {		
			if (UID.equals(memberid)) {
				list.remove(i);
			} else {
				
					ChoiceEntity it = list.get(i);
					if (it.isLike.equals("false")) {
						it.setIsLike("true");
						int num = Integer.parseInt(it.getLikeCount()) + 1;
						it.setLikeCount(num + "");
					} else {
						it.setIsLike("false");
						int num = Integer.parseInt(it.getLikeCount()) - 1;
						it.setLikeCount(num + "");
					}				
			}
			// Re-runs getView for the visible rows so the removed row or new like state is shown.
			this.notifyDataSetChanged();
	}

	/**
	 * Sends a GET with the photo id and the stored user id. The server's msg is always toasted.
	 * The row is updated only when success is the string "true", and the row is read from the
	 * button's tag at the click. JSON or parse errors are only logged.
	 */
	private void imgLike(final Button view, String tag) {
		// The row is read at the click: by the answer its view may show another row.
		final int i = Integer.parseInt(view.getTag().toString());
		FinalHttp fh = new FinalHttp();
		// The URL is filled with the image id and the user id, which is read again from
		// preferences here and not taken from UID.
		String url = String.format(SystemConfig.URL.goodPhoto, tag,
				SystemConfig.getSharedPreferences(activity, "user_id"));
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {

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
					// A reply that is not valid JSON throws here and is only logged; no toast is
					// shown.
					JSONObject obj = new JSONObject(t.toString());
					String success = obj.optString("success");
					String message = obj.optString("msg");
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					if (success.equals("true")) {
						String flag = obj.optString("flag");
						updateList(i, flag);
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Only a toast; the row and the list stay unchanged.
				Toast.makeText(activity.getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void imgDelete(final Button view, String tag) {
		// The row is read at the click: by the answer its view may show another row.
		final int i = Integer.parseInt(view.getTag().toString());
		FinalHttp fh = new FinalHttp();
		// The URL is formatted with the photo id and memberid, and the same id is also sent in the
		// POST body under photoid with m set to delPhoto.
		String url = String.format(SystemConfig.URL.delete, tag, memberid);
		AjaxParams ap = new AjaxParams();
		ap.put("m", "delPhoto");
		ap.put("photoid", tag);
		// The app header goes only on this request, since each call builds a new FinalHttp.
		fh.addHeader("app", "yipai");
		Log.e("URL", url);
		fh.post(url,ap, new AjaxCallBack<Object>() {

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
					Log.e("删除", t.toString());
					JSONObject obj = new JSONObject(t.toString());
					String success = obj.optString("success");
					String message = obj.optString("msg");
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					// Since delete is offered only in owner mode, updateList here removes row i
					// from the list.
					if (success.equals("true")) {
						String flag = obj.optString("flag");
						updateList(i, flag);
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Only a toast; the row stays in the list.
				Toast.makeText(activity.getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
