// Stand-in for the ByteDance effect SDK (not served; native face detection/render engine): only the members this project calls.
package com.bytedance.labcv.effectsdk;

/** The native converter is not available; the target buffer is left as it is. */
public class YUVUtils {
    public static void YUV2RGBA(byte[] src, byte[] dst, int format, int width, int height, int dstWidth,
                                int dstHeight, int rotation, boolean flip) {
    }
}
