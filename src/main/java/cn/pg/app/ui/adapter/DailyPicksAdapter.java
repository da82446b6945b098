/*
 * Binds ChoiceEntity records to photo-feed rows and turns taps on those rows into screen launches,
 * a share sheet and like requests. getView fills a cached ViewHolder, sizes the photo from the
 * screen width stored in shared preferences, and stores the row position as the tag of every
 * clickable view. One shared listener per action reads that tag back to find its entity in list. A
 * like tap sends an HTTP request through imgLike. Only a success answer toggles the entity in
 * updateList, and notifyDataSetChanged then redraws the row.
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyPicksAdapter extends BaseAdapter {

	/**
	 * Built from the Context given to the constructor, while intents, toasts and preference reads
	 * use activity instead.
	 */
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The caller's list itself, not a copy: updateList changes its entities in place, so the
	 * owning screen sees the new like state too.
	 */
	private List<ChoiceEntity> list;
	private FinalBitmap fb;
	private String memberid = "";
	/**
	 * One instance, made in the constructor and passed to every share sheet this adapter opens.
	 */
	private DefaultListener mDefaultListener;
	/** 百度社会化分享组件 */
	private String clientID = "";
	private Activity activity;


	/**
	 * Both the Activity and a Context are required because some calls use one and some the other.
	 * clientID, FinalBitmap and the listener are made once here, not once per row.
	 */
	public DailyPicksAdapter(Activity ac,Context c, List<ChoiceEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		list = l;
		
		clientID = SocialConfig.getInstance(activity).getClientId(MediaType.BAIDU);
		fb = FinalBitmap.create(context);
		memberid = SystemConfig.getSharedPreferences(activity,"user_id");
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
	 * The position doubles as the id, so ids are only stable while the list keeps its order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled: every view whose state depends on the entity is set on every call,
	 * because a reused convertView still shows the previous row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		final ChoiceEntity entity = list.get(position);
		// Looks up the child views only when a new row is inflated. A recycled row gets them back
		// from its tag.
		if (convertView == null) {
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
			viewHolder.layoutReply = (LinearLayout) convertView
					.findViewById(R.id.choice_layout_reply);
			viewHolder.layoutLike = (LinearLayout) convertView
					.findViewById(R.id.choice_layout_like);
			viewHolder.layoutShare = (LinearLayout) convertView
					.findViewById(R.id.choice_layout_share);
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
		// likeCount and replyCount are parsed outside any try, so they must hold integer text. For
		// example, "3" shows "3人 喜欢", while "0" hides the label.
		if (Integer.parseInt(entity.getLikeCount()) > 0) {
			viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
			viewHolder.tvLikeCount
					.setText(entity.getLikeCount() + "人 喜欢");
		} else {
			viewHolder.tvLikeCount.setVisibility(View.GONE);
		}
		// A non-numeric photo or sound count is printed, and the rest of this block is skipped for
		// that row.
		try {
			// The count badge appears only for two or more photos, and the sound icon only when
			// there is at least one sound.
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
		
		viewHolder.tvNickName.setText(entity.getNickName());
		viewHolder.tvTitle.setText(entity.getTitle());
		// imgPicClickListener reads this position back to pick the entity to open.
		viewHolder.imgPic.setTag(position);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		
		// px[0] and px[1] are parsed as the photo's width and height, so getImagePX must return at
		// least two numeric strings.
		String[] px = SystemConfig.getImagePX(entity.getImgPic());
		
		// The target width is the stored device width minus 20dp. Both "devicewidth" and "density"
		// must already be saved as numeric strings, or parsing throws.
		int getWidth = Integer.parseInt(SystemConfig.getSharedPreferences(activity, "devicewidth"))-SystemConfig.dip2px(activity, 20);
		float density = Float.parseFloat(SystemConfig.getSharedPreferences(activity, "density"));
		int newWidth = 0;
		int newHeight = 0;
		// Every branch fills the width and scales the height by the same ratio. Density multiplies
		// both sides and cancels out, giving height = px[1] * getWidth / px[0]. For example, with
		// getWidth 1020, px {"600","400"} and density 3: 1800 and 1200, x 0.5667, newHeight 680,
		// the same as 400*1020/600. Only the branch for density 3 and up also caps the bitmap size
		// in config.
		if (density >= 3){
			float screenWidth = Float.parseFloat(px[0])*density;	
			float screenHeight = Float.parseFloat(px[1])*density;		
			float x = getWidth/screenWidth;	
			float height = ((float) 0.0);
			Log.e("asdasd",height+"");
			height = screenHeight*x;
			Log.e("x",x+"");
			Log.e("screenWidth",screenWidth+"");
			Log.e("screenHeight",screenHeight+"");
			newWidth = getWidth;
			newHeight = (int)height;
			Log.e("newHeight",newHeight+"");
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				    FrameLayout.LayoutParams.MATCH_PARENT, newHeight);
			lp.gravity = Gravity.CENTER;
			config.setBitmapMaxSize(new BitmapSize(newWidth, newHeight));			
			viewHolder.imgPic.setLayoutParams(lp);
		}else if(density == 1){	
			
			float screenWidth = Float.parseFloat(px[0])*density;	
			float screenHeight = Float.parseFloat(px[1])*density;		
			float x = getWidth/screenWidth;	
			float height = ((float) 0.0);
			Log.e("asdasd",height+"");
			height = screenHeight*x;
			newWidth = getWidth;
			newHeight = (int)height;
			Log.e("newHeight",newHeight+"");
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				    FrameLayout.LayoutParams.MATCH_PARENT, newHeight);
			lp.gravity = Gravity.CENTER;
			viewHolder.imgPic.setLayoutParams(lp);
		}else{
			float screenWidth = Float.parseFloat(px[0])*density;	
			float screenHeight = Float.parseFloat(px[1])*density;		
			float x = getWidth/screenWidth;	
			float height = ((float) 0.0);
			Log.e("asdasd",height+"");
			height = screenHeight*x;
			Log.e("x",x+"");
			Log.e("screenWidth",screenWidth+"");
			Log.e("screenHeight",screenHeight+"");
			newWidth = getWidth;
			newHeight = (int)height;
			Log.e("newHeight",newHeight+"");
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				    FrameLayout.LayoutParams.MATCH_PARENT, newHeight);
			lp.gravity = Gravity.CENTER;		
			viewHolder.imgPic.setLayoutParams(lp);
		}
		
		// Any isLike value other than "true" shows the plain button.
		viewHolder.btnLike.setTag(position);
		if (entity.getIsLike().equals("true"))
			viewHolder.btnLike.setBackgroundResource(R.drawable.btn_choice_like);
		else
			viewHolder.btnLike
					.setBackgroundResource(R.drawable.btn_choice_like_normal);
		viewHolder.btnComment.setTag(position);
		// The filled comment icon marks rows that already have replies. The same test picks the
		// target screen in speakClickListener.
		if (Integer.parseInt(entity.getReplyCount()) > 0)
			viewHolder.btnComment
					.setBackgroundResource(R.drawable.btn_choice_comment);
		else
			viewHolder.btnComment
					.setBackgroundResource(R.drawable.btn_choice_comment_normal);
		BitmapUtils bu = new BitmapUtils(activity);
		
		/**
		 * 加载标签
		 */
		viewHolder.layoutTag.removeAllViews();
		// Tag views find their row through this parent tag, and each tag view holds its own index.
		// removeAllViews above keeps a recycled row from showing the previous row's tags.
		viewHolder.layoutTag.setTag(position);
		for (int o = 0;o<entity.getTagList().size();o++) {
			TagEntity tag = entity.getTagList().get(o);
			viewHolder.layoutTag.addView(creatText(tag, o));
		}
		// Loads at the computed newWidth by newHeight. The same placeholder bitmap is passed for
		// the loading and the failed state.
		fb.display(viewHolder.imgPic, 
	                 SystemConfig.HttpConfig.HTTP + "/" +entity.getImgPic(),
	                 newWidth,newHeight,CustomApplication.imgload,CustomApplication.imgload);
		Log.e("提示", entity.getImgPic());
		fb.display(viewHolder.imgUser, SystemConfig.HttpConfig.HTTP + "/" +entity.getUserHeadPic(),
				CustomApplication.imgload,CustomApplication.imgload);
		// The listeners are shared fields. Each one tells rows apart only by the position tag set
		// in this method, so every view given a listener also gets a tag.
		viewHolder.btnLike.setOnClickListener(likeClickListener);
		viewHolder.btnComment.setOnClickListener(speakClickListener);
		viewHolder.imgPic.setOnClickListener(imgPicClickListener);
		viewHolder.btnShare.setTag(position);
		viewHolder.btnShare.setOnClickListener(sharpClickListener);
		viewHolder.imgUser.setTag(position);
		viewHolder.imgUser.setOnClickListener(userHeadClickListener);
		viewHolder.tvNickName.setTag(position);
		viewHolder.tvNickName.setOnClickListener(userHeadClickListener);
		viewHolder.tvLikeCount.setTag(position);
		viewHolder.tvLikeCount.setOnClickListener(likeListClickListener);
		viewHolder.layoutShare.setTag(position);
		viewHolder.layoutLike.setTag(position);
		viewHolder.layoutReply.setTag(position);
		viewHolder.layoutReply.setOnClickListener(speakClickListener);
		viewHolder.layoutLike.setOnClickListener(likeClickListener);
		viewHolder.layoutShare.setOnClickListener(sharpClickListener);
		return convertView;
	}
	/**
	 * Each tag is a 20dp-high, 13sp grey label. The trailing spaces in its text serve as the gap
	 * between labels, and o is its index in the entity's tag list.
	 */
	private TextView creatText(TagEntity tag,int o){
		TextView tvTag = new TextView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT, SystemConfig.dip2px(context, 20));		
		tvTag.setText(tag.getTagName()+"    ");
		tvTag.setTextSize((float) 13.0);
		tvTag.setTextColor(Color.parseColor("#999999"));
		tvTag.setTag(o);
		tvTag.setGravity(Gravity.CENTER);
		tvTag.setLayoutParams(lp);
		tvTag.setOnClickListener(tagClickListener); 
		return tvTag;
	}
	/**
	 * Like button and like area share this listener. Nothing happens when checkNet fails.
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View btnLike) {
			if (SystemConfig.checkNet(activity, context)){				
				int index = Integer.parseInt(btnLike.getTag().toString());
				ChoiceEntity i = list.get(index);
				imgLike(btnLike,i.getImgId().toString());
			}
			

		}

	};

	/**
	 * 跟帖按钮点击事件
	 */
	private View.OnClickListener speakClickListener = new View.OnClickListener() {

		// Opens the reply list when the photo has replies. Otherwise it opens the reply composer.
		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)){
				int index = Integer.parseInt(view.getTag().toString());
				ChoiceEntity entity = list.get(index);
				if (Integer.parseInt(entity.getReplyCount()) > 0){
					Intent i = new Intent(activity, ReplyListActivity.class);
					i.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(i);
				}else{
					Intent i = new Intent(activity, ReplyActivity.class);
					// The composer branch also records the row in the static
					// SystemConfig.Reply.Postion, so other code can find which row the new reply
					// belongs to.
					SystemConfig.Reply.Postion = index;
					i.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(i);
				}
			}
			

		}

	};	

	/**
	 * 喜欢列表点击事件
	 */
	private View.OnClickListener likeListClickListener = new View.OnClickListener() {

		// Opens the list of likers for the row's photo. Only the like-count label uses it.
		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)){
				int index = Integer.parseInt(view.getTag().toString());
				Log.e("likeListClickListener", view.getTag().toString());
				Intent i = new Intent(activity, LikeListActivity.class);
				i.putExtra("imgid", list.get(index).getImgId());
				activity.startActivity(i);
			}
		}
	};

	/**
	 * 图片点击事件
	 */
	private View.OnClickListener imgPicClickListener = new View.OnClickListener() {

		// Opens the full picture with its id and title. The index is parsed before the network
		// check.
		@Override
		public void onClick(View view) {
			int index = Integer.parseInt(view.getTag().toString());
			if (SystemConfig.checkNet(activity, context)){
				Intent i = new Intent(activity, ShowPicActivity.class);
				i.putExtra("picid", list.get(index).getImgId());
				i.putExtra("picinfo", list.get(index).getTitle());
				activity.startActivity(i);
			}
			
		}

	};

	/**
	 * Shared by the share button and the share area.
	 */
	private View.OnClickListener sharpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)){
				int index = Integer.parseInt(view.getTag().toString());
				// The share link is SharpURL formatted with the image id. The posted text is the
				// title and this link on separate lines, and the image URI is the server path of
				// the photo.
				String sharpUrl = String.format(SystemConfig.SharpURL,
						list.get(index).getImgId());
				String content = list.get(index).getTitle() + "\n" + sharpUrl;
				String imgaddress = sharpUrl;
				String imgpath = SystemConfig.HttpConfig.HTTP + "/"
						+ list.get(index).getImgPic();
				ShareContent mImageContent = new ShareContent("易拍", content,
						imgaddress, Uri.parse(imgpath));
				// The sheet is anchored on the activity's decor view. Results go to
				// mDefaultListener.
				SocialShare.getInstance(activity, clientID).show(
						activity.getWindow().getDecorView(), mImageContent,
						SocialShare.UIWidgetStyle.IOS_LIKE, mDefaultListener);
			}
			

		}

	};

	private View.OnClickListener favClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SystemConfig.checkNet(activity, context);
		}

	};

	/**
	 * 用户头像点击事件
	 */
	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {

		// Both the avatar and the nickname use this listener to open the poster's profile by user
		// id.
		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)){
				int index = Integer.parseInt(view.getTag().toString());
				Intent i = new Intent(activity, UserDetailListActivity.class);
				i.putExtra("memberid", list.get(index).getUserId());
				activity.startActivity(i);
			}
		}

	};
	
	/**
	 * 标签点击事件
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {

		// Needs two indexes: the row comes from the parent layout's tag and the tag from the
		// view's own tag. For example, the third label in row 5 resolves to
		// list.get(5).getTagList().get(2).
		@Override
		public void onClick(View view) {
			if (SystemConfig.checkNet(activity, context)){
				// getParent is layoutTag here, because creatText's views are added straight into
				// it.
				View v = (View)view.getParent();
				int o = Integer.parseInt(view.getTag().toString());
				int index = Integer.parseInt(v.getTag().toString());
				TagEntity tag = list.get(index).getTagList().get(o);
				// Type 0 opens PhotoTypeListActivity and type 1 opens PhotoMatchListActivity, each
				// passing the tag name and id. Any other type does nothing.
				switch (tag.getType()) {
				case 0:
					Intent i = new Intent(activity, PhotoTypeListActivity.class);
					i.putExtra("title", tag.getTagName());
					i.putExtra("tagid", tag.getTagId());
					activity.startActivity(i);
					break;
				case 1:
					Intent j = new Intent(activity, PhotoMatchListActivity.class);
					j.putExtra("title", tag.getTagName());
					j.putExtra("tagid", tag.getTagId());
					activity.startActivity(j);
					break;

				default:
					break;
				}
			}
		}

	};
	
	/**
	 * Shows the same completion toast for all three onComplete variants. Cancel and error are
	 * silent.
	 */
	private class DefaultListener implements IBaiduListener {

		@Override
		public void onComplete(JSONObject data) {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray data) {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete() {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(BaiduException ex) {
		}

	}

	/**
	 * 更新列表数据
	 */
	private void updateList(int index, String flag) {
			// Runs only after the server reports success. It toggles the entity's like state and
			// moves the count by one, so "false" with "4" becomes "true" with "5", and the reverse
			// subtracts. Any isLike value other than "false" counts as liked.
			ChoiceEntity i = list.get(index);			
				if (i.isLike.equals("false")) {
					i.setIsLike("true");
					int num = Integer.parseInt(i.getLikeCount()) + 1;
					i.setLikeCount(num + "");
					
					Log.e("赞数量", num+"");
				} else {
					i.setIsLike("false");
					int num = Integer.parseInt(i.getLikeCount()) - 1;
					i.setLikeCount(num + "");
					Log.e("赞数量", num+"");
				}
			// Redraws the visible rows, so getView picks the new button background and like label.
			notifyDataSetChanged();
	}

	/**
	 * Holds a row's child views so that a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public ImageView imgPic;
		public ImageView imgIsVoice;
		public TextView tvImgNum;
		public TextView tvImgId;
		public ImageView imgUser;
		public TextView tvNickName;
		public TextView tvTitle;
		public TextView tvUserId;
		public LinearLayout layoutTag;
		public LinearLayout layoutReply;
		public LinearLayout layoutLike;
		public LinearLayout layoutShare;
		public TextView tvLikeCount;
		public Button btnShare;
		public Button btnComment;
		public Button btnLike;
	}

	/**
	 * tag is the image id. The request URL fills the goodPhoto template with it and with the
	 * "user_id" stored in preferences.
	 */
	private void imgLike(final View view,String tag) {
		// The row is read at the click: by the answer its view may show another row.
		final int i = Integer.parseInt(view.getTag().toString());
		FinalHttp fh = new FinalHttp();
		String url = String.format(SystemConfig.URL.goodPhoto, tag,SystemConfig.getSharedPreferences(activity, "user_id"));

		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(activity.getApplicationContext(), "网络不给力啊",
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
				try {
					Log.e("赞", t.toString());
					// The body must be a JSON object. A parse error is only logged, and the entity
					// stays unchanged.
					JSONObject obj = new JSONObject(t.toString());
					String success = obj.optString("success");
					String message = obj.optString("msg");

					// The server's msg is shown whether or not the request succeeded.
					Toast.makeText(activity.getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
					// Only the exact string "true" changes local state, so a failed like leaves
					// the row as it was.
					if (success.equals("true")) {
						updateList(i, obj.optString("flag"));
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}

			}
		});
	}
}
