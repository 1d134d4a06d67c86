package com.dalvotix.client.farm.view;

import android.content.Intent;
import android.os.Bundle;

import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;

/**
 * A plain H5 page opened by its raw URL (extra "key_url"): the URL becomes the page's topic and
 * the page is shown as FarmTopicActivity shows a topic.
 */
public class NewH5CommonActivity extends FarmTopicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent != null ? intent.getStringExtra("key_url") : null;
        if (url != null && intent.getSerializableExtra("topic") == null) {
            intent.putExtra("topic", new Topic("-1", "", url, "", -1, null));
        }
        super.onCreate(savedInstanceState);
    }
}
