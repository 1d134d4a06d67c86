/*
 * Holds the state of one short-video edit in a process-wide manager, alongside the upload results
 * for that edit. Callers read and write fields of a shared edit session through guarded accessors,
 * which turn a missing session into defaults or a logged no-op. Effects are kept twice: as a list
 * of EffectParam and as an ordered TreeSet of boundary EffectNodes. getConvertEffectList merges
 * those nodes into non-overlapping segments. clearSession drops both sessions and the singleton
 * itself, so the next getInstance call builds a fresh manager.
 */
package com.zaltatro.api.session;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.session.SvEditSession;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.effect.entity.EffectNode;
import com.zaltatro.svedit.effect.entity.EffectNodeComparator;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.upload.uploadImpl.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Singleton manager; nearly every method reads the current mSvEditSession or mSvUploadSession, so
 * they share whatever session objects are installed at the time of the call.
 */
public class SvEditSessionManager implements ISvEditSessionManager {
    private static final String TAG = "SvEditSessionManager";
    /**
     * Set back to null by clearSession, which makes the next getInstance call build a new manager
     * with new sessions and mIndex back at zero.
     */
    private static volatile ISvEditSessionManager mInstance;
    /**
     * Replaced wholesale by setEditSessionFromDraft and nulled by clearSession; every accessor
     * must tolerate it being null.
     */
    private SvEditSession mSvEditSession;
    private SvUploadSession mSvUploadSession;
    /**
     * Counter stamped onto each effect by addEffect, so a higher value means added later;
     * checkEffectType relies on this to let the newest overlapping effect win.
     */
    private int mIndex;

    /**
     * Each new manager starts with an empty edit session and an upload session.
     */
    private SvEditSessionManager() {
        if (mSvEditSession == null) {
            mSvEditSession = new SvEditSession();
        }
        checkInitSvUploadSession();
    }

    public static ISvEditSessionManager getInstance() {
        // The lock is taken on every call, not only the first, so concurrent callers never see two
        // managers built.
        synchronized (SvEditSessionManager.class) {
            if (mInstance == null) {
                mInstance = new SvEditSessionManager();
            }
        }
        return mInstance;
    }

    @Override
    public void checkInitSvUploadSession() {
        if (mSvUploadSession == null) {
            mSvUploadSession = new SvUploadSession();
        }
    }

    @Override
    public void clearSession(boolean clearResidueData) {
        // While an upload is running the whole clear is skipped, so the session data, temp files
        // and singleton survive until a later call.
        if (VideoUploader.getInstance().isUploading()) {
            return;
        }
        if (clearResidueData) {
            // Must run before clearUploadSession below, because the file paths it deletes are read
            // from the upload session, which that call nulls.
            clearTmpFile();
        }
        if (mSvEditSession != null) {
            mSvEditSession.reset();
            mSvEditSession = null;
        }
        clearUploadSession();
        // Dropping the instance means references held by callers keep pointing at a manager whose
        // edit session is now null.
        if (mInstance != null) {
            mInstance = null;
        }
    }

    @Override
    public void clearUploadSession() {
        KGSvLog.s(TAG, "clearUploadSession: ");
        if (mSvUploadSession != null) {
            mSvUploadSession.reset();
            mSvUploadSession = null;
        }
    }

    /**
     * 清除session缓存时清除临时文件
     */
    private void clearTmpFile() {
        // Each path comes from the upload session getters, which return an empty string when there
        // is no upload session.
        FileUtils2.deleteFile(getVideoCoverPath());
        FileUtils2.deleteFile(getWebpCoverPath());
        FileUtils2.deleteFile(getFirstFramePath());
    }

    @Override
    public void copySessionToDraft(VideoDraftEntity entity) {
        // Stores the session's copy() result rather than the live object; entity.session is left
        // untouched when there is no session.
        if (mSvEditSession != null) {
            entity.session = mSvEditSession.copy();
        }
    }

    @Override
    public void setEditSessionFromDraft(SvEditSession session) {
        if (mSvEditSession != null) {
            // The old session is reset before being replaced; the passed object is then adopted
            // directly, and a null argument leaves the manager without an edit session.
            mSvEditSession.reset();
        }
        mSvEditSession = session;
    }

    @Override
    public String getSessionId() {
        // An empty string stands for "no session", not for a session whose id is blank.
        if (mSvEditSession != null) {
            return mSvEditSession.sessionId;
        }
        return "";
    }

    @Override
    public void setMaterialList(ArrayList<MaterialEditPlayerItem> materialList) {
        if (mSvEditSession != null) {
            mSvEditSession.materials = materialList;
        } else {
            KGSvLog.e(TAG, "setMaterialList: session is null");
        }
    }

    @Override
    public void setSvFilterDataEntity(SVFilterDataEntity filterDataEntity) {
        if (mSvEditSession != null) {
            mSvEditSession.filterData = filterDataEntity;
        } else {
            KGSvLog.e(TAG, "setSvFilterDataEntity: session is null");
        }
    }

    @Override
    public SVFilterDataEntity getSvFilterDataEntity() {
        return mSvEditSession != null ? mSvEditSession.filterData : null;
    }

    @Override
    public void setBackgroundMusicPlayEntity(BackgroundMusicPlayEntity
                                                     backgroundMusicPlayEntity) {
        if (mSvEditSession != null) {
            mSvEditSession.backgroundMusic = backgroundMusicPlayEntity;
        } else {
            KGSvLog.e(TAG, "setBackgroundMusicEntity: session is null");
        }
    }

    @Override
    public int getBackgroundAudioStartTime() {
        int startTime = 0;
        if (mSvEditSession != null) {
            if (mSvEditSession.selectedIndex == -1) {
                if (mSvEditSession.backgroundMusic != null
                        && mSvEditSession.backgroundMusic.kadian != null
                        && mSvEditSession.backgroundMusic.kadian.audio != null) {
                    startTime = mSvEditSession.backgroundMusic.kadian.audio.start;
                }
            } else {
                startTime = mSvEditSession.selectedIndex;
            }
        }
        return startTime;
    }

    @Override
    public void setBackgroundAudioStartTime(int startTime) {
        if (mSvEditSession != null) {
            mSvEditSession.selectedIndex = startTime;
        }
    }

    @Override
    public void setSplitScreenApplyAll(boolean enable) {
        if (mSvEditSession != null) {
            mSvEditSession.splitScreenEnabled = enable;
        }
    }

    @Override
    public boolean isSplitScreenApplyAll() {
        return mSvEditSession != null ? mSvEditSession.splitScreenEnabled : false;
    }

    @Override
    public ArrayList<SplitScreenParamNode> getSplitScreenParams() {
        return mSvEditSession != null ? mSvEditSession.splitScreenParams : null;
    }

    @Override
    public void setSplitScreenParamNodes(ArrayList<SplitScreenParamNode> nodes) {
        if (mSvEditSession != null) {
            mSvEditSession.splitScreenParams = nodes;
        }
    }

    /**
     * Returns the partCount of the node at index, or 0 when there is no session, no list, or the
     * index is past the end.
     */
    @Override
    public int getSplitScreenTypeByIndex(int index) {
        if (mSvEditSession != null && mSvEditSession.splitScreenParams != null
                && mSvEditSession.splitScreenParams.size() > index) {
            return mSvEditSession.splitScreenParams.get(index).partCount;
        }
        return 0;
    }

    @Override
    public void setPictureDynamicParam(ArrayList<PictureDynamicParamNode> pictureDynamicParamNode) {
        if (mSvEditSession != null) {
            mSvEditSession.pictureDynamicParams = pictureDynamicParamNode;
        }
    }

    @Override
    public ArrayList<PictureDynamicParamNode> getPictureDynamicParams() {
        return mSvEditSession != null ? mSvEditSession.pictureDynamicParams : null;
    }

    /**
     * The background audio path is kept in the session's description field, and
     * setBackgroundAudioPath writes the same field.
     */
    @Override
    public String getBackgroundAudioPath() {
        return mSvEditSession != null ? mSvEditSession.description : "";
    }

    @Override
    public void setBackgroundAudioPath(String path) {
        if (mSvEditSession != null) {
            mSvEditSession.description = path;
        }
    }

    @Override
    public BackgroundMusicPlayEntity getBackgroundMusicPlayEntity() {
        if (mSvEditSession != null) {
            return mSvEditSession.backgroundMusic;
        }
        return null;
    }

    @Override
    public ArrayList<MaterialEditPlayerItem> getMaterialList() {
        if (mSvEditSession != null) {
            return mSvEditSession.materials;
        }
        return null;
    }

    @Override
    public int getCurPlayIndex(long playedTime) {
        int index = 0;
        if (mSvEditSession != null && mSvEditSession.materials != null) {
            long videoTime = 0;
            for (int i = 0; i < mSvEditSession.materials.size(); i++) {
                videoTime += mSvEditSession.materials.get(i).getEffectiveDuration();
                if (playedTime < videoTime) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void setEditType(int editType) {
        if (mSvEditSession != null) mSvEditSession.editType = editType;
    }

    @Override
    public int getEditType() {
        return mSvEditSession != null ? mSvEditSession.editType : 0;
    }

    @Override
    public int getMaterialSize() {
        int size = 0;
        if (mSvEditSession != null && mSvEditSession.materials != null) {
            size = mSvEditSession.materials.size();
        }
        return size;
    }

    @Override
    public MaterialEditPlayerItem getMaterialItemByPos(int pos) {
        MaterialEditPlayerItem item = null;
        if (mSvEditSession != null && mSvEditSession.materials != null
                && mSvEditSession.materials.size() > pos) {
            item = mSvEditSession.materials.get(pos);
        }
        return item;
    }

    @Override
    public void setSourceInfoList(ArrayList<SourceInfo> sourceInfoList) {
        if (mSvEditSession != null) {
            mSvEditSession.sources = sourceInfoList;
        }
    }

    @Override
    public ArrayList<SourceInfo> getSourceInfoList() {
        return mSvEditSession != null ? mSvEditSession.sources : null;
    }

    @Override
    public void updateSourceInfoPath(String type, int index, String account) {
        if (mSvEditSession != null && mSvEditSession.sources != null
                && mSvEditSession.sources.size() > index
                && mSvEditSession.sources.get(index) != null) {
            mSvEditSession.sources.get(index).mSourcePath = type;
        }
    }

    @Override
    public void setVideoVolume(int volume) {
        if (mSvEditSession != null) {
            mSvEditSession.qualityLevel = volume;
        }
    }

    @Override
    public int getVideoVolume() {
        int currentVolume = 0;
        // Returns 0 whenever video volume is disabled, even if a nonzero level is stored in
        // qualityLevel.
        if (mSvEditSession != null&&getVideoVolumeEnable()) {
            currentVolume = mSvEditSession.qualityLevel;
        }
        return currentVolume;
    }

    @Override
    public void setBackgroundAudioVolumeEnable(boolean enable) {
        if (mSvEditSession != null) {
            mSvEditSession.keepAspect = enable;
        }
    }

    @Override
    public boolean getBackgroundAudioVolumeEnable() {
        // The background-audio enable flag lives in keepAspect and defaults to true when there is
        // no session; the video flag below uses autoSave the same way.
        return mSvEditSession != null ? mSvEditSession.keepAspect : true;
    }

    @Override
    public void setVideoVolumeEnable(boolean enable) {
        if (mSvEditSession != null) {
            mSvEditSession.autoSave = enable;
        }
    }

    @Override
    public boolean getVideoVolumeEnable() {
        return mSvEditSession != null ? mSvEditSession.autoSave : true;
    }

    @Override
    public void setBackgroundAudioVolume(int volume) {
        if (mSvEditSession != null) {
            mSvEditSession.previewQuality = volume;
        }
    }

    @Override
    public int getBackgroundAudioVolume() {
        // The background audio volume is stored in previewQuality and reads as 0 without a
        // session.
        return mSvEditSession != null ? mSvEditSession.previewQuality : 0;
    }

    @Override
    public void setTranslateApplyAll(boolean enable) {
        if (mSvEditSession != null) {
            mSvEditSession.translateEnabled = enable;
        }
    }

    @Override
    public boolean isTranslateApplyAll() {
        return mSvEditSession != null ? mSvEditSession.translateEnabled : false;
    }

    @Override
    public ArrayList<TranslateParamNode> getTranslateParamNodes() {
        return mSvEditSession != null ? mSvEditSession.translateParams : null;
    }

    @Override
    public void setTranslateParamNodes(ArrayList<TranslateParamNode> nodes) {
        if (mSvEditSession != null) {
            mSvEditSession.translateParams = nodes;
        }
    }

    @Override
    public TranslateParamNode getTranslateParamNodesByIndex(int index) {
        if (mSvEditSession != null && mSvEditSession.translateParams != null
                && mSvEditSession.translateParams.size() > index) {
            return mSvEditSession.translateParams.get(index);
        }
        return null;
    }

    @Override
    public boolean hasClip() {
        // The clip flag is kept in the session's reversed field, which setHasClip writes.
        return mSvEditSession != null ? mSvEditSession.reversed : false;
    }

    @Override
    public void setHasClip(boolean isClip) {
        if (mSvEditSession != null) {
            mSvEditSession.reversed = isClip;
        }
    }

    @Override
    public void setCurEditEffectState(int state) {
        if (mSvEditSession != null) {
            mSvEditSession.rotation = state;
        }
    }

    @Override
    public int getCurEditEffectState() {
        // The current effect edit state is stored in the rotation field and reads as 0 without a
        // session.
        return mSvEditSession != null ? mSvEditSession.rotation : 0;
    }

    @Override
    public void setEffectParams(ArrayList<EffectParam> effectParams) {
        if (mSvEditSession != null) {
            mSvEditSession.effectParams = effectParams;
        }
    }

    @Override
    public final void addEffectNode(EffectParam effectParam) {
        // Each effect adds two boundary nodes to the ordered set, which is created lazily with
        // EffectNodeComparator on first use.
        if (mSvEditSession != null) {
            if (mSvEditSession.effectNodes == null) {
                initEffectNode();
            }
            //特效起点记录特效类型，结束后一位记录-1
            mSvEditSession.effectNodes.add(new EffectNode(effectParam.getmEffectType(),
                    effectParam.getmStartTime()));
            // The closing node sits one unit past the inclusive end time, so an effect covering
            // 100..199 produces nodes at 100 and 200.
            mSvEditSession.effectNodes.add(new EffectNode(-1, effectParam.getmEndTime() + 1));
            KGSvLog.d(TAG, "add node : " + effectParam.getmStartTime() + " , "
                    + effectParam.getmEndTime()
                    + " effectype=" + effectParam.getmEffectType()
                    + " index=" + effectParam.getmIndex());
        }
    }

    /**
     * Both ends are inclusive: an effect covering 100..199 contains 100 and 199 but not 200.
     */
    private boolean contains(EffectParam effectParam, int time) {
        if (effectParam.getmStartTime() <= time && effectParam.getmEndTime() >= time) {
            return true;
        }
        return false;
    }

    @Override
    public final int checkEffectType(EffectNode currentNode) {
        EffectParam currentEffect = null;
        int resultEffectType = -1;
        if (mSvEditSession != null) {
            if (!ListUtils.isEmpty(mSvEditSession.effectParams)) {
                for (EffectParam temp : mSvEditSession.effectParams) {
                    if (currentEffect == null && contains(temp, currentNode.getEndTime())) {
                        currentEffect = temp;
                        resultEffectType = currentEffect.getmEffectType();
                        continue;
                    }
                    if (contains(temp, currentNode.getEndTime()) &&
                            currentEffect != null && currentEffect.getmIndex() < temp.getmIndex()) {
                        currentEffect = temp;
                        resultEffectType = currentEffect.getmEffectType();
                    }
                }
            }
        }
        return resultEffectType;
    }

    @Override
    public ArrayList<EffectParam> getEffectParams() {
        // Creates an empty list when the session has none, so with a session the caller always
        // gets a list it can add to.
        checkEffectParamsList();
        return mSvEditSession.effectParams;
    }

    private void checkEffectParamsList() {
        if (mSvEditSession != null && mSvEditSession.effectParams == null) {
            mSvEditSession.effectParams = new ArrayList<>();
        }
    }

    @Override
    public void addEffect(EffectParam effect) {
        checkEffectParamsList();
        if (mSvEditSession != null) {
            // The post-increment stamps the current counter onto the effect before advancing it,
            // so the first effect gets 0 and the next gets 1.
            effect.setmIndex(mIndex++);
            mSvEditSession.effectParams.add(effect);
        }
    }

    @Override
    public boolean hasEffect() {
        if (mSvEditSession != null) {
            return !ListUtils.isEmpty(mSvEditSession.effectParams);
        }
        return false;
    }

    private void initEffectNode() {
        if (mSvEditSession != null) {
            // Ordering and equality of nodes in the set come from EffectNodeComparator, which the
            // boundary lookups in removeEffectParam depend on.
            EffectNodeComparator comparator = new EffectNodeComparator();
            mSvEditSession.effectNodes = new TreeSet<>(comparator);
        }
    }

    @Override
    public void setNodes(TreeSet<EffectNode> nodes) {
        if (mSvEditSession != null) {
            if (mSvEditSession.effectNodes == null) {
                initEffectNode();
            }
            // Clears and refills the session's existing set instead of adopting the argument, so
            // the set keeps its comparator; a null argument simply empties it.
            mSvEditSession.effectNodes.clear();
            if (nodes != null) {
                mSvEditSession.effectNodes.addAll(nodes);
            }
        }
    }

    @Override
    public final TreeSet<EffectNode> getNodes() {
        return mSvEditSession != null ? mSvEditSession.effectNodes : null;
    }

    @Override
    public final ArrayList<EffectParam> getConvertEffectList() {
        ArrayList<EffectParam> list = new ArrayList<EffectParam>();
        if (mSvEditSession.effectNodes != null) {
            for (EffectNode currentNode : mSvEditSession.effectNodes) {
                // Every node's getStartTime slot is overwritten with the resolved type, so the
                // nodes in the set keep that value after this returns.
                int effectType = checkEffectType(currentNode);
                //设置当前点startTime为effectType
                currentNode.setStartTime(effectType);
            }
            try {
                // On an empty set first() throws NoSuchElementException, which the catch below
                // turns into an empty result.
                EffectNode first = mSvEditSession.effectNodes.first();
                if (first != null) {
                    EffectNode next;
                    EffectNode current = first;
                    // Pairs each node with the next one in comparator order. With n nodes this
                    // yields n-1 segments, each running from one boundary time to the next, and
                    // the final node produces no segment.
                    while ((next = mSvEditSession.effectNodes.higher(current)) != null) {
                        KGSvLog.d(TAG, "getConvertEffectList: EffectType=" + current.getStartTime()
                                + " StartTime=" + current.getEndTime()
                                + " NextStartTime=" + next.getEndTime()
                                + " index=" + current.label);
                        list.add(new EffectParam(current.getStartTime(),
                                current.getEndTime(), next.getEndTime()));
                        current = next;
                    }
                }
            } catch (Exception e) {
                // Any failure mid-walk returns the segments built so far, without the final log
                // line.
                return list;
            }
        }
        KGSvLog.d(TAG, "getConvertEffectList: " + list.toString());
        return list;
    }

    /**
     * Removal rebuilds the same two nodes that addEffectNode created. Finding them depends on
     * EffectNodeComparator treating them as equal. Nodes at one time collapse into one, so a node
     * that a remaining effect still starts or ends at is kept.
     */
    @Override
    public void removeEffectParam(EffectParam effectParam) {
        checkEffectParamsList();
        if (mSvEditSession != null) {
            // The param is removed first so that hasEffectNodeAt below checks only the effects
            // that remain.
            mSvEditSession.effectParams.remove(effectParam);
            if (mSvEditSession.effectNodes != null) {
                // Example: with A 100..199 and B 200..299, removing A drops the node at 100. The
                // node at 200 is kept because B still starts there.
                if (!hasEffectNodeAt(effectParam.getmStartTime())) {
                    mSvEditSession.effectNodes.remove(new EffectNode(effectParam.getmEffectType(),
                            effectParam.getmStartTime()));
                }
                if (!hasEffectNodeAt(effectParam.getmEndTime() + 1)) {
                    mSvEditSession.effectNodes.remove(new EffectNode(-1, effectParam.
                            getmEndTime() + 1));
                }
            }
        }
    }

    private boolean hasEffectNodeAt(int time) {
        // Matches a boundary the same way addEffectNode creates them, either at a start time or at
        // one past an end time.
        for (EffectParam temp : mSvEditSession.effectParams) {
            if (temp.getmStartTime() == time || temp.getmEndTime() + 1 == time) {
                return true;
            }
        }
        return false;
    }

    @Override
    public EffectParam getCurrentEffect() {
        // The most recently added effect is the last one in the list, or null if there is none.
        if (mSvEditSession == null) {
            return null;
        }
        ArrayList<EffectParam> effectParams = mSvEditSession.effectParams;
        if (effectParams == null || effectParams.isEmpty()) {
            return null;
        } else {
            return effectParams.get(effectParams.size() - 1);
        }
    }

    @Override
    public long getVideoTotalTime() {
        long videoTotalTime = 0;
        // Materials are read through the singleton rather than this instance's field.
        ArrayList<MaterialEditPlayerItem> materials = SvEditSessionManager.getInstance().
                getMaterialList();
        if (ListUtils.isEmpty(materials)) {
            return 0;
        }
        for (int i = 0; i < materials.size(); i++) {
            MaterialEditPlayerItem item = materials.get(i);
            if (item != null) {
                // Sums the raw durations and skips null items; getAfterClipVideoTotalTime uses
                // effective durations instead.
                videoTotalTime += item.getDuration();
            }
        }
        // Both total-time methods write the same duration field, so the stored value reflects
        // whichever one ran last.
        if (mSvEditSession != null && mSvEditSession.duration != videoTotalTime) {
            mSvEditSession.duration = videoTotalTime;
        }
        return videoTotalTime;
    }

    @Override
    public long getAfterClipVideoTotalTime() {
        long videoTotalTime = 0;
        ArrayList<MaterialEditPlayerItem> materials = SvEditSessionManager.getInstance().
                getMaterialList();
        if (ListUtils.isEmpty(materials)) {
            return 0;
        }
        for (int i = 0; i < materials.size(); i++) {
            MaterialEditPlayerItem item = materials.get(i);
            if (item != null) {
                videoTotalTime += item.getEffectiveDuration();
            }
        }
        if (mSvEditSession != null && mSvEditSession.duration != videoTotalTime) {
            mSvEditSession.duration = videoTotalTime;
        }
        return videoTotalTime;
    }

    @Override
    public String getDraftsSessionFolder() {
        String sessionFolder;
        long userId = SvEnvInnerManager.getInstance().getUserId();
        // Builds draftsDir + userId + "/" + sessionId + "/". For example, user 42 with session abc
        // gives draftsDir followed by 42/abc/. The folder is created if it is missing, and the
        // mkdirs result is not checked.
        sessionFolder = SvEditPaths.draftsDir + userId + "/"
                + mSvEditSession.sessionId
                + "/";
        File sessionFolderFile = new File(sessionFolder);
        if (!sessionFolderFile.exists()) {
            sessionFolderFile.mkdirs();
        }
        return sessionFolder;
    }

    @Override
    public void setLyricPath(String lyricPath) {
        // The lyric path is stored in the session's tag field, and getLyricPath reads the same
        // field.
        mSvEditSession.tag = lyricPath;
    }

    @Override
    public String getLyricPath() {
        return mSvEditSession != null ? mSvEditSession.tag : null;
    }

    @Override
    public void setCoverBssFileName(String coverBssFileName) {
        // Upload-session setters silently do nothing when there is no upload session, and the
        // string getters then return an empty string.
        if (mSvUploadSession != null) mSvUploadSession.coverBssFileName = coverBssFileName;
    }

    @Override
    public void setVideoBssFileName(String videoBssFileName, String videoHash) {
        if (mSvUploadSession != null) {
            mSvUploadSession.videoBssFileName = videoBssFileName;
            mSvUploadSession.videoBssHash = videoHash;
        }
    }

    @Override
    public String getCoverBssFileName() {
        return mSvUploadSession != null ? mSvUploadSession.coverBssFileName : "";
    }

    @Override
    public String getVideoBssFileName() {
        return mSvUploadSession != null ? mSvUploadSession.videoBssFileName : "";
    }

    @Override
    public String getVideoBssHash() {
        return mSvUploadSession != null ? mSvUploadSession.videoBssHash : "";
    }

    @Override
    public void setCompoundMp4Path(String compoundMp4Path) {
        if (mSvUploadSession != null) mSvUploadSession.compoundMp4Path = compoundMp4Path;
    }

    @Override
    public String getCompoundMp4Path() {
        return mSvUploadSession != null ? mSvUploadSession.compoundMp4Path : "";
    }

    @Override
    public void setVideoCoverPath(String path) {
        if (mSvUploadSession != null) mSvUploadSession.videoCoverPath = path;
    }

    @Override
    public String getVideoCoverPath() {
        return mSvUploadSession != null ? mSvUploadSession.videoCoverPath : "";
    }

    @Override
    public void setFirstFramePath(String path) {
        if (mSvUploadSession != null) mSvUploadSession.firstFramePath = path;
    }

    @Override
    public String getFirstFramePath() {
        return mSvUploadSession != null ? mSvUploadSession.firstFramePath : "";
    }

    @Override
    public void setFirstFrameBssFileName(String bssPath) {
        if (mSvUploadSession != null) mSvUploadSession.firstFrameBssFileName = bssPath;
    }

    @Override
    public String getFirstFrameBssFileName() {
        return mSvUploadSession != null ? mSvUploadSession.firstFrameBssFileName : "";
    }

    @Override
    public void setGifWebpFileName(String path) {
        if (mSvUploadSession != null) mSvUploadSession.gifWebpFileName = path;
    }

    @Override
    public String getGifWebpFileName() {
        return mSvUploadSession != null ? mSvUploadSession.gifWebpFileName : "";
    }

    @Override
    public void setCoverStartTime(long startTime) {
        if (mSvUploadSession != null) mSvUploadSession.coverStartTime = startTime;
    }

    @Override
    public long getCoverStartTime() {
        // The cover start time reads as 0 when there is no upload session.
        return mSvUploadSession != null ? mSvUploadSession.coverStartTime : 0;
    }

    @Override
    public String getWebpCoverPath() {
        return mSvUploadSession != null ? mSvUploadSession.webpCoverPath : "";
    }

    @Override
    public void setWebpCoverPath(String webpCoverPath) {
        if (mSvUploadSession != null) mSvUploadSession.webpCoverPath = webpCoverPath;
    }

}
