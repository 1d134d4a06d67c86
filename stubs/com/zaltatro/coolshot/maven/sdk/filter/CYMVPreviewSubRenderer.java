// Stands in for the coolshot GL SDK's renderer that draws every viewport's video into one frame texture; it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.preview.PreviewPlayer;
import com.zaltatro.coolshot.maven.sdk.RenderView;
import com.zaltatro.coolshot.maven.sdk.RendererGroup;

import java.util.ArrayList;
import java.util.List;

public class CYMVPreviewSubRenderer extends RendererGroup {

    public CYMVPreviewSubRenderer(List<ViewPort> viewPorts, RenderView renderView, PreviewPlayer player) {
    }

    /**
     * Returns -1: no frame texture exists.
     */
    public int getFrameTexture() {
        return -1;
    }

    public void onPlayVideoInfo(int videoType, int width, int height) {
    }

    public void onScreenLayoutChange(ArrayList<ViewPort> viewPorts) {
    }

    public void achieveVideoVolume(ArrayList<ViewPort> viewPorts) {
    }
}
