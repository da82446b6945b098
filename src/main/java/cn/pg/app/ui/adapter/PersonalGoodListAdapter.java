package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.GoodEntity;
import cn.pg.app.ui.PhotoDetailActivity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.UserDetailListActivity;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Same row layout as GoodListAdapter, but it also shows the item's picture and info. Tapping the
 * head opens user details, and tapping the picture opens photo details.
 */
public class PersonalGoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private FinalBitmap fb;
	private List<GoodEntity> list;
	private Activity activity;
	private String memberid = "";

	public PersonalGoodListAdapter(Activity activity, Context context,
			List<GoodEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		this.list = list;
		fb = FinalBitmap.create(this.context);
		this.memberid = SystemConfig.getSharedPreferences(this.activity,
				"user_id");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each row.

		ViewHolder holder;
		GoodEntity item = list.get(position);
		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it. We only inflate a new View when the
		// convertView supplied by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.good_list_item, null);

			// Creates a ViewHolder and stores references to the children
			// views we want to bind data to.
			holder = new ViewHolder();
			holder.imgUserHead = (ImageView) convertView
					.findViewById(R.id.good_img_userhead);
			holder.imgPic = (ImageView) convertView
					.findViewById(R.id.good_img_pic);
			holder.tvId = (TextView) convertView.findViewById(R.id.good_tv_id);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.good_tv_nickname);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.good_tv_title);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.tvId.setText(item.getId());
		holder.tvId.setTag(position);
		holder.tvNickName.setText(item.getLogin_name());
		holder.tvTitle.setText(item.getInfo());

		// Both image tags carry the row position for the click listeners. They are reset on every
		// bind since recycled views keep old tags.
		holder.imgPic.setTag(position);
		holder.imgUserHead.setTag(position);
		holder.imgPic.setOnClickListener(imgOnClickListener);
		holder.imgUserHead.setOnClickListener(headOnClickListener);

		// Two loads per row, each URL being the HTTP base + "/" + path: headpic for the head and
		// pic for the picture.
		fb.display(holder.imgUserHead, SystemConfig.HttpConfig.HTTP + "/"
				+ item.getHeadpic(), CustomApplication.imgload,
				CustomApplication.imgload);
		fb.display(holder.imgPic, SystemConfig.HttpConfig.HTTP + "/"
				+ item.getPic(), CustomApplication.imgload,
				CustomApplication.imgload);

		return convertView;
	}

	private View.OnClickListener headOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The tag is the Integer set in getView; toString and parseInt give back the same
			// position.
			int position = Integer.parseInt(v.getTag().toString());
			// 跳转用户信息
			Intent intent = new Intent(activity, UserDetailListActivity.class);
			// The item is looked up at click time, so a list changed since the last bind can
			// return another row or throw.
			GoodEntity goodInfo = list.get(position);
			// The row's id is sent as the "memberid" extra.
			intent.putExtra("memberid", goodInfo.getId());
			activity.startActivity(intent);
		}
	};

	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			int position = Integer.parseInt(v.getTag().toString());
			Intent i = new Intent(activity, PhotoDetailActivity.class);
			GoodEntity goodInfo = list.get(position);
			// The row's picid is sent as the "imagId" extra.
			i.putExtra("imagId", goodInfo.getPicid());
			activity.startActivity(i);
		}
	};

	/**
	 * Sets relation to "1" only when flag is "1", and to "2" otherwise. index must be in
	 * range, and a null flag throws.
	 */
	private void updateList(int index, String flag) {
		GoodEntity entity = list.get(index);
		if (flag.equals("1")) {
			entity.setRelation("1");
		} else {
			entity.setRelation("2");
		}
		list.set(index, entity);
	}

	static class ViewHolder {
		public ImageView imgUserHead;
		public ImageView imgPic;
		public TextView tvId;
		public TextView tvNickName;
		public TextView tvTitle;
		public RelativeLayout layout;
		public TextView tvTagName;
		public TextView tvRelation;
		public TextView tvEmail;
		public Button swSelect;
	}

}
