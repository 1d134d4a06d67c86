/*
 * Filters items against a fixed list of media types. isSelectable accepts an item that any listed
 * type matches. isTypeAllowed instead tests the item's path suffix or MIME type against the
 * extensions of every known type, from MediaType.getAll.
 */
package com.zaltatro.materialselection.b;

import android.content.Context;

import com.zaltatro.materialselection.MediaType;
import com.zaltatro.materialselection.c.SuffixMatcher;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.svcommon.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class MimeTypeFilter extends MaterialFilter {

    private List<MediaType> types;

    /**
     * The given collection is copied into a new ArrayList, so later changes to the caller's
     * collection do not alter this filter.
     */
    public static MimeTypeFilter of(Collection<MediaType> types) {
        return new MimeTypeFilter(new ArrayList<>(types));
    }

    private MimeTypeFilter(List<MediaType> types) {
        this.types = types;
    }

    @Override
    public boolean isSelectable(MaterialItem item) {
        // An empty type list makes every item unselectable.
        for (MediaType type : types) {
            if (type.matches(item)) return true;
        }
        return false;
    }

    @Override
    public boolean isTypeAllowed(MaterialItem item) {
        // This returns false as soon as any known type's extensions match the item's path or MIME
        // type. It returns true only when none of them match.
        for (MediaType type : getMediaTypes()) {
            if (SuffixMatcher.matches(type.getExtensions(), item.getPath(), item.getMimeType())) return false;
        }
        return true;
    }

    @Override
    public void showRejection(Context context, MaterialItem item) {
        ToastUtils2.showShortToast(context, "该功能不支持此类型的文件");
    }

    @Override
    protected Set<MediaType> getMediaTypes() {
        return MediaType.getAll();
    }
}
