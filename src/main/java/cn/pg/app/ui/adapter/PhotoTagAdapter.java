/*
 * Adapts a list of TagEntity search results or history items to rows that show a name and a kind
 * label. The list is held by reference, so changes made to it appear after notifyDataSetChanged.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pg.app.common.entity.TagEntity;
import cn.pg.app.ui.R;

import java.util.List;

/**
 * 搜索结果和搜索历史的行：名称和种类，reply_tv_replyid的tag为行号
 */
public class PhotoTagAdapter extends BaseAdapter {
	/**
	 * Indexed by TagEntity type: 0 gives no label, 1 to 4 map to the search kinds, and any other
	 * type throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] KINDS = { "", "比赛", "往期比赛", "标签", "历史" };
	private LayoutInflater mInflater;
	private List<TagEntity> list;

	public PhotoTagAdapter(Activity activity, Context context, List<TagEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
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
		// Ids are positions, so they do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every view is set again below, so no stale text
		// remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_tag_item, null);
		}
		TagEntity item = list.get(position);
		TextView tvId = (TextView) convertView.findViewById(R.id.reply_tv_replyid);
		tvId.setText(item.getTagId());
		// The row's position is stored as the view's tag so a click handler can find the item in
		// the list.
		tvId.setTag(position);
		((TextView) convertView.findViewById(R.id.photo_tag_tv_name)).setText(item.getTagName());
		((TextView) convertView.findViewById(R.id.photo_tag_tv_type)).setText(KINDS[item.getType()]);
		return convertView;
	}
}
