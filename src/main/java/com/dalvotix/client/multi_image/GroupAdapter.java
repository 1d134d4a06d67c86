/*
 * Backs the album grid, where each cell shows a folder's cover thumbnail, name and image count,
 * and cells are sized from the screen width. Covers load through ImageLoader2 the same way as in
 * the photo grid. The cover path is the view tag that the asynchronous callback uses to find the
 * cell, and each measured cover updates the shared thumbSize that serves as the decode target.
 */
package com.dalvotix.client.multi_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private Point thumbSize = new Point(0, 0);
    private List<ImageFolder> folders;
    private GridView gridView;
    private Context context;
    protected LayoutInflater inflater;
    private int itemWidth;
    private int itemHeight;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private int titleWidth;

    public GroupAdapter(Context context, List<ImageFolder> folders, GridView gridView) {
        this.folders = folders;
        this.gridView = gridView;
        this.context = context;
        inflater = LayoutInflater.from(context);

        //setting title width
        itemWidth = (ToolUtils.getWidth(context) - ToolUtils.dip2px(context, 40)) / 2;
        itemHeight = ToolUtils.dip2px(context, 150);
        // This single params object is handed to every cell's frame, so changing it would resize
        // every cell.
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        titleWidth = itemWidth - ToolUtils.dip2px(context, 30);
    }

    @Override
    public int getCount() {
        // folders is null when no images were found, because buildFolders returns null for an
        // empty map. The grid then shows nothing.
        if (folders != null) {
            return folders.size();
        } else {
            return 0;
        }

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
        final ImageFolder folder = folders.get(position);
        final String path = folder.getCoverPath();
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.grid_group_item, null);
            holder.image = (MyImageView) convertView.findViewById(R.id.group_image); //查找图片
            holder.title = (TextView) convertView.findViewById(R.id.group_title); //查找相册名
            //setting title width
            ViewGroup.LayoutParams titleLp = holder.title.getLayoutParams();
            titleLp.width = titleWidth;
            holder.title.setLayoutParams(titleLp);

            holder.count = (TextView) convertView.findViewById(R.id.group_count); //查找图片张数

            //setting itemview width
            holder.frame = (FrameLayout) convertView.findViewById(R.id.framelayout);
            holder.frame.setLayoutParams(itemLayoutParams);

            holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasured(int w, int h) {

                    thumbSize.set(w, h);
                }
            });
            convertView.setTag(holder);
        } else {
            // A recycled cell is reset to the placeholder so the previous folder's cover doesn't
            // show while the new one loads.
            holder = (GroupViewHolder) convertView.getTag();
            // 设置默认图片
            holder.image.setImageResource(R.drawable.cover_default_pic);
        }

        holder.title.setText(folder.getFolderName());
        holder.count.setText(Integer.toString(folder.getImageCount()));
        // This tag must equal the loadedPath the loader reports, so a late bitmap only reaches a
        // cell that is still bound to that cover.
        holder.image.setTag(path);

        // 先从内存缓存中获取图片
        Bitmap bitmap = ImageLoader2.getInstance().loadBitmap(path, thumbSize,
                new ImageLoader2.OnBitmapLoadedListener() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String loadedPath) {
                        ImageView imageView = (ImageView) gridView.findViewWithTag(loadedPath);
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            // 从内存中获取到之间缓存的缩略图
            holder.image.setImageBitmap(bitmap);
        } else {
            // 没有从内存获取中到之间的缓存图片
            holder.image.setImageResource(R.drawable.cover_default_pic);
        }

        return convertView;
    }

    public static class GroupViewHolder {
        public FrameLayout frame;
        public MyImageView image;
        public TextView title;
        public TextView count;
    }

}
