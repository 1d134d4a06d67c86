/*
 * Process-wide holder that carries the picker's selection, item list and start index to the
 * preview screen. The picker fills it through the setters. The preview presenter reads all three,
 * then calls clear(). A single instance is reached through getInstance().
 */
package com.zaltatro.materialselection.preview;

import com.zaltatro.materialselection.data.AlbumManager;
import com.zaltatro.materialselection.data.MaterialItem;

import java.util.List;

/**
 * Cache the data and state of preview to transport data between preview activity and picker activity
 */
public class PreviewSession {
    /**
     * Holder class idiom: INSTANCE is created on the first getInstance() call, and JVM class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static final PreviewSession INSTANCE = new PreviewSession();
    }

    public static PreviewSession getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stored by reference, so the preview reads the same AlbumManager object the picker uses.
     */
    private AlbumManager selection;
    private List<MaterialItem> items;
    private int currentIndex = 0;

    public AlbumManager getSelection() {
        return selection;
    }

    public void setSelection(AlbumManager selection) {
        this.selection = selection;
    }

    public List<MaterialItem> getItems() {
        return items;
    }

    public void setItems(List<MaterialItem> items) {
        this.items = items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * currentIndex is kept; the next setCurrentIndex overwrites it.
     */
    public void clear() {
        selection = null;
        items = null;
    }
}
