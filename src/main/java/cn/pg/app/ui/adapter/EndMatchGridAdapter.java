/*
 * Binds finished-match entries to grid cells, each showing an image id and its photo, and opens
 * the photo detail screen when a photo is tapped. getView reuses cells through ViewHolder and tags
 * each image with its position. The one shared onClickListener reads that tag back to pick the
 * entry and passes its image id as the "imagId" extra.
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
import cn.pg.app.common.entity.EndMatchEntity;
import cn.pg.app.ui.PhotoDetailActivity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 已结束赛事GridViewAdapter
 * 
 */
public class EndMatchGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 动态加载布局
	private Context context; // 上下文
	private Activity activity;

	private List<EndMatchEntity> list; // 所有赛事的集合

	private FinalBitmap fb;

	/**
	 * Caches a cell's two child views and rides on the cell view's tag, so findViewById runs only
	 * for new cells.
	 */
	static class ViewHolder {// 防止重复刷新控件。加快刷新时间
		public TextView tvId; // 图片ID
		public ImageView imgPic; // 图片
	}

	public EndMatchGridAdapter(Activity ac, Context c, List<EndMatchEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		list = l;
		fb = FinalBitmap.create(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EndMatchEntity entity = list.get(position);

		ViewHolder viewHolder;
		// With no recycled cell, inflate one and cache its children; otherwise reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_match_end_grid_item, null);

			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.match_img_pic);
			viewHolder.tvId = (TextView) convertView.findViewById(R.id.match_tv_id);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvId.setText(entity.getImgId() + "");
		
		// Loads the photo at its natural size from the server base plus its relative path, with
		// imgload shown while loading and on failure.
		fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" + entity.getImgPic(),
				CustomApplication.imgload, CustomApplication.imgload);
		// The tag is reset on every bind because a recycled cell may now show a different entry.
		viewHolder.imgPic.setTag(position);
		viewHolder.imgPic.setOnClickListener(onClickListener);
		
		return convertView;
	}

	/**
	 * 图片点击监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The tag holds the position set in getView, which selects the entry whose id is
			// passed on.
			EndMatchEntity entity = list.get(Integer.parseInt(v.getTag().toString()));
			Intent intent = new Intent(activity, PhotoDetailActivity.class);
			intent.putExtra("imagId", entity.getImgId());
			activity.startActivity(intent);
		}
	};
}
