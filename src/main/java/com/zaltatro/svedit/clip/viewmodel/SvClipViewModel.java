/*
 * Pulls evenly spaced thumbnail frames out of a video for the clip strip. loadVideo runs on a pool
 * thread, reads the duration and calls fetchClipFrames. That method takes each frame from the
 * Bitmap cache or decodes it with the shared MediaMetadataRetriever, shrinks it through scaleFrame
 * and getScaleMatrix, caches it and posts a copy of the growing list. setFrameCount takes effect
 * only if called before the task reaches fetchClipFrames.
 */
package com.zaltatro.svedit.clip.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import com.zaltatro.svcommon.utils.BitmapMemoryCache;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.NumberUtils;
import com.zaltatro.svcommon.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class SvClipViewModel extends ViewModel {

    private MutableLiveData<List<Bitmap>> frameLiveData;

    private BitmapMemoryCache frameCache;
    private int cacheSize;
    private MediaMetadataRetriever retriever;
    private List<Bitmap> frames;
    private int frameCount;
    private Matrix scaleMatrix;
    private int frameWidth;
    private int frameHeight;

    public MutableLiveData<List<Bitmap>> getFrameLiveData() {
        if (frameLiveData == null) {
            frameLiveData = new MutableLiveData<>();
        }
        return frameLiveData;
    }

    public SvClipViewModel() {
        // Example: with a 256 MB heap limit, cacheSize is 13421772 bytes, and the log shows 12 MB
        // because integer division drops the fraction.
        long availableMemory = Runtime.getRuntime().maxMemory();//获取JVM最大可用内存
        cacheSize = (int) (availableMemory * 0.05f);//根据可用内存规定缓存大小
        KGSvLog.d("SvClipViewModel", " availableMemory=" + (availableMemory / 1024 / 1024)
                + " memoryCacheSize=" + (cacheSize / 1024 / 1024));//测试可用内存与缓存大小
        frameCache = new BitmapMemoryCache(cacheSize);//内存缓存Key Value键值对
        this.retriever = new MediaMetadataRetriever();
    }

    public void loadVideo(final String videoPath) {
        // setDataSource, the duration read and frame extraction run together on the pool, one
        // video at a time.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (retriever) {
                    retriever.setDataSource(videoPath);
                    // The duration metadata is in milliseconds. 12345 ms becomes 12.345 s and then
                    // 12 after the cast below, so a clip under one second gives 0.
                    float duration = NumberUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
                    // 视频总秒数(近似值)
                    long durationSeconds = (long) (duration);
                    // 获取帧图片
                    fetchClipFrames(videoPath, durationSeconds);
                }
            }
        });
    }

    private void fetchClipFrames(String videoPath, long durationSeconds) {
        // Clearing the matrix makes the next scaled frame rebuild it from this video's size
        // instead of the previous video's.
        scaleMatrix = null;
        if (frames != null) {
            frames.clear();
        }
        long size = durationSeconds;
        if (frameCount > 0) {
            size = frameCount;
        }
        KGSvLog.d("SvClipViewModel", "fetchClipFrame: size=" + size);
        // lap is the number of seconds between frames. For 12 s with frameCount 8 it is 1.5, so
        // frame 3 is requested at 4.5 s, passed as 4500000 microseconds. With frameCount 0 it is
        // 1, one frame per second. If both the duration and frameCount are 0, size is 0 and the
        // loop does not run.
        float lap = (durationSeconds * 1.0f / size);
        Bitmap frame = null;
        for (int i = 0; i < size; i++) {
            // Keys combine path and index, so reloading the same video reuses cached frames
            // position by position.
            String key = videoPath + "-" + i;
            if (frameCache.get(key) != null) {
                frames.add(frameCache.get(key));
                // A copy of the list is posted after every frame, so observers see the strip
                // fill in one frame at a time.
                getFrameLiveData().postValue(new ArrayList<>(frames));
            } else {
                try {
                    frame = retriever.getFrameAtTime((long) (i * lap * 1000 * 1000));
                    // 视频原始宽高处理
                    frame = scaleFrame(frame);
                    // 缓存帧图片
                    cacheFrame(key, frame);
                    if (frames == null) {
                        frames = new ArrayList<>();
                    }
                    frames.add(frame);
                    getFrameLiveData().postValue(new ArrayList<>(frames));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Bitmap scaleFrame(Bitmap bitmap) {
        if (bitmap != null) {
            // The size is stored before getScaleMatrix reads it. This matters only for a video's
            // first frame, since the matrix is kept after that.
            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, frameWidth, frameHeight, getScaleMatrix(), false);
            return bitmap;
        }
        return null;
    }

    private void cacheFrame(String key, Bitmap frame) {
        if (frame != null) {
            frameCache.put(key, frame); // 将该Bitmap对象添加到缓存中,之后可根据指定名字找到这个对象
        }
    }

    /**
     * Built once per video, from the size of its first scaled frame, then reused for its later frames. A
     * 1080x1920 frame hits the first tier (14), giving about 77x137.
     */
    private Matrix getScaleMatrix() {
        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
            float scale;
            // Both sides must reach a tier. 1280x720 misses 1000 on its height, falls to the 700
            // tier and is divided by 10, giving 128x72. 640x480 lands on the last tier, giving
            // about 107x80.
            if (frameWidth >= 1000 && frameHeight >= 1000) {
                scale = 1.4f * 10f;
            } else if (frameWidth >= 700 && frameHeight >= 700) {
                scale = 1.0f * 10f;
            } else if (frameWidth >= 500 && frameHeight >= 500) {
                scale = 8f;
            } else {
                scale = 6f;
            }
            scaleMatrix.setScale(1 / scale, 1 / scale);
        }
        return scaleMatrix;
    }

    /**
     * Nothing in this class calls it, since onCleared is not overridden; any failure is rethrown
     * as an unchecked exception.
     */
    public void release() {
        try {
            if (this.frameCache != null) {
                this.frameCache.clear();
            }
            if (this.retriever != null) {
                this.retriever.release();
            }
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * Read by the background task when fetchClipFrames starts, not when loadVideo is called. A
     * value of zero or less means one frame per second.
     */
    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }
}
