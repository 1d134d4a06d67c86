/*
 * Scales a view like ScaleAnimation and, on each frame, also shifts it along a Bézier curve
 * through the control points in mPoints. applyTransformation lets the superclass set the scale
 * first. applyBezierTranslation then weights every point by its Bernstein basis value at the
 * interpolated time and adds the weighted sum as a translation. initialize resolves each point as
 * an ABSOLUTE value, so the coordinates are pixel offsets.
 */
package com.dalvotix.client.musicbox;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

public class BezierAnimation extends ScaleAnimation {
    /**
     * n points give a curve of degree n - 1; with no points the loop adds nothing and the
     * translation is zero.
     */
    private List<Point> mPoints = new ArrayList<>();

    public BezierAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        applyBezierTranslation(interpolatedTime, t);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        for (int i = 0; i < mPoints.size(); i++) {
            Point p = mPoints.get(i);
            p.x = (int) resolveSize(Animation.ABSOLUTE, p.x, width, parentWidth);
            p.y = (int) resolveSize(Animation.ABSOLUTE, p.y, height, parentHeight);
        }
    }

    private void applyBezierTranslation(float interpolatedTime, Transformation t) {
        int degree = mPoints.size() - 1;
        float translationX = 0.0f;
        float translationY = 0.0f;
        for (int i = 0; i < mPoints.size(); i++) {
            Point p = mPoints.get(i);
            float bernsteinBasis = bernsteinBasis(degree, i, interpolatedTime);
            translationX += p.x * bernsteinBasis;
            translationY += p.y * bernsteinBasis;
        }
        // postTranslate puts the shift after the scale already in the matrix, so the curve offset
        // itself is not scaled.
        t.getMatrix().postTranslate(translationX, translationY);
    }

    /**
     * 求 Bernstein基底因子
     *
     * @param degree 基变换次数
     */
    private float bernsteinBasis(int degree, int i, float t) {
        float comp1 = binomialCoefficient(degree, i);
        double comp2 = Math.pow(t, i);
        double comp3 = Math.pow(1.0f - t, degree - i);
        // For degree 2, i = 1 and t = 0.5: 2 * 0.5 * 0.5 = 0.5, so the middle point carries half
        // the weight at mid-time.
        return (float) (comp1 * comp2 * comp3);
    }

    /**
     * 二项式展开项
     *
     * @return n的阶乘 / (k的阶乘 * (n-k)的阶乘)
     */
    private float binomialCoefficient(int n, int k) {
        int na = factorial(n);
        int ka = factorial(k);
        int nk = factorial(n - k);
        // For n = 3 and k = 1: 6 / (1 * 2) = 3. The division is exact because the quotient is a
        // whole binomial value, but an int factorial holds values only up to 12!.
        return na / (ka * nk);
    }

    /**
     * 阶乘，n!叫做n的阶乘
     *
     * @return n!
     */
    private int factorial(int n) {
        int result = 1;
        for (int i = 1; i <= n; i++) {
            result *= i;
        }
        return result;
    }

}
