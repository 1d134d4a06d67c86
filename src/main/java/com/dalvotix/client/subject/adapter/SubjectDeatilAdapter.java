/*
 * Subclasses DynamicAdapter without overriding anything. The constructor passes the activity,
 * list, page id and path info straight through, so all rendering is the parent's.
 */
package com.dalvotix.client.subject.adapter;

import android.app.Activity;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.entity.Dynamic;

import java.util.ArrayList;

public class SubjectDeatilAdapter extends DynamicAdapter {

    public SubjectDeatilAdapter(Activity context, ArrayList<Dynamic> dynamics, int pageId, PathInfo info) {
        super(context, dynamics, pageId, info);
    }
}
