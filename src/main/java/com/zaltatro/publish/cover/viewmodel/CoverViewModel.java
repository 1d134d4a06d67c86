/*
 * Extracts up to 15 evenly spaced thumbnail frames from the edit session's video and publishes
 * them through LiveData as a growing list. loadMediaPaths chooses the source paths and starts a
 * background task that calls fetchClipFrames for each path. Each frame is taken from an in-memory
 * bitmap cache or decoded and then cached; it is appended to a shared list under the object's
 * lock, and a copy of that list is posted. computeFrameInterval stores the spacing that toTimeMs
 * later uses to turn a thumbnail index back into a time.
 */
package com.zaltatro.publish.cover.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ThreadPoolManager;
import com.zaltatro.svcommon.utils.BitmapMemoryCache;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.util.ThumbnailUtil;

import java.util.ArrayList;
import java.io.IOException;
import java.util.List;

public class CoverViewModel extends ViewModel {

    private MutableLiveData<List<Bitmap>> frames;
    private MediaMetadataRetriever retriever;
    private ArrayList<String> mediaPaths;
    private List<Bitmap> frameBitmaps;
    private final int maxFrameCount = 15;   //表示最多抽帧个数
    private float frameInterval;  //哪些帧进行抽取间隔
    private int memoryCacheSize;
    // 图片缓存类
    private BitmapMemoryCache bitmapCache;

    public CoverViewModel() {
        // The cache gets 5% of the heap limit; e.g. a 256 MB maxMemory gives about 12.8 MB.
        long availableMemory = Runtime.getRuntime().maxMemory();
        float factor = 0.05f;
        memoryCacheSize = (int) (availableMemory * factor);
        KGSvLog.d(CoverViewModel.class.getSimpleName(), " availableMemory=" + availableMemory / 1024 / 1024 + " memoryCacheSize=" + memoryCacheSize / 1024 / 1024);
        bitmapCache = new BitmapMemoryCache(memoryCacheSize);
        retriever = new MediaMetadataRetriever();
    }

    public MutableLiveData<List<Bitmap>> getFrames() {
        // Created lazily so the activity can start observing before loading begins.
        if (frames == null) {
            frames = new MutableLiveData<>();
        }
        return frames;
    }

    public void loadMediaPaths() {
        ArrayList<String> path = new ArrayList<>();
        String compoundMp4Path = SvEditSessionManager.getInstance().getCompoundMp4Path();
        // With no compound video, the path of each non-null material is used in list order;
        // otherwise only the compound video is used.
        if (TextUtils.isEmpty(compoundMp4Path)) {
            ArrayList<MaterialEditPlayerItem> materialList = SvEditSessionManager.getInstance().getMaterialList();
            if (materialList != null) {
                for (int i = 0; i < materialList.size(); i++) {
                    MaterialEditPlayerItem item = materialList.get(i);
                    if (item != null) {
                        path.add(item.getPath());
                    }
                }
            }
        } else {
            path.add(compoundMp4Path);
        }
        KGSvLog.d(CoverViewModel.class.getSimpleName(), "setMediaPath: path=" + path);
        mediaPaths = path;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Clearing takes the same lock as the appends, so a reload does not interleave
                // with a list being copied; the paths are then fetched one after another on this
                // worker thread.
                synchronized (CoverViewModel.this) {
                    if (frameBitmaps != null) {
                        frameBitmaps.clear();
                    }
                }
                for (int i = 0; i < mediaPaths.size(); i++) {
                    String path = mediaPaths.get(i);
                    fetchClipFrames(path);
                }
            }
        });
    }

    private void fetchClipFrames(String path) {
        try {
            // The session's total time is divided by 1000 and treated as seconds for every path,
            // not just for the length of this one.
            float duration = SvEditSessionManager.getInstance().getVideoTotalTime() / 1000.0f;
            String output = ThumbnailUtil.newCoverFilePath();
            float timeInterval = computeFrameInterval(duration);
            KGSvLog.d(CoverViewModel.class.getSimpleName(), "fetchClipFrame: size=" + duration + " timeInterval=" + timeInterval);
            // One frame per second, up to 15 frames; e.g. 8.5 s gives 8 frames at 0 to 7000 ms,
            // and 30 s gives 15 frames spaced 2 s apart.
            int frameCount = (int) Math.min(maxFrameCount, duration);
            for (int i = 0; i < frameCount; i++) {
                // 缓存键：片段路径 + 帧序号
                String key = path + "-" + i;
                if (bitmapCache.get(key) != null) {
                    synchronized (this) {
                        frameBitmaps.add(bitmapCache.get(key));
                        // A copy is posted so observers never share the list this thread keeps
                        // appending to.
                        getFrames().postValue(new ArrayList<>(frameBitmaps));
                    }
                } else {
                    long time = (long) (i * timeInterval * 1000);
                    KGSvLog.d(CoverViewModel.class.getSimpleName(), "realFetchFrame: astime=" + time + " i=" + i);
                    Bitmap bitmap = ThumbnailUtil.createCoverBitmap(path, output, time);
                    // A null bitmap is not cached, but it is still appended to the list.
                    cacheFrame(key, bitmap);
                    synchronized (this) {
                        if (frameBitmaps == null) {
                            frameBitmaps = new ArrayList<>();
                        }
                        frameBitmaps.add(bitmap);
                        getFrames().postValue(new ArrayList<>(frameBitmaps));
                    }
                }
            }
            // The scratch output file is removed once every frame of this path is done; an
            // exception skips this step and the path's remaining frames.
            if (FileUtils2.exists2(output)) {
                FileUtils2.deleteFile(output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float computeFrameInterval(float duration) {
        if (duration <= maxFrameCount) {
            frameInterval = 1.0f;
        } else {
            frameInterval = duration / maxFrameCount;
        }
        return frameInterval;
    }

    /**
     * e.g. index 3 with an interval of 1.0 gives 3000 ms; until computeFrameInterval first runs,
     * frameInterval is 0, so every index maps to 0.
     */
    public int toTimeMs(int index) {
        return (int) (index * frameInterval * 1000);
    }

    private void cacheFrame(String key, Bitmap bitmap) {
        if (bitmap != null){
            bitmapCache.put(key, bitmap);
        }
    }

    public void release() {
        synchronized (this) {
            if (frameBitmaps != null) {
                frameBitmaps.clear();
            }
        }
        if (bitmapCache!= null) {
            bitmapCache.clear();
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
