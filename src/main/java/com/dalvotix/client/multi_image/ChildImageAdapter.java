/*
 * Backs the photo grid of one album, where each cell shows a thumbnail and a checkbox, and a click
 * on either one toggles that cell's selection. Thumbnails come from ImageLoader2: first from its
 * memory cache, otherwise through an asynchronous callback that finds the cell again by its path
 * tag. Selected cells are stored as positions into imagePaths and capped at maxSelectable. Each
 * accepted change is reported to the OnSelectionChangedListener, which must be set before the
 * first click.
 */
package com.dalvotix.client.multi_image;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

//ImageLoader2画图，onclick控制选择事件
public class ChildImageAdapter extends BaseAdapter {
    /**
     * All cells share this point, and each MyImageView writes its measured size here. The latest
     * value is the decode target passed to ImageLoader2. It stays 0,0 until a cell is measured,
     * and in that case the loader decodes at full size.
     */
    private Point thumbSize = new Point(0, 0);
    private List<String> imagePaths; // 路径
    private GridView gridView;
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    private OnSelectionChangedListener selectionListener;
    Context context;
    /**
     * This is the selection limit, taken from the constructor's selectedCount argument. With the
     * default 0, every attempt to select is refused.
     */
    int  maxSelectable = 0;
    int totalCount = 0;
    protected LayoutInflater inflater;
    int count = 0;

    public ChildImageAdapter(Context context, List<String> imagePaths,
                             GridView gridView , int selectedCount, int totalCount) {
        this.imagePaths = imagePaths;
        this.gridView = gridView;
        this.context = context;
        if (imagePaths != null) {
            this.count = imagePaths.size();
        }
        inflater = LayoutInflater.from(context);
        this.maxSelectable = selectedCount;
        this.totalCount = totalCount;
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String path = imagePaths.get(position);
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_child_item, null);
            holder = new ChildViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.child_image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasured(int w, int h) {
                    thumbSize.set(w, h);
                }
            });
            convertView.setTag(holder);
        } else {
            // A recycled cell still shows its previous thumbnail, so it is reset to the
            // placeholder before the new path is bound.
            holder = (ChildViewHolder) convertView.getTag();
            // 设置默认图片
            holder.image.setImageResource(R.drawable.cover_default_pic);
        }

        // The load callback finds this view through this tag. A recycled cell that is now tagged
        // with another path is not found, so a late bitmap never lands on the wrong image.
        holder.image.setTag(path);

        final ChildViewHolder clickHolder = holder;
        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A CheckBox has already flipped its own state when its click listener runs, so a
                // checkbox click passes the new state as it is. An image click inverts the current
                // state instead; for example, tapping the image of an unchecked cell calls
                // toggleSelection(true, ...).
                boolean isChecked = clickHolder.checkBox.isChecked();
                switch (view.getId()) {
                    case R.id.child_checkbox:
                        toggleSelection(isChecked, position, clickHolder);
                        break;
                    case R.id.child_image:
                        toggleSelection(!isChecked, position, clickHolder);
                        break;
                    default:
                        break;
                }
            }
        };
        holder.image.setOnClickListener(clickListener);
        holder.checkBox.setOnClickListener(clickListener);
        // The checked state comes from selectedPositions, not from the recycled view, so checks
        // don't follow views to other cells while scrolling.
        holder.checkBox.setChecked(selectedPositions.contains(position));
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
        // A non-null result is a cache hit and is shown at once. Otherwise the placeholder stays
        // until the callback delivers the decoded bitmap.
        if (bitmap != null) {
            // 内存缓存中获取到了之间的缩略图
            holder.image.setImageBitmap(bitmap);
        } else {
            // 没有从之间的缓存中获取到缩略图
            holder.image.setImageResource(R.drawable.cover_default_pic);
        }




        return convertView;
    }

    public static class ChildViewHolder {
        public MyImageView image;
        public CheckBox checkBox;

    }

    // 切换图片选择状态
    private void toggleSelection(boolean isChecked, int position, ChildViewHolder holder) {
        // The file is probed with a small decode first. A null result, or one with no row bytes,
        // counts as unusable: a toast is shown and the box is unchecked, and the selection stays
        // unchanged.
        String path = imagePaths.get(position);
        //判断图片是否可用，如果图片不可用则提示
        Bitmap map = ToolUtils.compressImageSize(path,10,10);
        if (map==null||map.getRowBytes()<1) {
            Toast.makeText(context, "图片不可用！", Toast.LENGTH_SHORT).show();
            holder.checkBox.setChecked(false);
        }else {
            if (null != map) {
                map.recycle();
            }
            // Only additions are capped. For example, with maxSelectable 3 and three positions
            // already stored, a fourth tap unchecks the box and shows the limit toast, then
            // returns before the list or the listener changes.
            if (isChecked && selectedPositions.size() >= maxSelectable) {
                holder.checkBox.setChecked(false);
                Toast.makeText(context, "您最多只能选择" + maxSelectable + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // 加上点项放大动画
            if (!selectedPositions.contains(position)) {
                animateView(holder.checkBox);
            }

            if (isChecked) {
                selectedPositions.add(position);
                holder.checkBox.setChecked(true);
            } else {
                // The position is boxed so that remove(Object) deletes this value; remove(int)
                // would delete by index instead.
                selectedPositions.remove(Integer.valueOf(position));
                holder.checkBox.setChecked(false);
            }


            if (selectedPositions.isEmpty() || selectedPositions.size() == 0) {//当选择的为0时
                selectionListener.onSelectionChanged(false);
            } else {//当选择不为0时

                selectionListener.onSelectionChanged(true);
            }
        }


    }

    // 自定义动画
    private void animateView(View v) {
        // Fourteen keyframes grow the view from half size to 1.3 times and then settle at 1.0, on
        // both axes at once, over 150 ms.
        float[] values = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", values),
                ObjectAnimator.ofFloat(v, "scaleY", values)
        );
        set.setDuration(150);
        set.start();
    }

    // 获取已选图片路径
    public ArrayList<String> getSelectedPaths() {
        // The stored positions are mapped back to paths in the order they were selected.
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0, size = selectedPositions.size(); i < size; i++) {
            paths.add(imagePaths.get(selectedPositions.get(i)));
        }
        return paths;
    }

    // 图片选择监听接口
    public static interface OnSelectionChangedListener {
        /**
         * 监听图片选择事件
         *
         * @param hasSelection true表示已选择图片，否则false
         */
        void onSelectionChanged(boolean hasSelection);
    }
}
