/*
 * Shows PostTagEntity tag names as chip cells of image_post_tag_grid_items in a grid, each also
 * holding its id. The type passed to the constructor sets one style for every cell: "1" gives the
 * red tag background with white text, and any other value gives the plain tag background with
 * black text.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.PostTagEntity;
import cn.pg.app.ui.R;

import java.util.List;

public class PostTagAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<PostTagEntity> list;
    private String memberid = "";
    /**
     * The default "1" is always replaced by the constructor argument, and a null type makes equals
     * throw in getView.
     */
    private String type = "1";
    private Activity activity;

    public PostTagAdapter(Activity activity, Context context, List<PostTagEntity> list, String type) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.list = list;
        this.type = type;
        // The user id is read from shared preferences under "user_id" when the adapter is built.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final PostTagEntity postTagEntity = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_post_tag_grid_items, null);
            viewHolder = new ViewHolder();
            // Despite its name, imgPic holds the TextView that shows the tag name.
            viewHolder.imgPic = (TextView) convertView.findViewById(R.id.image_post_tv_tag);
            viewHolder.tvID = (TextView) convertView.findViewById(R.id.image_post_tv_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The style is set on every bind rather than only on inflation, which keeps recycled cells
        // consistent with the adapter's type.
        if (type.equals("1")) {
            viewHolder.imgPic.setBackgroundResource(R.drawable.tag_red_bg);
            viewHolder.imgPic.setTextColor(Color.WHITE);
        } else {
            viewHolder.imgPic.setBackgroundResource(R.drawable.tag_bg);
            viewHolder.imgPic.setTextColor(Color.BLACK);
        }
        viewHolder.imgPic.setText(postTagEntity.getTagName());
        // The tag id goes into its own TextView, so the cell's views carry both the tag's name and
        // its id.
        viewHolder.tvID.setText(postTagEntity.getId());
        return convertView;
    }

    static class ViewHolder {
        public TextView imgPic;
        public TextView tvID;
    }
}
