/*
 * Re-encodes an already mixed video into an album copy on a background thread, then cleans up. The
 * constructor copies the output directory, size and draft key from a MixInfo. run builds a
 * single-port MixInfo around the source path and hands it to MixRecorder, with this object as the
 * progress callback. When MixRecorder reports completion, notifyFinish asks the media scanner to
 * pick up the result and removes the draft, the draft directory, the source file and the temporary
 * mix output.
 */
package com.dalvotix.client.videorecord.upload;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.zaltatro.coolshot.file.FileUtils2;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.MixSource;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.util.FileDeleter;
import com.zaltatro.coolshot.sourcemix.MixRecorder;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.File;
import java.util.ArrayList;

public class SaveToAlbumThread extends Thread implements MixProgressListener.MixProgressCallback {

    private String sourcePath;

    public String outputDir;

    public String key;

    private String tempName;

    private Context context;

    public int width;
    public int height;

    public SaveToAlbumThread(Context context, MixInfo mixInfo, String sourcePath) {
        this.outputDir = mixInfo.outDir;
        this.width = mixInfo.width;
        this.height = mixInfo.height;
        this.height = mixInfo.height;
        this.key = mixInfo.key;
        this.sourcePath = sourcePath;
        this.context = context;
        // Seconds since the epoch, so the temporary mix output is written to outDir/<seconds>;
        // notifyFinish rebuilds the same path to scan and delete it.
        tempName = "" + System.currentTimeMillis() / 1000; // 用于合并时使用的名字
    }

    @Override
    public void run() {
        super.run();
        try {
            ArrayList<ViewPort> ports = new ArrayList<>();
            ViewPort port = new ViewPort();
            port.path = sourcePath;
            ports.add(port);

            // The ViewPort list holds exactly one entry, the source video, so the mix is a
            // single-source pass at the stored width and height.
            MixInfo mixInfo = new MixInfo(key, ports, outputDir, width, height);
            MixSource mixSource = new MixSource(mixInfo, tempName);
            mixSource.setProcessListener(new MixProgressListener(mixInfo, this));
            MixRecorder.mixFromSource(mixSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyStart(MixInfo mixinfo) {

    }

    @Override
    public void notifyFinish(MixInfo mixInfo) {
        // Same path the mix wrote to, built from outDir and tempName.
        String outPath1 = mixInfo.outDir + File.separator + tempName;
        String outPath1Camera = FileUtils2.getCameraFilePath(outPath1);
        notifyMediaScanner(context, outPath1Camera);
        DraftManager2.deleteDraft(mixInfo.key);
        FileDeleter.delete(AppConfig.getInstance().getDraftPath(mixInfo.key));
        // The source is deleted only after the scan request, so the source video and the temporary
        // output are both removed once the album copy has been handed to the scanner.
        new File(sourcePath).delete();
        new File(outPath1).delete();
    }

    @Override
    public void notifyError() {
    }

    @Override
    public void notifyProgress(MixInfo mixInfo, int progress) {
        KGLog.d("progress", "" + progress);
    }

    private void notifyMediaScanner(Context context, String mediaPath) {
        // Below API 19 a media-mounted broadcast with a file URI is sent; from 19 on, the single
        // path goes to MediaScannerConnection with no MIME type and an empty completion listener.
        if (Build.VERSION.SDK_INT < 19) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://" + mediaPath)));
        } else {
            MediaScannerConnection.scanFile(context, new String[]{mediaPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
        }
    }

    @Override
    public void interrupt() {
        // MixRecorder.cancel is called before the standard thread interrupt so that an ongoing mix
        // is stopped as well.
        MixRecorder.cancel();
        super.interrupt();
    }
}
