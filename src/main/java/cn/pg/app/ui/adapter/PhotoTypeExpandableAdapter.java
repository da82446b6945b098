/*
 * Backs an expandable list with a two-level tree of TagEntity. Each entry in groupArray is a
 * group, and its getChildList supplies that group's child rows. Group rows show only the id and
 * name, while child rows also get a background, arrow and text colour chosen by the child's type.
 * Each level recycles views through its own holder class kept in the view tag, and each cast
 * assumes the recycled view came from the same level's method.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pg.app.common.entity.TagEntity;
import cn.pg.app.ui.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PhotoTypeExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<TagEntity> groupArray;
    private FinalBitmap fb;
    Activity activity;

    public PhotoTypeExpandableAdapter(Activity activity, Context context, List<TagEntity> groupArray) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.groupArray = groupArray;
        this.fb = FinalBitmap.create(this.context);
    }

    /**
     * Reads from the group's child list; getChildList must be non-null, and an out-of-range index
     * at either level throws.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return groupArray.get(groupPosition).getChildList().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only childPosition, so children in different groups share ids, which
        // fits hasStableIds returning false.
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        // The size is read fresh on each call, so edits to a child list show once the adapter is
        // notified.
        return groupArray.get(groupPosition).getChildList().size();
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holder = null;
        final TagEntity tagEntity = groupArray.get(groupPosition).getChildList().get((childPosition));
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_list_item_child, null);
            holder = new ViewHolderChild();
            holder.tvID = (TextView) convertView.findViewById(R.id.ch_tv_id);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.ch_tv_name);
            holder.imgGo = (ImageView) convertView.findViewById(R.id.ch_img_go);
            // good_layout_item is the container inside the child row that takes the type-based
            // background colour.
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.good_layout_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }
        holder.tvID.setText(tagEntity.getTagId());
        holder.tvTitle.setText(tagEntity.getTagName());

        // Type 0 children get their own colour, white text and a white arrow; any other type gets
        // the white resource background, black text and a gray arrow. Both branches set all three
        // properties, so a recycled row never keeps the previous child's style.
        if (tagEntity.getType() == 0){
            // Color.parseColor throws IllegalArgumentException on an empty or unrecognised string,
            // so type 0 tags need a value such as "#RRGGBB" or a known colour name.
            holder.layout.setBackgroundColor(Color.parseColor(tagEntity.getColor()));
            holder.imgGo.setImageResource(R.drawable.icon_white_arrow);
            holder.tvTitle.setTextColor(Color.WHITE);
        } else {
            holder.layout.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
            holder.imgGo.setImageResource(R.drawable.icon_gray_arrow);
            holder.tvTitle.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    public int getGroupCount() {
        return groupArray.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderGP holder = null;
        TagEntity tagEntity = groupArray.get(groupPosition);

        if (convertView == null) {
            // Group rows use their own layout and holder class, separate from the child rows.
            convertView = mInflater.inflate(R.layout.photo_list_item_group, null);
            holder = new ViewHolderGP();
            holder.tvID = (TextView) convertView.findViewById(R.id.gp_tv_id);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.gp_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGP) convertView.getTag();
        }
        holder.tvID.setText(tagEntity.getTagId());
        holder.tvTitle.setText(tagEntity.getTagName());
        return convertView;
    }

    /**
     * False because both group and child ids are plain positions that shift when the data changes.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report child clicks for every child row.
        return true;
    }

    static class ViewHolderGP {
        public TextView tvID;
        public TextView tvTitle;
    }

    static class ViewHolderChild {
        public TextView tvID;
        public ImageView imgGo;
        public TextView tvTitle;
        public RelativeLayout layout;
    }

}
