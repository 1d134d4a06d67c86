/*
 * Full-screen viewer for one image whose key comes from the intent extra. DataStore.getImageUrl
 * turns that key into a URL, and Universal Image Loader loads it into a DragImageView. When
 * loading completes, the bitmap is scaled to fit the screen, shown, and a one-shot layout listener
 * sets loadedState to 1. A runnable posted 100 ms after the load starts shows the progress bar
 * only while loadedState is still 0, so the spinner appears only for loads that take longer.
 */
package com.dalvotix.client.loadimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaltatro.framework.component.base.BaseFragmentActivity;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.imagecrop.DragImageView;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DataStore;

public class LargeImageView extends BaseFragmentActivity {
    LargeImageView instance;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it with its own extra.
     */
    static String imageUrl;
    int screenWidth;
    int screenHeight;
    DragImageView imageView;
    private ProgressBar progressBar;
    /**
     * 0 until the first layout after the bitmap is set, then 1. PostDelayRunnable reads it to
     * decide whether to show the spinner.
     */
    int loadedState;
    private ViewTreeObserver layoutObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置窗体为无标题栏
        setContentView(R.layout.large_img);
        instance = this;

        Bundle bundle = this.getIntent().getExtras();
        imageUrl = bundle.getString("com.dalvotix.client.img");
        setupViews();
    }

    public void setupViews() {
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);
        imageView = (DragImageView) findViewById(R.id.userbigpic);
        // Any exception from setActivity or from starting the load is turned into a toast and a
        // log line instead of crashing the screen.
        try
        {
            imageView.setActivity(this);
            loadImage(); //加载图片
        }
        catch (Exception e)
        {
            showToast("图片异常");
            e.printStackTrace();
            Logger.debug("lc", e.getMessage());
        }
    }

    private void showBitmap(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
        //监听图片Layout变化
        layoutObserver = imageView.getViewTreeObserver();
        // The listener is added after setImageBitmap, so the layout it waits for is the one caused
        // by the new bitmap.
        layoutObserver.addOnGlobalLayoutListener(new LayoutListener(this));
    }

    class BitmapLoadListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Logger.debug("lccxx", "获取");
            if(loadedImage != null) {
                //宽高比例
                loadedImage = scaleBitmap(loadedImage, screenWidth, screenHeight);
                showBitmap(loadedImage);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the image as shown once the view has been laid out with the bitmap, and stops
     * listening.
     */
    static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final LargeImageView activity;

        LayoutListener(LargeImageView activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            activity.loadedState = 1;
            // Removing itself makes the listener fire only once, so later layouts leave
            // loadedState unchanged.
            activity.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Shows the progress bar when the image is still not shown shortly after the load started.
     */
    static class PostDelayRunnable implements Runnable {
        private final LargeImageView activity;

        PostDelayRunnable(LargeImageView activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.loadedState == 0) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadImage()
    {
        progressBar.setVisibility(View.GONE);
        Logger.debug("lccxx", "地址：" + DataStore.getImageUrl(imageUrl,LargeImageView.this));
        ImageLoader.getInstance().displayImage(DataStore.getImageUrl(imageUrl,LargeImageView.this), imageView, ImageLoaderManager.getInstance().getDefaultOptions(), new BitmapLoadListener());
        // The same uiHandler gets the delayed check. It runs on the UI thread, so it reads
        // loadedState and touches the progress bar from the thread that sets them.
        uiHandler.postDelayed(new PostDelayRunnable(this),100);
    }

    /**
     * Scales by the smaller of the two screen-to-bitmap ratios so the whole image fits and keeps
     * its aspect ratio. Example: a 2000x1000 bitmap on a 1080x1920 screen gives ratios 0.54 and
     * 1.92, so 0.54 is used and the result is 1080x540.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth, int screenHeight)
    {
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) screenWidth / bitWidth;
        float scaleHeight = (float) screenHeight / bitHeight;
        if (scaleWidth < scaleHeight)
        {
            matrix.postScale(scaleWidth, scaleWidth);
        }
        else
        {
            matrix.postScale(scaleHeight, scaleHeight);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, true);
    }
}
