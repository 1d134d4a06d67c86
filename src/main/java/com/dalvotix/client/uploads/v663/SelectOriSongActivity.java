package com.dalvotix.client.uploads.v663;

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
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.uploads.v663.adapter.SelectOriSongAdapter;
import com.dalvotix.client.uploads.v663.entity.OriginalSongInfo;
import com.dalvotix.client.uploads.v663.logic.MusicInfoLogic;

import java.util.ArrayList;

/**
 * Searches original songs. Picking one returns it to the caller as extra "ori" with RESULT_OK.
 */
public class SelectOriSongActivity extends SingBaseCompatActivity implements SelectOriSongAdapter.SongSelectListener {
    private LinearLayout topBar;
    private ImageView backButton30;
    private ImageView searchIcon;
    private ImageView clearButton;
    private EditText searchEdit;
    private TextView searchButton;
    private RecyclerView resultList;
    private SelectOriSongAdapter songAdapter;

    private ArrayList<OriginalSongInfo> songs;


    /**
     * Shared by the search button and the search icon. Both run the same non-empty-key search.
     */
    private SafeClickListener searchClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            searchSongs();
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every non-empty edit starts a search. Emptying the field clears the shown results
            // locally without a request.
            if (s.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                searchSongs();
            } else {
                // songs is the list instance the adapter holds, so it is cleared here rather than
                // replaced.
                songs.clear();
                songAdapter.notifyDataSetChanged();
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // 8.0、8.1 上不锁定屏幕方向
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected MusicInfoLogic createLogic(){
        return new MusicInfoLogic(TAG,this);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_select_ori_song;
    }

    @Override
    protected void initClass() {
        // This one list is passed to the adapter in setAdapter. Later updates clear and refill it,
        // and it is never reassigned.
        songs = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        topBar = (LinearLayout) findViewById(R.id.ll_top);
        backButton30 = (ImageView) findViewById(R.id.iv_back);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        resultList = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void initViews() {
        searchEdit.setHint("搜索歌曲信息");
        backButton30.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void addListeners() {
        searchButton.setOnClickListener(searchClickListener);
        searchIcon.setOnClickListener(searchClickListener);
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Setting empty text fires afterTextChanged, which clears the results and hides
                // this button.
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(searchTextWatcher);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        songAdapter = new SelectOriSongAdapter(this, songs,this,this);
        resultList.setAdapter(songAdapter);
    }

    @Override
    protected void beginAction() {
        // Posted on a view so it runs on the UI thread. Focus and the soft keyboard come 200 ms
        // after start.
        topBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                showSoftInput();
            }
        },200);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int action) {
        switch (action) {
            case 1:
                // A failed action 1 keeps the previous results. Only action 2 empties the list.
                if (logicResult.isSuccess()) {
                    ArrayList<OriginalSongInfo> result = (ArrayList<OriginalSongInfo>) logicResult.getReturnObject();
                    songs.clear();
                    songs.addAll(result);
                    songAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                songs.clear();
                songAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void searchSongs() {
        String key = searchEdit.getText().toString();
        // An empty key sends no request, so a button press on an empty field does nothing.
        if (!TextUtils.isEmpty(key))
            ((MusicInfoLogic) logic).search(key);
    }

    @Override
    public void select(OriginalSongInfo info) {
        Intent data = new Intent();
        // putExtra only compiles if OriginalSongInfo is Serializable or Parcelable.
        data.putExtra("ori", info);
        setResult(RESULT_OK, data);
        finish();
    }
}
