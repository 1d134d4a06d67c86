package com.dalvotix.client.myhome;

import android.widget.BaseExpandableListAdapter;

/**
 * Base of the app's expandable list adapters (comment groups with their replies).
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {
}
