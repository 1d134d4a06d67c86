package com.dalvotix.client.live.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the live room's parts and passes the room screen's resume, pause and destroy on to each.
 */
public class LiveComponentManager {
    private final List<LiveComponent> components = new ArrayList<LiveComponent>();

    public List<LiveComponent> getComponents() {
        return components;
    }

    public void resume() {
        for (LiveComponent component : components) {
            component.resume();
        }
    }

    public void pause() {
        for (LiveComponent component : components) {
            component.pause();
        }
    }

    /** Destroys every part, then forgets them. */
    public void destroy() {
        for (LiveComponent component : components) {
            component.destroy();
        }
        components.clear();
    }
}
