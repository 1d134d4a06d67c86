/*
 * Shows a song list's songs in a RecyclerView whose rows can be dragged into a new order, then
 * submits that order. The songs and the list's id come from the launching intent; if either is
 * missing or malformed, the screen shows a toast and closes. Dragging starts when the adapter
 * reports an item callback, which hands the row to the ItemTouchHelper. Pressing save sends the
 * user id, the song-list id and the adapter's current data through SongSortRequest, and the
 * outcome arrives in onLogicCallback.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.adapter.EditDJSongAdapter;
import com.dalvotix.client.dj.request.SongSortRequest;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 歌单排序
 */
public class SonglistSortEditActivity extends SingBaseCompatActivity {

    /**
     * Intent extra keys for the serializable ArrayList of songs and the song-list id string.
     */
    public static final String EIDT_LIST = "edit_list";
    public static final String SONGLIST_ID = "songlist_id";

    private RecyclerView recyclerView;
    private EditDJSongAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private TextView saveButton;
    private ArrayList<Song> songs;
    private String songlistId;

    @Override
    protected void beginAction() {
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected SongSortRequest loginOneKey() {
        return new SongSortRequest(TAG, this);
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_dj_list_sort_edit;
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {

        if (savedInstanceState == null) {
            goPhoneLogin();
            return;
        }
        // Anything other than an ArrayList ends the screen through goPhoneLogin, which shows a
        // toast and finishes.
        Serializable serializableExtra = savedInstanceState.getSerializableExtra(EIDT_LIST);
        if (!(serializableExtra instanceof ArrayList)) {
            goPhoneLogin();
            return;
        }

        try {
            songs = (ArrayList<Song>) serializableExtra;
            // Numbers the songs from 1 in their incoming order, so three songs get sort numbers 1,
            // 2 and 3. An element of the wrong type fails here and is caught below.
            for (int i = 0; i < songs.size(); i++) {
                songs.get(i).setSortNum(i + 1);
            }
        } catch (Exception e) {
            goPhoneLogin();
            return;
        }


        songlistId = savedInstanceState.getStringExtra(SONGLIST_ID);
        // An empty or missing song-list id also closes the screen, since the save request needs
        // it.
        if (TextUtils.isEmpty(songlistId)) {
            goPhoneLogin();
        }
    }

    private void goPhoneLogin() {
        showToast("数据异常");
        finish();
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        saveButton = (TextView) findViewById(R.id.client_layer_help_button);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

    }

    @Override
    protected void initViews() {
        titleView.setText("歌曲排序");
        saveButton.setText("完成");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EditDJSongAdapter(this, songs);
        // DragCallback wraps the adapter so ItemTouchHelper can move rows within it; the helper is
        // attached to the same RecyclerView that shows this adapter.
        itemTouchHelper = new ItemTouchHelper(new DragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                // Starts dragging the row whose holder raised the adapter callback.
                itemTouchHelper.startDrag((RecyclerView.ViewHolder) holder.getViewHolder());
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing adapter or an absent or empty list sends nothing, so saving with no
                // songs does nothing.
                if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
                    return;
                }
                ((SongSortRequest) logic).sortSongs(String.valueOf(UserApi.getUserId()),
                        songlistId,
                        adapter.getData());
            }
        });

    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        // Type 1 is success: the reordered list is returned under "djsonglist_bundle_data" with
        // RESULT_OK and the screen closes. Type 2 shows the result's message and leaves the screen
        // open.
        switch (type) {
            case 1:
                showToast("更改成功");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("djsonglist_bundle_data", adapter.getData());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 2:
                showToast(result.getMessage());
        }
    }

}
