/*
 * Runs one video-composition job at a time. It checks storage, then builds a VideoEncoder whose
 * encoded frames are pushed into the shared PlayController, and starts a MixRenderThread. That
 * thread's callbacks start video recording, scale render progress to 0–90, and then mix the audio
 * and join audio with video into the output file. The static mixTask field is the job guard: it is
 * set when a job starts and cleared in onError or onFinish, so calls in between return false.
 * videoDir and audioDir are static as well, and each call overwrites them with intermediate
 * folders under its own output directory.
 */
package com.zaltatro.coolshot.sourcemix;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.coolshot.common.player.coolshotplayer.PlayController;
import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.maven.mv.entity.MediaSource;
import com.zaltatro.coolshot.maven.mv.entity.MixSource;
import com.zaltatro.coolshot.maven.mv.entity.VideoSource;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.sourcemix.gl.MixRenderThread;
import com.zaltatro.coolshot.sourcemix.gl.VideoEncoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MixRecorder {

    /**
     * Default intermediate folders under the app work directory; both mix methods replace them
     * before they are used.
     */
    private static String videoDir = AppConfig.getInstance().workDir + File.separator + "mid_video";
    private static String audioDir = AppConfig.getInstance().workDir + File.separator + "mid_audio";
    /**
     * Volatile so that cancel, which is not synchronized, sees the current task; null means no job
     * is running.
     */
    private static volatile MixRenderThread mixTask;

    /**
     * Returns false when the storage check fails or a job is already running, otherwise true once
     * the thread has started. The job's outcome arrives only through callback, with progress at
     * 0–90 while rendering, 95 after the audio mix and 100 after the final join.
     */
    public static synchronized boolean mixFromPath(final String path, String outputDir, final String out, final MixCallback callback, long start, long end) {
        boolean hasEnoughStorage = PreviewRecorder.getInstance().checkStorage();
        if (!hasEnoughStorage) {
            return false;
        }
        Log.e("z", "start!!!!!!!");
        if (mixTask != null) {  //当前是否正在执行合成任务
            return false;
        }
        // A single viewport built with 0,0,1,1 carries the input path into the VideoSource,
        // together with start and end.
        ViewPort test1 = new ViewPort(0, 0, 1, 1);
        test1.path = path;
        final VideoSource source = new VideoSource(test1, start, end);

        videoDir = outputDir + File.separator + "mid_video";  //合成中间 视频存放地址
        audioDir = outputDir + File.separator + "mid_audio";  //合成中间 音频存放地址
        final String outputPath = outputDir + File.separator + out;//输出文件地址

        final PlayController playController = AppContext.getInstance().getPlayController();

        // The short side becomes the width and the long side the height, so a 1920x1080 source
        // gives 1080x1920. Because 1080 > 720, that is then replaced by 720x960 whatever the
        // aspect ratio; a 640x480 source stays at 480x640.
        int outputWidth = Math.min(source.w, source.h);  //单视频合成的视频输出宽高，就取最小值啊！
        int outputHeight = Math.max(source.w, source.h);
        if (outputWidth > 720) {  //最大合成分辨率就是 720*960
            outputWidth = 720;
            outputHeight = 960;
        }
        // The retriever is released in finally even when setDataSource throws; such an exception
        // still leaves this method before mixTask is set.
        MediaMetadataRetriever retriever1 = new MediaMetadataRetriever();//获取到原视频-》比特率
        String s;
        try {
            retriever1.setDataSource(path);
            s = retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } finally {
            try {
                retriever1.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null or empty metadata gives 0; a non-numeric string would throw NumberFormatException
        // here.
        int bitRate = TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);

        // The cap is 10*1024*1024 = 10485760, so a source reporting 20000000 is encoded at
        // 10485760.
        final int mixVideoMaxBitRate = 10 * 1024 * 1024;
        if (bitRate > mixVideoMaxBitRate) {  //计算合成码率
            bitRate = mixVideoMaxBitRate;
        }
        final VideoEncoder encoder = new VideoEncoder(outputWidth, outputHeight, bitRate, null, "");
        encoder.setListener(new VideoEncoder.FrameListener() {
            // The buffer is reused across frames and reallocated only when a frame is larger than
            // any seen so far.
            private byte[] data;

            @Override
            public void onEncodedFrame(VideoEncoder encoder, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, int latestAudioDts) {
                if (data == null || bufferInfo.size > data.length) {
                    data = new byte[bufferInfo.size];
                }
                int t = 0;
                // Flags are compared with ==, so only a buffer carrying exactly one of these flags
                // gets type 2 (codec config) or 1 (key frame); every other buffer gets 0.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    t = 2;
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    t = 1;
                }
                // Copies exactly bufferInfo.size bytes from the buffer's current position into
                // data.
                outputBuffer.get(data, 0, bufferInfo.size);
                // Retries every 10 ms until the controller accepts the frame, which blocks the
                // encoder callback thread meanwhile; an interrupt is only logged, and the loop
                // continues.
                while (true) {
                    boolean succ = playController.writeEncodedData(data, bufferInfo.size, t, latestAudioDts);
                    if (succ) {
                        break;
                    } else {
                        Log.e("z", "wait_to_write");
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The encoder is notified only after the config data has actually been accepted by
                // the controller.
                if (t == 2) {  //编码配置数据已写入
                    encoder.onCodecConfigWritten();
                }
            }
        });
        ArrayList<VideoSource> videoSources = new ArrayList<>();
        videoSources.add(source);
        // No extra viewports, and null for the two overlay arguments that mixFromSource fills from
        // its MixSource.
        mixTask = new MixRenderThread(videoSources, new ArrayList<ViewPort>(), encoder, null, null, new MixCallback() {
            @Override
            public void onStart() {
                // Recording is video-only and hardware-encoded, writing into videoDir; the value 4
                // is passed through unchanged.
                PlayController.VideoRecordParam videoRecordParam = new PlayController.VideoRecordParam();
                videoRecordParam.r_record_audio = false;
                videoRecordParam.v_is_hardware = true;
                playController.startRecordVideo2(encoder.getWidth(), encoder.getHeight(), videoDir, 4, videoRecordParam);
            }

            @Override
            public void onProcess(int process) {
                // Render progress is scaled into 0–90, so 50 is reported as 45, leaving room for
                // the two post-processing steps.
                callback.onProcess((int) (0.90 * process));
            }

            @Override
            public void onError() {
                // Releases the controller and clears mixTask before reporting, so the caller may
                // start a new job from inside onError.
                playController.stopRecord();
                AppContext.getInstance().releasePlayController();
                mixTask = null;
                callback.onError();
            }

            @Override
            public void onFinish() {
                playController.stopRecord();
                // Each post step runs only while the thread still reports running; onFinish is
                // reported either way, and the controller is then released and the guard cleared.
                if (mixTask.isRunning()) {
                    ArrayList<MediaSource> mediaSources = new ArrayList<>();
                    mediaSources.add(new MediaSource(source));
                    playController.mixMutiAudio(audioDir, mediaSources, 0);
                    callback.onProcess(95);
                }

                if (mixTask.isRunning()) {
                    // Joins the files in audioDir and videoDir into outputPath; the values 0, 20
                    // and -20 are passed through as given.
                    playController.changeVoipSync(audioDir, videoDir, outputPath, 0, 20, -20);
                    callback.onProcess(100);
                }
                callback.onFinish();

                AppContext.getInstance().releasePlayController();
                mixTask = null;
            }
        });
        mixTask.start();
        return true;
    }

    /**
     * Same flow as mixFromPath, but the size, sources, overlays and output all come from
     * mixSource, and progress goes to mixSource.processListener.
     */
    public static synchronized boolean mixFromSource(final MixSource mixSource) {
        // Follows the same steps as mixFromPath, with the size, sources, overlays and output path
        // taken from mixSource.
        boolean hasEnoughStorage = PreviewRecorder.getInstance().checkStorage();
        if (!hasEnoughStorage) {
            return false;
        }
        Log.e("z", "start!!!!!!!");
        if (mixTask != null) {  //当前是否正在执行合成任务
            return false;
        }

        videoDir = mixSource.outDir + File.separator + "mid_video";  //合成中间 视频存放地址
        audioDir = mixSource.outDir + File.separator + "mid_audio";  //合成中间 音频存放地址

        final PlayController playController = AppContext.getInstance().getPlayController();

        // This constructor takes no bitrate, unlike the one in mixFromPath, and the size is used
        // as given with no 720x960 cap.
        final VideoEncoder encoder = new VideoEncoder(mixSource.width, mixSource.height, null, "");
        encoder.setListener(new VideoEncoder.FrameListener() {
            private byte[] data;

            @Override
            public void onEncodedFrame(VideoEncoder encoder, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, int latestAudioDts) {
                if (data == null || bufferInfo.size > data.length) {
                    data = new byte[bufferInfo.size];
                }
                int t = 0;
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    t = 2;
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    t = 1;
                }
                outputBuffer.get(data, 0, bufferInfo.size);
                while (true) {
                    boolean succ = playController.writeEncodedData(data, bufferInfo.size, t, latestAudioDts);
                    if (succ) {
                        break;
                    } else {
                        Log.e("z", "wait_to_write");
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (t == 2) {  //编码配置数据已写入
                    encoder.onCodecConfigWritten();
                }
            }
        });
        // Sources, viewports, logo and bitmap all come from mixSource instead of the empty and
        // null values used in mixFromPath.
        mixTask = new MixRenderThread(mixSource.videoSources, mixSource.voidPorts, encoder, mixSource.logo, mixSource.voidBitmap, new MixCallback() {
            @Override
            public void onStart() {
                PlayController.VideoRecordParam videoRecordParam = new PlayController.VideoRecordParam();
                videoRecordParam.r_record_audio = false;
                videoRecordParam.v_is_hardware = true;
                playController.startRecordVideo2(mixSource.width, mixSource.height, videoDir, 4, videoRecordParam);
            }

            @Override
            public void onProcess(int process) {
                mixSource.processListener.onProcess((int) (0.90 * process));
            }

            @Override
            public void onError() {
                playController.stopRecord();
                AppContext.getInstance().releasePlayController();
                mixTask = null;
                mixSource.processListener.onError();
            }

            @Override
            public void onFinish() {
                playController.stopRecord();
                if (mixTask.isRunning()) {
                    ArrayList<MediaSource> mediaSources = new ArrayList<>();
                    // One MediaSource is built per video source, so every source's audio takes
                    // part in the mix.
                    for (VideoSource source : mixSource.videoSources) {
                        mediaSources.add(new MediaSource(source));
                    }
                    playController.mixMutiAudio(audioDir, mediaSources, 0);
                    mixSource.processListener.onProcess(95);
                }

                if (mixTask.isRunning()) {
                    // mixSource.out is used as the output path as-is, whereas mixFromPath joins
                    // out onto its output directory.
                    playController.changeVoipSync(audioDir, videoDir, mixSource.out, 0, 20, -20);
                    mixSource.processListener.onProcess(100);
                }
                mixSource.processListener.onFinish();

                AppContext.getInstance().releasePlayController();
                mixTask = null;
            }
        });
        mixTask.start();
        return true;
    }

    public static void cancel() {
        // The field is read once into a local, so a callback clearing mixTask cannot turn it null
        // between the check and stop.
        MixRenderThread task = mixTask;
        if (task != null) {
            task.stop();
        }
    }

    /**
     * Used both for the render thread's internal hooks and for the caller's listener; the caller
     * sees only progress values from 0 to 100, the error and the finish.
     */
    public interface MixCallback {
        void onStart();

        void onProcess(int process);

        void onError();

        void onFinish();
    }
}
