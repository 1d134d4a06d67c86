// Stands in for the embedded video-trimmer library's strip decoration of the vlog editor: the coolshot copy's decoration (outer margins on the first and last thumbs, shaded with the given colour).
package com.dalvotix.client.vlog.eidtvideo.view;

import com.zaltatro.coolshot.ui.widget.trimmer.ThumbnailSpacingDecoration;

public class DensityUtil extends ThumbnailSpacingDecoration {

    public DensityUtil(int edge, int count, int color) {
        super(edge, count, color);
    }
}
