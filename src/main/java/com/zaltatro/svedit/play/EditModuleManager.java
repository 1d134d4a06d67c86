package com.zaltatro.svedit.play;

import com.zaltatro.api.session.ISvEditSessionManager;
import com.zaltatro.api.session.SvEditSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the edit screen's modules and passes the activity's lifecycle, back presses and screen taps
 * on to them.
 */
public class EditModuleManager {

    private final List<ViewDelegate> modules = new ArrayList<>();

    public void addModule(ViewDelegate module) {
        if (module == null || modules.contains(module)) {
            return;
        }
        modules.add(module);
        module.onCreate();
    }

    /**
     * Hides the panels that are showing. Returns true when one was hidden, so back is consumed.
     */
    public boolean onBackPressed() {
        return hideShownPanels();
    }

    public void onScreenClick() {
        hideShownPanels();
    }

    private boolean hideShownPanels() {
        boolean hidden = false;
        for (ViewDelegate module : modules) {
            if (module instanceof Panel && ((Panel) module).isShown()) {
                ((Panel) module).hide();
                hidden = true;
            }
        }
        return hidden;
    }

    /**
     * True once the session holds a clip, an effect, a filter or a background music.
     */
    public boolean hasEdited() {
        ISvEditSessionManager session = SvEditSessionManager.getInstance();
        return session.hasClip() || session.hasEffect()
                || session.getSvFilterDataEntity() != null
                || session.getBackgroundMusicPlayEntity() != null;
    }

    public void onPause() {
        for (ViewDelegate module : modules) {
            if (module instanceof VideoEditPlayDelegate) {
                ((VideoEditPlayDelegate) module).pause();
            }
        }
    }

    public void onResume() {
        for (ViewDelegate module : modules) {
            module.onResume();
        }
    }

    public void onDestroy() {
        for (ViewDelegate module : modules) {
            module.onDestroy();
        }
        modules.clear();
    }
}
