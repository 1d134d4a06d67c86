/*
 * Inflates the record layout, finds its play and recode buttons and attaches a click listener to
 * the play button; no other state is kept.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltatro.framework.component.base.BaseFragmentActivity;
import com.dalvotix.client.R;

public class RecordActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_record);

        // Both results are cast to Button, so these ids must name Button views in layout_record or
        // the cast throws.
        Button play = (Button) findViewById(R.id.play);
        Button recode = (Button) findViewById(R.id.recode);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
