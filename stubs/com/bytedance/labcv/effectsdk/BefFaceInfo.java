// Stand-in for the ByteDance effect SDK (not served; native face detection/render engine): only the members this project calls.
package com.bytedance.labcv.effectsdk;

public class BefFaceInfo {
    public static class FacePoint {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class Face106 {
        private FacePoint[] points = new FacePoint[0];

        public FacePoint[] getPoints_array() {
            return points;
        }
    }

    private Face106[] faces = new Face106[0];

    public Face106[] getFace106s() {
        return faces;
    }
}
