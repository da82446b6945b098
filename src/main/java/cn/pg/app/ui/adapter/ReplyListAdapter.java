/*
 * Shows a list of ReplyEntity rows, each with the replier's name, the reply text, the replier's
 * head image and the replied-to picture; both images are loaded by FinalBitmap from the server.
 * getView binds one row and stores its position in the tags of the clickable views. The two shared
 * click listeners read that tag back to pick the entity, then open either the picture's detail
 * screen or the replier's profile. The list is kept by reference, so a caller that changes it must
 * call notifyDataSetChanged to redraw.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ReplyEntity;
import cn.pg.app.ui.PhotoDetailActivity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.UserDetailListActivity;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ReplyListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ReplyEntity> list;
	private FinalBitmap fb;
	private String memberid = "";
	private Context context;
	private Activity activity;
	/**
	 * Opens the picture detail screen for the row whose position getView stored in the clicked
	 * image's tag. Unlike the head click, it makes no network check first.
	 */
	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = Integer.parseInt(v.getTag().toString());
			Intent it = new Intent(activity, PhotoDetailActivity.class);
			it.putExtra("imagId", list.get(i).getPicId());
			activity.startActivity(it);
		}
	};

	/**
	 * The profile screen starts only when SystemConfig.checkNet passes. The row comes from the
	 * position tag: a tag of 3 opens the member of list item 3.
	 */
	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.checkNet(activity, context)) {
				int i = Integer.parseInt(v.getTag().toString());
				Intent it = new Intent(activity, UserDetailListActivity.class);
				it.putExtra("memberid", list.get(i).getMemberid());
				activity.startActivity(it);
			}
		}
	};

	/**
	 * FinalBitmap is created once per adapter and shared by all rows. memberid is read from shared
	 * preferences under "user_id".
	 */
	public ReplyListAdapter(Activity ac, Context c, List<ReplyEntity> l) {
		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = l;
		fb = FinalBitmap.create(this.context);
		this.memberid = SystemConfig.getSharedPreferences(activity, "user_id");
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
	 * A view is inflated only when no recycled one is given, and its child lookups are cached in a
	 * ViewHolder on the row's tag. Every call then rebinds all texts, tags and listeners, because
	 * a recycled view may still show another row's data.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ReplyEntity entity = list.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.look_my_reply_items, null);
			viewHolder = new ViewHolder();
			viewHolder.imgUserHead = (ImageView) convertView
					.findViewById(R.id.reply_img_userhead);
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.reply_img_pic);
			viewHolder.tvId = (TextView) convertView
					.findViewById(R.id.reply_tv_id);
			viewHolder.tvInfo = (TextView) convertView
					.findViewById(R.id.reply_tv_title);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.reply_tv_nickname);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.reply_tv_info);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The position tags must be reset on each bind, since both listeners map a click back to a
		// list entry through them.
		viewHolder.tvId.setTag(position);
		viewHolder.tvId.setText(entity.getReplyId());
		viewHolder.tvNickName.setText(entity.getMemberName());
		// A fixed label is shown, not a value from the entity.
		viewHolder.tvTitle.setText("评论了");
		viewHolder.tvInfo.setText(entity.getReplyInfo());
		viewHolder.imgUserHead.setTag(position);
		viewHolder.imgUserHead.setOnClickListener(userHeadClickListener);
		viewHolder.imgPic.setTag(position);
		viewHolder.imgPic.setOnClickListener(imgOnClickListener);

		// Each image URL is the configured HTTP base plus "/" plus the entity's relative path.
		// imgload is shown both while loading and when loading fails.
		fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/"
				+ entity.getPicpath(), CustomApplication.imgload,
				CustomApplication.imgload);
		fb.display(viewHolder.imgUserHead, SystemConfig.HttpConfig.HTTP + "/"
				+ entity.getMemberHeadPic(), CustomApplication.imgload,
				CustomApplication.imgload);
		return convertView;
	}

	private void updateList(int index, String flag) {

	}

	/**
	 * Caches child views per inflated row so that findViewById runs once per row, not on every
	 * bind.
	 */
	static class ViewHolder {
		public ImageView imgPic;
		public ImageView imgUserHead;
		public TextView tvInfo;
		public TextView tvNickName;
		public TextView tvId;
		public TextView tvTagName;
		public TextView tvTitle;
	}
}
