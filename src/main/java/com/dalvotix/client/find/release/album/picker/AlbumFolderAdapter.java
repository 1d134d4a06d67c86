/*
 * Feeds a ListView of album folders and reuses each row's inflated views through a holder stored
 * in the row tag. Each row shows the folder name and its count, with the first image's file as
 * cover, downscaled via setResizeOptions.
 */
package com.dalvotix.client.find.release.album.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {
    final String tag = getClass().getSimpleName();

    Context context;
    List<AlbumFolder> folders;    // 每个相册文件夹中含有的图片容器

    FlymeStatusBar helper;

    public AlbumFolderAdapter(Context context,List<AlbumFolder> folders){
        this.context = context;
        this.folders = folders;
        helper = new FlymeStatusBar();
    }

    @Override
    public int getCount() {
        // A null folder list and an empty one both report zero rows.
        return folders != null && folders.size()>0?folders.size():0;
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // Only a fresh row inflates and looks up its views; a recycled row reuses the holder saved
        // in its tag.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = View.inflate(context, R.layout.item_image_show, null);
            holder.cover = convertView.findViewById(R.id.photo_img_iv);
            holder.nameView = convertView.findViewById(R.id.photo_name_tv);
            holder.countView = convertView.findViewById(R.id.photo_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        AlbumFolder folder = folders.get(position);
        holder.nameView.setText(folder.name);

        // 加载第一张图片
        if(folder.images!=null && folder.images.size()>0){
            holder.cover.setResizeOptions(100);
            holder.cover.setImageFileUri(folder.images.get(0).imagePath);
        }else {
            // Clears a cover that a recycled row may still show from the folder it held before.
            holder.cover.setImageURI("");
        }

        // Shows the scanner's kept-image count, not images.size(), though ImageScanner grows both
        // together.
        holder.countView.setText(String.valueOf(folder.count));
        return convertView;
    }

    class FolderViewHolder {
        private FrescoDraweeView cover;
        private TextView nameView;
        private TextView countView;
    }
}
