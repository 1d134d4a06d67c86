/*
 * Keeps a typed MenuItemAdapter reference beside RecyclerView's own, so getAdapter returns it
 * without a cast; only this setAdapter overload updates that field, so an adapter set through the
 * base signature is not returned.
 */
package com.dalvotix.client.dialog.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dalvotix.client.dialog.adapter.MenuItemAdapter;

public class MenuRecyclerView extends RecyclerView {

    private MenuItemAdapter menuAdapter;

    public MenuRecyclerView(Context context) {
        super(context);
    }

    @Override
    public MenuItemAdapter getAdapter() {
        return menuAdapter;
    }

    public void setAdapter(MenuItemAdapter adapter) {
        super.setAdapter(adapter);
        this.menuAdapter = adapter;
    }
}
