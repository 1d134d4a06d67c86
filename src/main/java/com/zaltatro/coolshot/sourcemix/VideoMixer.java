/*
 * Runs one video mix job at a time. A SourceMixer renders the video sources through a
 * VideoEncoder, and its encoded frames are pushed into the shared PlayController's recorder, which
 * writes an intermediate video file. After rendering, the sources' audio is mixed into an
 * intermediate audio file and the two are combined into the output file. The static mixer field
 * acts as the busy flag: both start methods return false while it is set, and the job's onFinish
 * or onError clears it. Progress is reported as 0–90 while rendering, 95 after audio and 100 after
 * the final combine. cancel() makes the later stages skip.
 */
package com.zaltatro.coolshot.sourcemix;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.coolshot.common.player.coolshotplayer.PlayController;
import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.config.AppManager;
import com.zaltatro.coolshot.maven.mv.entity.MediaSource;
import com.zaltatro.coolshot.maven.mv.entity.MixSource;
import com.zaltatro.coolshot.maven.mv.entity.VideoSource;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.core.RecordController;
import com.zaltatro.coolshot.sourcemix.core.SourceMixer;
import com.zaltatro.coolshot.sourcemix.core.VideoEncoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 视频混合
 * <p/>
 * 混合过程：
 * 1.混视频、2.混音频、3.音视频混合
 */
public class VideoMixer {

    /**
     * Assigned before start() so the job's callbacks can read it, and volatile so cancel() can
     * read it from another thread without the lock.
     */
    private static volatile SourceMixer mixer;

    /**
     * These default to paths under the work directory. Each start method replaces both with paths
     * under its own output directory, and the job callbacks read the fields at the time they run.
     */
    private static String videoOutputPath = AppConfig.getInstance().workDir + File.separator + "mid_video";
    private static String audioOutputPath = AppConfig.getInstance().workDir + File.separator + "mid_audio";

    /**
     * Returns false without starting if the storage check fails or a job is already running. A
     * return of true means the job has started and its result arrives through mixCallback.
     */
    public static synchronized boolean startMixFromPath(final String videoPath, String outpath, String outname, final MixCallback mixCallback, long startPos, long endPos) {
        if (!RecordController.getInstance().checkStorage()) {
            return false;
        }

        Log.e("z", "start!!!!!!!");
        if (mixer != null) {
            return false;
        }

        ViewPort port = new ViewPort(0.0f, 0.0f, 1.0f, 1.0f);
        port.path = videoPath;

        final VideoSource videoSource = new VideoSource(port, startPos, endPos);


        videoOutputPath = outpath + File.separator + "mid_video";
        audioOutputPath = outpath + File.separator + "mid_audio";
        final String out = outpath + File.separator + outname;

        final PlayController playController = AppManager.getInstance().getPlayController();
        // The output is portrait: the short side becomes the width and the long side the height.
        // If the short side is over 720, the size is forced to 720x960 whatever the aspect. For
        // example, 1080x1920 gives 720x960, while 480x640 stays 480x640.
        int width = Math.min(videoSource.w, videoSource.h);
        int height = Math.max(videoSource.w, videoSource.h);
        if (width > 720) {
            width = 720;
            height = 960;
        }

        final int outWidth = width;
        final int outHeight = height;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int bitrate = 0;
        // The retriever is released in finally even if setDataSource throws, and that exception
        // still reaches the caller. If the metadata has no bitrate, bitrate stays 0.
        try {
            retriever.setDataSource(videoPath);

            String bitrateText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

            if (!TextUtils.isEmpty(bitrateText)) {
                bitrate = Integer.valueOf(bitrateText);
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Caps the bitrate at 10*1024*1024 = 10,485,760.
        if (bitrate > 10 * 1024 * 1024) {
            bitrate = 10 * 1024 * 1024;
        }

        final VideoEncoder videoEncoder = new VideoEncoder(width, height, bitrate, null, "");
        videoEncoder
                .setOnEncodeListener(new VideoEncoder.OnEncodeListener() {
                    private byte[] data;

                    @Override
                    public void onEncoded(final VideoEncoder codec, ByteBuffer bb, MediaCodec.BufferInfo info, int pts) {
                        // One byte array is reused across frames and only replaced when a frame is
                        // larger than it.
                        if (data == null || info.size > data.length) {
                            data = new byte[info.size];
                        }

                        // 2: codec config, 1: key frame, 0: other frames
                        int type = info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG ? 2 : info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ? 1 : 0;

                        bb.get(data, 0, info.size);
                        // Retries every 10 ms until the recorder accepts the frame, so encoding
                        // waits on the recorder instead of dropping data. An interrupt is printed
                        // and the retries go on.
                        while (!playController.writeEncodedData(data, info.size, type, pts)) {
                            Log.e("z", "wait_to_write");
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // After the codec config data has been written, the encoder is told so.
                        if (type == 2) {
                            codec.onConfigWritten();
                        }
                    }
                });


        ArrayList<VideoSource> videoSources = new ArrayList<>();

        videoSources.add(videoSource);
        // The job has only this one video source; the other inputs are empty or null.
        mixer = new SourceMixer(videoSources, new ArrayList<>(), videoEncoder, null, null, new MixCallback() {

            @Override
            public void onStart() {
                // Records video only, hardware encoded, at the computed output size into the
                // intermediate video path.
                PlayController.VideoRecordParam params = new PlayController.VideoRecordParam();
                params.r_record_audio = false;
                params.v_is_hardware = true;
                playController.startRecordVideo2(outWidth, outHeight, videoOutputPath,
                        4, params);
            }

            @Override
            public void onProcess(int percent) {
                // Rendering fills 0–90 of the overall progress, so 50 is reported as 45.
                mixCallback.onProcess((int) (percent * 0.9));
            }

            @Override
            public void onFinish() {
                // Recording stops first, so the intermediate video is complete before it is
                // combined.
                playController.stopRecord();

                //混音频
                if (mixer.isNotCanceled()) {
                    ArrayList<MediaSource> sources = new ArrayList<>();
                    sources.add(new MediaSource(videoSource));
                    playController.mixMutiAudio(audioOutputPath, sources, 0);
                    mixCallback.onProcess(95);
                }

                if (mixer.isNotCanceled()) {
                    playController.changeVoipSync(audioOutputPath,
                            videoOutputPath, out, 0, 20, -20);
                    mixCallback.onProcess(100);
                }
                mixCallback.onFinish();
                AppManager.getInstance().releaseListeners();
                // Clearing the busy flag last is what lets the next start call proceed.
                mixer = null;
            }

            @Override
            public void onError() {
                playController.stopRecord();
                AppManager.getInstance().releaseListeners();
                // The flag is cleared before the caller hears of the error, so the caller can
                // start a new job from its onError.
                mixer = null;
                mixCallback.onError();
            }
        });
        mixer.start();
        return true;
    }

    /**
     * 开始混合
     */
    public static synchronized boolean startMix(final MixSource mixSource) {
        if (!RecordController.getInstance().checkStorage()) {
            return false;
        }

        Log.e("z", "start!!!!!!!");
        if (mixer != null) {
            return false;
        }
        videoOutputPath = mixSource.outDir + File.separator + "mid_video";
        audioOutputPath = mixSource.outDir + File.separator + "mid_audio";

        final PlayController playController = AppManager.getInstance().getPlayController();

        // Same flow as startMixFromPath, but the size, sources, ports, logo, bitmap, output file
        // and listener come from mixSource. The encoder here is built without a bitrate argument.
        final VideoEncoder videoEncoder = new VideoEncoder(mixSource.width, mixSource.height, null, "");
        videoEncoder
                .setOnEncodeListener(new VideoEncoder.OnEncodeListener() {
                    private byte[] data;

                    @Override
                    public void onEncoded(final VideoEncoder codec, ByteBuffer bb, MediaCodec.BufferInfo info, int pts) {
                        if (data == null || info.size > data.length) {
                            data = new byte[info.size];
                        }

                        // 2: codec config, 1: key frame, 0: other frames
                        int type = info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG ? 2 : info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ? 1 : 0;

                        bb.get(data, 0, info.size);
                        while (!playController.writeEncodedData(data, info.size, type, pts)) {
                            Log.e("z", "wait_to_write");
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (type == 2) {
                            codec.onConfigWritten();
                        }
                    }
                });

        mixer = new SourceMixer(mixSource.videoSources, mixSource.voidPorts, videoEncoder, mixSource.logo, mixSource.voidBitmap, new MixCallback() {

            @Override
            public void onStart() {
                PlayController.VideoRecordParam params = new PlayController.VideoRecordParam();
                params.r_record_audio = false;
                params.v_is_hardware = true;
                // Records video only, hardware encoded, at the size given by mixSource.
                playController.startRecordVideo2(mixSource.width, mixSource.height, videoOutputPath,
                        4, params);
            }

            @Override
            public void onProcess(int percent) {
                mixSource.l.onProcess((int) (percent * 0.9));
            }

            @Override
            public void onFinish() {
                playController.stopRecord();

                //混音频
                if (mixer.isNotCanceled()) {
                    ArrayList<MediaSource> sources = new ArrayList<>();
                    // Audio is mixed from every video source of the job.
                    for (VideoSource source : mixSource.videoSources) {
                        sources.add(new MediaSource(source));
                    }
                    playController.mixMutiAudio(audioOutputPath, sources, 0);
                    mixSource.l.onProcess(95);
                }

                if (mixer.isNotCanceled()) {
                    playController.changeVoipSync(audioOutputPath,
                            videoOutputPath, mixSource.out, 0, 20, -20);
                    mixSource.l.onProcess(100);
                }
                mixSource.l.onFinish();
                AppManager.getInstance().releaseListeners();
                mixer = null;
            }

            @Override
            public void onError() {
                playController.stopRecord();
                AppManager.getInstance().releaseListeners();
                mixer = null;
                mixSource.l.onError();
            }
        });
        mixer.start();
        return true;
    }

    public static void cancel() {
        // The field is read once, so a job finishing on another thread between the check and the
        // call cannot cause a null call. The method is not synchronized, so it does not wait for a
        // start call in progress.
        SourceMixer current = mixer;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Receives the job's lifecycle; percent runs from 0 to 100 as these jobs report it.
     */
    public interface MixCallback {
        void onStart();

        void onProcess(int percent);

        void onFinish();

        void onError();
    }
}
