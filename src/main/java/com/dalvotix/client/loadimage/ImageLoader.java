package com.dalvotix.client.loadimage;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The image loading calls of the older screens. type picks the display options as in
 * ImageLoaderManager.displayByType (0 blur120, 1 cover, 2 song list, ...) and needReplaceStatic
 * asks for the forced image address. All work is ImageLoaderManager's.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    private static ImageLoaderManager manager() {
        return ImageLoaderManager.getInstance();
    }

    public void displayImage(String url, ImageView view, int type, boolean needReplaceStatic) {
        manager().displayByType(url, view, type, needReplaceStatic);
    }

    public void loadImage(String url, ImageView view, int type, boolean needReplaceStatic, ImageLoadingListener listener) {
        manager().displayByTypeWithListener(url, view, type, needReplaceStatic, listener);
    }

    public void pause() {
        manager().pause();
    }

    public void resume() {
        manager().resume();
    }

    /**
     * Leaving the screen: the loads still running for it are stopped.
     */
    public void onBack() {
        manager().stop();
    }
}
