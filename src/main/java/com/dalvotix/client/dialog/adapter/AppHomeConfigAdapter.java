/*
 * Shows the items of a home-page pop-up as one list, and the pop-up entity's recommend type picks
 * a single row kind for the whole list: song, song list or user. Each row holder extends a shared
 * base holder that binds the title, subtitle and picture of its MainPopEntity.ListBean. On top of
 * that it adds its own control: a play/pause icon, a collect toggle or a follow button. The
 * adapter registers itself with the playback notifier when it is built and redraws every row on
 * playback state strings, so the song rows' icons follow the player. The owner has to call
 * unregisterPlayerObserver when done, or the registration stays in place.
 */
package com.dalvotix.client.dialog.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.MainPopEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * The item holders are inner classes so they can read the adapter's pathInfo, its item count and
 * notifyDataSetChanged.
 */
public class AppHomeConfigAdapter extends TempletRecyclerViewAdapter3 implements PlayerObserver {
    /**
     * View-type codes that getItemViewType returns and createItemViewHolder switches on; the two
     * methods must agree on them.
     */
    private final int typeUser = 1;
    private final int typeSongList = 2;
    private final int typeSong = 3;
    /**
     * Kept only for its recommend type, which getItemViewType reads on every call; the rows
     * themselves come from the data list handed to the base adapter.
     */
    private MainPopEntity popEntity;

    public AppHomeConfigAdapter(MainPopEntity popEntity, PathInfo pathInfo, ArrayList<MainPopEntity.ListBean> dataList) {
        super(pathInfo, dataList);
        this.popEntity = popEntity;

        // Registration happens here, so every instance is observed from construction until
        // unregisterPlayerObserver is called.
        PlaybackNotifier.getInstance().addObserver(this);
    }

    /**
     * Any type code other than the three known ones, including whatever the base class returns,
     * falls back to a user row.
     */
    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case typeUser:
                return new UserVH(inflate2(R.layout.adapter_home_config_user,parent,false),pathInfo);
            case typeSongList:
                return new SongListVH(inflate2(R.layout.adapter_home_config_songlist,parent,false),pathInfo);
            case typeSong:
                return new SongVH(inflate2(R.layout.adapter_home_config_song,parent,false),pathInfo);
            default:
                return new UserVH(inflate2(R.layout.adapter_home_config_user,parent,false),pathInfo);
        }
    }

    /**
     * The position is ignored for the three known types, so every row gets the same type. For
     * example, recommend type 1 makes every row a SongListVH, while a value such as 5 defers to
     * the base adapter.
     */
    @Override
    public int getItemViewType(int position) {
        if(popEntity.getRecommend_type()==0){
            return typeSong;
        }else if(popEntity.getRecommend_type()==1){
            return typeSongList;
        }else if(popEntity.getRecommend_type()==2){
            return typeUser;
        }

        return super.getItemViewType(position);
    }

    /**
     * Pairs with the registration in the constructor; after this call, playback strings no longer
     * trigger redraws.
     */
    public void unregisterPlayerObserver(){
        PlaybackNotifier.getInstance().removeObserver(this);
    }

    /**
     * Only String notifications are acted on; a SongToggle or any other payload returns at once.
     */
    @Override
    public void update(SongObservable popularWidget, Object arg1) {
        String str;
        if (arg1 instanceof String) {
            str = (String) arg1;
        } else if ((arg1 instanceof SongToggle)) {
            return;
        } else {
            return;
        }
        // The playback strings that call notifyDataSetChanged redraw all rows, so each SongVH
        // recomputes its play or pause icon from the player; the remaining strings are matched but
        // do nothing.
        if (str.equals("com.dalvotix.client.login.SUCCESS")){
        }else if (str.equals("com.dalvotix.client.logout.SUCCESS")){
        }else if (str.equals("com.dalvotix.android.music.playback.end")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.error")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.init")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.paused")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.prepared")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.seek.queue.nofify")){
        }else if (str.equals("com.dalvotix.android.music.playback.start")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.stoped")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.buff")){
            notifyDataSetChanged();
        }else if (str.equals("com.dalvotix.android.music.playback.detaile")){
        }else if (str.equals("com.dalvotix.android.music.playback.noticecollect")){
        }else if (str.equals("com.dalvotix.client.connectivity")){
        }
    }

    /**
     * Song row: a tap plays the item's song, and the icon shows pause only for the song that is
     * playing now.
     */
    private class SongVH extends BaseVH{

        private ImageView playIconView;

        public SongVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            playIconView=(ImageView) itemView.findViewById(R.id.icon_play);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A tap on an item with no song does nothing.
                    Song song=data.getSong();
                    if(song!=null){
                        PlayerController.playSongNow(song,true);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);

            // With no song, the icon is reset to play and the comparison is skipped; the reset
            // matters because holders are reused for other rows.
            Song song=data.getSong();
            if(song==null){
                playIconView.setImageResource(R.drawable.icon_play_6994);
                return;
            }
            Song curSong=MyApplication.getInstance().getCurrentPlaySong();
            // Pause is shown only when this song equals the current one and
            // PlayerController.isPlaying() is true.
            if((curSong!=null)&&
                    (curSong.equals(song)) &&
                            (PlayerController.isPlaying())){
                playIconView.setImageResource(R.drawable.icon_pause_6994);
            }else{
                playIconView.setImageResource(R.drawable.icon_play_6994);
            }

        }
    }

    /**
     * Song-list row: a tap opens the list's detail screen, and the collection icon toggles
     * collecting through a presenter that reports back to onLogicCallback on this holder.
     */
    private class SongListVH extends BaseVH implements BaseLogic.LogicCallback {
        private TextView gradeView;
        private ImageView collectionView;
        /**
         * Created on the first tap of the collection icon and reused for later taps on this
         * holder, with this holder as its callback.
         */
        private SongListSongsPresenter followHelper;

        public SongListVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Only the id is set on the DJSongList, taken from the item's cid; any
                    // exception while building or starting the screen is printed and the tap is
                    // dropped.
                    try {
                        DJSongList songList=new DJSongList();
                        songList.setId(data.getCid());
                        Intent intent = new Intent(getContext(), DjListDetailActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", songList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromWhere", "Dynamic");
                        // The path for the new screen keeps the adapter's previous path and adds
                        // fixed labels for the home pop-up and the discover page.
                        SourcePathHelper.startActivityWithPath(intent, new PathInfo() {
                            @Override
                            public String getPrePath() {
                                return pathInfo.getPrePath();
                            }
                            @Override
                            public String getOtherName() {
                                return "首页弹框";
                            }
                            @Override
                            public String getSourcePath() {
                                return "发现页";
                            }
                        },getContext());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            collectionView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The icon stays disabled until onLogicCallback runs, so a second tap cannot
                    // send another request while one is pending.
                    collectionView.setEnabled(false);
                    if(followHelper==null){
                        followHelper=new SongListSongsPresenter("AppHomeConfigAdapter",SongListVH.this);
                    }
                    // is_follow 0 sends a collect request; any other value sends a cancel.
                    if(data.getIs_follow()==0){//未关注
                        followHelper.collect(data.getCid());
                    }else{
                        followHelper.cancelCollect(data.getCid());
                    }
                }
            });
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            gradeView=(TextView) itemView.findViewById(R.id.gradeIv);
            collectionView=(ImageView) itemView.findViewById(R.id.collection);
            gradeView.setVisibility(View.GONE);
            // Decided once, when the holder is created, from the item count at that moment: the
            // collection icon appears only when the list has more than one item, so a single-item
            // list never shows it.
            if(getItemCount()>1){
                collectionView.setVisibility(View.VISIBLE);
            }else{
                collectionView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // type 1 shows the grade label and every other type hides it, which also resets a
            // reused holder.
            if(data.getType()==1){
                gradeView.setVisibility(View.VISIBLE);
            }else{
                gradeView.setVisibility(View.GONE);
            }
            if(data.getIs_follow()==1){//已收藏
                collectionView.setImageResource(R.drawable.player_icon_like_6999);
            }else{//未
                collectionView.setImageResource(R.drawable.player_icon_like_un);
            }
        }

        /**
         * Every callback first re-enables the collection icon, whatever the action id, so a failed
         * request still frees the button.
         */
        @Override
        public void onLogicCallback(LogicResult logicResult, int actionID) {
            collectionView.setEnabled(true);
            switch (actionID){
                case 1:{
                    // Action 1 shows the server message as a toast unless it is empty or one of
                    // the two success messages for collecting and for cancelling.
                    if (!TextUtils.isEmpty(logicResult.getMessage()) && !TextUtils.equals("取消收藏成功", logicResult.getMessage())
                            && !TextUtils.equals("收藏成功", logicResult.getMessage())) {
                        ToolUtils.showToast(getContext(), logicResult.getMessage());
                    }
                    break;
                }
                // Actions 3 and 4 store the new collected flag on the bound item and redraw, which
                // lets bindView swap the like icon.
                case 3:{//收藏
                    data.setIs_follow(1);
                    notifyDataSetChanged();
                    break;
                }
                case 4:{//取消收藏
                    data.setIs_follow(0);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * User row: a tap opens the user's visitor page, the follow text sends a follow request, and
     * the certification badge is chosen from the item's type.
     */
    private class UserVH extends BaseVH {
        private ImageView userVView;
        private TextView careView;

        public UserVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        // cid must parse as an int; a non-numeric cid throws, the exception is
                        // printed and nothing opens.
                        ActivityUtils.toVisitorActivity(getContext(), Integer.parseInt(data.getCid()),null,new PathInfo() {
                            @Override
                            public String getPrePath() {
                                return UserVH.this.pathInfo.getPrePath();
                            }
                            @Override
                            public String getOtherName() {
                                return "首页弹框";
                            }
                            @Override
                            public String getSourcePath() {
                                return "发现页";
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            userVView=(ImageView) itemView.findViewById(R.id.user_v);
            careView=(TextView) itemView.findViewById(R.id.care_tv);
            userVView.setVisibility(View.GONE);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
            // Follow only: this text sends a follow request and never unfollows, and bindView
            // hides it once the item is followed.
            careView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                        try {
                            // The item is captured now, so the callback updates the item that was
                            // tapped even if the holder has been bound to another row by the time
                            // the reply arrives.
                            final MainPopEntity.ListBean item = data;
                            FollowManager.getInstance().follow(Integer.parseInt(data.getCid()), "AppHomeConfigAdapter", new FollowManager.FollowCallback() {
                                @Override
                                public void onSuccess(int userId) {
                                    // On success the follow text is re-enabled, a toast confirms,
                                    // and the item is marked followed; the redraw then hides the
                                    // follow text through bindView.
                                    careView.setEnabled(true);
                                    ToolUtils.showToast(getContext(), "关注成功");
                                    item.setIs_follow(1);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailed(int userId, String msg) {
                                    ToolUtils.showToast(getContext(), msg);
                                    careView.setEnabled(true);
                                }
                            });
                            // Disabled after the request is issued, and both callbacks turn it
                            // back on. If cid fails to parse, this line is never reached and the
                            // text stays enabled.
                            careView.setEnabled(false);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                }
            });
            // The same visitor-page navigation as the constructor's listener, with the path prefix
            // taken from this holder's pathInfo.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        ActivityUtils.toVisitorActivity(getContext(), Integer.parseInt(data.getCid()),null,new PathInfo() {
                            @Override
                            public String getPrePath() {
                                return pathInfo.getPrePath();
                            }

                            @Override
                            public String getOtherName() {
                                return "首页弹框";
                            }

                            @Override
                            public String getSourcePath() {
                                return "发现页";
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // A followed user (1) hides the follow text; any other value shows it.
            if(data.getIs_follow()==1){//已关注
                careView.setVisibility(View.GONE);
            }else{
                careView.setVisibility(View.VISIBLE);
            }

            //显示认证
            HonorPicLoader.loadHonorPic(data.getType(), userVView);
        }
    }

    /**
     * Shared base for the three row kinds; subclasses call super in initViews and bindView, so the
     * base views are found and filled before their own.
     */
    private class BaseVH extends TempletBaseVH2<MainPopEntity.ListBean> {

        protected FrescoDraweeView userIconView;
        protected TextView userNameView;
        private TextView subTitleView;

        public BaseVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            userIconView=(FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            userNameView=(TextView) itemView.findViewById(R.id.userName);
            subTitleView=(TextView) itemView.findViewById(R.id.sub_title);
        }

        /**
         * Adds no listeners; each subclass sets its own after calling super.
         */
        @Override
        protected void setupListeners() {

        }

        /**
         * Fills the title, subtitle and picture from the bound item for every row kind.
         */
        @Override
        protected void bindView(int position) {
            userNameView.setText(data.getTitle());
            subTitleView.setText(data.getSub_title());
            userIconView.setImageURI(data.getPic());
        }

    }

}
