/*
 * Filters images by pixel size and file size. isTypeAllowed routes only image MIME types to this
 * filter. isSelectable applies the bounds. showRejection explains a failure by re-checking the
 * same bounds in a fixed order.
 */
package com.zaltatro.materialselection.b;

import android.content.Context;

import com.zaltatro.materialselection.MediaType;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ToastUtils2;

import java.util.Set;

public class ImageSizeFilter extends MaterialFilter {

    /**
     * Lower bounds for width and height, and an exclusive upper bound for the byte size, all fixed
     * at construction.
     */
    private int min_width;
    private int min_height;
    private int max_size;

    public ImageSizeFilter(int width, int height, int maxSize) {
        min_width = width;
        min_height = height;
        max_size = maxSize;
    }

    @Override
    public boolean isSelectable(MaterialItem item) {
        KGSvLog.d("ImageSizeFilter", "isSelectable: width=" + item.getWidth() + " height=" + item.getHeight() + " size=" +
                item.getSize() + " mMinWidth=" + min_width + " mMinHeight=" + min_height + " mMaxSize=" + max_size);
        // Width and height bounds are inclusive, but the size bound is strict. With maxSize 1000,
        // an item of exactly 1000 bytes is rejected, and one of 999 passes.
        return item.getWidth() >= min_width && item.getHeight() >= min_height && item.getSize() < max_size;
    }

    @Override
    public boolean isTypeAllowed(MaterialItem item) {
        return MediaType.isImageMime(item.getMimeType());
    }

    @Override
    public void showRejection(Context context, MaterialItem item) {
        // Dimensions are checked first, so an item that is both too small and too large only gets
        // the too-small message. An item that passes every bound gets no toast at all.
        if (item.getWidth() < min_width || item.getHeight() < min_height) {
            ToastUtils2.showShortToast(context, "图片太小，请换一张图片");
            return;
        }
        if (item.getSize() >= max_size) {
            ToastUtils2.showShortToast(context, "图片太大，请换一张图片");
        }
    }

    @Override
    protected Set<MediaType> getMediaTypes() {
        return MediaType.getImageTypes();
    }
}
