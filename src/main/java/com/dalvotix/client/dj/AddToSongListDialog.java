/*
 * Shows a bottom-anchored dialog that adds one song or a batch of songs to one of the user's song
 * lists, or to the local favorites entry kept at index 0. The constructor chosen fixes sourceType,
 * and onItemClick uses it to route a tap to addSongToList or addSongsToList. The favorites entry
 * is updated locally, while any other list is updated by AddSongsTask on the executor. Background
 * tasks report back only through the shared handler, which closes the loading dialog, updates
 * songLists and the adapter, and shows toasts. Creating a new list runs CreatePlaylistTask, which
 * inserts the list at index 1 and then triggers the add to that same index.
 */
package com.dalvotix.client.dj;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.message.MessageService;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CreateDjDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class AddToSongListDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {
    private final int defaultMode =1;
    public DJSongListAdapter adapter;
    public ListView listView;
    private MessageLoadingDialog loadingDialog;
    private CreateDjDialog nameDialog;
    private View headerView;
    /**
     * Batch to add when the list constructor was used (sourceType 2); setSongs can replace it
     * before a tap.
     */
    public ArrayList<Song> songs;

    /**
     * Single song to add when sourceType is 1; setSong can swap it so the same dialog can be
     * reused for another song.
     */
    public Song song;
    /**
     * Same list object the adapter holds: index 0 is the local favorites entry, then the lists
     * loaded from DjSongListCache, and a newly created list is inserted at index 1.
     */
    public ArrayList<DJSongList> songLists;
    private ExecutorService executor;
    /**
     * 1 means single-song mode and 2 means batch mode; any other value makes onItemClick do
     * nothing.
     */
    private int sourceType;
    /**
     * Set after a successful remote add so the next show() rebuilds the lists from the cache,
     * which AddSongsTask refreshes with the list's details.
     */
    private boolean needsRefresh =false;
    public AddToSongListDialog(Context context, Song song) {
        super(context, R.style.dialogStyle);
        this.song=song;
        // Each instance owns its own cached pool, so network tasks run off the UI thread.
        executor = Executors.newCachedThreadPool();
        sourceType =1;
    }
    public AddToSongListDialog(Context context, ArrayList<Song> songs) {
        super(context, R.style.dialogStyle);
        this.songs=songs;
        executor = Executors.newCachedThreadPool();
        sourceType =2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_song_to_dj);
        // The header row is the create-list entry; its clicks reach onClick, which acts only when
        // the clicked view's id is R.id.layout_item.
        headerView = View.inflate(getContext(), R.layout.adapter_mysonglist_add, null);
        headerView.setOnClickListener(this);
        songLists = new ArrayList<DJSongList>();
        // Index 0 is always the local favorites entry
        DJSongList localCollect = new DJSongList("我的收藏", "我的收藏");
        localCollect.setPhotoUrl("res://" + getContext().getPackageName() + "/2131233030");
        localCollect.setSongCount(SongCollectionManager.getInstance().getLocalSongCount(getContext()));
        songLists.add(localCollect);
        // Because of the header, ListView positions run one ahead of songLists indices, and
        // onItemClick subtracts getHeaderViewsCount() to get the index.
        listView = findViewById(R.id.xlv);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
        adapter = new DJSongListAdapter(getContext(), songLists);
        adapter.multiSelect = true;
        listView.setAdapter(adapter);
        // Appends the cached lists after the favorites entry; the adapter is then told to redraw.
        DjSongListCache.loadSongLists(getContext(), songLists);
        adapter.notifyDataSetChanged();
        loadingDialog = new MessageLoadingDialog(getContext());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        applyWindowLayout();

    }

    /**
     * Rebuilds songLists in place rather than replacing it, so the adapter keeps the same list and
     * only needs notifyDataSetChanged. It returns early if onCreate has not run yet.
     */
    public void reloadSongLists(){
        if(songLists==null||adapter==null){
            return;
        }
        songLists.clear();
        DJSongList localCollect = new DJSongList("我的收藏", "我的收藏");
        localCollect.setPhotoUrl("res://" + getContext().getPackageName() + "/2131233030");
        localCollect.setSongCount(SongCollectionManager.getInstance().getLocalSongCount(getContext()));
        songLists.add(localCollect);
        DjSongListCache.loadSongLists(getContext(), songLists);
        adapter.notifyDataSetChanged();
        applyWindowLayout();
    }

    @Override
    public void show() {
        super.show();
       if(adapter!=null){
           // Scrolls back to the top each time the dialog is shown.
           listView.setSelection(0);
       }
       // The rebuild waits for the next show, so the counts come from the cache rather than from
       // the local increment made in the handler.
       if(needsRefresh){
           reloadSongLists();
           needsRefresh =false;
       }
    }

    /**
     * Pins the window to the bottom of the screen, 300 dp tall and full screen width, with the
     * dialog animation style. Nothing is done when no window exists.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.height = ToolUtils.dip2px(getContext(), 300);
        params.width = ToolUtils.getWidth(getContext());
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(params);

    }

    public void setSong(Song song){
        this.song=song;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header row, handled by onClick. With one header, a tap at position 1
        // maps to index 0, the favorites entry.
        if (position == 0) {
            return;
        }
        switch (sourceType){
            case 1:
                addSongToList(song,songLists.get(position - listView.getHeaderViewsCount()),position- listView.getHeaderViewsCount());

                break;
            case 2:
                addSongsToList(songs,songLists.get(position - listView.getHeaderViewsCount()),position- listView.getHeaderViewsCount());

                break;

        }

    }
    /**
     * position is a songLists index, not a ListView position. Index 0 is handled locally and
     * returns without starting a network task.
     */
    private void addSongToList(Song song,DJSongList songList,int position) {
        if(position==0){
            // Local, UGC and post-UGC songs are refused before they are added to favorites.
            if(song.isLocal()||song.isUGC()){
                ToolUtils.showToast(getContext(), "本地或站外歌曲不可添加");
                return;
            }
            if(song.isPostUGC()){
                ToolUtils.showToast(getContext(), "歌曲不可添加");
                return;
            }
            SongCollectionManager.getInstance().addSong(song,getContext());
            PlayerFacade.playSongWithOptions(song, true, true);
            ToolUtils.showToast(getContext(), "添加成功");
            cancel();
            return;
        }
        // Remote path: records the action, shows the loading dialog that the handler dismisses on
        // any reply, and sends the request on the executor.
        UflRecorder.addRecord(getContext(),song,"collection");
        loadingDialog.showMessage("正在添加,请稍候...");
        executor.execute(new AddSongsTask(song, songList,position));
        MobclickAgent.onEvent(getContext(), "v571_collect_collecttosonglist");
    }

    /**
     * Batch variant of addSongToList. The favorites branch closes with dismiss instead of cancel,
     * and the request branch sends all songs in one task.
     */
    private void addSongsToList(ArrayList<Song> songs, DJSongList songList, int position) {
        if (position == 0) {
            MobclickAgent.onEvent(getContext(), "v571_collect_collecttocollectlist");
            SongCollectionManager.getInstance().addSongs(songs, getContext());
            PlayerFacade.onListChanged(songs, true, true);
            ToolUtils.showToast(getContext(), "收藏成功");
            dismiss();
        }else{
            loadingDialog.showMessage("正在添加,请稍候...");
            // Only the first five songs are recorded
            for (int i = 0; i < (songs.size() > 5 ? 5 : songs.size()); i++) {
                UflRecorder.addRecord(getContext(),songs.get(i),"collection");

            }
            // The whole batch is sent in one request, not just the five recorded songs.
            executor.execute(new AddSongsTask(songs, songList,position));
            MobclickAgent.onEvent(getContext(), "v571_collect_collecttosonglist");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    /**
     * Matches one or more word characters (ASCII letters, digits, underscore) or characters in the
     * range U+4E00 to U+9FA5. A space or a hyphen fails the match.
     */
    private boolean isValidName(String name) {
        return name.matches("[\\w\\u4e00-\\u9fa5]+");
    }
    /**
     * Builds a new CreateDjDialog on each call. The name is checked in order: non-empty, at most
     * 30 by getStringByteCount, allowed characters, and no emoji. Only then is the network checked
     * and CreatePlaylistTask started.
     */
    private void showCreateDialog(){
        nameDialog=new CreateDjDialog(getContext());
        nameDialog.setHandler(handler);
        nameDialog.setListener(new CreateDjDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String text= nameDialog.getText();
                if (text == null||text.equals("")) {
                    ToolUtils.showToast(getContext(), "歌单名不能为空呐");
                    return;
                }
                // The limit applies to the count from getStringByteCount, not to text.length().
                int wordCount = ToolUtils.getStringByteCount(text);
                if (wordCount > 30) {
                    ToolUtils.showToast(getContext(), "歌单名不能大于30个字符哦");
                    return;
                }
                if (!isValidName(nameDialog.getText())) {
                    ToolUtils.showToast(getContext(), "歌单名不能有非法字符呐");
                    return;
                }
                if(StringUtil.containsEmoji(nameDialog.getText())){
                    ToolUtils.showToast(getContext(), "正经点，歌单名不可以添加表情呐");
                    return;
                }
                if (NetWorkUtil.isNetworkAvailable(getContext())) {
                    loadingDialog.showMessage("正在创建,请稍候...");
                    executor.execute(new CreatePlaylistTask(text));
                } else {
                    ToolUtils.showToast(getContext(), "无网络连接，请检查你的网络哦");
                }
            }
        });
        nameDialog.setCallback(new CreateDjDialog.Callback() {
        });
        nameDialog.show();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.layout_item){
            UmengEventReporter.reportAddSheet();
            showCreateDialog();
        }
    }

    /**
     * Joins songs as type$id pairs with commas between them and none at the end. For example, two
     * songs of type t with ids 5 and 9 give t$5,t$9.
     */
    public String joinSongIds(ArrayList<Song> songs){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < songs.size(); i++) {
            Song song=songs.get(i);
            sb.append(song.getType()+"$"+song.getId());
            if (i != songs.size() - 1) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Runs one add request. Mode 1 sends a single song using the key from
     * AddDJSongFragment.buildSongKey, and mode 2 sends a batch using joinSongIds. position is the
     * songLists index echoed back in arg1.
     */
    private class AddSongsTask extends Thread {
        Song song;
        ArrayList<Song> songs;
        DJSongList songList;
        int mode;
        int position;
        public AddSongsTask(Song song, DJSongList songList,int position){
            this.song=song;
            this.songList=songList;
            this.position=position;
            mode=1;
        }
        public AddSongsTask(ArrayList<Song> songs, DJSongList songList,int position){
            this.songs=songs;
            this.songList=songList;
            mode=2;
            this.position=position;
        }

        @Override
        public void run() {
            try {
                JsonResponse response;
                if(mode==1){
                    response=DJSongListApi.getInstance().requestAddSongToList(songList.getId(),getContext(), AddDJSongFragment.buildSongKey(song));

                }else{
                    response=DJSongListApi.getInstance().requestAddSongToList(songList.getId(),getContext(),joinSongIds(songs));

                }
                // An upload of the list through BackgroundSerivce is started only when the add
                // succeeded.
                if(response.isSuccess()){
                    BackgroundSerivce.startUploadDJSongList(getContext(),songList.getId());
                }
                // The result is posted as what 1 before the detail refresh below, so the user sees
                // the outcome without waiting for that fetch.
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = response;
                message.arg1=position;
                handler.sendMessage(message);
                // Errors while fetching and caching the refreshed list are caught here, so they
                // never reach the outer catches that post error messages.
                try{
                    DJSongList songList2=DJSongListRepository.getInstance().fetchSongList(songList.getId());
                    if(songList2!=null){
                        DjSongListCache.saveDjDetails(getContext(),songList2);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (TaggedException e) {
                e.printStackTrace();
                // A TaggedException maps to 4104 and an AppException to 4105; the handler turns
                // these into the server-error and network-error toasts.
                handler.sendEmptyMessage(4104);
            } catch (AppException e) {
                handler.sendEmptyMessage(4105);
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a list named playlistName on the server. On success it builds a local DJSongList
     * with zero songs and listeners and the current user as creator, saves it to the cache, and
     * posts it to the handler.
     */
    private class CreatePlaylistTask extends Thread {
        String playlistName;

        public CreatePlaylistTask(String playlistName){
            this.playlistName=playlistName;
        }

        @Override
        public void run() {
            try {
                JsonResponse jsonResponse = new MessageService(getContext()).createSongList(playlistName);
                Message msg_info = handler.obtainMessage();
                if(jsonResponse!=null&&jsonResponse.isSuccess()){
                    // Insert the new list before the result message is handled
                    Message message=handler.obtainMessage();
                    DJSongList songList=new DJSongList();
                    // The id from the response data becomes the list id that later AddSongsTask
                    // requests use.
                    songList.setId(jsonResponse.getData());
                    songList.setName(playlistName);
                    songList.setSongCount(0);
                    songList.setPhotoUrl("https://static.example/public/images/app/SCCover@2x.png");
                    songList.setListenersCount(0);
                    User user=new User();
                    UserApi userApi=new UserApi();
                    user.setId(UserApi.getUserId());
                    user.setPhoto(userApi.fetchUser(UserApi.getUserId()).getPhoto());
                    user.setName(UserApi.getNickNames(getContext()));
                    songList.setCreator(user);
                    DjSongListCache.saveSongList(getContext(),songList);
                    message.obj=songList;
                    message.what = 131076;
                    handler.sendMessage(message);

                }
                // Sent after the 131076 message on the same handler, so when 131075 is handled,
                // index 1 of songLists already holds the new list. On failure only this message is
                // sent.
                msg_info.obj = jsonResponse;
                msg_info.what = 131075;
                handler.sendMessage(msg_info);

            } catch (AppException e) {
                handler.sendEmptyMessage(4105);
                e.printStackTrace();
            } catch (JSONException e) {
                handler.sendEmptyMessage(4104);
                e.printStackTrace();
            } catch (TaggedException e) {
                handler.sendEmptyMessage(4104);
                e.printStackTrace();
            }

        }
    }


    /**
     * A no-argument Handler uses the looper of the thread that built the dialog, so list and
     * adapter changes happen there. Every message first closes the loading dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    JsonResponse response = (JsonResponse) msg.obj;
                    if (response.isSuccess()) {
                        needsRefresh =true;
                        try{
                            // arg1 is the songLists index; the bounds check skips the update if
                            // the list has shrunk since the request began. The count shown goes up
                            // by one.
                            if (msg.arg1 < songLists.size())
                                songLists.get(msg.arg1).setSongCount(songLists.get(msg.arg1).getSongCount() + 1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        ToolUtils.showToast(getContext(), "添加成功");
                        dismiss();
                    } else {
                        ToolUtils.showToast(getContext(), response.getMessage());
                    }
                    break;
                case 131076:
                    DJSongList djSongList=(DJSongList)msg.obj;
                    if (djSongList != null) {
                        // Inserted right after the favorites entry, so the new list appears first
                        // among the user's lists, at index 1 as case 131075 expects.
                        songLists.add(1,djSongList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 131075:
                    if (nameDialog != null && nameDialog.isShowing()) {
                        nameDialog.dismiss();
                    }
                    JsonResponse jsonResponse = (JsonResponse) msg.obj;
                    if(jsonResponse.isSuccess()){
                        if(sourceType==1){
                            // On success the pending song or batch is added straight to the new
                            // list at index 1, by the same path a tap would take.
                            addSongToList(song,songLists.get(1),1);
                        }else{
                            addSongsToList(songs,songLists.get(1),1);

                        }
                    }else{
                        ToolUtils.showToast(getContext(), jsonResponse.getMessage());
                    }

                    break;
                // 4105 and 4104 come from the worker catch blocks; each closes the name dialog if
                // it is open and shows its error string.
                case 4105:
                    if (nameDialog != null && nameDialog.isShowing()) {
                        nameDialog.dismiss();
                    }
                    ToolUtils.showToast(getContext(), getContext().getResources().getString(R.string.other_net_err));
                    break;
                case 4104:
                    if (nameDialog != null && nameDialog.isShowing()) {
                        nameDialog.dismiss();
                    }
                    ToolUtils.showToast(getContext(), getContext().getResources().getString(R.string.server_err));
                    break;
            }
        }

    };
}
