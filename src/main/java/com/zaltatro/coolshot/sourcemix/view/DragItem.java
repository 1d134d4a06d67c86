/*
 * Shows one cell of the drag grid for its DragPort. The cell moves between four looks: ready
 * (empty placeholder, with an add button when the port can record), loading (progress while the
 * port's video is fetched through the share handler), retry after a failed fetch, and done
 * (thumbnail, move icon and optional delete). handleClick() picks the state from the port's
 * hasVideo, path and the busy and done flags. bindListener() looks up the child views, so it must
 * run after inflation, and setPort() must run before any state method.
 */
package com.zaltatro.coolshot.sourcemix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coolshot.common.player.coolshotplayer.BitmapManager;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.res.AppRes;
import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.maven.mv.entity.DragPort;

public class DragItem extends RelativeLayout {


    private ImageView thumbnail;
    private TextView progressText;
    private ProgressBar progressBar;
    private View deleteButton;
    private TextView retryButton;
    private ImageView moveIcon;

    /**
     * True while a fetch is in progress; it stops a second request and keeps handleClick from
     * switching to ready.
     */
    private boolean busy;
    /**
     * Once set, handleClick only shows the done state again.
     */
    private boolean done;
    private DragPort port;
    private DragLayout.DragItemListener listener;

    public DragItem(Context context) {
        super(context);
    }

    public DragItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindListener(DragLayout.DragItemListener listener) {
        this.listener = listener;

        progressBar = (ProgressBar) findViewById(AppRes.IdRes.progress_bar);
        progressText = (TextView) findViewById(AppRes.IdRes.progress);

        thumbnail = (ImageView) findViewById(AppRes.IdRes.img);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        retryButton = (TextView) findViewById(AppRes.IdRes.retry);

        moveIcon = (ImageView) findViewById(AppRes.IdRes.move);
        moveIcon.setEnabled(false);

        deleteButton = findViewById(AppRes.IdRes.delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = false;
                if (DragItem.this.listener != null) {
                    // The port is cleared only when the listener reports success; with no listener
                    // nothing changes.
                    success = DragItem.this.listener.onItemDelete(port);
                }
                if (success) {
                    port.path = null;
                    port.hasVideo = false;
                    showReady();
                }
            }
        });

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });

        // A 1 dp white stroke used by onDraw to outline the cell.
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dp(1f));
    }

    Rect clipRect = new Rect();
    Paint borderPaint = new Paint();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outlines the clip bounds, the area being redrawn, on top of the children.
        canvas.getClipBounds(clipRect);
        canvas.drawRect(clipRect, borderPaint);
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        progressText.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
        moveIcon.setVisibility(GONE);
        moveIcon.setEnabled(false);
        this.busy = true;
    }

    public void showDone() {
        progressBar.setVisibility(GONE);
        progressText.setVisibility(GONE);

        retryButton.setVisibility(GONE);
        // The delete button is shown only for ports marked deletable; showDone also tells the
        // listener to reset.
        if (port.isCanDelete) {
            deleteButton.setVisibility(VISIBLE);
        }else{
            deleteButton.setVisibility(GONE);
        }


        moveIcon.setVisibility(VISIBLE);
        moveIcon.setEnabled(false);
        moveIcon.setImageResource(AppRes.DrawableResources.coolshot_move_icon);

        done = true;
        busy = false;
        if (listener != null) {
            listener.onReset();
        }
    }

    public void showReady() {
        progressBar.setVisibility(GONE);
        progressText.setVisibility(GONE);

        retryButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);


        moveIcon.setVisibility(VISIBLE);
        // The add icon is clickable only when the port can record; otherwise the plain move icon
        // stays disabled.
        if (port.isCanRecord) {
            moveIcon.setImageResource(AppRes.DrawableResources.coolshot_mv_addmv_icon);
            moveIcon.setOnClickListener(moveClickListener);
            moveIcon.setEnabled(true);
        }else {
            moveIcon.setImageResource(AppRes.DrawableResources.coolshot_move_icon);
            moveIcon.setEnabled(false);
        }

        thumbnail.setImageDrawable(getResources().getDrawable(AppRes.DrawableResources.coolshot_shape_void_rect));
        this.busy = false;
        done = false;
    }

    public void showRetry() {
        progressBar.setVisibility(GONE);
        progressText.setVisibility(GONE);

        retryButton.setVisibility(VISIBLE);
        deleteButton.setVisibility(GONE);
        moveIcon.setVisibility(GONE);
        moveIcon.setEnabled(false);
        this.busy = false;
    }

    public void setPort(DragPort port) {
        this.port = port;
    }

    public void handleClick() {
        if (!done) {
            // If the port has a remote video and nothing is in flight, it is fetched. Otherwise a
            // known path is shown, and an empty port shows ready unless a fetch is still running.
            if (port.hasVideo && !busy) {
                showLoading();
                AppContext.getInstance().getHandler().getShareHandler().shareVideo(port.mvId, port.requestId, new ModuleProvider.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String nick, String pathToVideo) {
                        if (!TextUtils.isEmpty(pathToVideo)) {
                            // The path is stored before the thumbnail loads; showDone runs once
                            // the bitmap is set.
                            port.path = pathToVideo;
                            loadThumbnail(pathToVideo);
                        }else{
                            showRetry();
                        }
                    }

                    @Override
                    public void onError(String msg, int code) {
                        showRetry();
                    }

                    @Override
                    public void onCode(int code) {
                        // Progress is scaled to stop at 99%, so a code of 100 shows "99%" until
                        // the thumbnail is in.
                        progressText.setText((int) (0.99 * code) + "%");
                    }
                });
            }else{
                if (port.path != null) {
                    loadThumbnail(this.port.path);
                    // showDone runs now and again when the loaded bitmap is posted back.
                    showDone();
                }else{
                    if (!this.busy) {
                        showReady();
                    }
                }
            }
        }else {
            showDone();
        }
    }

    /**
     * Loads the bitmap on a new thread and posts the result to the UI thread, where the view can
     * be changed.
     */
    private void loadThumbnail(final String path) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapManager.getInstance().gainBitmap(path, 1000L);
                post(new Runnable() {
                    @Override
                    public void run() {
                        thumbnail.setImageBitmap(bitmap);
                        showDone();
                    }
                });
            }
        });
        thread.start();
    }

    public DragPort getPort() {
        return port;
    }

    /**
     * Attached only by showReady when the port can record; it reports the click to the listener.
     */
    OnClickListener moveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(port);
            }
        }
    };

}
