package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

/**
 * The dynamics of a user's supporters' club (后援会), one row a dynamic, as DynamicAdapter shows
 * them. It has no rows before the dynamics, so a dynamic's adapter position is its list index
 * (getFromType() is 0), and it can hand out the row of the first dynamic while that row is on
 * screen, e.g. to point a first-time tip at it.
 */
public class AfterAidDynamicAdapter extends DynamicAdapter {

    private User user;
    private RecyclerView.ViewHolder firstRow;

    public AfterAidDynamicAdapter(Activity activity, ArrayList<Dynamic> dynamics, int fromType, PathInfo parentPath) {
        super(activity, dynamics, fromType, parentPath);
    }

    /** The owner of the club whose dynamics these are; the rows are bound again. */
    public void setUser(User user) {
        this.user = user;
        notifyDataSetChanged();
    }

    /** How many rows come before the first dynamic. */
    public int getFromType() {
        return 0;
    }

    /** The adapter position of the dynamic at the given list index. */
    public int toAdapterPosition(int listPosition) {
        return listPosition + getFromType();
    }

    @Override
    public int adjustPosition(int adapterPosition) {
        return adapterPosition - getFromType();
    }

    @Override
    public void bindHolder(BaseVH holder, int position) {
        super.bindHolder(holder, position);
        if (adjustPosition(position) == 0) {
            firstRow = holder;
        }
    }

    /**
     * The row showing the first dynamic, or null when there is none or it has since been reused
     * for another dynamic.
     */
    public RecyclerView.ViewHolder jumpToFind() {
        if (firstRow == null || firstRow.getAdapterPosition() != toAdapterPosition(0)) {
            return null;
        }
        return firstRow;
    }
}
