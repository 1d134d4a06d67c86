package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.util.ToolUtils;

public class FrescoDraweeView extends SimpleDraweeView {
    private boolean special = false;// 是否圆角显示（圆角的gif改用其他加载器）
    private int roundedCornerRadius;// 圆角大小值
    boolean autoPlayAnimations = false;// 是否自动播放gif帧动画
    /**
     * Built lazily by getChannalIconOptions and kept, so placeholder, failure image and radius are
     * fixed at first use.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions iconOptions;
    /**
     * Square decode size in pixels for the network branch of setSmallImageURI.
     */
    private int resizeOptions = 300;
    private int bigImageSize = 600;// 大图的size

    private int imageResId;
    private int placeholderId;// 默认图片
    private int failureImageId;// 错误图片
    /**
     * Created without attributes: placeholder, failure image and radius stay 0 and special stays
     * false.
     */
    public FrescoDraweeView(Context context) {
        super (context);
    }

    public FrescoDraweeView(Context context, AttributeSet attrs) {
        super (context, attrs);
        readAttributes(context, attrs);
    }

    public FrescoDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context , attrs , defStyleAttr);
        readAttributes(context, attrs);
    }

    public FrescoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * Reads the view's own styleable first, then the drawee hierarchy styleable. The case values
     * are positions in each styleable array as returned by getIndex. Any exception is caught and
     * printed, including the one applyScaleType throws for an unlisted value, and it skips the
     * attributes after it and the initial image load.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        try {
            // 读取图片资源ID
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FrescoDraweeView);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case 0:
                        imageResId = ta.getResourceId(attr, 0);
                        break;
                }
            }
            ta.recycle();

            TypedArray a = context.obtainStyledAttributes (attrs, com.dalvotix.client.R.styleable.GenericDraweeHierarchy);
            int m = a.getIndexCount();
            for (int i = 0; i < m; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 6:// 默认图片
                        placeholderId = a.getResourceId(attr, 0);
                        break;
                    case 3:// 错误图片
                        failureImageId = a.getResourceId(attr, 0);
                        break;
                    case 14:
                        // Either attribute can switch special on: the boolean brings a 360 radius
                        // with it, and a radius above zero sets the flag.
                        special = a.getBoolean(attr, false);
                        if (special) {
                            roundedCornerRadius = 360;
                        }
                        break;
                    case 24:// 圆角大小
                        roundedCornerRadius = a.getDimensionPixelSize(attr, roundedCornerRadius);
                        if (roundedCornerRadius > 0) {
                            special = true;
                        }
                        break;
                    case 7:// 缩放类型
                        applyScaleType(a, attr);
                        break;
                }
            }
            a.recycle();

            // An image is loaded at inflation only when the view's own resource attribute was
            // given; otherwise the view waits for a setter.
            if (imageResId != 0) {
                setImageResId(imageResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在控件内部使用Scale
     */
    private void applyScaleType (final TypedArray a, final int attr)
    {
        // The -2 fallback and any value not listed throw. -1 and 0 both give FIT_XY, and 6 and 7
        // both give CENTER_CROP.
        switch (a.getInt(attr, -2))
        {
            case -1:
            case 0:
                setScaleType(ScaleType.FIT_XY);
                break;
            case 1:
                setScaleType(ScaleType.FIT_START);
                break;
            case 2:
                setScaleType(ScaleType.FIT_CENTER);
                break;
            case 3:
                setScaleType(ScaleType.FIT_END);
                break;
            case 4:
                setScaleType(ScaleType.CENTER);
                break;
            case 5:
                setScaleType(ScaleType.CENTER_INSIDE);
                break;
            case 6:
                setScaleType(ScaleType.CENTER_CROP);
                break;
            case 7:
                setScaleType(ScaleType.CENTER_CROP);
                break;
            default:
                throw new RuntimeException("XML attribute not specified!");
        }
    }

    public void setAutoPlayAnimations(boolean anim){
         this.autoPlayAnimations = anim;
    }

    /**
     * The size goes to IterativeBoxBlurPostProcessor as its blur radius, so the decoded bitmap is
     * blurred before display. Load failures are printed and leave the old controller in place.
     */
    public void loadResizedImage(String url, int size){
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource (Uri.parse(url)).setPostprocessor (new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor (size)).build ();
            PipelineDraweeControllerBuilder newControllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder ().setOldController (getController ());
            setController (newControllerBuilder.setImageRequest (request).build ());
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    @Override
    public void setImageURI(String url) {
        // Empty input is ignored here, so the current image stays. Any non-empty URL reaches
        // loadSmallImage with no caller context by either branch.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("res://")) {
            loadSmallImage(url,null);
        } else {
            setImageURI(url, null);
        }
    }
    /**
     * 小图加载
     */
    public void setSmallImageURI(String url) {
        if (TextUtils.isEmpty(url)){
            setImageResId(getPlaceholderId());
        }else if (url.startsWith("res://")) {
            loadSmallImage(url,null);
        }else if (url.indexOf("drawable://") >= 0) {// 加载本地资源
            String drawableName = url
                    .substring("drawable://".length(), url.length());
            Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/"
                    + drawableName);
            setController(Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setOldController(getController())
                    .setAutoPlayAnimations(autoPlayAnimations)
                    .build());

        }

        else{
            if ( !autoPlayAnimations && isSpecial() && url.endsWith(".gif")) {
                ImageLoaderManager mImageLoaderManager = ImageLoaderManager.getInstance();
                mImageLoaderManager.displayImage(ToolUtils.getPhoto(url, 0, 0), this, getChannalIconOptions());
            } else {
                // The URL is built by ToolUtils.getPhoto with 200 and 200, and the decode is
                // resized to resizeOptions by resizeOptions.
                ImageRequest request1 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ToolUtils.getPhoto(url, 200, 200))).setResizeOptions (new ResizeOptions(resizeOptions, resizeOptions)).setProgressiveRenderingEnabled (true).build();
                setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(getController())).setImageRequest(request1).setAutoPlayAnimations(autoPlayAnimations).build());
            }
        }
    }

    /**
     * 大图加载
     */
    public void setBigImageURI(String url) {
        // Empty input shows the placeholder. Every other URL goes to loadBigImage, either directly
        // or through setBigImageURI2.
        if (TextUtils.isEmpty(url)){
            setImageResId(getPlaceholderId());
        }else if (url.startsWith("res://")) {
            loadBigImage(url,null);
        }else{
            setBigImageURI2(url, null);
        }
    }

    public void setImageResId(int imageResId){
        setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations (autoPlayAnimations).setOldController
                (getController()).setUri(Uri.parse(String.format("res://"
                + getContext().getPackageName() + "/") + imageResId)).build());
    }

    public void setResizeOptions (int resizeOptions) {
        this.resizeOptions = resizeOptions;
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach ();
        KGLog.d ("onStartTemporaryDetach");
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach ();
        KGLog.d ("onFinishTemporaryDetach");
    }

    public void setImageFileUri(String fileUri){
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource (Uri.parse ("file://" + fileUri)).disableDiskCache ().build ();
        PipelineDraweeControllerBuilder controllerBuilder = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder ().setOldController (getController ()));
        setController(controllerBuilder.setImageRequest(request).setAutoPlayAnimations(autoPlayAnimations).build());
    }

    /**
     * 扩充setImageURI方法
     */
    @Override
    public void setImageURI(String url, Object callerContext) {
        // Unlike the one-argument overload, empty input here shows the placeholder.
        if (TextUtils.isEmpty(url)){
            setImageResId(getPlaceholderId());
        }else{
            loadSmallImage(url,callerContext);
        }
    }

    /**
     * 扩充setBigImageURI方法
     */
    public void setBigImageURI2(String url, Object callerContext) {
        if (TextUtils.isEmpty(url)){
            setImageResId(getPlaceholderId());
        }else{
            loadBigImage(url,callerContext);
        }
    }

    private void loadSmallImage(String url,Object callerContext){
        if (url.indexOf("drawable://") >= 0) {// 加载本地资源
            String drawableName = url
                    .substring("drawable://".length(), url.length());
            Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/"
                    + drawableName);
            setController(Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setOldController(getController())
                    .setAutoPlayAnimations(autoPlayAnimations)
                    .build());
        } else if ( !autoPlayAnimations && isSpecial() && url.endsWith(".gif")) {
            // 使用Universal-loader
            // 加载网络图片
            ImageLoaderManager mImageLoaderManager = ImageLoaderManager.getInstance();
            mImageLoaderManager.displayImage(ToolUtils.getPhoto(url, 0, 0), this, getChannalIconOptions());
        } else {// 加载网络图片
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(ToolUtils.getBigPhotoUri(url))
                    .setProgressiveRenderingEnabled(true).build();
            // Passing the current controller as the old one lets Fresco reuse it rather than build
            // a new one. Autoplay is read at this moment.
            PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco
                    .newDraweeControllerBuilder()
                    .setOldController(getController())
                    .setAutoPlayAnimations (autoPlayAnimations);
            setController(controllerBuilder.setImageRequest(request)
                    .build());
        }
    }

    /**
     * Follows the same three routes with the same URL rewriting as loadSmallImage.
     */
    private void loadBigImage(String url,Object callerContext){
        if (url.indexOf("drawable://") >= 0) {// 加载本地资源
            String drawableName = url
                    .substring("drawable://".length(), url.length());
            Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/"
                    + drawableName);
            setController(Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setOldController(getController())
                    .setAutoPlayAnimations(autoPlayAnimations)
                    .build());
        }else if (!autoPlayAnimations && isSpecial() && url.endsWith(".gif")) {
            // 使用Universal-loader
            // 加载网络图片
            ImageLoaderManager mImageLoaderManager = ImageLoaderManager.getInstance();
            mImageLoaderManager.displayImage(ToolUtils.getPhoto(url, 0, 0), this, getChannalIconOptions());
        }else{
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(ToolUtils.getBigPhotoUri(url))
                    .setProgressiveRenderingEnabled(true).build();
            PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco
                    .newDraweeControllerBuilder()
                    .setOldController(getController())
                    .setAutoPlayAnimations (autoPlayAnimations);
            setController(controllerBuilder.setImageRequest(request)
                    .build());
        }
    }

    /**
     * Built on the first call and cached, so later changes to the radius or placeholder do not
     * reach it. It shows the placeholder while loading and for empty URIs and the failure image on
     * error. It caches in memory and on disk, respects EXIF rotation, downsamples by integer
     * factors, decodes as RGB_565, keeps the old image during a load and rounds corners with the
     * stored radius.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions getChannalIconOptions (){
        if (iconOptions != null) {
            return iconOptions;
        }
        KGLog.e("Radius------------->" + getRoundedCornerRadius());
        iconOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder ()
                .showImageOnLoading (getPlaceholderId ())
                .showImageForEmptyUri (getPlaceholderId ())
                .showImageOnFail (getFailureImageId ())

                .cacheInMemory (true)
                .cacheOnDisc (true)
                .considerExifParams (true)

                .imageScaleType (com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig (Bitmap.Config.RGB_565)
                .resetViewBeforeLoading (false)
                .displayer (new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer (getRoundedCornerRadius ()))
                .build ();

        return iconOptions;
    }
    /**
     * Routes like setSmallImageURI but uses the URL as given. The GIF branch gets no ToolUtils
     * rewriting, and the Fresco branch gets no 200 by 200 variant and no resize.
     */
    public void setCustomImgUrl(String url) {
        if (TextUtils.isEmpty(url)){
            setImageResId(getPlaceholderId());
        }else if (url.startsWith("res://")) {
            loadSmallImage(url,null);
        }else if (url.indexOf("drawable://") >= 0) {// 加载本地资源
            String drawableName = url
                    .substring("drawable://".length(), url.length());
            Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/"
                    + drawableName);
            setController(Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setOldController(getController())
                    .setAutoPlayAnimations(autoPlayAnimations)
                    .build());

        } else if ( !autoPlayAnimations && isSpecial() && url.endsWith(".gif")) {
            // 使用Universal-loader
            // 加载网络图片
            ImageLoaderManager mImageLoaderManager = ImageLoaderManager.getInstance();
            mImageLoaderManager.displayImage(url , this, getChannalIconOptions());
        } else {// 加载网络图片
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setProgressiveRenderingEnabled(true).build();
            PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco
                    .newDraweeControllerBuilder().setOldController(getController());
            setController(controllerBuilder.setImageRequest(request).setAutoPlayAnimations(autoPlayAnimations).build());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw (canvas);
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public int getRoundedCornerRadius() {
        return roundedCornerRadius;
    }

    public int getPlaceholderId(){
        return placeholderId;
    }

    public int getFailureImageId(){
        return failureImageId;
    }

    /**
     * Overrides hierarchy inflation so the builder's desired aspect ratio from XML is applied to
     * the view before the built hierarchy is set.
     */
    @Override
    protected void inflateHierarchy(Context context, AttributeSet attrs) {

        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);
        setAspectRatio (builder.getDesiredAspectRatio ());
        GenericDraweeHierarchy hierarchy = builder.build ();
        setHierarchy(hierarchy);
    }

    /**
     * Runs the same inflation on demand with the given attributes and replaces the current
     * hierarchy and aspect ratio.
     */
    public void initHierarchy(Context context, AttributeSet attrs,String string) {

        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);
        setAspectRatio (builder.getDesiredAspectRatio ());
        GenericDraweeHierarchy hierarchy = builder.build ();
        setHierarchy(hierarchy);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
