/*
 * Uses spline fling physics to find the fling velocity that travels a given extra distance beyond
 * what a starting velocity would travel. getLastFlingVelocityY turns the velocity into a fling
 * distance, adds the offset, and inverts that distance back into a deceleration exponent and then
 * into a velocity. Each helper recomputes the density-based coefficient from the context.
 */
package com.dalvotix.client.util;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;

public class ScrollerUtil {

    private static final float	SCROLL_FRICTION	= 0.015f;
    private static final float	INFLEXION	= 0.35f;

    /**
     * ln 0.78 divided by ln 0.9 is about 2.358, so decelMinusOne below is about 1.358.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

    public static int getLastFlingVelocityY(Context context, int velocityY, int distance) {
        KGLog.d("getLastFlingVelocityY", "velocity=" + velocityY + " dy=" + distance);
        int velocityY2;
        double deceleration2 = getSplineDecelerationFromVelocity(context, getSplineFlingDistance(context, velocityY) + distance);
        // Undoes getSplineDeceleration. That method sets l to the log of INFLEXION times speed
        // over friction times coefficient, so speed is friction times coefficient times e to the
        // l, divided by INFLEXION on the next line.
        double l = (context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f * SCROLL_FRICTION) * Math.pow(Math.E, deceleration2);
        velocityY2 = (l / INFLEXION) >= Integer.MAX_VALUE ? Integer.MAX_VALUE : Double.valueOf(l / INFLEXION).intValue();

        KGLog.d("getLastFlingVelocityY", "velocityY2=" + velocityY2 + " deceleration2=" + deceleration2);
        // Up to here the result is non-negative; a distance of zero or less flips its sign.
        if (distance <= 0) {
            velocityY2 = -velocityY2;
        }
        return velocityY2;
    }

    private static double getSplineDeceleration(Context context, int velocity) {
        float physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f;
        return Math.log(INFLEXION * Math.abs(velocity) / (SCROLL_FRICTION * physicalCoeff));
    }

    private static double getSplineFlingDistance(Context context, int velocity) {
        double l = getSplineDeceleration(context, velocity);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        float physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f;
        return SCROLL_FRICTION * physicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    private static int getSplineFlingDuration(Context context, int velocity) {
        double l = getSplineDeceleration(context, velocity);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        // Returns the fling duration in milliseconds.
        return (int) (1000.0 * Math.exp(l / decelMinusOne));
    }

    /**
     * Inverse of getSplineFlingDistance: solving distance = friction * coefficient *
     * e^(rate/(rate-1) * l) for l gives this formula.
     */
    private static double getSplineDecelerationFromVelocity(Context context, double distance) {
        double decelMinusOne = DECELERATION_RATE - 1.0;
        float physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f;
        return decelMinusOne / DECELERATION_RATE * Math.log(distance / (SCROLL_FRICTION * physicalCoeff));
    }

}
