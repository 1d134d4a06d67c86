/*
 * Searches songs as the user types and returns the chosen one to the caller. Every non-empty edit,
 * the search button and the search icon all call goPhoneLogin, which hands the text to
 * SongSearchTask. The result comes back through onLogicCallback into the songs list the adapter
 * was built on, while clearing the box empties that list instead of searching. Picking a row calls
 * select, which sets RESULT_OK with the song under the "ori" extra and closes the activity.
 */
package com.dalvotix.client.uploads.v663;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.uploads.v663.model.OriSong;
import com.dalvotix.client.uploads.v663.adapter.SelectOriSongAdapter;
import com.dalvotix.client.uploads.v663.scan.SongSearchTask;

import java.util.ArrayList;

public class SelectOriSongActivity extends SingBaseCompatActivity implements SelectOriSongAdapter.SongSelectListener{

    private LinearLayout topLayout;
    /**
     * The search button and the search icon share this listener, so both run the same search on
     * the current text.
     */
    private DebouncedClickListener searchClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            goPhoneLogin();
        }
    };
    private ImageView backButton;
    private ImageView searchIcon;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each non-empty edit starts a new search, while an empty box clears the results
            // locally without calling the task. Because this branch touches songs and adapter, the
            // text must not change before initClass and setAdapter have created them.
            if (s.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                goPhoneLogin();
            } else {
                songs.clear();
                adapter.notifyDataSetChanged();
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };
    private TextView searchButton;
    private RecyclerView resultList;
    private ArrayList<OriSong> songs;
    private SelectOriSongAdapter adapter;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait on every API level except 26 and 27 (Android O and O_MR1),
        // where the requested orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//请求旋转方向为竖直方向
        }
    }

    protected SongSearchTask loginOneKey() {
        return new SongSearchTask(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_select_ori_song;
    }

    @Override
    protected void initClass() {
        songs = new ArrayList<>();

    }

    @Override
    protected void readIntentData(Intent intent) {
        
    }

    @Override
    protected void findViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        resultList = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void initViews() {
        searchEdit.setHint("搜索歌曲信息");
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                SelectOriSongActivity.this.finish();
            }
        });
    }

    @Override
    protected void addListeners() {
        searchButton.setOnClickListener(searchClickListener);
        searchIcon.setOnClickListener(searchClickListener);
        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Setting empty text goes through searchWatcher, which clears the results and
                // hides this button.
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);

    }

    @Override
    protected void beginAction() {
        // The focus and keyboard step is posted on topLayout with a 200 ms delay, so it runs later
        // on the UI thread rather than inside beginAction.
        topLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                showSoftInput();
            }
        }, 200);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same songs list the activity clears and refills. After this point
        // the activity never hands it a new list; it only changes this one and calls
        // notifyDataSetChanged.
        adapter = new SelectOriSongAdapter(this, songs, this, this);
        resultList.setAdapter(adapter);
    }

    @Override
    public void onLogicCallback(LogicResult result, int taskid) {
        switch (taskid) {
            case 1:
                // A result is shown only if the box still has text, so a search that returns after
                // the box was cleared cannot refill the list. For example, type "ab", clear it,
                // and the late "ab" result is dropped.
                if (result.isSuccess() && !TextUtils.isEmpty(searchEdit.getText())) {
                    ArrayList<OriSong> data = (ArrayList<OriSong>) result.getReturnObject();
                    songs.clear();
                    songs.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Task 2 empties the shown results.
            case 2:
                songs.clear();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void goPhoneLogin() {
        String key = searchEdit.getText().toString();
        // Empty text never reaches the task, so tapping search with an empty box does nothing.
        if (!TextUtils.isEmpty(key)) {
            ((SongSearchTask) logic).searchSongs(key);
        }
    }

    @Override
    public void select(OriSong oriSong) {
        Intent intent = new Intent();
        intent.putExtra("ori",oriSong);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

}
