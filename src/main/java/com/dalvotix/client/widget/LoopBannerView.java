/*
 * Shows a looping banner of farm Banner items and sends each position callback to BannerJumpUtils,
 * using the page, source and path set on the view. setBanner copies the list into banners and
 * hands the image URLs and titles to the parent. ImageHolder inflates each page and, once its
 * bitmap loads, derives a palette color on a worker thread. It stores that color in colorMap by
 * position on the main thread, next to the URL in imageUrls. getCurrentColor and
 * getCurrentImageUrl read those maps, and the first page's color is also pushed to
 * OnColorGetListener.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.util.BannerJumpUtils;
import com.dalvotix.client.farm.util.PaletteUtils;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.ums.SourcePathHelper;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoopBannerView extends Banner implements SongPlaySource {
    /**
     * Callback supplied from outside through the overridden a(); the internal callback registered
     * in initBanner calls it first for every position before deciding whether to jump.
     */
    private com.youth.banner.a.b_2 pageListener;
    private PathInfo sourcePath;
    private ArrayList<com.dalvotix.client.farm.model.Banner> banners;
    private String playSource;
    private String playPage;
    private int inWhere;
    /**
     * Palette color per page position, written on the main thread after a background bitmap
     * analysis; a position has an entry only after its image has loaded and produced a usable
     * bitmap.
     */
    private HashMap<Integer, Integer> colorMap;
    /**
     * URL per page position, stored as soon as that page's bitmap load completes.
     */
    private HashMap<Integer, String> imageUrls;
    private OnColorGetListener colorGetListener;
    /**
     * Read when each page view is inflated, so it has to be set before pages are created for the
     * search layout to be used.
     */
    private boolean inSearch = false;

    public LoopBannerView(Context context) {
        super(context);
        initBanner();
    }

    public LoopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();

    }

    public LoopBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBanner();
    }

    public void setiHasSourcePath(PathInfo sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setInWhere(int inWhere) {
        this.inWhere = inWhere;
    }

    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    /**
     * Runs from every constructor. The position callback is registered with super.a because this
     * class overrides a() to only store outside listeners, which would otherwise replace the
     * internal jump callback.
     */
    private void initBanner() {
        d(1);
        a(new ImageHolder());//设置图片加载器
        c(3);

        a(3000);//banner滚动时间
        a(true);
        b(6);

        a(true, new com.youth.banner.c.b_2());
        super.a(new com.youth.banner.a.b_2() {
            @Override
            public void a(int position) {
                if (LoopBannerView.this.pageListener != null) {
                    LoopBannerView.this.pageListener.a(position);
                }
                // An unset or empty list, or a position at or beyond its size, still notifies the
                // outside listener but skips the jump.
                if (banners != null && banners.size() > 0) {
                    if (position >= banners.size()) {
                        return;
                    }
                    // The hosting context must implement ContextProvider, otherwise this cast
                    // throws ClassCastException.
                    BannerJumpUtils.jump(SourcePathHelper.getPrePath(sourcePath), (ContextProvider) LoopBannerView.this.getContext(), banners.get(position), playPage, playSource);
                }
            }
        });
    }

    /**
     * Returns -1 when no colors exist yet, when the entry under key e(b) is missing, or when the
     * stored color is 0. A palette result of 0 therefore looks the same as a missing one; any
     * other stored value is returned as is.
     */
    public Integer getCurrentColor() {
        if (colorMap == null) {
            return -1;
        }
        if (colorMap.get(e(b)) == null) {
            return -1;
        }
        if (colorMap.get(e(b)) == 0) {
            return -1;
        }
        return colorMap.get(e(b));
    }

    /**
     * Null until setBanner has created the map; after that, null until the current page's image
     * has finished loading.
     */
    public String getCurrentImageUrl() {
        if (imageUrls == null) {
            return null;
        }
        return imageUrls.get(e(b));
    }

    /**
     * Keeps the listener instead of passing it to the parent, so the internal jump callback stays
     * registered; returning this allows chaining.
     */
    @Override
    public Banner a(com.youth.banner.a.b_2 listener) {
        this.pageListener = listener;
        return this;
    }

    /**
     * The maps are reused, so colors and URLs from an earlier list stay keyed by position until
     * new loads overwrite them. banners receives the entries through addAll, so later changes to
     * the caller's list do not change which banner a position jumps to.
     */
    public void setBanner(List<com.dalvotix.client.farm.model.Banner> list) {
        if (colorMap == null) {
            colorMap = new HashMap<>();
        }
        if (imageUrls == null) {
            imageUrls = new HashMap<>();
        }
        if (banners == null) {
            banners = new ArrayList<>();
        } else if (banners.size() > 0) {
            banners.clear();
        }
        banners.addAll(list);
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // images and titles get one entry per banner in the same order as banners.
        for (com.dalvotix.client.farm.model.Banner banner : list) {
            images.add(banner.getImgUrl());
            titles.add(banner.getTitle());
        }
        b(images);
        a(titles);
        b();
    }

    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String source) {
        playSource = source;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String page) {
        playPage = page;
    }

    /**
     * Builds each page view. Besides displaying the image, it loads the bitmap a second time
     * through the image loader so it can sample the bitmap's color.
     */
    public class ImageHolder implements com.youth.banner.b.a_2<View> {
        private Handler handler;

        public ImageHolder() {
            // Bound to the main looper so palette results computed on worker threads are applied
            // on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public View a(Context context) {
            View rootView;
            if (inSearch) {
                rootView = LayoutInflater.from(context).inflate(R.layout.item_banner_img_search, null);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.item_banner_img, null);
            }
            return rootView;

        }

        @Override
        public void a(Context context, Object url, View view, int position) {
            final FrescoDraweeView image = (FrescoDraweeView) view.findViewById(R.id.banner_image);
            ImageLoaderManager.getInstance().displayImage(String.valueOf(url), image, ImageLoaderManager.getInstance().getDefaultOptions());
            ImageLoaderManager.getInstance().getImageLoader().loadImage(String.valueOf(url), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                    // The URL is stored before the color, so getCurrentImageUrl can return a URL for
                    // a page whose color is still missing.
                    imageUrls.put(position, (String) url);
                    // Starts a new thread for each loaded page. A null, recycled or zero-sized
                    // bitmap leaves colorMap without an entry for that position.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }
                            if (bitmap.getWidth() == 0) {
                                return;
                            }
                            if (bitmap.getHeight() == 0) {
                                return;
                            }
                            final int bgColor = PaletteUtils.getColor(PaletteUtils.getPalette(bitmap));
                            // colorMap is only written here on the main thread, so the worker
                            // threads do not write to the map themselves.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    colorMap.put(position, bgColor);
                                    dispatchColor(position);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        /**
         * Only position 0 reports, and only when a listener is set at that moment. The extra post
         * defers the call until after the current main-thread task, and the color is read again at
         * that point. A listener set after the first page's color arrives is not notified by this
         * path.
         */
        private void dispatchColor(int position) {
            if (position != 0) {
                return;
            }
            if (colorGetListener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (colorMap.get(0) == null) {
                        return;
                    }
                    colorGetListener.onColorReady(colorMap.get(0));
                }
            });
        }
    }

    public void setColorGetListener(OnColorGetListener colorGetListener) {
        this.colorGetListener = colorGetListener;
    }

    public interface OnColorGetListener {
        void onColorReady(int color);
    }
}
