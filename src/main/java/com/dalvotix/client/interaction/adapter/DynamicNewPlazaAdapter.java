/*
 * A DynamicAdapter with no behavior of its own: the constructor forwards the activity, data list,
 * source type and path unchanged.
 */
package com.dalvotix.client.interaction.adapter;

import android.app.Activity;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.interaction.entity.Dynamic;

import java.util.ArrayList;

public class DynamicNewPlazaAdapter extends DynamicAdapter {

    public DynamicNewPlazaAdapter(Activity activity, ArrayList<Dynamic> newData, int fromType, PathInfo path) {
        super(activity, newData, fromType, path);
    }
}
