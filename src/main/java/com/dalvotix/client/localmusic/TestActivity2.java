/*
 * Displays the activity_localmusic2 layout and nothing else; no views are looked up or wired.
 */
package com.dalvotix.client.localmusic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvotix.client.R;

public class TestActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic2);
    }
}
