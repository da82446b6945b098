/*
 * Lists system notices from SysNoticEntity rows, each with a text and an image. Rows reuse views
 * through a ViewHolder, as in the other adapters. The entity's head-pic field works as a flag:
 * when it is "yes" the row shows the launcher icon, otherwise the picture at picpath is loaded
 * from the server.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.SysNoticEntity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SysNoticAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SysNoticEntity> list;
	private FinalBitmap fb;
	private String memberid = "";
	private Context context;
	private Activity activity;
	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Keeps the caller's list by reference and builds one FinalBitmap for all rows.
	 */
	public SysNoticAdapter(Activity ac, Context c, List<SysNoticEntity> l) {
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
	 * Inflates only when no recycled view is given, then rebinds every field, because a reused
	 * view may carry another notice.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		SysNoticEntity entity = list.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notic_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgUserHead = (ImageView) convertView
					.findViewById(R.id.sys_img_userhead);
			viewHolder.tvId = (TextView) convertView.findViewById(R.id.sys_tv_id);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.sys_tv_title);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image keeps the row position in its tag, and tvTitle keeps the head-pic flag string
		// in its tag.
		viewHolder.tvId.setTag(position);
		viewHolder.tvId.setText(entity.getPicId());
		viewHolder.tvTitle.setTag(entity.getMemberHeadPic());
		viewHolder.tvTitle.setText(entity.getSysInfo());
		viewHolder.imgUserHead.setTag(position);
		viewHolder.imgUserHead.setOnClickListener(imgOnClickListener);
		// equals is called on getMemberHeadPic, so that value must not be null. Any value other
		// than exactly "yes" loads the remote picture built from the HTTP base plus "/" plus
		// picpath.
		if (!entity.getMemberHeadPic().equals("yes")) {
			fb.display(viewHolder.imgUserHead, SystemConfig.HttpConfig.HTTP + "/"
					+ entity.getPicpath(), CustomApplication.imgload,
					CustomApplication.imgload);
		}else {
			// Setting a fixed resource also replaces any picture that a recycled view still
			// showed.
			viewHolder.imgUserHead.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	private void updateList(int index, String flag) {

	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	static class ViewHolder {
		public ImageView imgUserHead;
		public TextView tvNickName;
		public TextView tvId;
		public TextView tvTagName;
		public TextView tvTitle;
	}
}
