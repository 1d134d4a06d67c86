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

/**
 * Zoomable image view that loads a URL through the Fresco pipeline and shows the decoded bitmap.
 */
public class AttacherView extends PhotoView {
    private com.facebook.drawee.view.b_2<com.facebook.drawee.e.a_2> controller;
    private com.facebook.imagepipeline.common.e resizeOptions;
    private boolean started = false;
    private boolean showingPlaceholder = true;
    private Animatable animatable;
    private ImageView.ScaleType scaleType;
    /**
     * Stays -1 until setUrl is called; it is only read in log output.
     */
    private int animPosition = -1;
    private String url;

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
            com.facebook.drawee.e.a_2 hierarchy = new com.facebook.drawee.e.b_2(getResources())
                    .s();
            hierarchy.a(com.facebook.drawee.d.q.b_2.c);
            hierarchy.b(R.drawable.transparent, com.facebook.drawee.d.q.b_2.f_3);
            hierarchy.a(R.drawable.transparent, com.facebook.drawee.d.q.b_2.f_3);
            controller = com.facebook.drawee.view.b_2.a(hierarchy, getContext());
        }
        // Runs on every construction. Every later setUrl reuses these 600, 600 options.
        resizeOptions = new com.facebook.imagepipeline.common.e(600, 600);
    }

    @Override
    public void a() {
        super.a();
        // After the super call, sets again the scale type chosen in the load callback, so CENTER
        // for a small image is kept.
        if (scaleType!=null){
            setScaleType(scaleType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach and temporary detach make the same controller call; attach and
        // finish-temporary-detach make the paired call, so the two stay balanced.
        controller.c();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.b();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        super.verifyDrawable(who);
        // The super result is ignored; only the drawable that comes from the controller counts as
        // verified.
        return who == controller.e().a();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        controller.c();
        KGLog.d("onStartTemporaryDetach");
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        controller.b();

        KGLog.d("onFinishTemporaryDetach");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller sees each touch first; PhotoView handles it only when the controller
        // returns false.
        return controller.a(event) || super.onTouchEvent(event);
    }

    private void loadImage(String url,com.facebook.imagepipeline.common.e resizeOptions) {
        // Cleared on every load, so CENTER chosen for an earlier small image is not applied to the
        // next one.
        scaleType = null;
        final com.facebook.imagepipeline.l.b_2 request = com.facebook.imagepipeline.l.c_2.a(Uri.parse(url))
                .a(resizeOptions)
                .a(true)
                .b(false)
                .p();
        final com.facebook.b.c_2<com.facebook.common.g.a_2<com.facebook.imagepipeline.h.c_2>> dataSource =
                com.facebook.drawee.backends.pipeline.c_2.c().a(request, null);
        com.facebook.drawee.b.a_2 closeableStatic = com.facebook.drawee.backends.pipeline.c_2.a()
                .b(controller.d())
                .b(request)
                .a(new com.facebook.drawee.b.c_2<com.facebook.imagepipeline.h.f>() {
                    @Override
                    public void a(String id, com.facebook.imagepipeline.h.f imageInfo, Animatable animatable) {
                        AttacherView.this.animatable = animatable;
                        // Starts at once only if startAnimation already ran. Otherwise the
                        // animatable is kept for a later startAnimation call.
                        if (started && animatable!=null) {
                            animatable.start();
                        }

                        com.facebook.common.g.a_2<com.facebook.imagepipeline.h.c_2> imageReference = null;
                        try {
                            imageReference = dataSource.d();
                            if (imageReference != null) {
                                com.facebook.imagepipeline.h.c_2 image = imageReference.a();
                                if (image != null && image instanceof com.facebook.imagepipeline.h.d_2) {
                                    Bitmap bitmap = ((com.facebook.imagepipeline.h.d_2) image).f();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // very small images are shown centered instead of scaled up
                                        if (bitmap.getWidth() < 150 ||
                                                bitmap.getHeight() < 150) {
                                            scaleType = ImageView.ScaleType.CENTER;
                                            setScaleType(scaleType);
                                        }
                                        setImageBitmap(bitmap);
                                        // Stays true when the result is not a usable bitmap.
                                        showingPlaceholder = false;
                                    }
                                }
                            }
                        } finally {
                            // The finally block runs on every path, including a null reference or
                            // an image that is not a bitmap.
                            dataSource.h();
                            com.facebook.common.g.a_2.c(imageReference);
                        }
                    }
                })
                .a(false)
                .i();
        controller.a(closeableStatic);
        setImageDrawable(controller.f());
    }

    public void startAnimation() {
        // The flag is never reset, so every later load starts its animation as soon as the image
        // arrives.
        started = true;
        if (animatable!=null){
            KGLog.d("\u5f00\u59cb\u52a8\u753b position :"+animPosition);
            animatable.start();
        }else {
            KGLog.d("\u52a8\u753b\u4e3anull");
        }
    }

    public void setUrl(String url,int position){
        // The load starts before position and url are stored.
        loadImage(url,resizeOptions);
        KGLog.d("url:"+url);
        this.animPosition = position;
        this.url = url;
    }
}
