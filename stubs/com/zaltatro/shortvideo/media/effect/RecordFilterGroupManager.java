// Stands in for the short-video SDK's effect engine (not served): the record filter chain. With no GL renderer here it applies no filter and leaves each frame as it is.
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;

public class RecordFilterGroupManager {

    public void init(int width, int height) {
    }

    public void processData(MediaData data) {
    }

    public Object getRecordFilterGroup() {
        return this;
    }

    public void setBeautyFaceParam(float beauty, float whiten, String lutPath) {
    }

    public void filterSwitch(String filterL, float filterRatioL, String filterR, float filterRatioR, float filterAlpha) {
    }

    public void destroy() {
    }
}
