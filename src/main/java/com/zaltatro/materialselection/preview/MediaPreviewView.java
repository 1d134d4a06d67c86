/*
 * Callbacks the preview presenter uses to update its screen: install content at a start position,
 * show loading, and refresh the selection mark, selected count and page label.
 */
package com.zaltatro.materialselection.preview;

import com.zaltatro.materialselection.data.MaterialItem;

import java.util.List;

public interface MediaPreviewView {
    void showContentView(List<MaterialItem> items, int position);

    void showLoadingView();

    void refreshSelected(boolean selected);

    void refreshSelectedCount(int selectedCount);

    void refreshPageInfo(String pageInfo);
}
