/*
 * Feeds a list of GoodEntity items to an Android list view, one reply_list_item row per entry.
 * getView inflates a row only when no recycled view is passed in, and keeps the row's child views
 * in a ViewHolder stored as the view's tag. It then rebinds the id, login name and relation text
 * and has FinalBitmap load the head picture and the item picture from the configured HTTP base.
 * The adapter keeps a reference to the caller's list rather than a copy, so changes to that list
 * appear only after the adapter is notified.
 */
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
 * 描述:回复列表公用适配器
 */
public class PersonalReplyListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<GoodEntity> list;
    private FinalBitmap fb;
    private String memberid = "";
    private Activity activity;

    /**
     * The inflater and FinalBitmap are built from context, while the stored user id is read from
     * shared preferences under "user_id" through the activity.
     */
    public PersonalReplyListAdapter(Activity act, Context context, List<GoodEntity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = act;
        this.list = list;
        this.fb = FinalBitmap.create(this.context);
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
        // The item id is just the position, so an item's id changes when rows before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The entity is fetched before the recycle check; list.get throws if position is outside
        // the list.
        final GoodEntity goodEntity = list.get(position);
        if (convertView == null) {
            // Inflating with a null parent means the parent does not apply the root element's
            // layout_* attributes from the row XML.
            convertView = mInflater.inflate(R.layout.reply_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgUserHead = (ImageView) convertView.findViewById(R.id.reply_img_userhead);
            viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.reply_img_pic);
            viewHolder.tvId = (TextView) convertView.findViewById(R.id.reply_tv_id);
            viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.reply_tv_nickname);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.reply_tv_title);
            // The holder rides on the view's tag so recycled rows skip findViewById; the cast
            // below works only for views that this method created.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //填充数据
        viewHolder.tvId.setText(goodEntity.getId());
        viewHolder.tvNickName.setText(goodEntity.getLogin_name());
        viewHolder.tvTitle.setText(goodEntity.getRelation());

        // tvEmail and swSelect are not bound from the layout, so they may be null
        if (viewHolder.tvEmail != null) {
            viewHolder.tvEmail.setText(goodEntity.getEmail());
        }

        if (viewHolder.swSelect != null) {
            viewHolder.swSelect.setText(position + "");
        }
        // The head image carries the row position as its tag so that one listener shared by every
        // row can tell which row it belongs to. The tag is reset on each bind because recycled
        // views keep the old position.
        viewHolder.imgUserHead.setTag(position);

        viewHolder.imgUserHead.setOnClickListener(imgOnClickListener);

        // Both images use CustomApplication.imgload as their loading and failure image. The URL is
        // the HTTP base, then "/", then the entity path, so base B with headpic p/q.jpg requests
        // B/p/q.jpg.
        fb.display(viewHolder.imgUserHead, SystemConfig.HttpConfig.HTTP + "/" + goodEntity.getHeadpic(), CustomApplication.imgload, CustomApplication.imgload);
        fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" + goodEntity.getPic(), CustomApplication.imgload, CustomApplication.imgload);

        return convertView;
    }

    private View.OnClickListener imgOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Sets relation to "1" when insert equals "1" and to "2" for any other value, and insert must
     * be non-null. The entity is changed in place, and this method does not redraw the list.
     */
    private void updateList(int index, String insert) {
        GoodEntity newFriendEntity = list.get(index);
        if (insert.equals("1")) {
            newFriendEntity.setRelation("1");
        } else {
            newFriendEntity.setRelation("2");
        }
        list.set(index, newFriendEntity);
    }

    /**
     * Holds a row's child views; any field that getView does not assign stays null for this
     * layout.
     */
    static class ViewHolder {
        public ImageView imgUserHead;
        public ImageView imgPic;
        public TextView tvId;
        public TextView tvEmail;
        public TextView tvNickName;
        public TextView tvTitle;
        public TextView tvTagName;
        public Button swSelect;
        public RelativeLayout layout;
    }
}
