/*
 * Supplies the touch detector that gesture monitors feed their events into.
 */
package com.zaltatro.record.wiget.gesturedetector;

public interface GestureDetectorProvider {

    TouchDetector getGestureDetector();
}
