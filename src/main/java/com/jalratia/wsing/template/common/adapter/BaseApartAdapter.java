/*
 * RecyclerView adapter where each row is one view type: the ordered list of types is both the rows
 * and their types, starting from the subclass defaults. Callers insert or remove types to show or
 * hide rows, and binding hands each position to its BaseVH.
 */
package com.jalratia.wsing.template.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseApartAdapter extends BasePathAdapter{

    /**
     * The insert methods never add a type already present, and the index of each entry equals its
     * adapter position.
     */
    protected ArrayList<Integer> itemTypes = new ArrayList<>();

    protected Integer[] defaultTypes;

    public BaseApartAdapter(PathInfo pathInfo ) {
        super (pathInfo);
        // getDefaultTypes is called from this constructor, before subclass fields are set, so it
        // must not depend on them.
        defaultTypes = getDefaultTypes();
        Collections.addAll(itemTypes, defaultTypes);
    }

    /**
     * @param afterType 前者
     * @param newType   后者
     * @return 是否插入成功。true:插入成功或已经存在无需插入;false:未能插入成功
     */
    public boolean insertAfter(int afterType, int newType) {
        if (!itemTypes.contains(newType)) {
            // Example: types [1, 2, 3], insertAfter(2, 5) gives position 2 and [1, 2, 5, 3]; a
            // missing afterType gives indexOf -1, position 0, and false.
            int position = itemTypes.indexOf(afterType) + 1;
            if (position > 0) {
                itemTypes.add(position, newType);
                return true;
            }
            return false;
        }
        return true;
    }

    public void insertAt(int newType, int position) {
        if (!itemTypes.contains(newType)) {
            // Positions at or past the end append; a negative position makes ArrayList throw.
            if (position >= itemTypes.size()) {
                itemTypes.add(newType);
            } else {
                itemTypes.add(position, newType);
            }
        }
    }

    public int removeType(int type) {
        if (itemTypes.contains(type)) {
            // Returns the index the type had, or -1 when it is absent.
            int position = itemTypes.indexOf(type);
            itemTypes.remove(position);
            return position;
        }
        return -1;
    }

    protected abstract Integer[] getDefaultTypes();

    public void bindItem(BaseVH vh, int position) {
        vh.bind(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseVH) holder, position);
    }


    private LayoutInflater inflater;

    public View inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    public static abstract class BaseVH<T> extends BasePathVH<T> {

        public BaseVH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        protected abstract void bind(int position);
    }
}
