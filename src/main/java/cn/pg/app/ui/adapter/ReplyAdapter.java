/*
 * Binds ReplyEntity replies to reply_item rows that show the reply id, the member name, the reply
 * text and the member's head picture loaded by FinalBitmap from the configured HTTP base. Rows are
 * recycled through a ViewHolder kept in the view tag. On each bind the row position is stored as a
 * tag on both the head image and the id text, and one shared click listener is set on the head
 * image.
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
import cn.pg.app.common.entity.ReplyEntity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 描述:回复列表公用适配器
 */
public class ReplyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<ReplyEntity> list;
    private FinalBitmap fb;
    private String memberid = "";
    private Activity activity;

    public ReplyAdapter(Activity act, Context context, List<ReplyEntity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = act;
        this.list = list;
        this.fb = FinalBitmap.create(this.context);
        // The user id is read from shared preferences under "user_id" through the activity when
        // the adapter is built.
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
        // The id is the position, so it shifts when replies are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ReplyEntity replyEntity = list.get(position);
        if (convertView == null) {
            // Inflating with a null parent leaves the row root's layout_* attributes unapplied by
            // the parent.
            convertView = mInflater.inflate(R.layout.reply_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgUserHead = (ImageView) convertView.findViewById(R.id.reply_img_userhead);
            viewHolder.tvId = (TextView) convertView.findViewById(R.id.reply_tv_replyid);
            viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.reply_tv_nickname);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.reply_tv_title);
            // The holder is kept as the row's tag, so the cast below works only for views created
            // here.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //填充数据
        viewHolder.tvId.setText(replyEntity.getReplyId());
        viewHolder.tvNickName.setText(replyEntity.getMemberName());
        viewHolder.tvTitle.setText(replyEntity.getReplyInfo());

        // Both position tags are reset on each bind, because a recycled row would otherwise carry
        // a previous row's position.
        viewHolder.imgUserHead.setTag(position);
        viewHolder.tvId.setTag(position);
        viewHolder.imgUserHead.setOnClickListener(imgOnClickListener);
        // The URL is the HTTP base, then "/", then the head picture path, with
        // CustomApplication.imgload shown while loading and on failure.
        fb.display(viewHolder.imgUserHead, SystemConfig.HttpConfig.HTTP + "/" + replyEntity.getMemberHeadPic(), CustomApplication.imgload, CustomApplication.imgload);

        return convertView;
    }

    private View.OnClickListener imgOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void updateList(int index, String insert) {
    }

    /**
     * Caches row views; tvTagName is never assigned in getView and stays null.
     */
    static class ViewHolder {
        public ImageView imgUserHead;
        public TextView tvId;
        public TextView tvNickName;
        public TextView tvTitle;
        public TextView tvTagName;
    }
}
