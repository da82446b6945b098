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
import cn.pg.app.common.entity.ReplyEntity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Lists ReplyEntity rows with like_item, showing reply id, member name and head picture.
 */
public class LikeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private FinalBitmap fb;
	private List<ReplyEntity> list;
	private Activity activity;
	private String memberid = "";

	public LikeAdapter(Activity activity, Context context, List<ReplyEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		this.list = list;
		fb = FinalBitmap.create(this.context);
		// Read once when the adapter is built, so a later change to "user_id" is not seen here.
		this.memberid = SystemConfig.getSharedPreferences(this.activity, "user_id");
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
		// The id is the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each row.

		ViewHolder holder;
		// The position must be below list.size(), as reported by getCount.
		ReplyEntity item = list.get(position);
		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it. We only inflate a new View when the
		// convertView supplied by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.like_item, null);

			// Creates a ViewHolder and stores references to the children
			// views we want to bind data to.
			holder = new ViewHolder();
			holder.imgUserHead = (ImageView) convertView.findViewById(R.id.reply_img_userhead);
			holder.tvId = (TextView) convertView.findViewById(R.id.reply_tv_replyid);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.reply_tv_nickname);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.tvId.setText(item.getReplyId());
		// The position tags are rewritten on every bind because recycled rows keep the previous
		// row's tags.
		holder.tvId.setTag(position);
		holder.tvNickName.setText(item.getMemberName());

		holder.imgUserHead.setTag(position);
		holder.imgUserHead.setOnClickListener(imgOnClickListener);

		// The URL is the HTTP base + "/" + memberHeadPic. The same placeholder is used while
		// loading and on failure.
		fb.display(holder.imgUserHead, SystemConfig.HttpConfig.HTTP + "/" + item.getMemberHeadPic(),
				CustomApplication.imgload, CustomApplication.imgload);

		return convertView;
	}

	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
		}
	};

	private void updateList(int pid, String pchenk) {
	}

	static class ViewHolder {
		public ImageView imgUserHead;
		public TextView tvId;
		public TextView tvNickName;
		public TextView tvTagName;
	}

}
