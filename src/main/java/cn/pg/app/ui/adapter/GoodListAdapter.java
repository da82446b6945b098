package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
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
import cn.pg.app.ui.R;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Backs a list of GoodEntity rows with good_list_item views. The list is held by reference, so a
 * caller that changes it must call notifyDataSetChanged().
 */
public class GoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private FinalBitmap fb;
	private List<GoodEntity> list;
	private Activity activity;
	private String memberid = "";

	public GoodListAdapter(Activity activity, Context context,
			List<GoodEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		this.list = list;
		fb = FinalBitmap.create(this.context);
		// Read once when the adapter is built, so a later change to the stored "user_id" is not
		// seen here.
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
		// The row id is the position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each row.

		ViewHolder holder;
		// The position must lie in 0..list.size()-1, the range that getCount reports.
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
			holder.tvId = (TextView) convertView.findViewById(R.id.good_tv_id);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.good_layout_item);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.good_tv_nickname);
			holder.tvRelation = (TextView) convertView
					.findViewById(R.id.good_tv_relation);
			holder.tvEmail = (TextView) convertView
					.findViewById(R.id.good_tv_email);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.tvId.setText(item.getId());
		holder.tvNickName.setText(item.getLogin_name());
		holder.tvRelation.setText(item.getRelation());
		holder.tvEmail.setText(item.getEmail());
		// swSelect is never looked up in the layout
		if (holder.swSelect != null) {
			holder.swSelect.setText(position + "");
		}

		// The tag holds this row's position for the click listener. It is set on every bind
		// because a recycled view still carries the previous row's position.
		holder.imgUserHead.setTag(position);
		holder.imgUserHead.setOnClickListener(imgOnClickListener);
		// The URL is the HTTP base + "/" + headpic; for example, headpic "h/1.jpg" gives
		// "<base>/h/1.jpg". The same placeholder is shown while loading and on failure.
		fb.display(holder.imgUserHead, SystemConfig.HttpConfig.HTTP + "/"
				+ item.getHeadpic(), CustomApplication.imgload,
				CustomApplication.imgload);

		return convertView;
	}

	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
		}
	};

	/**
	 * Sets relation to "1" only when flag is "1", and to "2" for any other value. index must be in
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
		public TextView tvId;
		public TextView tvNickName;
		public RelativeLayout layout;
		public TextView tvTagName;
		public TextView tvRelation;
		public TextView tvEmail;
		public Button swSelect;
	}

}
