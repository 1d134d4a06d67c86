package com.dalvotix.client.farm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 每日推荐: the songs the recommendation dialogs hand over (extra "key_list"), under the title
 * "key_title" and the line "key_second_title" when given. A tap plays the list from that song.
 */
public class RecommendationActivity extends AppCompatActivity {

    private ArrayList<Song> songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songs = getIntent().getParcelableArrayListExtra("key_list");
        if (songs == null) {
            songs = new ArrayList<>();
        }
        String title = getIntent().getStringExtra("key_title");
        String secondTitle = getIntent().getStringExtra("key_second_title");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ToolUtils.dip2px(this, 12.0F);
        TextView titleView = new TextView(this);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setText(TextUtils.isEmpty(title) ? "每日推荐" : title);
        root.addView(titleView);
        if (!TextUtils.isEmpty(secondTitle)) {
            TextView secondView = new TextView(this);
            secondView.setPadding(pad, 0, pad, pad);
            secondView.setText(secondTitle);
            root.addView(secondView);
        }

        ArrayList<String> rows = new ArrayList<>();
        for (Song song : songs) {
            String singer = song.getUser() != null ? song.getUser().getName() : null;
            rows.add(TextUtils.isEmpty(singer) ? song.getName() : song.getName() + " - " + singer);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerController.playSongList(songs, position, true);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }
}
