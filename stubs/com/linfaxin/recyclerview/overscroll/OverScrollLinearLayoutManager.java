// Stand-in for linfaxin RecyclerView (com.linfaxin.recyclerview, not served by Maven Central): only the members this project calls.
package com.linfaxin.recyclerview.overscroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The vertical linear layout of a list that can be pulled past its ends. */
public class OverScrollLinearLayoutManager extends LinearLayoutManager {
    public OverScrollLinearLayoutManager(Context context) {
        super(context);
    }
}
