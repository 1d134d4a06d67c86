// Stands in for the short-video SDK's face-detect engine (not served): the device rotation read from its sensor; with no sensor here it is upright.
package com.zaltatro.shortvideo.media.detect_ex;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

public class OrientationSensor {
    public static BytedEffectConstants.Rotation getOrientation() {
        return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
    }
}
