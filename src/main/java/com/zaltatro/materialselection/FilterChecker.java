/*
 * Checks a material item against the filters in the shared MaterialOptions instance, stopping at
 * the first applicable filter that rejects it and letting that filter show its rejection.
 */
package com.zaltatro.materialselection;

import android.content.Context;

import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.materialselection.b.MaterialFilter;

import java.util.List;

public class FilterChecker {

    public static boolean checkFilters(Context context, MaterialItem materialItem) {
        List<MaterialFilter> filters = MaterialOptions.getInstance().getFilters();
        for (MaterialFilter filter : filters) {
            // Filters whose type check fails are skipped, so an item that no filter applies to, or
            // an empty filter list, yields true.
            if (filter.isTypeAllowed(materialItem)) {
                if (!filter.isSelectable(materialItem)) {
                    MaterialLog.info("%s not passed", filter.getClass().getName());
                    filter.showRejection(context, materialItem);
                    return false;
                } else {
                    MaterialLog.info("all filters pass");
                }
            }
        }
        return true;
    }
}
