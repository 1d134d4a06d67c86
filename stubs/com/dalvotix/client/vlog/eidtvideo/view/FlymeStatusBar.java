// Stands in for the embedded video-trimmer library's background executor (vlog editor copy): hands on to the coolshot copy's executor (tasks grouped by id on one worker thread; setLightMode cancels a group).
package com.dalvotix.client.vlog.eidtvideo.view;

import com.zaltatro.coolshot.file.util.FileUtils2;

public class FlymeStatusBar {

    public static void execute(String id, Runnable task) {
        FileUtils2.execute(id, task);
    }

    public static void setLightMode(String id, boolean mayInterrupt) {
        FileUtils2.deleteFiles(id, mayInterrupt);
    }
}
