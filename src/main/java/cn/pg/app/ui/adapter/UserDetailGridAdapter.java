/*
 * Shows a member's photos as a grid of ChoiceEntity items. getView binds only a thumbnail and the
 * image id, and a thumbnail click opens the photo viewer when the network check passes. The class
 * also holds listeners and helpers for liking, replying, sharing and opening a profile; each maps
 * a clicked view to a list row through a position stored in that view's tag. A like sends a GET
 * request, and a successful reply flips the row's like flag and count through updateList, which
 * redraws the grid. Sharing builds content from the row's title and image, shows the social-share
 * panel and reports completion through DefaultListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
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

public class UserDetailGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChoiceEntity> list;
	private FinalBitmap fb;
	private String memberid = "";
	private Context context;
	private String clientID = "";
	private Activity activity;
	/**
	 * One listener instance is reused for every share panel this adapter opens.
	 */
	private DefaultListener mDefaultListener;

	/**
	 * The like request is sent only when checkNet passes.
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				// The clicked button's tag must hold the row position. imgLike reads the same tag
				// again at once.
				int i = Integer.parseInt(v.getTag().toString());
				imgLike((Button) v, list.get(i).getImgId().toString());

			}
		}
	};

	/**
	 * The reply count picks the screen. A count above 0, such as "2", opens the reply list; a
	 * count of 0 opens the reply composer. Both receive the image id as "imgid". getReplyCount
	 * must parse as an int, or parseInt throws.
	 */
	private View.OnClickListener speakClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {

				int i = Integer.parseInt(v.getTag().toString());
				ChoiceEntity entity = list.get(i);
				if (Integer.parseInt(entity.getReplyCount()) > 0) {
					Intent it = new Intent(activity, ReplyListActivity.class);
					it.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(it);
				} else {
					Intent it = new Intent(activity, ReplyActivity.class);
					it.putExtra("imgid", entity.getImgId().toString());
					activity.startActivity(it);
				}

			}

		}
	};

	private View.OnClickListener imglikeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {

			}
		}
	};

	/**
	 * The row is read from the tag before the network check. Only a passing check opens the
	 * viewer, with the photo id and title as extras.
	 */
	private View.OnClickListener imgPicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int i = Integer.parseInt(v.getTag().toString());
			if (SystemConfig.checkNet(activity, context)) {
				Intent it = new Intent(activity, ShowPicActivity.class);
				it.putExtra("picid", list.get(i).getImgId());
				it.putExtra("picinfo", list.get(i).getTitle());
				activity.startActivity(it);
			}
		}
	};

	/**
	 * Builds the share from one row: the title text is the content, and the link comes from
	 * SharpURL.
	 */
	private View.OnClickListener sharpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(v.getTag().toString());
				String content = list.get(i).getTitle();
				// SharpURL is a format string filled with the image id. The resulting link is
				// passed as the share address, while the image URI comes from the HTTP base plus
				// "/" plus imgPic.
				String sharpUrl = String.format(SystemConfig.SharpURL, list
						.get(i).getImgId());
				String imgaddress = sharpUrl;
				String imgpath = SystemConfig.HttpConfig.HTTP + "/"
						+ list.get(i).getImgPic();
				String title = "易拍";

				ShareContent mImageContent = new ShareContent(title, content,
						imgaddress, Uri.parse(imgpath));
				// Uses the client id read once in the constructor and anchors the panel on the
				// activity's decor view.
				SocialShare share = SocialShare.getInstance(activity, clientID);
				share.show(activity.getWindow().getDecorView(), mImageContent,
						SocialShare.UIWidgetStyle.IOS_LIKE, mDefaultListener);
			}
		}
	};

	private View.OnClickListener favClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {

			}
		}
	};

	/**
	 * Opens the profile of the row's uploader, read through getUserId, when the network check
	 * passes.
	 */
	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(v.getTag().toString());
				Intent it = new Intent(activity, UserDetailListActivity.class);
				it.putExtra("memberid", list.get(i).getUserId());
				activity.startActivity(it);
			}
		}
	};

	private View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {

			}

		}
	};

	/**
	 * The share client id is read from SocialConfig for MediaType.BAIDU only once, and the share
	 * listener is created once too.
	 */
	public UserDetailGridAdapter(Activity ac, Context c, List<ChoiceEntity> l) {
		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = l;
		this.clientID = SocialConfig.getInstance(activity).getClientId(
				MediaType.BAIDU);
		fb = FinalBitmap.create(this.context);
		this.memberid = SystemConfig.getSharedPreferences(activity, "user_id");
		mDefaultListener = new DefaultListener();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates only when no recycled view is given. After that only the image id text, the
	 * position tag, the thumbnail and its click listener are rebound.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ChoiceEntity entity = list.get(position);

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.user_detail_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.match_img_pic);
			viewHolder.tvImgId = (TextView) convertView
					.findViewById(R.id.match_tv_id);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvImgId.setText(entity.getImgId());
		// imgPicClickListener reads this tag back to find the row, so it is refreshed on every
		// bind of a recycled view.
		viewHolder.imgPic.setTag(position);

		// Thumbnails are requested at 300 by 300 from the HTTP base plus "/" plus imgPic. imgload
		// is shown while loading and when loading fails.
		fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/"
				+ entity.getImgPic(), 300, 300, CustomApplication.imgload,
				CustomApplication.imgload);
		viewHolder.imgPic.setOnClickListener(imgPicClickListener);
		return convertView;
	}

	/**
	 * Builds a clickable tag label. The text is followed by one space, the size is 13, and the
	 * height is 20 dp turned into pixels by dip2px. The tag string is kept in the view's tag for
	 * tagClickListener.
	 */
	private TextView creatText(String tag, String text) {
		TextView tvTag = new TextView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				SystemConfig.dip2px(context, 20));
		tvTag.setText(text + " ");
		tvTag.setTextSize(13);
		tvTag.setTextColor(activity.getResources().getColor(
				R.color.zawa_index_title2));
		tvTag.setTag(tag);
		tvTag.setGravity(Gravity.CENTER);
		tvTag.setLayoutParams(lp);
		tvTag.setOnClickListener(tagClickListener);
		return tvTag;
	}

	static class ViewHolder {
		public ImageView imgPic;
		public TextView tvImgId;

	}

	/**
	 * Toggles the local like state without reading the server again. An isLike of "false" becomes
	 * "true" and the count rises, as "4" to "5". Any other isLike value becomes "false" and the
	 * count drops by one. isLike is read as a field and must not be null, and likeCount must parse
	 * as an int.
	 */
	private void updateList(int index, String flag) {
		ChoiceEntity i = list.get(index);
		if (i.isLike.equals("false")) {
			i.setIsLike("true");
			int num = Integer.parseInt(i.getLikeCount()) + 1;
			i.setLikeCount(num + "");
		} else {
			i.setIsLike("false");
			int num = Integer.parseInt(i.getLikeCount()) - 1;
			i.setLikeCount(num + "");
		}
		// Rebinds the visible grid so the changed values show.
		notifyDataSetChanged();
	}

	private void imgLike(final Button view, String tag) {
		// The row is read at the click: by the answer its view may show another row.
		final int i = Integer.parseInt(view.getTag().toString());
		FinalHttp fh = new FinalHttp();
		// goodPhoto is formatted with the image id and the current user id, which is read again
		// from shared preferences on each call.
		String url = String.format(SystemConfig.URL.goodPhoto, tag,
				SystemConfig.getSharedPreferences(activity, "user_id"));

		Log.e("URL", url);

		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failed request only shows a toast and leaves the list unchanged.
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
					// The reply is parsed as JSON and its msg is always shown. The list changes
					// only when success is exactly "true". Parse errors are logged and also leave
					// the list unchanged.
					JSONObject obj = new JSONObject(t.toString());
					String success = obj.optString("success");
					String message = obj.optString("msg");
					Toast.makeText(activity.getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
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
	 * Handles share results. All three onComplete overloads show the same completion toast, while
	 * an error or a cancel shows nothing.
	 */
	private class DefaultListener implements IBaiduListener {

		@Override
		public void onComplete(JSONObject response) {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray response) {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(BaiduException exception) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete() {
			Toast.makeText(activity, R.string.share_complete,
					Toast.LENGTH_SHORT).show();
		}
	}
}
