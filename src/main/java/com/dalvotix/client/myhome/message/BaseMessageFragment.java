/*
 * Abstract base for list fragments built on TDataListFragment; each subclass must implement
 * reloadData to refresh its content.
 */
package com.dalvotix.client.myhome.message;

import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;

public abstract class BaseMessageFragment<L extends ListLogic,D,A extends RecyclerView.Adapter> extends TDataListFragment<L,D,A>{

    public abstract void reloadData();


}
