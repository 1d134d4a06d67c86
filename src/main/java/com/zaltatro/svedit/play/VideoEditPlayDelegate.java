/*
 * Drives an editing preview on an EditPlayerView by turning edit material into SourceInfo clips
 * and, on each prepare, re-applying the session's background music, picture params, transitions,
 * split screen and filter. The view is resized to the video's aspect ratio once both view and
 * video sizes are known. Control arrives through onEventMainThread, which dispatches TaggedMessage
 * codes to seek, play/pause, effect, volume and reload actions, and through PlayerListener
 * callbacks from the player. While playing, PlayHandler repeats a progress message every 20 ms
 * that posts the position and the current clip index. Time effect switches are queued as delayed
 * handler messages stamped with taskVersion, which every start and cancel increments so that stale
 * switches are dropped.
 */
package com.zaltatro.svedit.play;

import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewTreeObserver;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureTemplateCallback;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.api.player.EditEffectWrapper;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.utils.asyn.AsyncTask;
import com.zaltatro.shortvideo.media.utils.asyn.IResult;
import com.zaltatro.shortvideo.media.utils.asyn.ITask;
import com.zaltatro.shortvideo.media.utils.asyn.ITaskHost;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.SubscriptionUtils;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.event.CodeMessage;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.effect.entity.EffectNode;
import com.zaltatro.svedit.effect.entity.VideoEffectEntity;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.entity.VideoFuncEntity;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.svedit.util.MaterialDurationUtil;
import com.zaltatro.svedit.util.SvEditUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoEditPlayDelegate implements ITaskHost, ManagedDelegate, VolumeConfig {

    private static final String TAG = "VideoEditPlayDelegate";
    /**
     * Package-visible so SizeAwarePlayerListener and PlayHandler can read it directly; it stays
     * null until setPlayerView is called, and the listener and accessor helpers check for that.
     */
    EditPlayerView player;
    private PlayHandler handler;
    private ArrayList<MaterialEditPlayerItem> materialList;
    /**
     * Index of the clip being shown: code 0 events set it, and tickProgress sets it from the
     * player's video position; seeks to a clip start and split screen edits both use it.
     */
    private int playIndex = 0;
    /**
     * Records whether playback is wanted: pause() clears it and onResume sets it. onPrepared,
     * onCompletion, resumePlayback and clip-jump events start playback only while it is true.
     */
    boolean shouldPlay = true;
    private ProgressListener progressListener;
    /**
     * Measured size of the player view, taken from layout; fitVideoToView waits until this and the
     * video size are both nonzero.
     */
    private int viewWidth, viewHeight;
    private int videoWidth, videoHeight;
    private PlayerListener playerListener;
    private FragmentActivity activity;
    private Subscription previewSubscription;
    /**
     * Start offsets keyed by the string passed to addBackgroundAudio; applyEditParams looks up the
     * current audio's hash here and, on a hit, uses the stored offset instead of the entity's
     * start.
     */
    private HashMap<String, Long> backgroundOffsets = new HashMap<>();
    /**
     * Generation counter for effect scheduling; volatile so the task run through
     * AsyncTask.loadAsync sees increments made by cancelEffectScheduling and later starts.
     */
    private volatile long taskVersion;

    /**
     * The handler holds this delegate only weakly; event bus registration routes TaggedMessage
     * posts to onEventMainThread until onDestroy unregisters.
     */
    public VideoEditPlayDelegate(FragmentActivity activity) {
        this.activity = activity;
        handler = new PlayHandler(this);
        SvEnvInnerManager.getInstance().eventBusRegister(this);
    }

    public void setPlayerView(EditPlayerView editPlayerView) {
        player = editPlayerView;
    }

    /**
     * A null list clears materialList and returns before touching the player. Each non-null item
     * becomes one SourceInfo with times converted from milliseconds to seconds, so a source start
     * of 1500 ms becomes 1.5 s. Transitions are zeroed here because applyEditParams pushes them
     * separately through setTranslateParam once the player is prepared.
     */
    private void applyMaterialList(ArrayList<MaterialEditPlayerItem> list) {
        ArrayList<SourceInfo> sourceInfoArrayList = new ArrayList<>();
        materialList = list;
        if (list == null) {
            return;
        }
        for (MaterialEditPlayerItem materialEditPlayerItem : list) {
            if (materialEditPlayerItem == null) {
                continue;
            }
            SourceInfo sourceInfo = new SourceInfo();
            // Images map to media type 1 and everything else maps to 0.
            int meidaType = materialEditPlayerItem.isImage() ? 1 : 0;
            sourceInfo.meidaType = meidaType;
            sourceInfo.mSourcePath = materialEditPlayerItem.getPath();
            sourceInfo.mStartTimeS = materialEditPlayerItem.getSourceStart() / 1000.0f;
            sourceInfo.mDurationS = materialEditPlayerItem.getEffectiveDuration() / 1000.0f;
            // An image with zero effective duration would get no screen time, so it falls back to
            // 2 seconds.
            if (meidaType != 0) {
                if (sourceInfo.mDurationS == 0) {
                    sourceInfo.mDurationS = 2;
                }
            }
            sourceInfo.mTransitionType = 0;
            sourceInfo.mTransitionDurationS = 0;
            sourceInfoArrayList.add(sourceInfo);
        }
        // An empty result is only logged; the empty list is still handed to the player and stored
        // in the session.
        if (sourceInfoArrayList.size() == 0) {
            KGSvLog.d(TAG, "setEditPlayerDataSource: 编辑预览的素材不能为空");
        }
        player.setDataSource(sourceInfoArrayList);
        addLayoutListener();
        SvEditSessionManager.getInstance().setSourceInfoList(sourceInfoArrayList);

    }


    /**
     * The listener keeps firing until a layout pass yields a nonzero view size and only then
     * removes itself, so a first pass made before the view has been measured does not end the
     * wait. Each applyMaterialList call adds another listener.
     */
    private void addLayoutListener() {
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateViewSize();
                if (viewWidth == 0 || viewHeight == 0) {
                    return;
                }
                player.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

    }

    public void updateViewSize() {
        viewWidth = player.getWidth();
        viewHeight = player.getHeight();
        fitVideoToView();
    }

    /**
     * Aspect-fits the video inside the view and truncates to whole pixels. Example: a 1280x720
     * video in a 1080x1920 view takes the landscape branch, where h = 1080 / 1.777 = 607 fits, so
     * the size becomes 1080x607. A 720x1280 video in a 1000x1920 view gives w = 1920 * 0.5625 =
     * 1080, which is wider than 1000, so w = 1000 and h = 1000 / 0.5625 = 1777.
     */
    public void fitVideoToView() {
        // The guard avoids a divide by zero in the ratio. Both updateViewSize and
        // startWithVideoSize call this method, so whichever size arrives second performs the fit.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float videoRatio = videoWidth * 1.0f / videoHeight;

        int w = videoWidth;
        int h = videoHeight;
        if (videoWidth > videoHeight) {
            h = (int) (viewWidth * 1.0f / videoRatio);
            if (h > viewHeight) {
                h = viewHeight;
                w = (int) (h * videoRatio);
            } else {
                w = viewWidth;
            }

        } else {
            w = (int) (viewHeight * videoRatio);
            if (w > viewWidth) {
                w = viewWidth;
                h = (int) (w * 1.0f / videoRatio);
            } else {
                h = viewHeight;
            }
        }
        // The cast assumes the player view sits in a ConstraintLayout; any other parent's params
        // would throw ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) player.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        player.setLayoutParams(layoutParams);
        player.requestLayout();

    }

    /**
     * Runs on every prepare, so a reloaded data source gets all session edits again. Audio and
     * volumes come first, then per-clip picture nodes, the template for edit type 1, transitions,
     * split screen and finally the filter. The material list is read from the session rather than
     * the field and must be non-null here.
     */
    private void applyEditParams() {

        BackgroundMusicPlayEntity backgroundMusicPlayEntity = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity();
        if (backgroundMusicPlayEntity != null) {
            String audioPath = SvEditSessionManager.getInstance().getBackgroundAudioPath();
            KGSvLog.d(TAG, "setParams: start=" + backgroundMusicPlayEntity.kadian.audio.start + " end=" + backgroundMusicPlayEntity.kadian.audio.getDuration() + " audioPath=" + audioPath);
            long start = backgroundMusicPlayEntity.kadian.audio.start;
            // An offset chosen through addBackgroundAudio, found by the audio hash, overrides the
            // entity's own start.
            if (backgroundOffsets != null && backgroundOffsets.get(backgroundMusicPlayEntity.kadian.audio.hash) != null) {
                start = backgroundOffsets.get(backgroundMusicPlayEntity.kadian.audio.hash);
            }

            player.addBackgroundAudioPath(audioPath, start, backgroundMusicPlayEntity.kadian.audio.getDuration(), true);
            setBackgroundAudioVolume(audioPath, SvEditSessionManager.getInstance().getBackgroundAudioVolume());
            setVoiceVolume(SvEditSessionManager.getInstance().getVideoVolume());

        }


        ArrayList<MaterialEditPlayerItem> materialList = SvEditSessionManager.getInstance().getMaterialList();
        EditEffectWrapper editEffectWrapper = player.getEditEffectWrapper();
        // Builds one picture node per clip, carrying the clip's duration with speed and type set
        // to 0, in clip order.
        ArrayList<PictureDynamicParamNode> pictureDynamicParamNodes = new ArrayList<>();
        for (int index = 0; index < materialList.size(); index++) {
            MaterialEditPlayerItem materialEditPlayerItem = materialList.get(index);
            PictureDynamicParamNode pictureDynamicParamNode = new PictureDynamicParamNode();
            pictureDynamicParamNode.duration = materialEditPlayerItem.getDuration();
            pictureDynamicParamNode.speed = 0;
            pictureDynamicParamNode.type = 0;
            pictureDynamicParamNodes.add(pictureDynamicParamNode);
            long totalDurationBefore = MaterialDurationUtil.getTotalDurationBefore(materialList, index);
            long translateDuration = MaterialDurationUtil.getTransitionDuration(materialList, index);

            TranslateParamNode translateParamNode = new TranslateParamNode();
            translateParamNode.startTime = (totalDurationBefore - translateDuration / 2) * 1.0f / 1000;
            translateParamNode.endTime = (totalDurationBefore + translateDuration / 2) * 1.0f / 1000;
            translateParamNode.filterType = -1;


        }
        editEffectWrapper.setPictureDynamicParam(pictureDynamicParamNodes);

        SvEditSessionManager.getInstance().setPictureDynamicParam(pictureDynamicParamNodes);

        if (backgroundMusicPlayEntity != null) {
            // For edit type 1 with a downloaded template resource, every clip path in order is
            // paired with config.json under the resource's local path; the index callback is
            // ignored.
            if (SvEditSessionManager.getInstance().getEditType() == 1) {
                List<String> pathList = new ArrayList<>();
                for (int index = 0; index < materialList.size(); index++) {
                    MaterialEditPlayerItem materialEditPlayerItem = materialList.get(index);
                    pathList.add(materialEditPlayerItem.getPath());
                }
                if (backgroundMusicPlayEntity.kadian != null && backgroundMusicPlayEntity.kadian.res != null) {
                    editEffectWrapper.setPictureTemplateParam(backgroundMusicPlayEntity.kadian.res.localPath + "config.json", pathList, new PictureTemplateCallback() {
                        @Override
                        public void setPictureIndex(int i) {
                        }
                    });
                }

            }
        }

        ArrayList<TranslateParamNode> translateParamNodes = SvEditSessionManager.getInstance().getTranslateParamNodes();
        if (translateParamNodes == null) {
            translateParamNodes = new ArrayList<>();
        }
        // With apply-all enabled and at least one node present, the list is padded to one node per
        // clip, each copying the first node's filterType. Example: 5 clips and 2 nodes add 3
        // nodes; node 1 keeps its own value. Storing the list back keeps the padded length in the
        // session.
        if (SvEditSessionManager.getInstance().isTranslateApplyAll() && translateParamNodes.size() > 0) {
            TranslateParamNode translateParamNode = translateParamNodes.get(0);
            if (materialList.size() > translateParamNodes.size()) {
                for (int i = translateParamNodes.size(); i < materialList.size(); i++) {
                    TranslateParamNode translateParamNode2 = new TranslateParamNode();
                    translateParamNode2.filterType = translateParamNode.filterType;
                    translateParamNodes.add(translateParamNode2);
                }
            }
        }
        SvEditSessionManager.getInstance().setTranslateParamNodes(translateParamNodes);
        editEffectWrapper.setTranslateParam(translateParamNodes);
        ArrayList<SplitScreenParamNode> splitScreenParams = SvEditSessionManager.getInstance().getSplitScreenParams();
        if (splitScreenParams == null) {
            splitScreenParams = new ArrayList<>();
        }
        // Pads split screen nodes the same way, copying partCount from the first node when
        // apply-all is set.
        if (SvEditSessionManager.getInstance().isSplitScreenApplyAll() && splitScreenParams.size() > 0) {
            SplitScreenParamNode splitScreenParamNode = splitScreenParams.get(0);
            if (materialList.size() > splitScreenParams.size()) {
                for (int i = splitScreenParams.size(); i < materialList.size(); i++) {
                    SplitScreenParamNode splitScreenParamNode2 = new SplitScreenParamNode();
                    splitScreenParamNode2.partCount = splitScreenParamNode.partCount;
                    splitScreenParams.add(splitScreenParamNode2);
                }
            }
        }

        editEffectWrapper.setSplitScreenParam(splitScreenParams);
        // The session filter is applied last, after the other effect params are in place.
        SVFilterDataEntity videoFuncEntity = SvEditSessionManager.getInstance().getSvFilterDataEntity();
        if (videoFuncEntity != null) {

            applyFilter(videoFuncEntity.getModel(), videoFuncEntity.getAndroid_strength());
        }
    }

    /**
     * When the session disables background audio the track is sent volume 0; the resulting value
     * then goes through SvEditUtil.clampOffset before reaching the player.
     */
    private void setBackgroundAudioVolume(String audioPath, int backgroundAudioVolume) {
        KGSvLog.d(TAG, "setBackgroundAudioVolume: backgroundAudioVolume=" + backgroundAudioVolume);
        int backgroundAudioVolume1 = SvEditSessionManager.getInstance().getBackgroundAudioVolumeEnable() ? backgroundAudioVolume : 0;
        player.setBackgroundAudioVolume(audioPath, SvEditUtil.clampOffset(backgroundAudioVolume1));
    }

    /**
     * Same rule for the video's own sound: a disabled track gets 0, then clampOffset.
     */
    private void setVoiceVolume(int voiceTrackVolume) {
        KGSvLog.d(TAG, "setVolume: voiceTrackVolume=" + voiceTrackVolume);
        int voiceTrackVolume1 = SvEditSessionManager.getInstance().getVideoVolumeEnable() ? voiceTrackVolume : 0;
        player.setVolume(SvEditUtil.clampOffset(voiceTrackVolume1));
    }

    /**
     * Listeners are cleared before stop and reattached with a fresh SizeAwarePlayerListener before
     * the new data source is set, so the next onPrepared fits the view and reapplies edit params
     * for the new list.
     */
    private void reloadDataSource(ArrayList<MaterialEditPlayerItem> list) {
        if (player == null) {
            KGSvLog.e(TAG, "reloadDataSource: mEditPlayerView is null");
            return;
        }
        clearPlayerListeners();
        player.stop();
        attachPlayerListeners();
        applyMaterialList(list);
    }

    private void clearPlayerListeners() {
        if (player != null) {

            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnErrorListener(null);
            player.setOnRenderStartListener(null);
            player.setOnInfoListener(null);
        }
        if (playerListener != null) {
            playerListener = null;
        }
    }

    /**
     * A single listener instance serves all six player callbacks.
     */
    private void attachPlayerListeners() {
        if (player != null) {
            playerListener = new SizeAwarePlayerListener(this);

            player.setOnPreparedListener(playerListener);
            player.setOnCompletionListener(playerListener);
            player.setOnSeekCompleteListener(playerListener);
            player.setOnErrorListener(playerListener);
            player.setOnRenderStartListener(playerListener);
            player.setOnInfoListener(playerListener);
        }
    }

    /**
     * Sets the size fitVideoToView uses to fixed 720 by 1280 values rather than the arguments,
     * refits the view, then starts playback without checking shouldPlay. It is called from
     * SizeAwarePlayerListener before the base onPrepared runs.
     */
    final void startWithVideoSize(int videoWidth, int videoHeight, int videoRotation) {
        this.videoWidth = 720;
        this.videoHeight = 1280;
        fitVideoToView();
        player.start();
    }

    /**
     * filterSetOnlyOne applies this filter on its own. While paused, the player seeks to its
     * current position so the change can show without starting playback.
     */
    private void applyFilter(String filterPath, float filterStrength) {
        if (player != null) {

            player.getEditEffectWrapper().filterSetOnlyOne(filterPath, filterStrength);
            if (!player.isPlaying()) {
                player.seekTo(player.getCurrentPosition());
            }
        }
    }

    @Override
    public void onResume() {
        shouldPlay = true;
        resumePlayback();
    }

    /**
     * Starts only when a player exists and playback is wanted; setPlaybackState(true) then starts
     * the progress loop and effect scheduling.
     */
    private void resumePlayback() {
        if (player != null && shouldPlay) {
            player.start();
            setPlaybackState(true);
        }
    }

    /**
     * Records the offset under the given key, then re-adds the session's audio starting 200 ms
     * earlier (an offset of 5000 starts it at 4800). The length comes from audio.time, whereas
     * applyEditParams uses getDuration. Volumes are reapplied and playback rewinds to 0 so music
     * and video line up.
     */
    public void addBackgroundAudio(String audioPath, long startOffset) {
        backgroundOffsets.put(audioPath, startOffset);

        BackgroundMusicPlayEntity backgroundMusicPlayEntity = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity();
        if (backgroundMusicPlayEntity != null) {
            String audioPath1 = SvEditSessionManager.getInstance().getBackgroundAudioPath();
            player.addBackgroundAudioPath(audioPath1, startOffset - 200, backgroundMusicPlayEntity.kadian.audio.time, true);
            setBackgroundAudioVolume(audioPath1, SvEditSessionManager.getInstance().getBackgroundAudioVolume());
            setVoiceVolume(SvEditSessionManager.getInstance().getVideoVolume());
            player.seekTo(0);

        }
    }

    @Override
    public void onCreate() {
    }

    /**
     * Pauses first, then clears the wish to play so later prepare, completion and clip-jump events
     * do not restart playback.
     */
    public void pause() {
        pausePlayback();
        shouldPlay = false;
    }

    private void pausePlayback() {
        if (player != null) {
            player.pause();
            setPlaybackState(false);
        }
    }

    /**
     * A null or empty list is ignored. Otherwise the nodes are saved to the session, pushed to the
     * player, and playback seeks to the start of the current clip, which is the sum of the
     * effective durations before playIndex. Example: durations 3000 and 2000 with playIndex 2 seek
     * to 5000.
     */
    private void applySplitScreen(ArrayList<SplitScreenParamNode> nodes) {
        if (nodes != null && nodes.size() > 0) {
            if (player != null) {
                SvEditSessionManager.getInstance().setSplitScreenParamNodes(nodes);
                player.getEditEffectWrapper().setSplitScreenParam(nodes);
                long pos = 0;
                for (int i = 0; i < playIndex; i++) {
                    pos += materialList.get(i).getEffectiveDuration();
                }
                player.seekTo((int) pos);
            }

        }

    }


    /**
     * Event bus entry on the main thread. The code selects the action and the payload type, so a
     * payload of the wrong type for its code throws ClassCastException.
     */
    public void onEventMainThread(TaggedMessage event) {
        if (event == null) {
            return;
        }
        if (event.code == 0) {
            // Code 0 jumps to the start of the clip at the payload index. Example: clip durations
            // 4000, 2500, 3000 with index 2 seek to 6500. Playback starts if it is stopped and
            // still wanted.
            int index = (int) event.payload;
            long pos = 0;
            for (int i = 0; i < index; i++) {
                pos += materialList.get(i).getEffectiveDuration();
            }
            player.seekTo((int) pos);
            playIndex = index;
            if (!player.isPlaying() && shouldPlay) {
                player.start();
                setPlaybackState(true);
            }


        } else if (1 == event.code) {
            int currentPlay = (int) event.payload;
            // Code 1: payload 0 pauses; payload 2 toggles, pausing while playing and resuming
            // otherwise; any other nonzero value resumes. previewTranslate posts 1 to start and 0
            // to stop.
            if (currentPlay != 0 && (!isPlaying() || currentPlay != 2)) {
                resumePlayback();
            } else {
                pausePlayback();
            }


            // 处理分屏参数
        } else if (16 == event.code) {
            // Code 16 sets a split screen part count from the payload's type field.
            VideoFuncEntity videoFuncEntity = (VideoFuncEntity) event.payload;

            ArrayList<SplitScreenParamNode> splitScreenParams = SvEditSessionManager.getInstance().getSplitScreenParams();
            if (splitScreenParams == null) {
                splitScreenParams = new ArrayList<>();
            }
            boolean splitScreenApplyAll = SvEditSessionManager.getInstance().isSplitScreenApplyAll();
            int size = splitScreenParams.size();

            // When apply-all is on, or the list has no node at playIndex yet, the list is walked
            // once per clip and missing nodes are created. Only the current clip, or every clip
            // under apply-all, gets the new count. Example: 3 clips, an empty list and playIndex 1
            // without apply-all create 3 nodes, and only node 1 gets the type. Otherwise the
            // existing node is edited in place.
            if (splitScreenApplyAll || size <= playIndex) {
                for (int i = 0; i < materialList.size(); i++) {
                    boolean needAdd = false;
                    SplitScreenParamNode splitScreenParamNode = null;
                    if (i < size) {
                        splitScreenParamNode = splitScreenParams.get(i);
                    } else {
                        needAdd = true;
                        splitScreenParamNode = new SplitScreenParamNode();
                    }
                    if (splitScreenApplyAll || i == playIndex) {
                        splitScreenParamNode.partCount = videoFuncEntity.type;
                    }
                    if (needAdd) {
                        splitScreenParams.add(splitScreenParamNode);
                    }
                }

            } else {
                splitScreenParams.get(playIndex).partCount = videoFuncEntity.type;
            }


            applySplitScreen(splitScreenParams);
        } else if (32 == event.code) {
            if (TextUtils.equals(event.tag, "edit")) {
                Pair<String, Float> payload = (Pair<String, Float>) event.payload;
                String filterName = payload.first;
                float strengthRate = payload.second;
                applyFilter(filterName, strengthRate);

            }
        } else if (50 == event.code) {
            // Code 50 reloads the session material unless the activity is finishing and not in the
            // foreground.
            boolean isFinishing = this.activity.isFinishing();
            boolean foreground = DeviceInfo.isForeground(this.activity, this.activity.getClass().getName());
            KGSvLog.d(TAG, "onEventMainThread: isFinishing=" + isFinishing + " foreground=" + foreground);
            if (!this.activity.isFinishing() || foreground) {
                reloadDataSource(SvEditSessionManager.getInstance().getMaterialList());
            }
        } else if (48 == event.code) {
            int voiceTrackVolume = (int) event.payload;

            setVoiceVolume(voiceTrackVolume);
        } else if (49 == event.code) {
            // Code 49 carries the audio path and its volume as a pair.
            Pair<String, Integer> pair = (Pair<String, Integer>) event.payload;
            setBackgroundAudioVolume(pair.first, pair.second);

        } else if (3 == event.code) {
            // Code 3 seeks to an absolute position given in the same units as getCurrentPosition.
            int seekTime = (int) event.payload;
            player.seekTo(seekTime);
        } else if (64 == event.code) {
            // Code 64 reapplies the session's transitions, defaulting to an empty list, then plays
            // a preview around them.
            ArrayList<TranslateParamNode> translateParams = SvEditSessionManager.getInstance().getTranslateParamNodes();
            if (translateParams == null) {
                translateParams = new ArrayList<>();
            }
            player.getEditEffectWrapper().setTranslateParam(translateParams);
            previewTranslate();

        } else if (80 == event.code || 81 == event.code) {
            reloadDataSource((ArrayList<MaterialEditPlayerItem>) event.payload);
        } else if (96 == event.code) {
            // Code 96 first cancels queued effect switches. A non-null entity means the effect is
            // held: playback resumes and that effect is set. A null entity means release: playback
            // pauses and the effect is cleared with -1.
            cancelEffectScheduling();

            EditEffectWrapper editEffectWrapper = player.getEditEffectWrapper();
            VideoEffectEntity videoEffectEntity = (VideoEffectEntity) event.payload;
            boolean isPress = videoEffectEntity != null;
            KGSvLog.d(TAG, "onEventMainThread: currentState=" + player.getCurrentState() + " isPress=" + isPress);
            if (isPress) {
                resumePlayback();
                editEffectWrapper.setTimeEffect(videoEffectEntity.mEffectType);
            } else {
                pausePlayback();
                editEffectWrapper.setTimeEffect(-1);
            }


        } else if (99 == event.code) {
            // Code 99 is posted by startEffectScheduling with the effect found at the current
            // position.
            int payload = (int) event.payload;
            EditEffectWrapper editEffectWrapper = player.getEditEffectWrapper();
            editEffectWrapper.setTimeEffect(payload);
        }

    }

    /**
     * Plays just the transition being edited and pauses at its end. Without apply-all the window
     * is centred on the end of the current clip: if clips up to and including playIndex total 6000
     * and the transition is 500, it runs from 5500 to 6500. With apply-all it spans from 0 to the
     * end of the last clip.
     */
    private void previewTranslate() {
        int index = getPlayIndex();
        long videoStartTime = MaterialDurationUtil.getTotalDurationBefore(index + 1);
        long translationTime = MaterialDurationUtil.getTransitionDuration(index);

        long startPlayTime = 0;
        long endPlayTime = 0;
        if (!SvEditSessionManager.getInstance().isTranslateApplyAll()) {
            startPlayTime = videoStartTime - translationTime;
            endPlayTime = videoStartTime + translationTime;
        } else {
            startPlayTime = 0;
            endPlayTime = MaterialDurationUtil.getTotalDurationThrough(SvEditSessionManager.getInstance().getMaterialSize() - 1);
        }
        KGSvLog.d(TAG, "previewTranslate: startPlayTime=" + startPlayTime + " endPlayTime=" + endPlayTime + " videoStartTime=" + videoStartTime + " translationTime=" + translationTime);
        player.seekTo((int) startPlayTime);
        // This reaches code 1 with payload 1, which resumes playback from the seek position.
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 1));

        // Drops any earlier preview poll so that only one window is watched at a time.
        SubscriptionUtils.unsubscribeAll(previewSubscription);

        final long previewEndTime = endPlayTime;
        // polls the play position every 100ms and pauses once the preview range is over
        previewSubscription = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS, Schedulers.computation()).onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Ticks already queued on the main thread can still arrive after
                        // unsubscribe, so a null subscription means the poll has ended.
                        if (previewSubscription == null) {
                            return;
                        }
                        // If playback stops for another reason, polling ends without posting a
                        // pause.
                        if (!player.isPlaying()) {
                            previewSubscription.unsubscribe();
                            previewSubscription = null;
                            return;
                        }

                        long time = player.getCurrentPosition();
                        KGSvLog.d(TAG, "previewTranslate-call: time=" + time);
                        if (previewSubscription == null) {
                            return;
                        }
                        // Pauses once the position is within 90 ms of the end: with previewEndTime
                        // 6500, the first tick at 6410 or later posts code 1 with payload 0 and
                        // ends the poll.
                        if ((int) previewEndTime - 90 <= time) {
                            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 0));
                            previewSubscription.unsubscribe();
                            previewSubscription = null;
                        }
                    }
                });

    }

    /**
     * This and the next accessors fall back to false or 0 while no player view is set.
     */
    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();

        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();

        }
        return 0;
    }

    @Override
    public int getCurrentState() {
        if (player != null) {
            return player.getCurrentState();

        }
        return 0;
    }

    @Override
    public int getPlayIndex() {
        return playIndex;
    }

    /**
     * Negative positions are reported as 0; the event carries the position paired with the total
     * duration.
     */
    private void postProgress() {
        if (player != null) {
            int currentPosition = player.getCurrentPosition();
            currentPosition = currentPosition < 0 ? 0 : currentPosition;
            SvEnvInnerManager.getInstance().eventBusPost(new CodeMessage((short) 1, new Pair<>(currentPosition, player.getDuration())));
        }
    }

    /**
     * Once the player state is at least 2, the session maps the current video position to a clip
     * index, and a message is posted only when that index changes. The progress listener hears
     * positions only while the player is playing.
     */
    private void tickProgress() {

        if (player != null) {
            if (player.getCurrentState() >= 2) {
                int currentVideoIndex = SvEditSessionManager.getInstance().getCurPlayIndex(player.getCurrentVideoPosition());
                if (playIndex != currentVideoIndex) {
                    playIndex = currentVideoIndex;
                    SvEnvInnerManager.getInstance().eventBusPost(new CodeMessage((short) 2, playIndex));
                }
            }
            if (player.isPlaying() && progressListener != null) {
                int currentPosition = player.getCurrentPosition();
                KGSvLog.d("playprogress", "position" + currentPosition);
                progressListener.onProgress(currentPosition);
            }
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public boolean isAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Stops the player and drops its listeners, cancels the pending progress tick and the preview
     * poll, then leaves the event bus.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            clearPlayerListeners();
        }
        if (handler != null) {
            handler.removeMessages(PlayHandler.MSG_PROGRESS);
        }
        SubscriptionUtils.unsubscribeAll(previewSubscription);
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }

    /**
     * Static, with only a weak reference to the delegate, so delayed messages still queued do not
     * keep the delegate reachable.
     */
    public static class PlayHandler extends Handler {
        /**
         * Left at its default of 0.
         */
        static int MSG_PROGRESS;
        static int MSG_SYNC = 1;
        static int MSG_EFFECT = 2;
        private WeakReference<VideoEditPlayDelegate> getVideoEditPlayDelegateWeakReference;

        public PlayHandler(VideoEditPlayDelegate videoEditPlayDelegate) {
            getVideoEditPlayDelegateWeakReference = new WeakReference<>(videoEditPlayDelegate);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoEditPlayDelegate videoEditPlayDelegate = getVideoEditPlayDelegateWeakReference.get();
            super.handleMessage(msg);

            // Each progress tick posts the position, updates the clip index, and removes duplicate
            // ticks, since setPlaybackState can queue another while one is pending. It reschedules
            // itself after 20 ms only while playing, so the loop stops after a pause until
            // setPlaybackState(true) sends a new tick.
            if (MSG_PROGRESS == msg.what) {
                videoEditPlayDelegate.postProgress();
                videoEditPlayDelegate.tickProgress();
                removeMessages(MSG_PROGRESS);
                if (videoEditPlayDelegate.player == null) {
                    return;
                }
                if (videoEditPlayDelegate.player.isPlaying()) {
                    sendEmptyMessageDelayed(MSG_PROGRESS, 20L);
                }
            } else if (MSG_EFFECT == msg.what) {
                try {
                    KGSvLog.d(TAG, "handleMessage: taskId->" + msg.arg1 + " flag->" + msg.arg2 + " .intent to setEffect to " + msg.obj + " now PlayPosition is :" + videoEditPlayDelegate.getCurrentPosition());
                    // arg1 is the version when scheduling began and arg2 the version when this
                    // message was built. A mismatch between them, or with the current version,
                    // means a cancel or newer start ran since, possibly after removeMessages could
                    // catch it. Switches are also dropped while the edit effect state is 1 or when
                    // not playing.
                    if (SvEditSessionManager.getInstance().getCurEditEffectState() == 1 || msg.arg1 != msg.arg2 || msg.arg1 != (int) videoEditPlayDelegate.taskVersion) {
                        return;
                    }
                    // A switch that passes the version check is still applied only while the
                    // player is playing.
                    if (videoEditPlayDelegate.isPlaying())
                        videoEditPlayDelegate.player.getEditEffectWrapper().setTimeEffect((Integer) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Non-static, so its callbacks act on the enclosing delegate's player and state; one instance
     * is registered for all callback types.
     */
    public class PlayerListener implements OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener, OnRenderStartListener, OnSeekCompleteListener {


        @Override
        public void onRenderStart(EditPlayer editPlayer) {
            KGSvLog.d(TAG, "onRenderStart: ");
        }

        @Override
        public boolean onInfo(EditPlayer editPlayer, int what, int extra) {
            KGSvLog.d(TAG, "onInfo: var2=" + what + " var3=" + extra);
            return false;
        }

        /**
         * Reapplies all session edits on every prepare, then starts playback only if it is still
         * wanted.
         */
        @Override
        public void onPrepared(EditPlayer editPlayer) {
            KGSvLog.d(TAG, "onPrepared: ");
            applyEditParams();
            if (shouldPlay) {
                player.start();
                setPlaybackState(true);
            }
        }

        /**
         * Posts CodeMessage 4, then reschedules effect switches while playing, because queued
         * delays were measured from the position before the seek.
         */
        @Override
        public void onSeekComplete(EditPlayer editPlayer) {

            KGSvLog.d(TAG, "onSeekComplete: ");
            SvEnvInnerManager.getInstance().eventBusPost(new CodeMessage((short) 4));
            cancelEffectScheduling();
            if (isPlaying()) {
                startEffectScheduling();
            }

        }

        /**
         * In edit effect states 1 and 2, posts CodeMessage 3 and rewinds without restarting.
         * Otherwise playback loops from 0 while it is still wanted.
         */
        @Override
        public void onCompletion(EditPlayer editPlayer) {

            KGSvLog.d(TAG, "onCompletion: ");
            int curEditEffectState = SvEditSessionManager.getInstance().getCurEditEffectState();
            if (1 == curEditEffectState || 2 == curEditEffectState) {
                SvEnvInnerManager.getInstance().eventBusPost(new CodeMessage((short) 3));
                player.seekTo(0);
                return;
            }
            player.seekTo(0);
            if (shouldPlay) {
                player.start();
            }
        }

        /**
         * Reports the stopped state so the progress loop and effect switches end; returning false
         * leaves the error otherwise unhandled here.
         */
        @Override
        public boolean onError(EditPlayer editPlayer, int what, int extra) {
            KGSvLog.d(TAG, "onError: var2=" + what + " var3=" + extra);
            setPlaybackState(false);
            return false;
        }
    }

    /**
     * Announces the state with CodeMessage 0. Playing starts the progress loop and schedules
     * effect switches; stopping cancels pending switches.
     */
    private void setPlaybackState(boolean playing) {
        SvEnvInnerManager.getInstance().eventBusPost(new CodeMessage((short) 0, playing));
        if (playing) {
            if (handler != null) {
                handler.sendEmptyMessage(PlayHandler.MSG_PROGRESS);
                handler.sendEmptyMessage(PlayHandler.MSG_SYNC);

            }
        }
        if (playing) {
            startEffectScheduling();
        } else {
            cancelEffectScheduling();
        }
    }

    /**
     * Captures a new version, then the task finds the effect covering the current position plus 1
     * ms and posts it as code 99, unless the edit effect state is 1 or a newer version has
     * appeared. Every node ending at or after the current position gets a delayed switch: at 3000
     * ms, a node ending at 4500 fires after 1500 ms. Exceptions are only printed, and both result
     * callbacks are empty.
     */
    private void startEffectScheduling() {
        long startVersion = ++taskVersion;
        AsyncTask.loadAsync(this, new ITask<Void>() {

            @Override
            public Void run() {
                try {
                    long currentMs = getCurrentPosition();
                    int effect = SvEditSessionManager.getInstance().checkEffectType(new EffectNode(-1, (int) currentMs + 1));
                    KGSvLog.d(TAG, "current mls is :" + currentMs + "  start effect is ->" + effect);

                    if (SvEditSessionManager.getInstance().getCurEditEffectState() != 1 && startVersion == taskVersion) {
                        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 99, effect));
                    }
                    TreeSet<EffectNode> nodes = SvEditSessionManager.getInstance().getNodes();
                    if (nodes == null || nodes.size() <= 0) return null;
                    for (EffectNode node : nodes) {
                        int effect2 = SvEditSessionManager.getInstance().checkEffectType(node);
                        if (node.getEndTime() >= currentMs) {
                            Message message = new Message();
                            message.what = PlayHandler.MSG_EFFECT; //该标记是为了防止积压的消息不做处理
                            message.arg1 = (int) startVersion;
                            // arg1 is the version this run started with and arg2 the version when
                            // the message is built; a cancel or newer start in between makes them
                            // differ, and the handler drops the message.
                            message.arg2 = (int) taskVersion;
                            message.obj = effect2;
                            handler.sendMessageDelayed(message, node.getEndTime() - currentMs);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, new IResult<Void>() {

            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Also covers a scheduling task still running: messages it sends after this point carry an
     * older start version and fail the handler's check.
     */
    private void cancelEffectScheduling() {
        taskVersion++; //在调用setEffect之前++  以保证，之前的消息在此刻刷新
        handler.removeMessages(PlayHandler.MSG_EFFECT);
    }


    /**
     * Called with the current position on each progress tick while playing.
     */
    public interface ProgressListener {
        void onProgress(int time);
    }
}
