/*
 * An activity whose onCreate only calls the base method, with no layout or views.
 */
package com.zaltatro.publish;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SelectCoverActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
