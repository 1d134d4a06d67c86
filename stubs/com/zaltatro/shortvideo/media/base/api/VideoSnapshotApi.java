// Stands in for the short-video SDK's native frame grabber that writes a cover image (not served); no grabber is present here, so no image is written.
package com.zaltatro.shortvideo.media.base.api;

public class VideoSnapshotApi {

    public VideoSnapshotApi(String videoPath, String outputPath, int timeMs) {
    }

    public void execute(boolean async) {
    }
}
