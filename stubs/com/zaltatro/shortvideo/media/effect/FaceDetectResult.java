// Stands in for the short-video SDK's effect engine (not served): the face points of one detected face, in GL coordinates.
package com.zaltatro.shortvideo.media.effect;

public class FaceDetectResult {
    public FacePoint[] facePoints;

    public static class FacePoint {
        public float x;
        public float y;
    }
}
