/*
 * Shows TagEntity tags as photo_grid_items cells: a picture with the tag name laid along its
 * bottom and styled by tag type. Type 0 shows an icon and a transparent name with margins, over
 * either the tag colour or a remote picture. Any other type hides the icon, puts the name on a
 * tag-coloured band with side padding, and always loads the remote picture. Cells are recycled
 * through a ViewHolder in the view tag, so each branch sets visibility, background and layout
 * params again.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.TagEntity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PhotoTypeGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<TagEntity> list;
    private FinalBitmap fb;
    private Activity activity;

    public PhotoTypeGridAdapter(Activity activity, Context context, List<TagEntity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.list = list;
        this.fb = FinalBitmap.create(this.context);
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
        final TagEntity tagEntity = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_grid_items, null);
            viewHolder = new ViewHolder();
            viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.tag_img_pic);
            viewHolder.tvId = (TextView) convertView.findViewById(R.id.tag_tv_id);
            viewHolder.tvTagName = (TextView) convertView.findViewById(R.id.tag_tv_name);
            viewHolder.imgIco = (ImageView) convertView.findViewById(R.id.tag_img_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Appending "" makes the id a String, so setText shows text and does not treat an int as a
        // resource id.
        viewHolder.tvId.setText(tagEntity.getTagId() + "");
        viewHolder.tvTagName.setText(tagEntity.getTagName());

        // Type 0 selects the icon-visible style; any other value falls to the banded style below.
        if (tagEntity.getType() == 0) {
            viewHolder.imgIco.setVisibility(View.VISIBLE);
            viewHolder.tvTagName.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            // New params are built on each bind so the gravity and margins from the other branch
            // do not carry over into a recycled cell.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // dip2px turns 15, 5, 5 and 10 dp into pixels for the left, top, right and bottom
            // margins, so the spacing scales with screen density.
            layoutParams.setMargins(SystemConfig.dip2px(context, 15), SystemConfig.dip2px(context, 5), SystemConfig
                    .dip2px(context, 5), SystemConfig.dip2px(context, 10));
            layoutParams.gravity = Gravity.BOTTOM;
            viewHolder.tvTagName.setLayoutParams(layoutParams);
            // getImgURL must be non-null. An empty path means there is no picture, so the cell
            // shows the tag's colour, parsed by Color.parseColor, which throws on an unrecognised
            // value.
            if (tagEntity.getImgURL().equals("")) {
                // Clearing the drawable keeps a recycled cell from showing the previous tag's
                // picture over the colour fill.
                viewHolder.imgPic.setImageDrawable(null);
                viewHolder.imgPic.setBackgroundColor(Color.parseColor(tagEntity.getColor()));
            } else {
                // The picture is requested at 300 by 300 from the HTTP base, then "/", then the
                // path, with CustomApplication.imgload as the loading and failure image.
                fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" + tagEntity.getImgURL(), 300, 300,
                        CustomApplication
                                .imgload, CustomApplication.imgload);
            }
        } else {
            viewHolder.imgIco.setVisibility(View.GONE);
            viewHolder.tvTagName.setBackgroundColor(activity.getResources().getColor(R.color.tag));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The label gets 15 dp of horizontal padding and zero margins, so its band sits flush
            // against the bottom of the cell.
            viewHolder.tvTagName.setPadding(SystemConfig.dip2px(context, 15), 0, SystemConfig.dip2px(context, 15), 0);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.gravity = Gravity.BOTTOM;
            viewHolder.tvTagName.setLayoutParams(layoutParams);
            // Non-zero types always request the remote picture, at the same 300 by 300 size as
            // type 0.
            fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" + tagEntity.getImgURL(), 300, 300,
                    CustomApplication
                            .imgload, CustomApplication.imgload);
        }

        return convertView;
    }

    /**
     * Caches the four cell views so a recycled cell skips findViewById.
     */
    static class ViewHolder {
        public ImageView imgPic;
        public TextView tvId;
        public TextView tvTagName;
        public ImageView imgIco;
    }


}
