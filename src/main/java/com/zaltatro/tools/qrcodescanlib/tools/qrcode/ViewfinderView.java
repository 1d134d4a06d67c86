/*
 * Draws the scanning overlay on top of a camera preview. It dims everything around the framing
 * rectangle from CameraManager, adds green corner marks and a green line that moves down the
 * frame, and shows a hint text and recent candidate points. Nothing is drawn until
 * setCameraManager supplies a manager that returns a frame. While no result bitmap is set, each
 * onDraw moves the line forward and schedules a redraw of the frame area 10 ms later, which keeps
 * the animation running. Once a bitmap is set, it covers the frame and no more redraws are
 * scheduled. A point passed to addPossibleResultPoint is drawn at full size on the next frame,
 * then smaller and fainter on the frame after.
 */
package com.zaltatro.tools.qrcodescanlib.tools.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.zaltatro.tools.qrcodescanlib.R;
import com.zaltatro.tools.qrcodescanlib.tools.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scan line animation and result points.
 * 自定义二维码扫描界面，绿色四角+绿色下移扫描线
 * 
 */
public final class ViewfinderView extends View {

  private static final int[] scannerAlpha = { 0, 64, 128, 192, 255, 192, 128, 64 };
  /**
   * 结果点的绘制的延迟时间
   */
  private static final long ANIMATION_DELAY = 10L;
  private static final int POINT_SIZE = 6;
  private static float density;
  private CameraManager cameraManager;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final int maskColor;
  private final int resultColor;
  private final int possibleResultColor;
  /**
   * 保存一些可能的地方.
   */
  private Collection<ResultPoint> possibleResultPoints;
  /**
   * 保存的最后的可能的结果和前面的被清除.
   */
  private Collection<ResultPoint> lastPossibleResultPoints;
  private Bitmap resultBitmap;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Initialize these once for performance rather than calling them every time in onDraw().
 
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    possibleResultColor = resources.getColor(R.color.possible_result_points);
    // Starts empty, and onDraw swaps this collection out each time it holds points.
    possibleResultPoints = new ArrayList<ResultPoint>(5);
    lastPossibleResultPoints = null;
    
    density = context.getResources().getDisplayMetrics().density;
    // Corner arms are 20 dp long, so at density 2 they are 40 px, drawn 10 px thick.
    cornerLength = (int) (20 * density);
  }

  private int cornerLength;
  
  public void clearResultBitmap() {
    // The field is cleared before recycling, so onDraw does not pick up the recycled bitmap.
    // invalidate then repaints the plain mask.
    Bitmap tmp = resultBitmap;
    resultBitmap = null;
    if (tmp != null) {
      tmp.recycle();
    }
    invalidate();
  }

  /**
   * Only valid before the next draw() call.
   */
  public void addPossibleResultPoint(ResultPoint point) {
    possibleResultPoints.add(point);
  }

  @SuppressLint("DrawAllocation")
@Override
  public void onDraw(Canvas canvas) {
    if (cameraManager == null) {
      return; // not ready yet, early draw before done configuring
    }
    Rect frame = null;
    try {
      frame = cameraManager.getFramingRect();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    if (frame == null) {
      return;
    }

    // The line starts at the top of the frame on the first draw that has a frame.
    if (!initialized) {
		initialized = true;
		scannerLineY = frame.top;
		frameBottom = frame.bottom;
	}
    
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Draw the exterior (i.e. outside the framing rect) darkened
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    // Four bands cover everything outside the frame: above, left, right and below. The +1 offsets
    // leave the frame's own right column and bottom row unmasked.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    if (resultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      paint.setAlpha(0xFF);
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
    } else {

      // 四角
      paint.setColor(0xFF00FF00);
      // Each corner is two bars, one horizontal and one vertical, each cornerLength long and 10 px
      // wide, drawn inside the frame.
      canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
      canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);
      canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
      canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
      canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
      canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
      canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
      canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
      
      // The line moves 5 px per draw and wraps back to the top at the bottom edge, so a frame 300
      // px tall takes 60 draws per sweep. The line is 6 px tall, inset 5 px from each side, in the
      // same green.
      scannerLineY += 5;
      if (scannerLineY >= frame.bottom) {
    	  scannerLineY = frame.top;
      }
      canvas.drawRect(frame.left + 5, scannerLineY -3, frame.right - 5, scannerLineY + 3, paint);
      
      paint.setColor(Color.WHITE);
      paint.setTextSize(16 * density);
      // setColor also sets the alpha, so the 0x40 alpha has to come after it to keep the text
      // faint.
      paint.setAlpha(0x40);
      paint.setTypeface(Typeface.create("System", Typeface.BOLD));
    
      // The width is estimated as 16 dp per character to centre the text. For example, 10
      // characters at density 2 give 320 px, so the text starts 160 px left of the view's centre
      // and 30 dp below the frame.
      int text_width = (int) (16 * getResources().getString(R.string.scan_text).length() * density);
   
      float margintop = 30 * density;
      canvas.drawText(getResources().getString(R.string.scan_text), getWidth() / 2 - text_width / 2, frame.bottom  + margintop , paint);

      Collection<ResultPoint> currentPossible = possibleResultPoints;
      Collection<ResultPoint> currentLast = lastPossibleResultPoints;
      if (currentPossible.isEmpty()) {
        lastPossibleResultPoints = null;
      } else {
        // Points from this frame become the last set, drawn now at radius 6 and on the next frame
        // at radius 3 with alpha 0x7F. New points go into a fresh HashSet. An empty set clears the
        // last set, so old points disappear.
        possibleResultPoints = new HashSet<ResultPoint>(5);
        lastPossibleResultPoints = currentPossible;
        paint.setAlpha(0xFF);
        paint.setColor(possibleResultColor);
        for (ResultPoint point : currentPossible) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
                            POINT_SIZE, paint);
        }
      }
      if (currentLast != null) {
        paint.setAlpha(0x7F);
        paint.setColor(possibleResultColor);
        for (ResultPoint point : currentLast) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
                            POINT_SIZE / 2, paint);
        }
      }

      // 通知到只能扫描区域边框
      postInvalidateDelayed(ANIMATION_DELAY,
                            frame.left, frame.top,
                            frame.right, frame.bottom);

    }
  }

  /**
   * False until the first draw with a frame sets scannerLineY.
   */
  boolean initialized;
  private int scannerLineY;
  private int frameBottom;
  /**
   * Until this is called, onDraw returns without drawing.
   */
  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }
}
