/*
 * The screen is built in code: a title, a status line, and a list that fills the rest. onCreate
 * starts one load of page 1, and the result arrives in onLogicCallback. That callback refills two
 * parallel lists, the musicians and the names the adapter shows, keeping them at the same
 * positions so that a tapped row maps to its musician. The logic object is released in onDestroy.
 */
package com.dalvotix.client.doki;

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

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.doki.logic.CheeringMusicianLogic;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 我关注的音乐人: the musicians the signed-in user follows and cheers for (Doki/FollowList through
 * CheeringMusicianLogic), at most the extra "size" of them when given. A tap opens the
 * musician's doki tasks.
 */
public class FcousRankActivity extends AppCompatActivity implements BaseLogic.LogicCallback {

    private static final String TAG = "FcousRankActivity";
    private static final int PAGE_SIZE = 20;

    private final ArrayList<CheeringMusician> musicians = new ArrayList<>();
    /**
     * This list keeps the same order as musicians: the entry at index i is the name of
     * musicians.get(i), and the click handler relies on that.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView stateView;
    private CheeringMusicianLogic logic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ToolUtils.dip2px(this, 12.0F);
        TextView titleView = new TextView(this);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setText("我关注的音乐人");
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
                // The position indexes straight into musicians, which holds because a row is only
                // ever added together with its musician.
                ActivityUtils.toDokiTaskActivity(FcousRankActivity.this, musicians.get(position).getId());
            }
        });
        // A height of 0 with weight 1 lets the list take all the space left below the title and
        // the status line.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // A missing extra gives 20, and a zero or negative value also falls back to 20 on the next
        // lines.
        int size = getIntent().getIntExtra("size", PAGE_SIZE);
        logic = new CheeringMusicianLogic(TAG, this);
        logic.loadCheeringMusicians(size > 0 ? size : PAGE_SIZE, 1);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // The load can finish after the screen has started closing; in that case its views are
        // left alone.
        if (isFinishing()) {
            return;
        }
        if (what == ListLogic.LOAD_SUCCESS && result.getReturnObject() instanceof ArrayList) {
            // The lists are replaced rather than appended to, so a repeated callback does not
            // double the rows.
            musicians.clear();
            rows.clear();
            for (Object item : (ArrayList<?>) result.getReturnObject()) {
                // Each item is cast without a check, so the list is expected to hold only
                // CheeringMusician objects.
                CheeringMusician musician = (CheeringMusician) item;
                musicians.add(musician);
                rows.add(musician.getName());
            }
            stateView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if (what == ListLogic.LOAD_NO_DATA) {
            // The status line stays visible in this branch and in the error branch, and its
            // loading text is replaced.
            stateView.setText("还没有关注的音乐人");
        } else {
            // A null or empty message falls back to a generic failure text.
            stateView.setText(TextUtils.isEmpty(result.getMessage()) ? "加载失败" : result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (logic != null) {
            logic.onDestroy();
        }
    }
}
