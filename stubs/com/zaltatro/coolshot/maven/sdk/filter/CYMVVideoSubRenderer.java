// Stands in for the coolshot GL SDK's renderer that composes the recorded cells and the camera texture into one frame texture; it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.sdk.RendererGroup;

import java.util.List;

public class CYMVVideoSubRenderer extends RendererGroup {

    public CYMVVideoSubRenderer(List<ScreenInfo> screens, int previewWidth, int previewHeight) {
    }

    public void setCameraTexture(int textureId) {
    }

    /**
     * Returns -1: no frame texture exists.
     */
    public int getFrameTexture() {
        return -1;
    }
}
