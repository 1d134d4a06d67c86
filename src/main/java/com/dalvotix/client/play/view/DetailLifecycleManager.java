package com.dalvotix.client.play.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the song detail screen: hands each of them the screen's resume, pause and destroy,
 * in the order they were added.
 */
public class DetailLifecycleManager {
    private final List<MusicDetailPart> parts = new ArrayList<>();

    public void add(MusicDetailPart part) {
        if (part != null && !parts.contains(part)) {
            parts.add(part);
        }
    }

    public void onResume() {
        for (MusicDetailPart part : new ArrayList<>(parts)) {
            part.onResume();
        }
    }

    public void onPause() {
        for (MusicDetailPart part : new ArrayList<>(parts)) {
            part.onPause();
        }
    }

    public void onDestroy() {
        for (MusicDetailPart part : new ArrayList<>(parts)) {
            part.onDestroy();
        }
        parts.clear();
    }
}
