/*
 * Fragment that only inflates fragment_test with a null root, so the layout's root layout
 * attributes are not resolved against the container; it keeps no state and wires no views.
 */
package com.dalvotix.client.localmusic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;

public class TestFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test, null);
    }
}
