/*
 * Singleton RecordSession whose state lives in one RecordSessionData. createSegmentPath creates a
 * unique ".seg" path in the record directory and appends a segment whose start and end both equal
 * the previous segment's end. getTotalDuration spans the first segment's start to the last
 * segment's end. buildEditSession turns segments longer than 300 ms into editor items placed one
 * after another and hands them to SvEditSessionManager. release drops the data and the instance,
 * so the next getInstance builds a fresh, empty session.
 */
package com.zaltatro.record.session;

import android.media.MediaMetadataRetriever;

import com.zaltatro.api.session.ISvEditSessionManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecordSessionManager implements RecordSession {

    private ISvEditSessionManager sessionManager = SvEditSessionManager.getInstance();
    private RecordSessionData data;


    private static volatile RecordSession instance;

    /**
     * Every call takes the lock. After release the next call creates a new manager.
     */
    public static RecordSession getInstance() {
        synchronized (RecordSessionManager.class) {
            if (instance == null) {
                instance = new RecordSessionManager();
            }
        }
        return instance;
    }

    private RecordSessionManager() {
        if (data == null) {
            data = new RecordSessionData();
        }
    }

    @Override
    public List<RecordFileSegment> getSegments() {
        // data is null only on a manager that has been released.
        if (data == null) {
            return null;
        }
        // The list is created on first use, so callers get an empty list instead of null.
        if (data.segments == null) {
            data.segments = new ArrayList<>();
        }
        return data.segments;
    }

    @Override
    public RecordFileSegment getLastSegment() {
        if (data != null) {
            List<RecordFileSegment> segments = getSegments();
            if (ListUtils.isEmpty(segments)) {
                return null;
            }
            return segments.get(segments.size() - 1);
        }
        return null;
    }

    @Override
    public String createSegmentPath() {
        FileUtils2.createDir(SvEditPaths.recordDir);
        // A random UUID keeps segment names from colliding. recordDir is joined without a
        // separator, so it has to end with one.
        String path = SvEditPaths.recordDir + UUID.randomUUID().toString() + ".seg";
        addSegment(path);
        return path;
    }

    private void addSegment(String path) {
        // Segments are laid end to end. If the last segment ends at 4200, the new one starts and
        // ends at 4200.
        long startms = 0;
        RecordFileSegment segment = getLastSegment();
        if (segment != null) {
            startms = segment.endms;
        }
        long endms = startms;
        RecordFileSegment newSegment = new RecordFileSegment(path);
        newSegment.accompany = false;
        newSegment.startms = startms;
        newSegment.endms = endms;
        newSegment.setRemoved(false);
        newSegment.setOpenAccompany(false);
        getSegments().add(newSegment);
    }

    @Override
    public long getTotalDuration() {
        List<RecordFileSegment> segments = getSegments();
        if (!ListUtils.isEmpty(segments)) {
            // Gaps between segments count as well. For 0–3000 and 3000–7000 the total is 7000.
            return segments.get(segments.size() - 1).endms - segments.get(0).startms;
        }
        return 0;
    }

    @Override
    public int getMaxDuration() {
        // 0 means no maximum has been set, which falls back to 15000 ms.
        return data == null || data.maxDuration == 0 ? 15000 : data.maxDuration;
    }

    @Override
    public void buildEditSession() {
        List<RecordFileSegment> recordFileSegmentList = getSegments();
        if (null == recordFileSegmentList) {
            return;
        }
        ArrayList<MaterialEditPlayerItem> itemList = new ArrayList<>();
        long totalStartTime = 0L;
        for (int i = 0; i < recordFileSegmentList.size(); i++) {
            RecordFileSegment recordFileSegment = recordFileSegmentList.get(i);
            if (null == recordFileSegment) {
                continue;
            }
            // The MIME type is used only in the log line, and the item is always created as
            // "video/mp4" at 540x960.
            String mimeType = getMimeType(recordFileSegment.path);
            long recordFileSegmentDuration = recordFileSegment.endms - recordFileSegment.startms;
            KGSvLog.d("SvRecordSessionManager", "getEditSession: mimeType=" + mimeType + " recordFileSegment.endms=" + recordFileSegment.endms + " recordFileSegment.startms=" + recordFileSegment.startms + " recordFileSegmentDuration=" + recordFileSegmentDuration);
            MaterialEditPlayerItem mPlayerItem = new MaterialEditPlayerItem(recordFileSegment.path,
                    "video/mp4", FileUtils2.getFileSize(recordFileSegment.path), 540, 960,
                    recordFileSegmentDuration);
            mPlayerItem.setStartTime(totalStartTime);
            mPlayerItem.reversed = false;
            // The kept length comes from the item's end time, not from the segment fields
            // directly.
            long duration = mPlayerItem.getEndTime();
            // Items of 300 ms or less are logged and skipped and do not move the start time. For
            // 2000, 200 and 1500 the start times are 0 and 2000, and the total is 3500.
            if (duration > 300l) {
                mPlayerItem.setEndTime(duration);
                // The layer index counts kept items only, so skipped segments leave no holes.
                mPlayerItem.setLayerIndex(itemList.size());
                mPlayerItem.setDuration(duration);
                totalStartTime = totalStartTime + duration;
                KGSvLog.d("SvRecordSessionManager", "setEditSession: duration" + duration + " totalStartTime=" + totalStartTime + " getValidDuration=" + mPlayerItem.getDuration());
                itemList.add(mPlayerItem);
            } else {
                KGSvLog.e("SvRecordSessionManager", "setEditSession:  invalid duration =" + duration);
            }
        }

        // The editor's material list is replaced even when no item was kept.
        SvEditSessionManager.getInstance().setMaterialList(itemList);
    }

    @Override
    public void setBackgroundMusic(BackgroundMusicPlayEntity entity) {
        if (data != null) {
            data.backgroundMusic = entity;
        }
    }

    @Override
    public BackgroundMusicPlayEntity getBackgroundMusic() {
        if (data != null) {
            return data.backgroundMusic;
        }
        return null;
    }

    @Override
    public void setMusicPath(String musicPath) {
        if (data != null) {
            data.musicPath = musicPath;
        }
    }

    @Override
    public String getMusicPath() {
        if (data != null) {
            return data.musicPath;
        }
        return null;
    }

    /**
     * Returns "text/plain" for a null path or a file the retriever cannot read. It can return null
     * when the file has no MIME metadata.
     */
    public static String getMimeType(String filePath) {
        String mime = "text/plain";
        if (filePath == null) {
            return mime;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();

        try {
            retr.setDataSource(filePath);
            mime = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (RuntimeException ex) {
        } finally {
            try {
                // The retriever is released on every path. A failure while releasing is ignored so
                // that the mime value is still returned.
                retr.release();
            } catch (Exception ignored) {
            }
        }
        return mime;
    }

    @Override
    public void setMaxDuration(int maxDuration) {
        if (data != null) {
            data.maxDuration = maxDuration;
        }
    }

    @Override
    public void release() {
        // After this, setters on this object do nothing and getters return null.
        if (data != null) {
            data.clear();
            data = null;
        }
        instance = null;
    }
}
