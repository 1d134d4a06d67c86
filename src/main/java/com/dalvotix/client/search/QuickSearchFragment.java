/*
 * Supplies the quick search screen by inflating one fixed layout as this fragment's view, leaving
 * container and saved state unused.
 */
package com.dalvotix.client.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;

public class QuickSearchFragment extends BaseSearchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root makes the inflater ignore layout_ attributes on the layout's top element, so
        // the view gets default layout parameters.
        return inflater.inflate(R.layout.fragment_quick_search,null,false);
    }
}
