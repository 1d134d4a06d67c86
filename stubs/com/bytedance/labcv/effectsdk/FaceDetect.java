// Stand-in for the ByteDance effect SDK (not served; native face detection/render engine): only the members this project calls.
package com.bytedance.labcv.effectsdk;

import java.nio.ByteBuffer;

/** There is no detector engine: every frame comes back with no faces found. */
public class FaceDetect {
    public BefFaceInfo detectFace(ByteBuffer image, BytedEffectConstants.PixlFormat format, int width, int height,
                                  int stride, BytedEffectConstants.Rotation rotation) {
        return new BefFaceInfo();
    }

    public void release() {
    }
}
