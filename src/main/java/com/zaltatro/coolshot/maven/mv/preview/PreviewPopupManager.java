/*
 * Creates the preview screen's countdown dialog, effect menu and filter popup on first use and
 * reuses them on later calls, replacing their listeners each time. The filter list is parsed from
 * the "filter_list.json" asset the first time getFilterInfo runs. The filter popup is built from
 * whatever list is held at its creation. The headphones confirm dialog is shown at most once per
 * manager; later requests call the listener straight away.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.dialog.CountDownDialog;
import com.zaltatro.coolshot.dialog.CountDownPopup;
import com.zaltatro.coolshot.dialog.FilterPopupWindow;
import com.zaltatro.coolshot.dialog.HeadphonesTipsDialog;
import com.zaltatro.coolshot.maven.util.DatabaseHelper;
import com.zaltatro.coolshot.maven.mv.entity.FilterInfo;

import java.util.List;

public class PreviewPopupManager {

    private final Context context;
    /**
     * Set when the confirm dialog is shown and never cleared in this class.
     */
    private boolean dialogShowing;
    private CountDownDialog filterDialog;
    private CountDownPopup effectMenu;
    private FilterPopupWindow filterPopup;
    private List<FilterInfo> filters;

    public PreviewPopupManager(Context context) {
        this.context = context;
    }

    /**
     * The same dialog is reused and its callback replaced before the countdown starts at index.
     */
    public void showFilterSeekDialog(CountDownDialog.CountDownCallback callback, int index) {
        if (filterDialog == null) {
            filterDialog = new CountDownDialog(context);
        }
        filterDialog.setListener(callback);
        filterDialog.startCountDown(index);
    }

    /**
     * Acts as a toggle: if the menu is showing it is dismissed and the arguments are ignored.
     * Otherwise it is shown horizontally centered on centerView, at its top edge.
     */
    public void showEffectMenu(CountDownPopup.SelectListener selectListener, View centerView, int index) {
        if (effectMenu == null) {
            effectMenu = new CountDownPopup(context);
        }
        if(effectMenu.isShowing()){
            effectMenu.dismiss();
        }else{
            effectMenu.setSelectedIndex(index);
            effectMenu.setListener(selectListener);
            int[] location = new int[2];
            centerView.getLocationOnScreen(location);
            effectMenu.showAtLocation(centerView, Gravity.NO_GRAVITY, location[0] + centerView.getWidth() / 2, location[1]);
        }
    }

    /**
     * The popup is built with the filters list as it is at that moment, and later calls only move
     * its selection. It is placed at centerView's top-left corner on screen.
     */
    public void showFilterPopup(FilterPopupWindow.FilterSelectListener listener, View centerView, int pos) {
        if (filterPopup == null) {
            filterPopup = new FilterPopupWindow(context, filters, pos);
        } else {
            filterPopup.selectItem(pos);
        }
        filterPopup.setOnFilterSelectedListener(listener);
        int[] location = new int[2];
        centerView.getLocationOnScreen(location);
        filterPopup.showAtLocation(centerView, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    public void showConfirmDialog(HeadphonesTipsDialog.DismissListener confirmListener) {
        // After the first dialog, callers get onDismissed at once instead of a new dialog.
        if (dialogShowing) {
            confirmListener.onDismissed();
        } else {
            dialogShowing = true;
            HeadphonesTipsDialog dialog = new HeadphonesTipsDialog(context);
            dialog.setListener(confirmListener);
            dialog.show();
        }
    }

    /**
     * Wraps position by the list size, so the list must not be empty. Example: 10 filters and
     * position 13 give index 3.
     */
    public FilterInfo getFilterInfo(int position) {
        if (filters == null) {
            filters = DatabaseHelper.parseJsonAsset(AppContext.getInstance().getApplication(), "filter_list.json", FilterInfo.class);
        }
        int count = filters.size();
        int pos = position % count;
        FilterInfo info = this.filters.get(pos);
        if (filterPopup != null) {
            // The popup gets the unwrapped position, not the wrapped index.
            this.filterPopup.selectItem(position);
        }
        return info;
    }

    public void dismissFilterPopup() {
        if (filterPopup != null) {
            filterPopup.dismiss();
        }
    }

    public void dismissEffectMenu() {
        if (effectMenu != null) {
            effectMenu.dismiss();
        }
    }

    /**
     * Closes the filter popup and effect menu; the countdown dialog is not touched.
     */
    public void dismissAll() {
        if (this.filterPopup != null) {
            this.filterPopup.dismiss();
        }
        if (this.effectMenu != null) {
            this.effectMenu.dismiss();
        }
    }

    public boolean isFilterPopupShowing() {
        if (this.filterPopup != null) {
            return this.filterPopup.isShowing();
        }
        return false;
    }
}
