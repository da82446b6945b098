/*
 * Shows ChoiceEntity items as grid cells of photo_match_grid_item, each with its image id and a
 * picture that FinalBitmap loads from the configured HTTP base. Cells are recycled with a
 * ViewHolder kept in the view tag, so getView rebinds both fields on every call, whether the view
 * is new or reused.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.base.CustomApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PhotoMatchGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<ChoiceEntity> list;
    private FinalBitmap fb;
    private Activity activity;

    public PhotoMatchGridAdapter(Activity activity, Context context, List<ChoiceEntity> list) {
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
        // The id is the position, so it is not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ChoiceEntity choiceEntity = list.get(position);
        // On every cell bind this writes the image id of every entry in the list to the error log,
        // not just this cell's id, so the work per cell grows with the list size.
        for (ChoiceEntity c : list){
            Log.e("ChoiceEntity", c.getImgId());
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_match_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.match_img_pic);
            viewHolder.tvId = (TextView) convertView.findViewById(R.id.match_tv_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Appending "" turns the id into a String, so setText gets text rather than an int
        // resource id.
        viewHolder.tvId.setText(choiceEntity.getImgId() + "");

        // The URL is the HTTP base, then "/", then the picture path, with
        // CustomApplication.imgload shown while loading and on failure.
        fb.display(viewHolder.imgPic, SystemConfig.HttpConfig.HTTP + "/" + choiceEntity.getImgPic(), CustomApplication.imgload, CustomApplication.imgload);

        return convertView;
    }

    /**
     * Caches the two cell views so a recycled cell skips findViewById.
     */
    static class ViewHolder {
        public ImageView imgPic;
        public TextView tvId;
    }
}
