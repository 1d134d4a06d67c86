/*
 * Runs the video edit screen, starting in onCreate. It wires the views, starts a filter fetch,
 * builds the edit modules into one EditModuleManager, loads the materials the launch intent names,
 * and only then joins the event bus. Materials come from one of three sources and are handed both
 * to SvEditSessionManager and to the function module. Panel changes arrive as VideoFuncMessage
 * events chosen by type. Back, pause, resume, destroy and screen taps go through the module
 * manager first. Modules must exist before the materials load, because loading ends by calling
 * into funcModule.
 */
package com.zaltatro.svedit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.IUploadInterface;
import com.zaltatro.api.upload.SvUploadConfig;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.publish.KGSvPublishActivity;
import com.zaltatro.publish.PublishTask;
import com.zaltatro.publish.event.PublishEvent;
import com.zaltatro.session.SvEditSession;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svedit.play.EditModuleManager;
import com.zaltatro.svedit.play.VideoEditPlayDelegate;
import com.zaltatro.svedit.backgroundmusic.ChangeMusicDelegate;
import com.zaltatro.svedit.backgroundmusic.cutmusic.event.CutMusicEvent;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.clip.ClippingDelegate;
import com.zaltatro.svedit.clip.ClippingDelegate2;
import com.zaltatro.svedit.dialog.LogoutDialog;
import com.zaltatro.svedit.effect.EffectEditDelegate;
import com.zaltatro.svedit.event.VideoFuncMessage;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.entity.VideoFuncEntity;
import com.zaltatro.svedit.filter.FilterDelegate;
import com.zaltatro.svedit.filter.FilterNameDelegate;
import com.zaltatro.svedit.filter.data.remote.FilterProtocol;
import com.zaltatro.svedit.func.VideoEditFuncDelegate;
import com.zaltatro.svedit.splitscreen.SplitScreenController;
import com.zaltatro.svedit.translate.TranslatePanel;
import com.zaltatro.svedit.util.BeatMaterialUtil;
import com.zaltatro.svedit.widget.ScrollChangeFilterLayout;
import com.zaltatro.task.Task;
import com.zaltatro.upload.protocol.UploadAuthProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the video edit screen. It builds every edit module, loads materials from the launching
 * intent, and switches panels in response to VideoFuncMessage posts.
 */
public class KGSvEditActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * When this extra equals "record", fromRecord is set, and onDestroy then clears the shared
     * edit session.
     */
    public static final String EXTRA_FROM = "from";
    /**
     * Key of the bundle extra that carries both the media list and the draft.
     */
    public static final String MATERIAL_INTENT_EXT = "ext";
    /**
     * Used when reading the launch bundle and again as the extra name of the result intent in
     * confirmExit.
     */
    public static final String MATERIAL_BUNDLE_NAME = "mediaList";
    public static final String DRAFT_BUNDLE_NAME = "draft";
    /**
     * Each module is added here, so back presses, hasEdited, lifecycle calls and screen taps reach
     * every module through this one object.
     */
    private EditModuleManager moduleManager;
    /**
     * Stays null until loadMaterials runs. It may then be replaced by the list object a draft or
     * the session manager holds, rather than by a fresh copy.
     */
    private ArrayList<MaterialEditPlayerItem> materialList;
    /**
     * 用来表示从哪里进入视频编辑
     */
    private boolean fromRecord = false;
    /**
     * Built lazily on the first confirmation and reused after that, so its listener is attached
     * only once.
     */
    private LogoutDialog exitDialog;
    private View rootView;
    private ScrollChangeFilterLayout filterLayout;
    protected FilterNameDelegate funcBar;
    protected VideoEditPlayDelegate playerController;
    protected FilterDelegate filterModule;
    protected ChangeMusicDelegate bgMusicModule;
    protected SplitScreenController splitScreenModule;
    protected VideoEditFuncDelegate funcModule;
    protected TranslatePanel translateModule;
    protected ClippingDelegate clipModule;
    protected ClippingDelegate2 videoClipModule;
    protected EffectEditDelegate effectModule;
    private View titleView;
    private View funcView;
    private EditPlayerView playerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_sv_edit);
        titleView = findViewById(R.id.sv_video_edit_title);
        rootView = findViewById(R.id.sv_video_root_view);
        // Clicks on the root, player and filter layout all go to onClick. Only the back, publish
        // and filter-layout ids are acted on there.
        rootView.setOnClickListener(this);
        ((ImageView) findViewById(R.id.sv_video_edit_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.sv_video_edit_publish)).setOnClickListener(this);
        DeviceInfo.makeStatusBarTransparent(this);
        DeviceInfo.setFitsSystemWindows(this, true);
        // Must be looked up before initModules, which passes it to the player controller.
        playerView = (EditPlayerView) findViewById(R.id.sv_video_edit_cur_player);
        playerView.setOnClickListener(this);
        filterLayout = (ScrollChangeFilterLayout) findViewById(R.id.fl_scroll_change_filter);
        filterLayout.setOnClickListener(this);
        // the server's filter list fills the cache that the filter strips read when they load
        new FilterProtocol().fetchFilters();
        // Must run before loadIntentData, because loadMaterials ends by calling
        // funcModule.setMaterialList2.
        initModules();

        loadIntentData();

        // Registration comes after loadIntentData, so this activity is not yet a subscriber when
        // loadMaterials posts its message.
        SvEnvInnerManager.getInstance().eventBusRegister(this);
    }

    /**
     * The player controller is built first because the function, split-screen, translate, effect
     * and type-1 clipping modules all take it in their constructors. funcBar must exist before
     * initFuncView, which switches on its sliding.
     */
    private void initModules(){
        moduleManager = new EditModuleManager();


        playerController = new VideoEditPlayDelegate(this);
        moduleManager.addModule(playerController);
        playerController.setPlayerView(playerView);

        funcBar = new FilterNameDelegate(this,"edit");
        // Binds to the same layout instance that onCreate stored in filterLayout.
        funcBar.bindLayout((ScrollChangeFilterLayout) findViewById(R.id.fl_scroll_change_filter),"edit");
        moduleManager.addModule(funcBar);

        funcModule = new VideoEditFuncDelegate(this,playerController);
        initFuncView();
        moduleManager.addModule(funcModule);

        bgMusicModule = createBackgroundMusicModule();
        moduleManager.addModule(bgMusicModule);

        splitScreenModule = new SplitScreenController(this,playerController);
        moduleManager.addModule(splitScreenModule);

        filterModule = new FilterDelegate(this);
        moduleManager.addModule(filterModule);

        translateModule = new TranslatePanel(this,playerController);
        moduleManager.addModule(translateModule);

        // Edit type 2 builds ClippingDelegate2 and leaves clipModule null. Any other type does the
        // reverse. showClipFunc repeats this test and depends on the edit type still being the
        // same value.
        if (2 == SvEditSessionManager.getInstance().getEditType()){
            videoClipModule = new ClippingDelegate2(this);
            moduleManager.addModule(videoClipModule);
        }else{
            clipModule = new ClippingDelegate(this,playerController);
            moduleManager.addModule(clipModule);
        }

        effectModule = new EffectEditDelegate(this,playerController);
        moduleManager.addModule(effectModule);
    }

	/**
	 * Overridable hook, so a subclass can supply its own ChangeMusicDelegate before it is added to
	 * the manager.
	 */
	protected ChangeMusicDelegate createBackgroundMusicModule(){
        return new ChangeMusicDelegate(this);
    }

    /**
     * Also called when a VideoFuncMessage has a null func, which reattaches the function view and
     * turns sliding back on.
     */
    private void initFuncView(){
        funcView = findViewById(R.id.sv_video_edit_func);
        funcModule.attachView(funcView);
        funcBar.setSlidingEnabled(true);
    }

    /**
     * @Description: 初始化滤镜效果
     */
    private void showFilterFunc() {
        // The filter panel is the only one that leaves funcBar sliding on. Every other panel
        // switches it off.
        filterModule.show((ViewStub) findViewById(R.id.sv_video_edit_func_filter));
        funcBar.setSlidingEnabled(true);
    }

    /**
     * @Description: 初始化分屏效果
     */
    private void showSplitScreenFunc() {
        splitScreenModule.show((ViewStub) findViewById(R.id.sv_video_edit_func_split_screen));
        funcBar.setSlidingEnabled(false);
    }


    /**
     * @Description: 切换音乐效果
     */
    private void showChangeMusicFunc() {
        bgMusicModule.inflateView((ViewStub) findViewById(R.id.sv_video_edit_func_change_music));
        funcBar.setSlidingEnabled(false);
    }

    /**
     * @Description: 翻译模块
     */
    private void showTranslateFunc() {
        // The translate stub is found inside funcView, not the activity root. That is why the
        // handler hides only the function list, and not the whole view, for this panel.
        translateModule.show((ViewStub) funcView.findViewById(R.id.vs_translate));
        funcBar.setSlidingEnabled(false);
    }

    /**
     * @Description: 视频剪切效果
     */
    private void showClipFunc() {
        if (2 == SvEditSessionManager.getInstance().getEditType()){
            videoClipModule.show((ViewStub) findViewById(R.id.sv_video_edit_clip));
            funcBar.setSlidingEnabled(false);
        }else{
            clipModule.initClipView((ViewStub) findViewById(R.id.sv_video_edit_clip));
            funcBar.setSlidingEnabled(false);
        }
    }

    private void showEffectFunc() {
        effectModule.show((ViewStub) findViewById(R.id.sv_video_edit_effect));
        funcBar.setSlidingEnabled(false);
    }


    private void loadIntentData() {
        final Intent intent = getIntent();
        loadMaterials(intent);

    }

    /**
     * Three sources are checked in order: a media list in the bundle, a draft in the bundle, then
     * a "record" launch. If none applies, the list is published as it stands. This method runs
     * from onCreate and again from onActivityResult.
     */
    private void loadMaterials(final Intent intent) {
        Bundle bundle = intent.getBundleExtra(MATERIAL_INTENT_EXT);
        ArrayList<MaterialItem> materials = null;
        VideoDraftEntity draft = null;
        if (bundle != null){
            materials = bundle.getParcelableArrayList(MATERIAL_BUNDLE_NAME);
            draft = bundle.getParcelable(DRAFT_BUNDLE_NAME);
        }

        // An existing list is kept so that a reload from onActivityResult can match its items
        // against the new ones.
        if (materialList == null){
            materialList = new ArrayList<MaterialEditPlayerItem>();
        }

        if (materials != null){
            // Any edit type other than 0 builds beat items from the session's kadian audio. This
            // needs a background-music entity with kadian set. The new items are appended without
            // clearing earlier ones.
            if (SvEditSessionManager.getInstance().getEditType() != 0){
                BackgroundMusicEntity kadian = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian;
                float startTime = (float)kadian.audio.start_offset;
                materialList.addAll(BeatMaterialUtil.buildPlayerItems(materials, kadian.audio,startTime));
            }else{
                // For edit type 0, the old items are indexed by path so that their settings carry
                // over to re-picked files.
                Map<String, MaterialEditPlayerItem> oldItems = null;
                if (!ListUtils.isEmpty(materialList)) {
                    oldItems = new HashMap<>();
                    for (int i = 0; i < materialList.size(); i++) {
                        MaterialEditPlayerItem curItem = materialList.get(i);
                        if (curItem != null) {
                            String path = curItem.getPath();
                            KGSvLog.d("KGSvEditActivity","updateEditMaterial: path=" + path);
                            // If two old items share a path, the later one overwrites the earlier
                            // one in the map.
                            oldItems.put(path, curItem);
                        }
                    }
                    // The list is cleared only after the map holds the old items.
                    materialList.clear();
                }
                for (int i = 0; i < materials.size(); i++) {
                    MaterialItem mediaInfoItem = materials.get(i);
                    if (mediaInfoItem != null) {
                        // Each valid item starts at 0 and ends at its duration. An image gets 2000
                        // ms and the reversed flag set to true. For example, an image runs 0 to
                        // 2000, and a 5000 ms video runs 0 to 5000.
                        MaterialEditPlayerItem item = new MaterialEditPlayerItem(mediaInfoItem.getPath(), mediaInfoItem.getMimeType(), mediaInfoItem.getSize(), mediaInfoItem.getWidth(), mediaInfoItem.getHeight(), mediaInfoItem.getDuration());
                        item.setStartTime(0L);
                        item.reversed = mediaInfoItem.isImage();
                        long duration = mediaInfoItem.isImage() ? 2000 : mediaInfoItem.getDuration();
                        item.setEndTime(duration);
                        item.setIndex(i);
                        item.setDuration(duration);

                        // For example, old items a (index 0, speed 2) and b, re-picked as b then
                        // a: a is added second but gets back index 0 and speed 2.
                        if (oldItems != null) {
                            MaterialEditPlayerItem oldItem = oldItems.get(item.getPath());
                            if (oldItem != null) {
                                item.setIndex(oldItem.getIndex());
                                item.setSpeed(oldItem.getSpeed());
                                item.setTransition(oldItem.getTransition());
                            }
                        }

                        materialList.add(item);
                    }
                }
            }
        }else if (draft != null){
            // The draft branch takes the session's own material list and installs that session in
            // the manager.
            SvEditSession session = draft.session;
            materialList = session.materials;
            SvEditSessionManager.getInstance().setEditSessionFromDraft(session);
        }else if (TextUtils.equals(intent.getStringExtra(EXTRA_FROM), "record")){
            fromRecord = true;
            if (bundle != null){
                SvEditSessionManager.getInstance().setBackgroundMusicPlayEntity((BackgroundMusicPlayEntity) bundle.getParcelable("musicPlayEntity"));
                String mAudioPath = bundle.getString("audioPath");
                if (!TextUtils.isEmpty(mAudioPath)){
                    SvEditSessionManager.getInstance().setBackgroundAudioPath(mAudioPath);
                    SvEditSessionManager.getInstance().setVideoVolumeEnable(false);
                }else{
                    SvEditSessionManager.getInstance().setVideoVolumeEnable(true);
                }
            }
            materialList = SvEditSessionManager.getInstance().getMaterialList();
        }
        // Every branch ends here, so the session manager and funcModule always get the same list
        // object.
        SvEditSessionManager.getInstance().setMaterialList(materialList);
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 50));
        funcModule.setMaterialList2(materialList);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK reloads materials, using the returned intent as the
        // source.
        if(requestCode == 2 && resultCode == android.app.Activity.RESULT_OK){
            loadMaterials(data);
        }
    }

    /**
     * 替换背景音乐
     */
    public void onEventMainThread(CutMusicEvent ev){
        if (ev != null && TextUtils.equals(ev.from,"edit")){
            long climaxStart = ev.startTime;
            bgMusicModule.applyBackgroundMusic(ev.playEntity,ev.musicPath);
            // Reads the session's entity after applyBackgroundMusic has run.
            KGSvLog.d("KGSvEditActivity","onEventMainThread: climaxStart=" + SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian.audio.start + " startTime=" + climaxStart);
            if (climaxStart > 0) {
                playerController.addBackgroundAudio(ev.playEntity.kadian.audio.hash,climaxStart);
            }


        }
    }

    /**
     * Any PublishEvent closes the editor, whatever the event holds.
     */
    public void onEventMainThread(PublishEvent event) {
        finish();
    }

    /**
     * 变更功能面板
     */
    public void onEventMainThread(VideoFuncMessage message) {
        // A null message is ignored. A message with a null func restores the function view and
        // title, then returns at the next check.
        if (message == null){
            return;
        }
        if (message.func == null){
            initFuncView();
            titleView.setVisibility(View.VISIBLE);
        }
        VideoFuncEntity entity = message.func;
        if (entity == null){
            return;
        }

        // Type 4 is music, 1 filter, 5 split screen, 6 translate, 2 clip and 3 effect. Each hides
        // the title, and all but translate hide the whole function view.
        if (4 == entity.type) {
            showChangeMusicFunc();
            funcModule.hideView();
            titleView.setVisibility(View.GONE);
        }else if (1 == entity.type){
            showFilterFunc();
            funcModule.hideView();
            titleView.setVisibility(View.GONE);
        }
        else if (5 == entity.type){
            showSplitScreenFunc();
            funcModule.hideView();
            titleView.setVisibility(View.GONE);
        }
        else if (6 == entity.type){
            showTranslateFunc();
            funcModule.hideFuncList();
            titleView.setVisibility(View.GONE);
        }
        else if (2 == entity.type){
            showClipFunc();
            funcModule.hideView();
            titleView.setVisibility(View.GONE);
        }
        else if (3 == entity.type){
            showEffectFunc();
            funcModule.hideView();
            titleView.setVisibility(View.GONE);
        }
        else{
            // Any other type, 0 included, brings back the function list and the title.
            funcModule.showFuncList();
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // A module that handles the back press stops it here. Otherwise the default back only runs
        // when confirmExit found no edits.
        if (moduleManager.onBackPressed()){
            return;
        }
        if (!confirmExit()){
            super.onBackPressed();
        }
    }

    /**
     * Returns whether any module has edited. True means the dialog was shown, and the caller must
     * not finish the activity itself.
     */
    private boolean confirmExit() {
        boolean isEdit = moduleManager.hasEdited();
        if (isEdit){
            if (exitDialog == null) {
                exitDialog = new LogoutDialog(this);
                exitDialog.setTitleText("\u8fd4\u56de\u76f8\u518c\u9875\u5c06\u4e0d\u4fdd\u5b58\u7f16\u8f91\u6548\u679c\uff0c\n\u662f\u5426\u8fd4\u56de?")
                        .setExitText("\u8fd4\u56de")
                        .setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Copies the session list before clearSession, so the result
                                // intent keeps the materials after the session is cleared.
                                ArrayList<MaterialEditPlayerItem> temps = new ArrayList<MaterialEditPlayerItem>(SvEditSessionManager.getInstance().getMaterialList());
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra(MATERIAL_BUNDLE_NAME,temps);
                                setResult(android.app.Activity.RESULT_OK,intent);

                                SvEditSessionManager.getInstance().clearSession(true);

                                exitDialog.dismiss();

                                finish();
                            }
                        });
            }
            exitDialog.show();
        }
        return isEdit;
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The null checks cover lifecycle calls that arrive when onCreate failed before
        // initModules.
        if (moduleManager != null) {
            moduleManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (moduleManager != null){
            moduleManager.onResume();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (moduleManager != null) {
            moduleManager.onDestroy();
        }

        SvEnvInnerManager.getInstance().eventBusUnregister(this);

        // The session is cleared here only for record launches. For other launches, clearing
        // happens in the confirm-exit path.
        if (fromRecord) {
            SvEditSessionManager.getInstance().clearSession(true);
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button uses the same confirmation as onBackPressed but skips the modules' back
        // handling.
        if (id == R.id.sv_video_edit_back) {
            if (!confirmExit()) {
                finish();
            }
        } else if (id == R.id.sv_video_edit_publish) {
            publish();
        } else if (id == R.id.fl_scroll_change_filter) {
            // A tap on the filter layout reaches the modules only while the function list is
            // hidden or the translate panel is showing. translateModule is always built in
            // initModules.
            if (funcModule != null && (!funcModule.isFuncListShown() || translateModule.isShowing())){
                moduleManager.onScreenClick();
            }

        }

    }

    /**
     * Registers a new upload interface on every publish, checks the upload session, then opens the
     * publish screen. This activity stays open until a PublishEvent finishes it.
     */
    protected void publish(){
        SvUploadConfig.getInstance().register(new IUploadInterface() {
            @Override
            public String getUploadAuth(String fileName, int scope){
                // A new protocol object is made for each auth request, using the file name and
                // scope passed in.
                UploadAuthProtocol protocol  = new UploadAuthProtocol();
                return protocol.requestUploadAuth(fileName,scope);
            }

            @Override
            public Task getPublishTask(){
                return new PublishTask();
            }

            @Override
            public String getUploadImgBucket(){
                // Images and videos go to the two fixed bucket names returned here.
                return "fxvideoimg";
            }

            @Override
            public String getUploadVideoBucket(){
                return "fxvideo";
            }
        });
        SvEditSessionManager.getInstance().checkInitSvUploadSession();
        Intent intent = new Intent();
        intent.setClass(this, KGSvPublishActivity.class);
        startActivity(intent);
    }

}
