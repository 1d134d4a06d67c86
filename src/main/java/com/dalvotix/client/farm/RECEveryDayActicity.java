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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.farm.data.FarmRecommendPresenter;
import com.dalvotix.client.farm.data.SongApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 每日推荐 opened by the deep link page=mvsRecommend: the first page of the recommended songs
 * (SongApi.requestRecommandSongsPage, song/ListOfSongRecommendArea). A tap plays the list from that
 * song.
 */
public class RECEveryDayActicity extends AppCompatActivity {

    private static final String TAG = "RECEveryDayActicity";
    private static final int PAGE_SIZE = 20;

    private final ArrayList<Song> songs = new ArrayList<>();
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ToolUtils.dip2px(this, 12.0F);
        TextView titleView = new TextView(this);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setText("每日推荐");
        root.addView(titleView);
        stateView = new TextView(this);
        stateView.setPadding(pad, 0, pad, pad);
        stateView.setText("加载中...");
        root.addView(stateView);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerController.playSongList(songs, position, true);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        loadSongs();
    }

    private void loadSongs() {
        SongApi.getInstance().requestRecommandSongsPage(1, 1, PAGE_SIZE, TAG, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                if (isFinishing()) {
                    return;
                }
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (!result.isSuccess()) {
                    stateView.setText(TextUtils.isEmpty(result.getMessage()) ? "加载失败" : result.getMessage());
                    return;
                }
                try {
                    showSongs(FarmRecommendPresenter.parseSongs(json.optString("data")));
                } catch (Exception e) {
                    stateView.setText("加载失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                if (isFinishing()) {
                    return;
                }
                stateView.setText("网络异常");
                Toast.makeText(RECEveryDayActicity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSongs(ArrayList<Song> list) {
        songs.clear();
        rows.clear();
        songs.addAll(list);
        for (Song song : songs) {
            String singer = song.getUser() != null ? song.getUser().getName() : null;
            rows.add(TextUtils.isEmpty(singer) ? song.getName() : song.getName() + " - " + singer);
        }
        stateView.setText(songs.isEmpty() ? "暂无推荐" : "");
        stateView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
