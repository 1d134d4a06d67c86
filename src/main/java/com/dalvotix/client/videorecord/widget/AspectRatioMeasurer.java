/*
 * Computes the size a video view should take from the parent's measure specs, the video's pixel
 * size, its rotation and an integer scale mode, and keeps the result for later reads. The owning
 * view passes its onMeasure specs to measure, then reads getMeasuredWidth and getMeasuredHeight.
 * setVideoSize, setRotation and setScaleMode must be called beforehand, because measure reads
 * those fields and nothing recomputes when they change. Modes 6 and 7 use fixed ratios and mode 3
 * keeps the incoming specs. The other modes fit, fill or cap the video against the offered space,
 * using either the video's ratio or a preset one.
 */
package com.dalvotix.client.videorecord.widget;

import android.view.View;

import com.zaltatro.coolshot.file.Logger;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {

    // 保存最终的宽和高
    private int measuredWidth;
    private int measuredHeight;

    // 保存视频的宽和高
    private int videoWidth;
    private int videoHeight;

    // 用来应对横屏竖屏的问题
    private int rotation;

    // 视频里面的像素比例
    private int pixelAspectNum;
    /**
     * The pixel aspect is used only in the default ratio branch, and only when both this and
     * pixelAspectNum are positive; at their default of zero the plain video ratio is used.
     */
    private int pixelAspectDen;
    /**
     * Selects the sizing rule in measure: 0, 4 and 5 fit inside, 1 fills and overflows, 3 keeps
     * the specs, 6 and 7 use fixed ratios, and any other value fits but never exceeds the video's
     * own size.
     */
    private int scaleMode = 0;
    private WeakReference<View> viewRef;

    public AspectRatioMeasurer(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    /**
     * 保存视频的大小关系
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero or negative dimension makes measure fall back to View.getDefaultSize in the modes
        // that read the video size.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setRotation(int videoRotation) {
        this.rotation = videoRotation;
    }

    /**
     * 将onMeasure的宽和高xianchuanjinlai
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // 如果是90或者270，说明需要对调他的宽和高
        if (this.rotation == 90 || this.rotation == 270) {
            // 进行交换
            int tempSpec = heightMeasureSpec;
            // After the swap all later math runs in the unrotated video frame, so the measured
            // width and height come out in that frame too; a 1080x1920 portrait slot with rotation
            // 90 is measured as if it were 1920x1080.
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = tempSpec;

        }
        // 模式7：宽度铺满，高度按4:3换算
        if (scaleMode == 7) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            measuredWidth = w;
            // Height is 4/3 of the width and the height spec is ignored, so a width of 1080 gives
            // 1440.
            measuredHeight = (int) (w * 1.3333334f);
            return;
        }
        // 模式6：按9:16比例铺满，宽度不小于可用宽度
        if (scaleMode == 6) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            int h = View.MeasureSpec.getSize(heightMeasureSpec);
            // Starts from the full height at 9:16 and widens to the available width if that is
            // narrower, so one side may exceed its spec. With w=1080 and h=2400 the result is
            // 1350x2400; with h=1600 the width of about 900 is too small, so the size becomes
            // 1080x1920.
            measuredWidth = (int) (h / 1.7777778f);
            measuredHeight = h;
            if (measuredWidth < w) {
                measuredWidth = w;
                measuredHeight = (int) (w * 1.7777778f);
            }
            return;
        }

        // getDefaultSize gives the spec size for AT_MOST and EXACTLY and the video size for
        // UNSPECIFIED; these values are used only when the video size is unknown.
        int defaultWidth = View.getDefaultSize(this.videoWidth, widthMeasureSpec);
        int defaultHeight = View.getDefaultSize(this.videoHeight, heightMeasureSpec);

        // 模式3直接沿用传入的MeasureSpec
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        if (this.scaleMode != 3) {
            // 如果设置了videoWidth和videoHeight,就对他的最终的宽和高进行适配
            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
                width = widthSpecSize;
                height = heightSpecSize;

                if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    // Width over height of the space offered, compared below with the display
                    // ratio.
                    float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                    // Preset 4:3. Mode 5 keeps it unless the rotation is 90 or 270, where it
                    // becomes 3:4. Mode 4 picks 16:9 or 9:16 by the same rotation test, and every
                    // other mode replaces it with the video ratio.
                    float displayAspectRatio = 1.3333334f;
                    switch (this.scaleMode) {
                        case 4: {
                            if (rotation != 90 && rotation != 270) {
                                displayAspectRatio = 1.7777778f;
                            } else {
                                displayAspectRatio = 0.5625f;
                            }
                        }
                        break;
                        case 5: {
                            if (rotation == 90 || rotation == 270) {
                                displayAspectRatio = 0.75f;
                            }
                        }
                        break;
                        default: {
                            // 生成显示的aspect ratio。首先根据视频的宽和高的比例预设定一下
                            displayAspectRatio = (float) this.videoWidth / (float) this.videoHeight;
                            // 如果存在SAR，就乘以SAR
                            if (this.pixelAspectNum > 0 && pixelAspectDen > 0) {
                                displayAspectRatio = displayAspectRatio * this.pixelAspectNum / this.pixelAspectDen;
                            }
                        }
                        break;
                    }
                    // True when the content is relatively wider than the space. Example: with a
                    // 1080x1920 AT_MOST spec and a 1920x1080 video in mode 0, 1.78 beats 0.5625,
                    // so the width stays 1080 and the height becomes 1080/1.78, about 607.
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                    switch (this.scaleMode) {
                        case 1:
                            if (shouldBeWider) {
                                // Mode 1 fills: it keeps the side that would otherwise leave a gap
                                // and grows the other past the spec, cropping the content.
                                width = (int) (height * displayAspectRatio);
                            } else {
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                        case 0:
                        case 4:
                        case 5:
                            if (shouldBeWider) {
                                height = (int) (width / displayAspectRatio);
                            } else {
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        default:
                            if (shouldBeWider) {
                                // Fits like mode 0, but never beyond the video's own width or
                                // height, so a small video is not scaled up.
                                width = Math.min(videoWidth, width);
                                height = (int) (width / displayAspectRatio);
                            } else {
                                height = Math.min(videoHeight, height);
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                    }
                } else if ((widthSpecMode == View.MeasureSpec.EXACTLY) && (heightSpecMode == View.MeasureSpec.EXACTLY)) {
                    // 如果我们算的最终的大小比我们需要的宽高还要大，我们就算他的缩放比例
                    if ((this.videoWidth * heightSpecSize) < (widthSpecSize * this.videoHeight)) {
                        width = this.videoWidth * heightSpecSize / this.videoHeight;
                    } else if ((this.videoWidth * heightSpecSize) > (widthSpecSize * this.videoHeight)) {
                        height = this.videoHeight * widthSpecSize / this.videoWidth;
                    }
                }
                // 如果宽是精确的大小，我们要算算一求求他的高是多少。
                else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    width = widthSpecSize;
                    height = this.videoHeight * width / this.videoWidth;
                    if ((heightSpecMode == View.MeasureSpec.AT_MOST) && (height > heightSpecSize)) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // 如果你告诉我你需要的宽度，我也可以算出我需要的高度
                    height = heightSpecSize;
                    width = this.videoWidth * height / this.videoHeight;
                    if ((widthSpecMode == View.MeasureSpec.AT_MOST) && (width > widthSpecSize)) {
                        width = widthSpecSize;
                    }
                }
                // 反正什么都没有设定，高和宽尽量适应。
                else {
                    // With no exact size, this starts from the video's own size, scales down to an
                    // AT_MOST height, then again to an AT_MOST width, keeping the ratio each time.
                    width = this.videoWidth;
                    height = this.videoHeight;
                    if ((heightSpecMode == View.MeasureSpec.AT_MOST) && (height > heightSpecSize)) {
                        width = heightSpecSize * videoWidth / videoHeight;
                        height = heightSpecSize;
                    }

                    if ((widthSpecMode == View.MeasureSpec.AT_MOST) && (width > widthSpecSize)) {
                        height = widthSpecSize * videoHeight / videoWidth;
                        width = widthSpecSize;
                    }
                }
            } else {
                width = defaultWidth;
                height = defaultHeight;
            }
        }
        this.measuredWidth = width;
        this.measuredHeight = height;
        Logger.debug("ssfesf","最后:" + this.measuredWidth + ":" + this.measuredHeight);
        Logger.debug("ssfesf","最后:" + View.MeasureSpec.getSize(this.measuredWidth) + ":" + View.MeasureSpec.getSize(this.measuredHeight));
    }

    /**
     * 获取计算完后的最终的宽
     */
    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    /**
     * 获取计算完后的最终的高
     */
    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    /**
     * 设置纵横比
     */
    public void setScaleMode(int aspectRatio) {
        // New values take effect only on the next measure call; nothing is remeasured here.
        if (this.scaleMode != aspectRatio) {
            this.scaleMode = aspectRatio;
        }
    }

}
