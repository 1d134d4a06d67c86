package com.dalvotix.client.live.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the controllers of a live room screen and passes the screen's resume, pause and destroy
 * on to each of them.
 */
public abstract class AbstractRoomHelper {
    private final List<LiveComponent> controllers = new ArrayList<LiveComponent>();

    public void addController(LiveComponent controller) {
        if (controller != null && !controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void onResume() {
        for (LiveComponent controller : controllers) {
            controller.resume();
        }
    }

    public void onPause() {
        for (LiveComponent controller : controllers) {
            controller.pause();
        }
    }

    /** Destroys every controller, then forgets them. */
    public void onDestroy() {
        for (LiveComponent controller : controllers) {
            controller.destroy();
        }
        controllers.clear();
    }
}
