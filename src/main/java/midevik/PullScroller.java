/*
 * Two-axis scroller that computes positions over time but moves no view itself; callers start a
 * fling, then call computeScrollOffset each frame and can read the Y speed and whether both axes
 * are done. Each axis is a SplineScroller that runs one phase at a time: a spline-table fling
 * inside its bounds, a ballistic overshoot past an edge, or a cubic springback to the edge.
 * continueWhenFinished moves an axis from one phase to the next. With flywheel on, a fling started
 * while one is still running adds the running velocity when both axes keep their direction.
 */
package midevik;

import android.content.Context;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class PullScroller {

    /**
     * Selects the branch in computeScrollOffset; it starts as SCROLL_MODE (0), and each fling sets
     * FLING_MODE.
     */
    private int mMode;

    private final SplineScroller mScrollerX;
    private final SplineScroller mScrollerY;
    private final boolean mFlywheel;
    /**
     * Easing curve for the SCROLL_MODE branch; when null, viscousFluid is used instead.
     */
    private Interpolator mInterpolator;

    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;

    /**
     * The scale stretches the input before the curve is applied; the normalize factor is fixed by
     * the static block below.
     */
    private static float sViscousFluidScale = 8.0f;
    private static float sViscousFluidNormalize = 1.0f;

    public PullScroller(Context context) {
        this(context, null);
    }

    public PullScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public PullScroller(Context context, Interpolator interpolator, boolean flywheel) {
        mInterpolator = interpolator;
        //flywheel 为true时，fling会累加上一次的velocity
        mFlywheel = flywheel;

        mScrollerX = new SplineScroller(context);
        mScrollerY = new SplineScroller(context);
    }

    static {
        // The factor must be 1 while viscousFluid(1) runs so that the raw end value is measured;
        // its inverse then rescales every later result so that the curve ends exactly at 1.
        sViscousFluidNormalize = 1.0f;
        sViscousFluidNormalize = 1.0f / viscousFluid(1.0f);
    }

    /**
     * Eases progress 0..1: after scaling by 8, inputs below 1 follow x - (1 - e^-x), and larger
     * inputs rise from start toward 1 along an exponential. For example, q 0.5 becomes x 4, then
     * 0.3679 + 0.9502 × 0.6321 ≈ 0.9685, and after normalizing ≈ 0.969.
     */
    static float viscousFluid(float x) {
        x *= sViscousFluidScale;
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        } else {
            float start = 0.36787945f;
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= sViscousFluidNormalize;
        return x;
    }

    /**
     * 手势结束
     */
    public final boolean isFinished() {
        // A new scroller counts as finished, because mFinished starts true on both axes.
        return mScrollerX.mFinished && mScrollerY.mFinished;
    }

    /**
     * 当前速率
     */
    public float getCurrVelocity() {
        // Only the Y axis counts, and the square root of its square drops the sign, so this is the
        // Y speed's magnitude.
        return (float)Math.sqrt(mScrollerY.mCurrVelocity * mScrollerY.mCurrVelocity);
    }


    public boolean computeScrollOffset() {
        // Returns false only once both axes are done, so callers can stop requesting frames; it
        // still returns true on the frame in which an axis finishes.
        if (isFinished()) {
            return false;
        }

        switch (mMode) {

            case SCROLL_MODE:
                // Both axes use the X axis's start time and duration.
                long time = AnimationUtils.currentAnimationTimeMillis();
                long elapsedTime = time - mScrollerX.mStartTime;

                final int duration = mScrollerX.mDuration;
                // A duration of 0 goes straight to abortAnimation, so there is no divide by zero.
                // Otherwise q = elapsed / duration; for example, 150 ms into 300 ms gives 0.5, and
                // viscousFluid eases that to about 0.969.
                if (elapsedTime < duration) {
                    float q = (float)(elapsedTime) / duration;
                    if (mInterpolator == null) {
                        q = viscousFluid(q);
                    } else {
                        q = mInterpolator.getInterpolation(q);
                    }

                    mScrollerX.updateScroll(q);
                    mScrollerY.updateScroll(q);
                } else {
                    abortAnimation();
                }
                break;

            case FLING_MODE:
                // Each axis advances on its own. update returns false when its phase's time is
                // over, continueWhenFinished then tries the next phase, and only when there is
                // none is the axis snapped to its target.
                if (!mScrollerX.mFinished) {
                    if (!mScrollerX.update()) {
                        if (!mScrollerX.continueWhenFinished()) {
                            mScrollerX.finish();
                        }
                    }
                }

                if (!mScrollerY.mFinished) {
                    if (!mScrollerY.update()) {
                        if (!mScrollerY.continueWhenFinished()) {
                            mScrollerY.finish();
                        }
                    }
                }

                break;

            default:
                break;
        }

        return true;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY) {
        fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    /**
     * overX and overY are how far each axis may run past its bounds; the eight-argument form
     * passes 0.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY, int overX, int overY) {
        // Continue a scroll or fling in progress
        if (mFlywheel && !isFinished()) {
            float oldVelocityX = mScrollerX.mCurrVelocity;
            float oldVelocityY = mScrollerY.mCurrVelocity;
            //oldVelocityX oldVelocityY是上一次fling 的 速度
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mMode = FLING_MODE;
        mScrollerX.fling(startX, velocityX, minX, maxX, overX);
        mScrollerY.fling(startY, velocityY, minY, maxY, overY);
    }

    /**
     * Jumps each axis to its final position without running any remaining phase.
     */
    public void abortAnimation() {
        mScrollerX.finish();
        mScrollerY.finish();
    }


    /**
     * Motion along one axis: position, velocity and phase. The outer class reads and writes its
     * fields directly.
     */
    static class SplineScroller {

        /**
         * mStartX is the origin of the current phase, mCurrX the latest computed position, and
         * mFinalX the target of the current phase.
         */
        private int mFinalX;
        private int mCurrX;
        private int mStartX;

        /**
         * Length in ms of the current phase, measured from mStartTime.
         */
        private int mDuration;

        private long mStartTime;

        /**
         * mVelocity is the starting velocity of the current phase in px/s; mCurrVelocity is the
         * latest one computed by update.
         */
        private int mVelocity;
        private float mCurrVelocity;

        private float mDeceleration;


        /**
         * Full time until the spline reaches zero speed; it is kept even when mDuration is
         * shortened by a bound.
         */
        private int mSplineDuration;

        /**
         * Signed spline travel, before any clamping to the bounds.
         */
        private int mSplineDistance;

        private final float mFlingFriction = ViewConfiguration.getScrollFriction();
        private float mPhysicalCoeff;

        private static final float INFLEXION = 0.35f;
        /**
         * At fling start this holds the overscroll allowance; the later phases overwrite it with
         * the actual overshoot or springback distance.
         */
        private int mTotalDistance;

        private static float DECELERATION_RATE = (float)(Math.log(0.78) / Math.log(0.9));

        // 样条曲线的控制点
        private static final float P1 = 0.175f;
        private static final float P2 = 0.35000002f;
        private static final float START_TENSION = 0.5f;

        private static final int SPLINE = 0;
        private static final int CUBIC = 1;
        private static final int BALLISTIC = 2;

        //默认状态
        private int mState = SPLINE;

        /**
         * Both tables hold 101 samples taken at i / 100.
         */
        private static final int NB_SAMPLES = 100;
        private static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];
        private static final float[] SPLINE_TIME = new float[NB_SAMPLES + 1];

        private boolean mFinished = true;

        private static final float GRAVITY = 2000.0f;

        // 二分查找预先计算样条曲线的位置表和时间表
        static {
            float xMin = 0.0f;
            float yMin = 0.0f;
            for (int i = 0; i < NB_SAMPLES; i++) {
                final float alpha = i / (float) NB_SAMPLES;

                float xMax = 1.0f;
                float x, tx, coef;
                while (true) {
                    x = (xMax - xMin) / 2.0f + xMin;
                    coef = x * 3.0f * (1.0f - x);
                    tx = ((1.0f - x) * P1 + x * P2) * coef + x * x * x;
                    if (Math.abs(tx - alpha) < 1e-05) break;
                    if (tx > alpha) xMax = x;
                    else xMin = x;
                }
                SPLINE_POSITION[i] = coef * ((1.0f - x) * START_TENSION + x) + x * x * x;

                float yMax = 1.0f;
                float y, dy;
                while (true) {
                    y = (yMax - yMin) / 2.0f + yMin;
                    coef = y * 3.0f * (1.0f - y);
                    dy = ((1.0f - y) * START_TENSION + y) * coef + y * y * y;
                    if (Math.abs(dy - alpha) < 1e-05) break;
                    if (dy > alpha) yMax = y;
                    else yMin = y;
                }
                SPLINE_TIME[i] = coef * ((1.0f - y) * P1 + y * P2) + y * y * y;
            }
            // The loop stops at index 99, so both ends are set exactly to 1.
            SPLINE_TIME[NB_SAMPLES] = 1.0f;
            SPLINE_POSITION[NB_SAMPLES] = 1.0f;
        }

        SplineScroller(Context context) {
            // 屏幕像素密度
            final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
            // Scales the friction model to the screen; ppi is the display density × 160.
            mPhysicalCoeff = ppi
                    * 386.0878f // g (m/s^2) * inch/meter
                    * 0.84f;
        }

        /**
         * 获取减速度
         */
        private static float getDeceleration(int velocity) {
            // Returns GRAVITY pointing against the sign of its argument; zero counts as
            // non-positive and gets +2000.
            return velocity > 0 ? -GRAVITY : GRAVITY;
        }

        void updateScroll(float q) {
            // Linear blend between start and target by the eased progress, rounded to pixels; for
            // example, start 0, final 300 and q 0.969 give 291.
            mCurrX = mStartX + Math.round(q * (mFinalX - mStartX));
        }

        /**
         * 终点被边界截断时，按比例缩短动画时长
         */
        private void adjustDuration(int start, int oldFinal, int newFinal) {
            // Finds, from SPLINE_TIME, the share of the spline time spent covering the clipped
            // share of the distance. For example, start 0, unclamped final 1000 and bound 500 give
            // coef 0.5 and index 50, and mDuration is scaled by about SPLINE_TIME[50]. When coef
            // is 1 or more, index reaches 100 and the duration is left as it is.
            final float coef = Math.abs((float) (newFinal - start) / (oldFinal - start));
            final int index = (int) (coef * NB_SAMPLES);
            if (index < NB_SAMPLES) {
                final float tInf = index / (float) NB_SAMPLES;
                final float tSup = (index + 1) / (float) NB_SAMPLES;
                final float dInf = SPLINE_TIME[index];
                final float dSup = SPLINE_TIME[index + 1];
                final float timeCoef = dInf + (coef - tInf) / (tSup - tInf) * (dSup - dInf);
                mDuration = (int) (mDuration * timeCoef);
            }
        }

        /**
         * Called when the current fling is given up
         */
        void finish() {
            mCurrX = mFinalX;
            mFinished = true;
        }

        /**
         * Start a spring back scroll
         *
         * @param start    initial position
         * @param end      final position (stable position, zero velocity)
         * @param velocity initial velocity
         */
        private void startSpringback(int start, int end, int velocity) {
            // Cubic phase toward end: mVelocity keeps only the direction (-delta) for update's
            // sign. The duration is the time to cover |delta| under GRAVITY; for example, delta
            // 200 gives sqrt(0.2) s ≈ 447 ms. mStartTime is not touched here, so callers must set
            // it first.
            mFinished = false;
            mState = CUBIC;
            mStartX = start;
            mFinalX = end;
            final int delta = start - end;
            mDeceleration = getDeceleration(delta);
            mVelocity = -delta;
            mTotalDistance = Math.abs(delta);
            mDuration = (int) (Math.sqrt(delta * -2.0 / mDeceleration) * 1000.0);
        }

        /**
         * Resets the axis and picks a phase. Inside [min, max] it runs a spline fling whose end is
         * clipped to the bounds; outside, startAfterEdge decides. over stays in mTotalDistance as
         * the overshoot allowance for later phases.
         */
        void fling(int start, int velocity, int min, int max, int over) {
            mTotalDistance = over;
            mFinished = false;
            mVelocity = velocity;
            mCurrVelocity = velocity;
            mDuration = mSplineDuration = 0;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            mStartX = mCurrX = start;

            // Both bounds are inclusive.
            if (start <= max && start >= min) {
                mState = SPLINE;
                double totalDistance = 0.0;
                // A zero velocity leaves duration and distance at 0, so the target is the start.
                if (velocity != 0) {
                    mDuration = mSplineDuration = getSplineFlingDuration(velocity);
                    totalDistance = getSplineFlingDistance(velocity);
                }
                // The distance formula gives a magnitude; the velocity's sign restores the
                // direction before the value is truncated to int.
                mSplineDistance = (int) (totalDistance * Math.signum(velocity));
                mFinalX = start + mSplineDistance;

                // Clamp to a valid final position
                if (mFinalX < min) {
                    // Only mDuration is shortened and mSplineDuration is kept, so
                    // continueWhenFinished can tell that the fling was cut off while still moving.
                    adjustDuration(mStartX, mFinalX, min);
                    mFinalX = min;
                }
                if (mFinalX > max) {
                    adjustDuration(mStartX, mFinalX, max);
                    mFinalX = max;
                }
                return;
            }

            // The starting position is out of bounds
            startAfterEdge(start, min, max, velocity);
        }

        private double getSplineDeceleration(int velocity) {
            // Natural log of |v| × INFLEXION over friction × physical coefficient; distance and
            // duration both derive from it. It is reached only with non-zero velocity: fling
            // checks first, and startAfterEdge sends zero velocity to the bounce path.
            return Math.log(Math.abs(velocity) * INFLEXION / (mFlingFriction * mPhysicalCoeff));
        }

        /**
         * 滑动距离公式
         */
        private double getSplineFlingDistance(int velocity) {
            final double l = getSplineDeceleration(velocity);
            final double decelMinusOne = DECELERATION_RATE - 1.0;
            // friction × coeff × exp(DECELERATION_RATE / (DECELERATION_RATE − 1) × l), always
            // positive.
            return mFlingFriction * mPhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
        }

        /**
         * 获取发生滑动时段。
         */
        private int getSplineFlingDuration(int velocity) {
            final double l = getSplineDeceleration(velocity);
            // 1000 × exp(l / (DECELERATION_RATE − 1)), in ms, truncated.
            return (int)(1000.0 * Math.exp(l / (DECELERATION_RATE - 1.0)));
        }

        /**
         * 调整起始时间与速度，使运动落在以 end 为起点的减速曲线上
         */
        private void fitOnBounceCurve(int start, int end, int velocity) {
            // Treats the motion as one ballistic arc that leaves end, peaks past start, and stops.
            // durationToApex is the time from start to zero speed, and totalDuration the time from
            // end to the apex. mStartTime moves back by their difference so that timing runs as if
            // the arc began at end, and mVelocity becomes the speed at end.
            final float durationToApex = -velocity / mDeceleration;
            final float distanceToApex = (float) velocity * velocity / 2.0f / Math.abs(mDeceleration);
            final float totalDuration = (float) Math.sqrt(
                    (distanceToApex + Math.abs(end - start)) * 2.0 / Math.abs(mDeceleration));
            mStartTime -= (int) ((totalDuration - durationToApex) * 1000.0f);
            mStartX = end;
            mVelocity = (int) (-mDeceleration * totalDuration);
        }

        private void startBounceAfterEdge(int start, int end, int velocity) {
            // With zero velocity, the direction of the overshoot (start − end) chooses the
            // deceleration's sign.
            mDeceleration = getDeceleration(velocity == 0 ? start - end : velocity);
            fitOnBounceCurve(start, end, velocity);
            onEdgeReached();
        }

        /**
         * 起点已超出 min、max 时，按速度方向选择：
         * 1、继续向外则减速后回弹
         * 2、向内且能越过边界则重新 fling
         * 3、否则直接回弹到边界
         */
        private void startAfterEdge(int start, int min, int max, int velocity) {
            // A guard: fling calls this only with a start outside [min, max].
            if (start > min && start < max) {
                Log.e("OverScroller", "startAfterEdge called from a valid position");
                mFinished = true;
                return;
            }
            // overDistance is signed, so keepIncreasing is true when the velocity points further
            // out or is zero.
            final boolean positive = start > max;
            final int edge = positive ? max : min;
            final int overDistance = start - edge;
            boolean keepIncreasing = overDistance * velocity >= 0;

            if (keepIncreasing) {
                startBounceAfterEdge(start, edge, velocity);
            } else {
                // Moving back in: if the spline would travel farther than the overshoot, the axis
                // is flung again with bounds widened to reach start (start 120 past max 100 gives
                // [min, 120]); otherwise it springs back to the edge.
                final double totalDistance = getSplineFlingDistance(velocity);
                if (totalDistance > Math.abs(overDistance)) {
                    fling(start, velocity, positive ? min : start, positive ? start : max, mTotalDistance);
                } else {
                    startSpringback(start, edge, velocity);
                }
            }
        }

        /**
         * Overshoot distance = v² / (2|a|); for example, v 1000 px/s and a 2000 give 250 px over
         * 500 ms. If that exceeds the allowance in mTotalDistance, say 100, the deceleration
         * becomes −1e6 / 200 = −5000, so the axis stops exactly at 100 after 200 ms.
         */
        void onEdgeReached() {
            final float velocitySquared = (float) mVelocity * mVelocity;
            float distance = velocitySquared / (Math.abs(mDeceleration) * 2.0f);
            final float sign = Math.signum(mVelocity);

            if (distance > mTotalDistance) {
                mDeceleration = -sign * mVelocity * mVelocity / (mTotalDistance * 2.0f);
                distance = mTotalDistance;
            }

            mTotalDistance = (int) distance;
            mState = BALLISTIC;
            mFinalX = mStartX + (int) (mVelocity <= 0 ? -distance : distance);
            mDuration = -(int) (mVelocity * 1000.0f / mDeceleration);
        }

        /**
         * Called when a phase's time is over. A spline cut short by a bound turns into a ballistic
         * overshoot from that bound; a ballistic overshoot turns into a springback from its apex
         * to its starting edge; a springback, or a spline that ran its full length, ends the axis.
         */
        boolean continueWhenFinished() {
            switch (mState) {
                case SPLINE:
                    // Duration from start to null velocity
                    if (mDuration < mSplineDuration) {
                        // Adjust start values, start a new animation
                        mStartX = mFinalX;
                        // Takes the speed from the last update before time ran out. mTotalDistance
                        // still holds the over allowance from fling, and onEdgeReached uses it as
                        // the limit.
                        mVelocity = (int)mCurrVelocity;
                        // 重新设定减速度
                        mDeceleration = getDeceleration(mVelocity);
                        // The new phase starts where the old one was due to end, not now, so no
                        // frame time is lost.
                        mStartTime += mDuration;
                        onEdgeReached();
                    } else {
                        return false;
                    }
                    break;

                case CUBIC:
                    return false;

                case BALLISTIC:
                    // In this phase mStartX is the edge and mFinalX the apex, so the springback
                    // runs from the apex back to the edge.
                    mStartTime += mDuration;
                    startSpringback(mFinalX, mStartX, 0);
                    break;
            }

            // Runs one step so that the position already reflects the new phase.
            update();
            return true;
        }

        /**
         * 按当前状态计算位置和速度，超过动画时长返回false
         */
        boolean update() {
            // Elapsed time is measured from mStartTime, which each phase change moves forward.
            final long currentTime = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
            if (currentTime > mDuration) {
                return false;
            }

            double distance = 0.0;
            switch (mState) {
                // t is measured against the full spline duration rather than the clipped one, so a
                // clipped fling stops partway along the table, still moving. The slope between
                // neighbouring samples gives the velocity; dividing by the duration and
                // multiplying by 1000 converts it to px/s.
                case SPLINE: {
                    final float t = (float) currentTime / mSplineDuration;
                    final int index = (int) (t * NB_SAMPLES);
                    float distanceCoef = 1.0f;
                    float velocityCoef = 0.0f;
                    if (index < NB_SAMPLES) {
                        final float tInf = index / (float) NB_SAMPLES;
                        final float tSup = (index + 1) / (float) NB_SAMPLES;
                        final float dInf = SPLINE_POSITION[index];
                        final float dSup = SPLINE_POSITION[index + 1];
                        velocityCoef = (dSup - dInf) / (tSup - tInf);
                        distanceCoef = dInf + (t - tInf) * velocityCoef;
                    }

                    mCurrVelocity = velocityCoef * mSplineDistance / mSplineDuration * 1000.0f;
                    distance = distanceCoef * mSplineDistance;
                    break;
                }

                // Smoothstep 3t² − 2t³ carries the axis 0 → mTotalDistance over mDuration in
                // mVelocity's direction; t 0.5 gives half the distance. The velocity term 6(t² −
                // t) is 0 at both ends.
                case CUBIC: {
                    final float t = (float) currentTime / mDuration;
                    final float t2 = t * t;
                    final float sign = Math.signum(mVelocity);
                    mCurrVelocity = sign * mTotalDistance * 6.0f * (-t + t2);
                    distance = mTotalDistance * sign * (3.0f * t2 - 2.0f * t * t2);
                    break;
                }

                // Constant acceleration with t in seconds: v + a·t and v·t + a·t² / 2.
                case BALLISTIC: {
                    final float timePassedSeconds = currentTime / 1000.0f;
                    mCurrVelocity = mVelocity + mDeceleration * timePassedSeconds;
                    distance = mVelocity * timePassedSeconds
                            + mDeceleration * timePassedSeconds * timePassedSeconds / 2.0f;
                    break;
                }
            }

            mCurrX = mStartX + (int) Math.round(distance);
            return true;
        }

    }
}
