/*
 * Screen built from activity_apm_test with two buttons: bi_btn fires the visitor song-share
 * statistic through VisitorSongStats, and apm_btn has a listener with an empty body.
 */
package com.dalvotix.client.apm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;

public class ApmTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apm_test);

        findViewById(R.id.bi_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                VisitorSongStats.reportSongShare();
            }
        });

        findViewById(R.id.apm_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }
}
