/*
 * Full-screen pager that shows the image URLs passed in the launching Intent from a chosen index
 * and lets the user swipe through them in an endless loop. Glide loads each page into a cached
 * item view. A tap closes the screen before the image arrives, and a PhotoView tap closes it
 * afterwards. Saving fetches the current image again through Glide and passes the Bitmap or
 * GifDrawable to a HandlerThread. That thread writes the file under /download on external storage
 * and registers it with the media store. The UI handler then dismisses the loading dialog and
 * shows a toast.
 */
package com.dalvotix.client.loadimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.FragmentPresenter;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.dalvotix.client.widget.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class ImagePagerActivity extends SingBaseCompatActivity {
    /**
     * Intent keys for an ArrayList<String> of URLs and the starting index, which defaults to 0.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private ArrayList<String> imageUrls;
    private HackyViewPager viewPager;
    private TextView indicatorView;
    private TextView saveButton;
    /**
     * 1-based number of the image on screen; saveImage uses it to pick the URL.
     */
    private int currentPage;
    private int imageCount;
    /**
     * Static, so it is shared by every instance. While it is -1, load failures show
     * R.drawable.img_loadfail.
     */
    @IdRes
    private static int errorImageRes = -1;    // -1 为没有图片
    @IdRes
    private static int loadingImageRes = -1;
    /**
     * Static switch that initViews reads to show or hide both the indicator and the save button.
     */
    private static boolean showControls = true;
    private int startIndex;

    private MessageLoadingDialog loadingDialog;
    /**
     * Message codes shared by both handlers. The worker receives 1 or 3 together with the image,
     * and the UI handler receives all three as results. They are final with constant values, so
     * they can serve as switch case labels.
     */
    private final int msgBitmapSaved = 1;
    private final int msgSaveFailed = 2;
    private final int msgGifSaved = 3;

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    /**
     * Worker thread whose looper drives mBackgroundHandler, so file writing and media registration
     * stay off the UI thread.
     */
    private HandlerThread workerThread;
    public BackgroundHandler mBackgroundHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 19 the status and navigation bars are translucent, so images can extend beneath
        // them.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The thread must be started before getLooper is called; getLooper then waits until the
        // looper is ready.
        workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
        workerThread.start();

        mBackgroundHandler = new BackgroundHandler(workerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the worker thread and drops any save messages still queued.
        if (mBackgroundHandler != null) {
            if (mBackgroundHandler.getLooper() != null)
                mBackgroundHandler.getLooper().quit();
        }
    }

    protected FragmentPresenter newLogic() {
        return new FragmentPresenter(TAG, this);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {
        // The parameter is the launching Intent. The URL list extra is required, because size() is
        // called on whatever getStringArrayListExtra returns.
        startIndex = savedInstanceState.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        imageUrls = savedInstanceState.getStringArrayListExtra(EXTRA_IMAGE_URLS);
        imageCount = imageUrls.size();
    }

    @Override
    protected int createContetntView() {
        return R.layout.image_detail_pager;
    }

    @Override
    protected void initClass() {
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected void findViews() {
        viewPager = (HackyViewPager)findViewById(R.id.pager);
        // The adapter reads imageUrls and imageCount, so readIntentData must have filled them
        // before this runs.
        ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
        indicatorView = (TextView)findViewById(R.id.indicator);
        saveButton = (TextView) findViewById(R.id.photoSave);
    }

    @Override
    protected void initViews() {
        // The indicator starts at 1 of N whatever the start index is; onPageSelected rewrites it
        // when the pager moves.
        CharSequence text = getString(R.string.viewpager_indicator, 1, imageCount);
        currentPage = 1;
        indicatorView.setText(text);

        if (!showControls) {
            indicatorView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);

        } else {
            indicatorView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
        // With an empty list only the indicator is hidden; the save button keeps the visibility
        // set above.
        if (imageUrls.size() <= 0) {
            indicatorView.setVisibility(View.GONE);

        }
    }

    @Override
    protected void addListeners() {

        // The click handler is attached only if the button is visible at this moment; a button
        // shown later has no handler.
        if (saveButton.getVisibility() == View.VISIBLE) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage();
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Positions run far past the list size, so modulo maps them back. With 5 images,
                // position 10003 gives 10003 % 5 = 3, which is shown as 4 of 5.
                CharSequence text = getString(R.string.viewpager_indicator, position % imageCount + 1, imageCount);
                indicatorView.setText(text);
                currentPage = position % imageCount +1;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void beginAction() {
        // Starts deep inside the virtual range so there is room to swipe both ways. With 5 images
        // and startIndex 2 this is item 10002, which maps to index 2, shown as 3 of 5. With one
        // image getCount is 1, so the pager stays on item 0.
        viewPager.setCurrentItem(imageCount * 2000 + startIndex);

        Intent intent = getIntent();
        // The optional boolean extra "hide" hides the save button after its listener was attached.
        boolean isHide = intent.getBooleanExtra("hide", false);

        if (isHide) {
            saveButton.setVisibility(View.GONE);
        }
    }

    private void saveImage() {

        // When external storage is not mounted, nothing happens and no message is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String url = imageUrls.get(currentPage - 1);
            // The file name is everything after the last slash, query string included: .../a/b.jpg
            // is saved as /download/b.jpg.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            final String path = Environment.getExternalStorageDirectory().toString() + "/download/" + fileName;

            File file = new File(path);
            // An existing file counts as already saved, so the same success toast appears and
            // nothing is downloaded.
            if (file.exists()) {
                showToast("已保存到" + "/sd/download/");
                return;
            }

            DrawableTypeRequest<String> request = Glide.with(this).load(url);
            // A GIF is loaded as a GifDrawable so its raw bytes can be written. Any other URL is
            // decoded to a Bitmap and passed to ToolUtils.saveMyBitmap.
            if (isGif(url)) {
                request.asGif().listener(new com.bumptech.glide.request.RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        uiHandler.sendEmptyMessage(msgSaveFailed);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The resource and the target path go to the worker thread in a single
                        // message; the path rides in the message data so the worker knows which
                        // file to write.
                        Message message = mBackgroundHandler.obtainMessage();
                        message.obj = resource;
                        message.what = msgGifSaved;
                        message.getData().putString("path", path);
                        mBackgroundHandler.sendMessage(message);
                        return false;
                    }
                }).into(new SimpleTarget<GifDrawable>() {
                    // The target ignores its result. into() starts the request, and the listener
                    // above does the work.
                    @Override
                    public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                    }
                });
            } else {
                request.asBitmap().listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        uiHandler.sendEmptyMessage(msgSaveFailed);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Message message = mBackgroundHandler.obtainMessage();
                        message.obj = resource;
                        message.what = msgBitmapSaved;
                        message.getData().putString("path", path);
                        mBackgroundHandler.sendMessage(message);
                        return false;
                    }
                }).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    }
                });
            }
            // The dialog is shown once the request is started; handleUiMessage dismisses it on
            // every result.
            loadingDialog.showMessage("正在保存,请稍候...");
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {

    }

    protected void handleUiMessage(Message msg) {
        // Results that arrive after finish() are dropped, and the dialog with them.
        if(isFinishing()) return;
        if (loadingDialog != null)
            loadingDialog.dismiss();

        switch (msg.what) {
            case msgBitmapSaved:
            case msgGifSaved:
                showToast("已保存到" + "/sd/download/");
                break;

            case msgSaveFailed:
                showToast("保存失败");
                break;
        }
    }

    protected void handleWorkerMessage(Message msg) {
        // Runs on the worker thread. The target path comes with the message.
        String filePath = msg.getData().getString("path");

        switch (msg.what){
            case msgBitmapSaved:
                Bitmap bitmap = (Bitmap) msg.obj;
                // If the path or the bitmap is null, no result message is sent and the loading
                // dialog stays up.
                if (filePath != null && bitmap != null) {
                    ToolUtils.saveMyBitmap(filePath, bitmap);
                    scanMediaFile(filePath);
                    uiHandler.sendEmptyMessage(msgBitmapSaved);
                }
                break;

            case msgGifSaved:
                GifDrawable resource = (GifDrawable) msg.obj;
                if (filePath != null && resource != null) {
                    FileOutputStream fos = null;
                    try {
                        File file = new File(filePath);
                        // Deleting and then creating the file makes the write start from an empty
                        // file. getData returns the GIF's encoded bytes as Glide holds them.
                        if (file.exists())
                            file.delete();
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        fos.write(resource.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        uiHandler.sendEmptyMessage(msgSaveFailed);
                        // Breaking inside catch leaves the switch after finally has closed the
                        // stream, so the media scan and the success message are skipped.
                        break;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    scanMediaFile(filePath);
                    uiHandler.sendEmptyMessage(msgGifSaved);
                }
                break;
        }
    }
    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * handleUiMessage runs where views may be touched.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleUiMessage(msg);
        }
    };
    /**
     * Handler on the worker looper; it passes each message to handleWorkerMessage on that thread
     * in the order received.
     */
    public class BackgroundHandler extends Handler {
        BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleWorkerMessage(msg);
        }
    }
    /**
     * Runs on the worker thread. insertImage adds an entry for the file to the MediaStore images
     * table, and the scan broadcast asks the media scanner to index the file path. Any failure is
     * only logged.
     */
    private void scanMediaFile(String filePath) {
        try {
            File file = new File(filePath);
            //把文件插入到系统图库中
            MediaStore.Images.Media.insertImage(getContentResolver(), filePath, file.getName(), null);
            //通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGif(String url) {
        // Only the text after the last dot is checked, without regard to case: a.GIF counts, but
        // a.gif?w=1 does not. p > 0 excludes URLs with no dot or with a dot only at the start.
        int p = url.lastIndexOf(".");
        if (p > 0) {
            String endsWidth = url.substring(p).toLowerCase();
            if (endsWidth.endsWith("gif")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the list look endless by reporting Integer.MAX_VALUE pages when there is more than one
     * image. It maps each position to an image index and reuses inflated views from viewCache.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public ArrayList<String> urls;
        private LayoutInflater inflater;

        public ImagePagerAdapter(ArrayList<String> urls) {
            this.urls = urls;
            this.inflater = LayoutInflater.from(ImagePagerActivity.this);
        }

        @Override
        public int getCount() {
            // One image gives a single page, and zero gives none.
            return imageCount > 1 ? Integer.MAX_VALUE: imageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Above 3 images, the cached view for the index is removed; with exactly 2, the page
            // object itself is removed. With 0, 1 or 3 images this does nothing.
            if (imageCount > 3) {
                int i = position % imageCount;
                container.removeView(viewCache.get(i));
            }
            else if (imageCount == 2) {
                container.removeView((View)object);
            }
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With two images, neighbouring pages share an index: positions 9, 10 and 11 map to 1,
            // 0 and 1. One view per index would then have to sit in two pages, so views are keyed
            // by position instead. With three, 9, 10 and 11 map to 0, 1 and 2.
            int i = position % imageCount;
            String url = urls.get(i);

            View v = null;
            if (imageCount != 2)
                v = viewCache.get(i);
            else
                v = viewCache.get(position);

            if (v == null) {
                v = createItemView(url);
                bindItem(url, v);
                if (imageCount != 2) viewCache.put(i, v);
                else viewCache.put(position, v);
            }
            else if (v.getTag() != url) {
                bindItem(url, v);
            }


            // addView throws if the view already has a parent, so the cached view is first
            // detached. removeView does nothing if it is not a child.
            container.removeView(v);
            container.addView(v);

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the view that instantiateItem returned.
            return view == o;
        }

        private View createItemView(String url) {
            View view = inflater.inflate(R.layout.image_detail_item, null);
            return view;
        }

        /**
         * Tags the view with its URL, shows the loading indicator, makes a tap close the screen
         * until the image arrives, and starts the Glide load with listeners for success and
         * failure.
         */
        private void bindItem(final String url, final View view) {

            // tag 取代 mapping
            view.setTag(url);
            view.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            final ImageView imageView = (ImageView)view.findViewById(R.id.pic);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            DrawableTypeRequest<String> request = Glide.with(ImagePagerActivity.this).load(url);
            if (isGif(url)) {
                // A GIF is scaled down to fit but never enlarged; a bitmap keeps the layout's
                // scale type.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                request.asGif().listener(new com.bumptech.glide.request.RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        onImageLoadFailed(url, imageView, view);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        onImageLoaded(url, imageView, view);
                        return false;
                    }
                }).into(imageView);
            } else {
                request.asBitmap().listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        onImageLoadFailed(url, imageView, view);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        onImageLoaded(url, imageView, view);
                        return false;
                    }
                }).into(imageView);
            }
        }

        /**
         * On success the plain tap handler is removed and a PhotoViewAttacher adds zoom, where a
         * single tap closes the screen.
         */
        private void onImageLoaded(String url, ImageView imageView, View view) {
            view.setOnClickListener(null);
            view.findViewById(R.id.loading_view).setVisibility(View.GONE);
            new PhotoViewAttacher(imageView).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View tappedView, float x, float y) {
                    finish();
                }
            });
        }

        /**
         * On failure the tap-to-close handler stays. The spinner is hidden and errorImageRes, or
         * the built-in fallback, is shown centered.
         */
        private void onImageLoadFailed(String url, ImageView imageView, View view) {
            view.findViewById(R.id.loading_view).setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (errorImageRes != -1) {
                imageView.setImageResource(errorImageRes);
            } else {
                imageView.setImageResource(R.drawable.img_loadfail);
            }
        }
    }

    /**
     * Maps a page key, the image index or the position when there are two images, to its item
     * view. Entries are weakly keyed and may disappear, and instantiateItem then inflates and
     * binds a new view.
     */
    private WeakHashMap<Integer, View> viewCache = new WeakHashMap<Integer, View>();
}
