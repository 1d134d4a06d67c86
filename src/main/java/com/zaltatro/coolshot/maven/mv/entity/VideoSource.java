/*
 * Opens the viewport's media at the start position with audio off, fixes an end time, and wraps
 * the source in a SourceTask. It also copies the source's size and rotation. surfaceTexture,
 * filter and isAvailable are left at their defaults for the caller to set.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.graphics.SurfaceTexture;

import com.zaltatro.coolshot.sourcemix.media.MediaSource2;
import com.zaltatro.coolshot.sourcemix.media.SourceTask;
import com.zaltatro.coolshot.sourcemix.gl.TextureFilter;

public class VideoSource {
    public ViewPort port;
    public long start;
    public long end;
    public SourceTask task;
    public boolean isAvailable;
    public String path;
    public int w;
    public int h;
    public int rotate;
    public SurfaceTexture surfaceTexture;
    public long duration;
    public TextureFilter filter;

    public VideoSource(ViewPort port) {
        this(port, 0, 0);
    }

    public VideoSource(ViewPort port, long start, long end) {
        this.port = port;
        this.start = start;
        MediaSource2 source = new MediaSource2(port.path, start);
        source.setAudioEnabled(false);
        // An end of zero or less means the whole source is used. A source of 12500000 µs gives an
        // end of 12500.
        if (end <= 0) {
            // source duration is in microseconds
            this.end = source.getDurationUs() / 1000;
        } else {
            this.end = end;
        }
        this.task = new SourceTask(source, this.end);
        w = source.getWidth();
        h = source.getHeight();
        rotate = source.getRotation();
        // With a start of 2000 and an end of 12500, duration is 10500, so start and end must be in
        // the same unit.
        duration = this.end - start;
    }
}
