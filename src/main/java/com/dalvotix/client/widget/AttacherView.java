/*
 * Zoomable PhotoView that loads one image through Fresco and shows the decoded bitmap directly,
 * with an optional animation start. setUrl calls loadImage, which builds a resized request,
 * fetches the decoded image through its own data source and installs a Drawee controller on a
 * DraweeHolder. When the final image is set, the listener takes the bitmap from that data source,
 * switches small images to CENTER scale and keeps their reference open while shown. Attach, detach
 * and touch events go to the holder so Fresco follows the view's lifecycle, and startAnimation
 * plays the animatable now or as soon as it arrives.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

import uk.co.senab.photoview.PhotoView;

public class AttacherView extends PhotoView {
    /**
     * Holds the Drawee hierarchy and controller; it is set during construction, before any
     * lifecycle override uses it.
     */
    private com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> controller;
    private com.facebook.imagepipeline.common.ResizeOptions resizeOptions;
    /**
     * Records that startAnimation was called, so an animatable that arrives later is started at
     * once in onFinalImageSet.
     */
    private boolean started = false;
    private boolean showingPlaceholder = true;
    private Animatable animatable;
    /**
     * Remembers the CENTER override chosen for a small image so init can reapply it; loadImage
     * clears it for each new URL.
     */
    private ImageView.ScaleType scaleType;
    private int animPosition = -1;
    private String url;
    /**
     * The fetch for the latest URL; a new load closes the previous one first.
     */
    private com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> pendingDataSource;
    /**
     * Keeps the shown bitmap's cache reference open; it is closed only when a later image replaces
     * it.
     */
    private com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> displayedReference;

    public AttacherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController();
    }

    public AttacherView(Context context) {
        this(context,null);
    }

    public AttacherView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    private void initController() {
        if (controller==null){
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources())
                    .build();
            hierarchy.setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
            hierarchy.setFailureImage(R.drawable.transparent, com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_INSIDE);
            hierarchy.setPlaceholderImage(R.drawable.transparent, com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_INSIDE);
            controller = com.facebook.drawee.view.DraweeHolder.create(hierarchy, getContext());
        }
        // Each decode is capped to fit 600 by 600 pixels, which bounds the bitmap size for any
        // URL.
        resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(600, 600);
    }

    @Override
    public void init() {
        // Reapplies the CENTER scale type chosen for a small image after the base initialisation.
        super.init();
        if (scaleType!=null){
            setScaleType(scaleType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Forwarding detach here and attach below lets the holder release and reacquire its image
        // as the view leaves and rejoins the window.
        controller.onDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.onAttach();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        super.verifyDrawable(who);
        // Only the holder's top-level drawable counts as this view's own, so its invalidations
        // redraw the view; the base result is discarded.
        return who == controller.getHierarchy().getTopLevelDrawable();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach is handled like a full detach, and onFinishTemporaryDetach reattaches
        // the holder.
        controller.onDetach();
        KGLog.d("onStartTemporaryDetach");
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        controller.onAttach();

        KGLog.d("onFinishTemporaryDetach");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder gets the first chance at each touch; PhotoView's zoom handling sees it only
        // when the holder does not consume it.
        return controller.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void loadImage(String url,com.facebook.imagepipeline.common.ResizeOptions resizeOptions) {
        // Clears any CENTER override left from the previous image so the new one starts with the
        // default scaling.
        scaleType = null;
        // The request decodes at most the resize size, rotates by EXIF data and delivers only the
        // complete image rather than progressive passes.
        final com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(resizeOptions)
                .setAutoRotateEnabled(true)
                .setProgressiveRenderingEnabled(false)
                .build();
        // Closes the fetch for the previous URL so its result is dropped and never lands after the
        // new one.
        if (pendingDataSource != null) {
            pendingDataSource.close();
        }
        // A separate fetch of the same request gives this view direct access to the decoded
        // bitmap, while the controller below does its own fetch for the Drawee drawable.
        final com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource =
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, null);
        pendingDataSource = dataSource;
        // setOldController lets the holder's existing controller be reused; animations are not
        // auto-played, so startAnimation decides when they run.
        com.facebook.drawee.controller.AbstractDraweeController closeableStatic = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setOldController(controller.getController())
                .setImageRequest(request)
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        AttacherView.this.animatable = animatable;
                        // Starts the animation only if startAnimation already ran; otherwise
                        // startAnimation starts it later.
                        if (started && animatable!=null) {
                            animatable.start();
                        }

                        com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference = null;
                        try {
                            // getResult hands back a reference this code owns, so it must be
                            // closed in finally unless ownership moves to displayedReference.
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                com.facebook.imagepipeline.image.CloseableImage image = imageReference.get();
                                if (image != null && image instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                                    Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) image).getUnderlyingBitmap();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // very small images are shown centered instead of scaled up
                                        if (bitmap.getWidth() < 150 ||
                                                bitmap.getHeight() < 150) {
                                            // Either side under 150 pixels triggers this: a 120 x
                                            // 400 bitmap is shown at natural size with CENTER,
                                            // while a 150 x 150 one is scaled normally.
                                            scaleType = ImageView.ScaleType.CENTER;
                                            setScaleType(scaleType);
                                        }
                                        // Replaces the Drawee drawable with the plain bitmap for
                                        // PhotoView to show and zoom.
                                        setImageBitmap(bitmap);
                                        showingPlaceholder = false;
                                        // The old image's reference is closed before the new one
                                        // takes its place, and nulling imageReference stops
                                        // finally from closing the one now displayed.
                                        com.facebook.common.references.CloseableReference.closeSafely(displayedReference);
                                        displayedReference = imageReference;
                                        imageReference = null;
                                    }
                                }
                            }
                        } finally {
                            // The data source is closed after each final image whether or not a
                            // bitmap was taken; an untaken reference is closed with it.
                            dataSource.close();
                            com.facebook.common.references.CloseableReference.closeSafely(imageReference);
                        }
                    }
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // On failure only this view's own fetch is closed; displayedReference from
                        // an earlier image stays open.
                        dataSource.close();
                    }
                })
                .setAutoPlayAnimations(false)
                .build();
        controller.setController(closeableStatic);
        // Shows the holder's drawable, with the transparent placeholder at first, until
        // onFinalImageSet swaps in the bitmap.
        setImageDrawable(controller.getTopLevelDrawable());
    }

    public void startAnimation() {
        // started stays true from here on, so the animation of each later image is also started
        // when it arrives.
        started = true;
        if (animatable!=null){
            KGLog.d("\u5f00\u59cb\u52a8\u753b position :"+animPosition);
            animatable.start();
        }else {
            KGLog.d("\u52a8\u753b\u4e3anull");
        }
    }

    /**
     * The URL is loaded before url and animPosition are stored; position is used only in the
     * startAnimation log.
     */
    public void setUrl(String url,int position){
        loadImage(url,resizeOptions);
        KGLog.d("url:"+url);
        this.animPosition = position;
        this.url = url;
    }
}
