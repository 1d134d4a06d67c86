/*
 * Runs the background-music panel of the editor. On first use it inflates a horizontal list of
 * recommended tracks from a ViewStub, shows loading, empty or error text, and offers two 0–10
 * sliders: one for the video's own volume and one for the music volume. The list and the volume
 * levels come from the activity-scoped view model, while the chosen track, its local path and the
 * enable flags live in SvEditSessionManager. Picking a track downloads it before storing it, and
 * volume and track changes are posted on the event bus as TaggedMessage values. Bus registration
 * happens in the constructor and ends in onDestroy.
 */
package com.zaltatro.svedit.backgroundmusic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ToastUtils2;
import com.zaltatro.svedit.backgroundmusic.adapter.BackgroundMusicAdapter;
import com.zaltatro.svedit.backgroundmusic.adapter.MusicSelectListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.SvCutMusicActivity;
import com.zaltatro.svedit.backgroundmusic.download.music.BackgroundMusicDownloader;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.musicselect.selection.MusicSelection;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.List;

 /**
  * View fields stay null until the first inflateView call; onClick, updateSelectIcon and the
  * slider callbacks are only reached after it.
  */
 public class ChangeMusicDelegate implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,Panel, ManagedDelegate{

    protected FragmentActivity activity;
    protected View selectMusicView;
    protected View soundView;
    protected ImageView selectMusicIcon;

    protected RecyclerView recyclerView;
    protected BackgroundMusicAdapter adapter;
    protected LinearLayoutManager layoutManager;//水平方向布局管理器
    protected SeekBar oriSeekBar;
    protected SeekBar mixSeekBar;
    protected View contentView;
    protected ViewStub stub;
    private TextView loadingText;
    /**
     * True only while the empty or error text is shown; it gates the tap-to-retry in onClick and
     * is cleared by hideMessage once a non-empty list arrives.
     */
    private boolean showingMessage;

    /**
     * Created only on the first inflateView call, so show, hide and onDestroy guard it through
     * contentView or a null check.
     */
    protected PanelAnimatorDelegate visibilityHelper;

    /**
     * Obtained through ViewModelProviders for the activity, so delegates of that activity asking
     * for the same class share one instance, and its volume levels outlive this object.
     */
    protected SvChangMusicViewModel viewModel;

    public ChangeMusicDelegate(FragmentActivity fragmentActivity) {
        activity=fragmentActivity;
        viewModel=ViewModelProviders.of(fragmentActivity).get(getViewModelClass());
        // Creates an adapter early so applyBackgroundMusic and the list observer have one before
        // inflation; initViews later replaces it with the adapter bound to the RecyclerView.
        createAdapter(fragmentActivity);
        // Subscribes onEventMainThread to the bus; the matching unregister is in onDestroy.
        SvEnvInnerManager.getInstance().eventBusRegister(this);
        // Values that arrive before inflateView has created loadingText are skipped; inflateView
        // calls loadMusicList after initViews, which delivers them again.
        viewModel.getMusicList().observe(fragmentActivity, new Observer<List<BackgroundMusicEntity>>() {
            @Override
            public void onChanged(List<BackgroundMusicEntity> backgroundMusicEntities) {
                onMusicListChanged(backgroundMusicEntities);
            }

            public void onMusicListChanged(List<BackgroundMusicEntity> list) {
                if(loadingText==null){
                    return;
                }
                // A null list is what the view model posts on a load error, while an empty one
                // means the request succeeded with no tracks.
                if(list==null){
                    showError();
                    return;
                }
                if(list.isEmpty()){
                    showEmpty();
                    return;
                }
                hideMessage();
                adapter.setMusicList(list);
                BackgroundMusicPlayEntity playEntity = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity();
                // When the session already holds a chosen track and the first list entry has a
                // different audio hash, the session's track is inserted into the adapter. For
                // example, a session holding hash X and a list starting with hash Y leads to
                // insertMusic(X).
                if(playEntity!=null&&list!=null&&list.size()>0&&!TextUtils.equals(list.get(0).audio.hash,playEntity.kadian.audio.hash)){
                    adapter.insertMusic(playEntity.kadian);
                }

            }
        });

    }

    /**
     * Hook for subclasses to supply another adapter; it is called from both the constructor and
     * initViews.
     */
    protected void createAdapter(FragmentActivity activity) {
        adapter = new BackgroundMusicAdapter(activity);
    }

    /**
     * Subclasses may return a subclass of the view model, and the provider then keeps a separate
     * instance for that class.
     */
    protected Class<? extends SvChangMusicViewModel> getViewModelClass() {
        return SvChangMusicViewModel.class;
    }

    /**
     * The first call inflates the stub, shows the loading text and starts the request; later calls
     * only reveal the existing panel and resync the sliders with the session. The order matters:
     * initViews needs stub and creates loadingText, showLoading uses loadingText, and the list
     * observer ignores results until loadingText exists.
     */
    public void inflateView(ViewStub viewStub){
        if(contentView!=null){
            show();
            refreshVolumeUi();
        }else{
            visibilityHelper=new PanelAnimatorDelegate();
            stub=viewStub;
            initViews();
            showLoading();
            viewModel.loadMusicList();
        }
    }

    /**
     * Leaves showingMessage as it was, so a tap on this text is ignored unless an empty or error
     * state came before.
     */
    private void showLoading() {
        loadingText.setText("数据加载中...");
        loadingText.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        showingMessage=true;
        loadingText.setText("暂无数据哦");
        loadingText.setVisibility(View.VISIBLE);
    }

    private void showError() {
        showingMessage=true;
        loadingText.setText("数据加载失败,点击重试");
        loadingText.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        loadingText.setVisibility(View.GONE);
        showingMessage=false;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Must run only once, after stub is set, because inflating a ViewStub removes it from the
     * hierarchy and a second inflate of the same stub fails.
     */
    protected void initViews(){

        contentView=stub.inflate();
        loadingText=contentView.findViewById(R.id.videoedit_change_audio_loading);
        loadingText.setOnClickListener(this);
        recyclerView=contentView.findViewById(R.id.videoedit_change_audio_recyclerview);
        // Builds a fresh adapter that replaces the constructor's one, and connects item clicks to
        // itemListener before the adapter is attached to the list.
        createAdapter(activity);
        adapter.setListener(itemListener);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Spacing of 7 dp, converted to pixels once when the decoration is created.
            int offset= DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(),7.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first item gets a left gap, and every item gets a right gap, so
                // neighbouring items are separated by a single 7 dp gap.
                if(parent.getChildLayoutPosition(view)==0){
                    outRect.left=offset;
                }
                outRect.right=offset;
            }
        });

        selectMusicView=contentView.findViewById(R.id.ll_select_music);
        soundView=contentView.findViewById(R.id.ll_sound);
        selectMusicIcon=contentView.findViewById(R.id.iv_select_music);
        selectMusicIcon.setOnClickListener(this);

        // 10 dp of left padding and 5 dp of bottom padding; top and right stay at 0.
        recyclerView.setPadding(DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(),10.0F),0,0,DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(),5.0F));

        selectMusicView.setVisibility(View.VISIBLE);
        soundView.setVisibility(View.VISIBLE);

        // Tapping the select-music row only resyncs the sliders and the icon with the session
        // state.
        selectMusicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVolumeUi();
            }
        });
        // The sliders are set up before refreshVolumeUi, which does nothing while either bar is
        // null.
        initSeekBars(contentView);
        refreshVolumeUi();
        layoutManager=new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both bars run from 0 to 10. Progress is set before the listener is attached, so
     * onProgressChanged is called by hand with fromUser false to push the starting levels into the
     * view model, the session and the event bus.
     */
    protected void initSeekBars(View v) {
        oriSeekBar = (SeekBar) v.findViewById(R.id.ori_seek_bar);
        mixSeekBar = (SeekBar) v.findViewById(R.id.mix_seek_bar);
        oriSeekBar.setMax(10);
        mixSeekBar.setMax(10);
        mixSeekBar.setEnabled(SvEditSessionManager.getInstance().getBackgroundAudioVolumeEnable());
        mixSeekBar.setProgress(viewModel.getBackgroundVolume());
        oriSeekBar.setEnabled(SvEditSessionManager.getInstance().getVideoVolumeEnable());
        oriSeekBar.setProgress(viewModel.getVideoVolume());
        onProgressChanged(mixSeekBar, mixSeekBar.getProgress(), false);
        onProgressChanged(oriSeekBar, oriSeekBar.getProgress(), false);
        oriSeekBar.setOnSeekBarChangeListener(this);
        mixSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Forwards adapter callbacks: a plain item tap selects and downloads the track, and the clip
     * action opens the cutter.
     */
    private MusicSelectListener itemListener = new MusicSelectListener() {
        @Override
        public void onMusicSelected(BackgroundMusicEntity music, int position) {
            ChangeMusicDelegate.this.onMusicSelected(music, position);
        }

        @Override
        public void onClipClicked(BackgroundMusicEntity data, int position) {
            ChangeMusicDelegate.this.onMusicFuncClick(data, position);

        }
    };

    /**
     * Maps each bar to a view-model mode (0 for video, 1 for music), which stores the level in the
     * session, then posts tag 48 with the video level or tag 49 with a pair of the current music
     * path and the music level. Example: moving the original bar to 7 stores 7, but the posted
     * value is 0 while the session has video volume disabled, because getVideoVolume forces 0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        float curProgress = i * 100.0f / seekBar.getMax();
        int progress = Math.round(curProgress);

        if(seekBar==oriSeekBar){
            viewModel.onVolumeChanged(0,i,b);
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 48, Integer.valueOf(viewModel.getVideoVolume())));
        }else if(seekBar==mixSeekBar){
            viewModel.onVolumeChanged(1,i,b);
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 49, new Pair(SvEditSessionManager.getInstance().getBackgroundAudioPath(), Integer.valueOf(viewModel.getBackgroundVolume()))));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Does nothing before inflation. Without a background audio path, the music bar is dimmed to
     * 0.2 alpha and disabled, and the select icon is disabled; with a path, the bar is enabled
     * only when the session's music-volume flag is on. The listeners are attached by now, so
     * setProgress here can trigger onProgressChanged and post volume events when a value changes.
     */
    protected void refreshVolumeUi() {
        if(mixSeekBar!=null&&oriSeekBar!=null){
            boolean musicPathEnable = !TextUtils.isEmpty(SvEditSessionManager.getInstance().getBackgroundAudioPath());
            updateSelectIcon(musicPathEnable);
            mixSeekBar.setAlpha(musicPathEnable ? 1.0f:0.2f);

            oriSeekBar.setProgress(viewModel.getVideoVolume());
            mixSeekBar.setProgress(viewModel.getBackgroundVolume());
            mixSeekBar.setEnabled(musicPathEnable&&SvEditSessionManager.getInstance().getBackgroundAudioVolumeEnable());
        }
    }

    /**
     * Each selection creates a new downloader, then registers and clears it before starting. Only
     * onFileReady changes state: it stores the play entity and the downloaded path in the session,
     * posts tag 50 and resyncs the sliders, so the music bar becomes usable only once the file
     * exists locally.
     */
    protected void onMusicSelected(final BackgroundMusicEntity music, int pos) {
        String authorName = "";
        if (music != null && music.audio != null) {
            authorName = music.audio.author_name;
        }
        KGSvLog.d("SvChangeMusicDelegate", "onSelected->pos=" + pos + " authorName=" + authorName);
        BackgroundMusicDownloader downloader = new BackgroundMusicDownloader();
        downloader.register();
        downloader.clear();
        downloader.downloadAudio(activity, music, new BackgroundMusicDownloader.DownloadCallback() {
            @Override
            public void onAttach(Context context) {
                super.onAttach(context);
            }

            @Override
            public void onProgress(String url, int progress) {
                super.onProgress(url, progress);
                KGSvLog.d("SvChangeMusicDelegate", "onProgress: " + progress);
            }

            @Override
            public void onFileReady(String url, BackgroundMusicPlayEntity data, String path) {
                super.onFileReady(url, data, path);
                KGSvLog.d("SvChangeMusicDelegate", "onAudioDownloadComplete: path=" + path + " curPath=" + SvEditSessionManager.getInstance().getBackgroundAudioPath());
                SvEditSessionManager.getInstance().setBackgroundMusicPlayEntity(data);
                SvEditSessionManager.getInstance().setBackgroundAudioPath(path);
                SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 50));
                refreshVolumeUi();
            }
        });
    }


    /**
     * The lyric path is cleared before the download check, so it is reset even when the method
     * returns early. The tapped entry is only logged; the cutter receives the session's current
     * play entity and path, with from set to edit, which is the value onEventMainThread requires
     * in a selection's url.
     */
    protected void onMusicFuncClick(final BackgroundMusicEntity music, int pos) {
        String authorName = "";
        if (music != null && music.audio != null) {
            authorName = music.audio.author_name;
        }
        KGSvLog.d("SvChangeMusicDelegate", "onFuncClick->pos=" + pos + " authorName=" + authorName);

        SvEditSessionManager.getInstance().setLyricPath(null);

        // An empty path means no track has finished downloading yet, so there is nothing to cut.
        if (TextUtils.isEmpty(SvEditSessionManager.getInstance().getBackgroundAudioPath())) {
            ToastUtils2.showShortToast(activity, "歌曲下载中请稍候");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SvCutMusicActivity.class);
        Bundle cutEntity = new Bundle();
        BackgroundMusicPlayEntity mBackgroundMusicPlayEntity = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity();
        String mAudioPath = SvEditSessionManager.getInstance().getBackgroundAudioPath();
        cutEntity.putParcelable("music_data", mBackgroundMusicPlayEntity);
        cutEntity.putString("music_path", mAudioPath);
        cutEntity.putString("from", "edit");
        intent.putExtra("data", cutEntity);
        activity.startActivity(intent);

    }
    
    /**
     * The icon toggles the session's music-volume flag. The flag is written before
     * updateSelectIcon because that method reads it back from the session, and the bar is enabled
     * from the new flag alone. A tap on the message text reloads only while an empty or error
     * message is shown.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_select_music) {
            boolean musicPathEnable = !TextUtils.isEmpty(SvEditSessionManager.getInstance().getBackgroundAudioPath());
            boolean backgroundAudioVolumeEnable = !SvEditSessionManager.getInstance().getBackgroundAudioVolumeEnable();
            SvEditSessionManager.getInstance().setBackgroundAudioVolumeEnable(backgroundAudioVolumeEnable);
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 50));
            updateSelectIcon(musicPathEnable);
            mixSeekBar.setEnabled(backgroundAudioVolumeEnable);
        }else if(id==R.id.videoedit_change_audio_loading){
            if(showingMessage){
                showLoading();
                viewModel.loadMusicList();
            }
        }
    }

    /**
     * Chooses the drawable from the session flag: flag on gives the nomusic_off image, flag off
     * gives nomusic_on. The icon is clickable only when a background audio path exists.
     */
    protected void updateSelectIcon(boolean musicPathEnable) {
        selectMusicIcon.setImageResource(SvEditSessionManager.getInstance().getBackgroundAudioVolumeEnable() ? R.drawable.dk_icon_nomusic_off_40x40 : R.drawable.dk_icon_nomusic_on_40x40);
        selectMusicIcon.setEnabled(musicPathEnable);
    }

    @Override
    public void onDestroy() {
        // visibilityHelper is null when the panel was never inflated.
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
        if (null != visibilityHelper)
            visibilityHelper.cancelAnimations();
    }

    /**
     * EventBus 回调，只处理来源为 edit 的选曲结果。
     */
    public void onEventMainThread(MusicSelection geted) {
        // The selection needs a play entity with a kadian entry, because applyBackgroundMusic
        // inserts that entry into the list.
        if (geted != null && geted.musicAndTitle.first != null && geted.musicAndTitle.first.kadian != null && TextUtils.equals(geted.url,"edit")) {
            applyBackgroundMusic(geted.musicAndTitle.first,geted.musicAndTitle.second);
        }

    }

    /**
     * Also callable directly: the entry goes into the adapter, the entity and path go into the
     * session, and then the sliders and icon are resynced.
     */
    public void applyBackgroundMusic(BackgroundMusicPlayEntity mBackgroundMusicPlayEntity,String mAudioPath) {
        adapter.insertMusic(mBackgroundMusicPlayEntity.kadian);
        SvEditSessionManager.getInstance().setBackgroundMusicPlayEntity(mBackgroundMusicPlayEntity);
        SvEditSessionManager.getInstance().setBackgroundAudioPath(mAudioPath);
        refreshVolumeUi();
    }

    /**
     * show, hide and isShown do nothing, or report false, until the first inflateView call has
     * created contentView.
     */
    public void show() {
        if(contentView!=null){
            visibilityHelper.show(activity,contentView);
        }
    }

    @Override
    public void hide() {
        if(contentView!=null){
            visibilityHelper.hide(activity,contentView);
        }
    }

    @Override
    public boolean isShown() {
        return contentView!=null&&contentView.getVisibility()==View.VISIBLE;
    }
}
