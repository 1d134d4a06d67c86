/*
 * Drives the preview screen. loadContent reads the items, start index and selection from
 * PreviewSession once, then empties the session. It pushes content, selection state, selected
 * count and an "n/total" page label to a MediaPreviewView. start() must run first, because
 * onPageSelected relies on the items and selection that loadContent fills. After that,
 * onPageSelected keeps currentIndex in step with the pager.
 */
package com.zaltatro.materialselection.preview;

import com.zaltatro.materialselection.data.AlbumManager;
import com.zaltatro.materialselection.data.MaterialItem;

import java.util.List;

public class MediaPreviewPresenter {
    private int mediaType;
    private List<MaterialItem> items;
    private final MediaPreviewView view;
    private int currentIndex = 0;
    private AlbumManager selection;

    public MediaPreviewPresenter(MediaPreviewView view) {
        this.view = view;
    }

    public void start() {
        view.showLoadingView();
        // items is still null here on a first start, so the label reads "1/1" until content loads.
        view.refreshPageInfo(getPageInfo(0));
        loadContent();
    }

    public void loadContent() {
        items = PreviewSession.getInstance().getItems();
        currentIndex = PreviewSession.getInstance().getCurrentIndex();
        selection = PreviewSession.getInstance().getSelection();
        // The session is read before clear(), which drops items and selection but keeps
        // currentIndex.
        PreviewSession.getInstance().clear();
        view.showContentView(items, currentIndex);
        // The session must already hold a selection (set by the picker's savePickerState), since
        // it is dereferenced here.
        view.refreshSelectedCount(selection.getItemCount());
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        MaterialItem item = getItem(position);
        // Null only for a missing or empty list; a non-empty list with an out-of-range index
        // throws instead.
        if (item == null) {
            return;
        }
        view.refreshSelected(selection.containsItem(item));
        view.refreshPageInfo(getPageInfo(position));
    }

    private MaterialItem getItem(int selectedIndex) {
        MaterialItem selected = null;
        if (items != null && items.size() > 0) {
            selected = items.get(selectedIndex);
        }

        return selected;
    }

    private String getPageInfo(int currentIndex) {
        if (items == null) {
            return "1/1";
        } else {
            // Converts the zero-based index to one-based, e.g. index 2 of 5 items gives "3/5".
            return (currentIndex + 1) + "/" + items.size();
        }
    }

    /**
     * Only stores the value in mediaType.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
