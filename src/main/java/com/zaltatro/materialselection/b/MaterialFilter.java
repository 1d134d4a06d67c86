/*
 * Base for the checks run on a candidate item. isTypeAllowed decides whether this filter applies
 * to the item, isSelectable decides whether the item may be picked, and showRejection tells the
 * user why it may not.
 */
package com.zaltatro.materialselection.b;

import android.content.Context;

import com.zaltatro.materialselection.MediaType;
import com.zaltatro.materialselection.data.MaterialItem;

import java.util.Set;

public abstract class MaterialFilter {

    protected abstract Set<MediaType> getMediaTypes();

    public abstract boolean isSelectable(MaterialItem item);

    /**
     * Unless a subclass overrides it, this reports that no item's type applies to the filter.
     */
    public boolean isTypeAllowed(MaterialItem item) {
        return false;
    }

    public abstract void showRejection(Context context, MaterialItem item);
}
