package com.zaltatro.materialselection;

import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.materialselection.b.MaterialFilter;
import com.zaltatro.materialselection.b.MimeTypeFilter;
import com.zaltatro.materialselection.b.VideoDurationFilter;
import com.zaltatro.materialselection.a.SelectionNotifier;
import com.zaltatro.materialselection.a.SelectionToaster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Options that define the selection behavior
 */

public class MaterialOptions {

    /**
     * Content URI of the external MediaStore files table, which holds images and videos alike.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * The holder idiom creates the instance on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static final class InstanceHolder {
        private static final MaterialOptions INSTANCE = new MaterialOptions();
    }

    public static MaterialOptions getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean initialized = false;
    private int maxCount = 100;
    private int minCount = 1;
    private String title = "图片";
    private List<String> previousSelection = new ArrayList<>();
    private boolean singleSelection = false;
    private String confirmText = "确定";
    /**
     * Null until the first reset, which installs a SelectionToaster.
     */
    private SelectionNotifier overLimitCallback = null;
    private List<MaterialFilter> filters = new ArrayList<>();
    /**
     * Always a resolved mode, because setSelectionMode never stores AUTO.
     */
    private int selectionMode;
    private Collection<MediaType> selectedTypes;

    /**
     * Clear the options to init state
     */
    public void reset() {

        initialized = true;
        maxCount = 100;
        minCount = 1;
        title = "图片";
        previousSelection = new ArrayList<>();
        singleSelection = false;
        confirmText = "确定";
        overLimitCallback = new SelectionToaster();
        // setTypes keeps the caller's collection itself, so this swaps in an empty collection
        // rather than clearing the caller's one.
        if(filters!=null)filters.clear();
        if(selectedTypes!=null)selectedTypes = new ArrayList<>();
    }

    /**
     * Set the selected types
     *
     * @param mediaTypes selected types
     */
    void setTypes(Collection<MediaType> mediaTypes) {
        // Each call appends another MimeTypeFilter, so filters pile up unless reset runs in
        // between.
        selectedTypes = mediaTypes;
        addFilter(MimeTypeFilter.of(mediaTypes));
    }

    /**
     * Get maximum selectable count
     *
     * @return max count
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Set maximum selectable count
     *
     * @param maxCount max count
     */
    public void setMaxCount(int maxCount) {
        // No check is made against minCount or against a negative value.
        this.maxCount = maxCount;
    }

    /**
     * Minimum selectable count
     *
     * @return min count
     */
    public int getMinCount() {
        return minCount;
    }

    /**
     * Set minimum selectable count
     *
     * @param minCount min count
     */
    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Allow/disallow only one selected image
     *
     * @return is single
     */
    public boolean isSingleSelection() {
        return singleSelection;
    }

    /**
     * Get a notifier whether the selection is over limit
     *
     * @return notifier
     */
    public SelectionNotifier getOverLimitCallback() {
        return overLimitCallback;
    }

    /**
     * Set a notifier to show too much take prompt
     *
     * @param overLimitCallback notifier
     */
    public void setOverLimitCallback (SelectionNotifier overLimitCallback) {
        this.overLimitCallback = overLimitCallback;
    }

    /**
     * Add a filter
     *
     * @param filter filter
     */
    public void addFilter(MaterialFilter filter) {
        // Filters run in the order added, and FilterChecker stops at the first rejection.
        this.filters.add(filter);
    }

    /**
     * Get filters
     *
     * @return list of filters
     */
    public List<MaterialFilter> getFilters() {
        return filters;
    }

    /**
     * Get selection mode
     *
     * @return selection mode
     */
    public int getSelectionMode() {
        return selectionMode;
    }

    /**
     * Set selection mode, support Mix and Auto mode
     *
     * @param selectionMode selection mode
     */
    public void setSelectionMode(@SelectionMode int selectionMode) {
        // AUTO needs setTypes to have run first. E.g. {MP4} gives ONLY_VIDEO, {JPEG, PNG} gives
        // ONLY_IMAGE and {JPEG, MP4} gives MIX. An empty set gives ONLY_VIDEO, since containsAll
        // of nothing is true.
        if (selectionMode == SelectionMode.AUTO) {
            if (MediaType.getVideoTypes().containsAll(selectedTypes)) {
                this.selectionMode = SelectionMode.ONLY_VIDEO;
            } else if (MediaType.getImageTypes().containsAll(selectedTypes)) {
                this.selectionMode = SelectionMode.ONLY_IMAGE;
            } else {
                this.selectionMode = SelectionMode.MIX;
            }
        } else {
            this.selectionMode = selectionMode;
        }
    }

    /**
     * Pass a limit to the first video duration filter
     *
     * @param limit limit value
     */
    public void setSizeLimit(long limit) {
        // Only the first VideoDurationFilter in the list gets the value, and with none nothing
        // happens.
        for (int i = 0; i < filters.size(); i++) {
            MaterialFilter filter = filters.get(i);
            if (filter instanceof VideoDurationFilter) {
                ((VideoDurationFilter) filter).subtractDuration(limit);
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "Options{" +
                "mHasInit=" + initialized +
                ", mMaxSelectImageCnt=" + maxCount +
                ", mMinSelectImageCnt=" + minCount +
                ", mTitle='" + title + '\'' +
                ", mPrevSelectedList=" + previousSelection +
                ", mSingleSelection=" + singleSelection +
                ", mConfirmText='" + confirmText + '\'' +
                ", mOverLimitCallback=" + overLimitCallback +
                ", mFilterList=" + filters +
                ", mSelectionMode=" + selectionMode +
                '}';
    }
}
