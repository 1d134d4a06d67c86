/*
 * Prepares the inputs for a mix from a MixInfo. Ports with a path become VideoSource entries for
 * the given time range, and ports without one are kept in voidPorts. It also makes sure the output
 * directory exists, builds the output file path and carries the dimensions, the logo bitmap and
 * the background bitmap. The default callback does nothing until setProcessListener replaces it.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.sourcemix.MixRecorder;

import java.io.File;
import java.util.ArrayList;

public class MixSource {
    public ArrayList<VideoSource> videoSources = new ArrayList<>();
    public ArrayList<ViewPort> voidPorts = new ArrayList<>();
    public String outDir;
    public String out;
    public int height;
    public int width;
    public Bitmap logo;
    public Bitmap voidBitmap;

    /**
     * A no-op default, so the callbacks can be called even if no listener was ever set.
     */
    public MixRecorder.MixCallback processListener = new MixRecorder.MixCallback() {
        @Override
        public void onError() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProcess(int percent) {

        }
    };

    public MixSource(MixInfo mixInfo, long tStart, long tEnd, Bitmap logo, Bitmap bg, String name) {
        // TextUtils.isEmpty treats null and "" alike, so ports with paths "a.mp4" and null yield
        // one VideoSource and one void port.
        for (ViewPort port : mixInfo.ports) {
            if (!TextUtils.isEmpty(port.path)) {
                videoSources.add(new VideoSource(port, tStart, tEnd));
            } else {
                voidPorts.add(port);
            }
        }
        File dir = new File(mixInfo.outDir);
        // mkdir creates only the last directory level, and its result is not checked.
        if (!dir.exists()) dir.mkdir();

        outDir = mixInfo.outDir;
        // Example: outDir "/x/out" and name "m.mp4" give "/x/out/m.mp4".
        out = mixInfo.outDir + File.separator + name;
        height = mixInfo.height;
        width = mixInfo.width;
        this.logo = logo;
        voidBitmap = bg;
    }

    /**
     * Takes the watermark as the logo and the thumbnail as the background from AppContext's dialog
     * handler.
     */
    public MixSource(MixInfo mixInfo, long tStart, long tEnd, String name) {
        this(mixInfo, tStart, tEnd,
                AppContext.getInstance().getHandler().getDialogHandler().getWatermark(),
                AppContext.getInstance().getHandler().getDialogHandler().getThumbnail(),name);
    }

    public MixSource(MixInfo mixInfo, String name) {
        // Passes 0 for both the start and end of the time range.
        this(mixInfo, 0, 0,name);
    }

    public void setProcessListener(MixRecorder.MixCallback processListener) {
        this.processListener = processListener;
    }
}
