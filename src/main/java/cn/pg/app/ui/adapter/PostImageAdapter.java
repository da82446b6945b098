/*
 * Shows the pictures picked for a post as image_post_grid_items cells. An entry whose tag is "add"
 * shows the add-photo drawable; every other entry is decoded from its pic value by
 * ImageUtil.getSmallBitmap at 100 by 100, on the thread calling getView. Each cell also holds the
 * entry's tag text, its pic value as the tag label's view tag, and its id, so all three can be
 * read back from the cell's views.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.PostImagePicEntity;
import cn.pg.app.common.util.ImageUtil;
import cn.pg.app.ui.R;

import java.util.List;

public class PostImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<PostImagePicEntity> list;
    private String memberid = "";
    private Activity activity;

    public PostImageAdapter(Activity activity, Context context, List<PostImagePicEntity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.list = list;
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
        final PostImagePicEntity postImagePicEntity = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_post_grid_items, null);
            viewHolder = new ViewHolder();
            viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.image_post_img_pic);
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.image_post_tv_tag);
            viewHolder.tvID = (TextView) convertView.findViewById(R.id.image_post_tv_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getTag must be non-null. The comparison is case-sensitive, so only the exact string
        // "add" picks the placeholder drawable.
        if (postImagePicEntity.getTag().equals("add")) {
            viewHolder.imgPic.setImageResource(R.drawable.space_add_photo);
        } else {
            // The bitmap is decoded synchronously on each bind and is not cached here, so
            // scrolling back to a cell decodes it again.
            Bitmap bm = ImageUtil.getSmallBitmap(postImagePicEntity.getPic(), 100, 100);
            viewHolder.imgPic.setImageBitmap(bm);
        }
        viewHolder.tvTag.setText(postImagePicEntity.getTag());
        // The picture path is stored as the tag label's view tag, so it can be recovered from the
        // cell's views alone.
        viewHolder.tvTag.setTag(postImagePicEntity.getPic());
        // The id goes into a TextView within the cell, making it readable from the view.
        viewHolder.tvID.setText(postImagePicEntity.getId());
        return convertView;
    }

    static class ViewHolder {
        public ImageView imgPic;
        public TextView tvID;
        public TextView tvTag;
    }
}
