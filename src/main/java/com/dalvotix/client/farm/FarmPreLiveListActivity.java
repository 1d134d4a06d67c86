/*
 * Builds a list screen in code and loads the live-room trailers on a worker thread. The reply is
 * turned into LiveRoomInfo objects, and one text row is built per room. rooms and rows are filled
 * together in the same order, so a tapped row's position indexes its room. A failed request shows
 * a network error, and an empty result shows a no-trailers note.
 */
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

import com.dalvotix.client.live.LiveApi;
import com.dalvotix.client.live.analytics.LiveStatistics;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 直播预告 opened by the push "prelivelist": the rooms announced to go live (LiveApi.getTrailer),
 * read from the answer's "list" (at the top or under "data") with the room list's keys (roomId,
 * userId, nickName, title, imgPath, memo). A tap opens the room.
 */
public class FarmPreLiveListActivity extends AppCompatActivity {

    /**
     * rows.get(i) is always the text of rooms.get(i); both are cleared and refilled together in
     * showRooms.
     */
    private final ArrayList<LiveRoomInfo> rooms = new ArrayList<>();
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
        titleView.setText("直播预告");
        root.addView(titleView);
        stateView = new TextView(this);
        stateView.setPadding(pad, 0, pad, pad);
        stateView.setText("加载中...");
        root.addView(stateView);

        // The adapter is backed by the rows list itself, so showRooms changes rows and then only
        // needs notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveStatistics.trackHeadClick(FarmPreLiveListActivity.this);
                // position can index rooms directly because each row was added in the same order
                // as its room.
                ToolUtils.toLiveActivity(FarmPreLiveListActivity.this, rooms.get(position), "prelivelist");
            }
        });
        // A height of 0 with weight 1 lets the list take all the space left under the two text
        // views.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        loadTrailers();
    }

    /**
     * getTrailer is a blocking request, so it runs on its own thread and hands the rooms back to
     * the main thread.
     */
    private void loadTrailers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // null stays here when the request or parsing throws, and showRooms treats null as
                // a network error. A reply that parses but has no rooms gives an empty list
                // instead.
                ArrayList<LiveRoomInfo> list = null;
                try {
                    list = parseRooms(LiveApi.getInstance().getTrailer());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<LiveRoomInfo> result = list;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the screen is already closing by the time the
                        // request returns.
                        if (!isFinishing()) {
                            showRooms(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static ArrayList<LiveRoomInfo> parseRooms(String text) throws Exception {
        ArrayList<LiveRoomInfo> list = new ArrayList<>();
        JSONObject json = new JSONObject(text);
        // The list is looked up in three places in turn: a top-level "list" array, then "list"
        // under a "data" object, then "data" itself as an array. For example, {"data":[...]} is
        // found by the third lookup.
        JSONArray array = json.optJSONArray("list");
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("list");
        }
        if (array == null) {
            array = json.optJSONArray("data");
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Array entries that are not JSON objects are skipped rather than failing the whole
            // list.
            if (item == null) {
                continue;
            }
            LiveRoomInfo room = new LiveRoomInfo();
            room.setRoomId(item.optInt("roomId"));
            room.setUserId(item.optString("userId"));
            room.setNickName(item.optString("nickName"));
            // The trailer's title is kept as the live time, and showRooms prints it next to the
            // nickname.
            room.setLiveTime(item.optString("title"));
            room.setImgPath(item.optString("imgPath"));
            room.setSubtitle(item.optString("memo"));
            list.add(room);
        }
        return list;
    }

    private void showRooms(ArrayList<LiveRoomInfo> list) {
        rooms.clear();
        rows.clear();
        if (list == null) {
            stateView.setText("网络异常");
            adapter.notifyDataSetChanged();
            return;
        }
        rooms.addAll(list);
        for (LiveRoomInfo room : rooms) {
            String time = room.getLiveTime();
            // For example, a nickname "A" with title "20:00" gives the row "A  20:00"; an empty
            // title gives just "A".
            rows.add(TextUtils.isEmpty(time) ? room.getNickName() : room.getNickName() + "  " + time);
        }
        // The state text stays visible only when there are no rooms. A null list returns earlier
        // and leaves it visible, showing the error text.
        stateView.setText(rooms.isEmpty() ? "暂无直播预告" : "");
        stateView.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
