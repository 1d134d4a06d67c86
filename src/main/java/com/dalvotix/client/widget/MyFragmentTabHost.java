/*
 * Subclass of FragmentTabHost whose only constructor passes a null Context.
 */
package com.dalvotix.client.widget;

import android.support.v4.app.FragmentTabHost;

public class MyFragmentTabHost extends FragmentTabHost{

    protected MyFragmentTabHost() {
        super(null);
    }

}
