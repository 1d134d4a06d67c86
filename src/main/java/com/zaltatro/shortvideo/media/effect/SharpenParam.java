/*
 * Holds the sharpen intensity; the default of 1.0 leaves frames unchanged.
 */
package com.zaltatro.shortvideo.media.effect;

public class SharpenParam extends BaseParam {
    public float intensity = 1.0f;

    public void copyValueFrom(SharpenParam param) {
        if (param != null) {
            intensity = param.intensity;
        }
    }
}
