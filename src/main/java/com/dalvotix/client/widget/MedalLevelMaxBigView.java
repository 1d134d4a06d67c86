/*
 * Shows a large fan medal: a round user avatar loaded from the network over a background image
 * chosen by the user's level. Each constructor inflates the layout into this view and binds its
 * image views, and then setMedal fills them. The level tier comes from
 * MedalLevelView.getMedalLevel, so this view and the small medal use the same level bands.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.util.ToolUtils;

public class MedalLevelMaxBigView extends RelativeLayout {

    private RelativeLayout medalLayout;
    private ImageView medalBg;
    private ImageView medalUser;

    public MedalLevelMaxBigView(Context context) {
        super(context);
        initView();
    }

    public MedalLevelMaxBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public MedalLevelMaxBigView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MedalLevelView);
        a.recycle();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated children to this layout and returns this
        // view, so the lookups in bindViews search this view's own tree.
        View view = inflater.inflate(R.layout.doki_medal_max_big_layout, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        medalLayout = (RelativeLayout) view.findViewById(R.id.medalLayout);
        medalBg = (ImageView) view.findViewById(R.id.medalBg);
        medalUser = (ImageView) view.findViewById(R.id.medalUser);
    }

    /**
     * 设置勋章
     */
    public void setMedal(int userLv, String userPhoto) {
        // The avatar loads asynchronously with the circular options below, while the background is
        // set at once from the tier. Tiers 0 and 1 (userLv up to 3) get the medal4 image and
        // higher tiers count down. For example, userLv 5 gives ceil(5/3.0) = 2 and
        // hit_medal3big_icon, and any tier above 3 (userLv 10 and up) falls to the medal1 image.
        ImageLoaderManager.getInstance().getImageLoader().displayImage(ToolUtils.getUserPhoto(userPhoto), medalUser, getDisplayImageOptions());
        switch (MedalLevelView.getMedalLevel(userLv)) {
            case 0:
            case 1:
                medalBg.setImageResource(R.drawable.hit_medal4big_icon);
                break;
            case 2:
                medalBg.setImageResource(R.drawable.hit_medal3big_icon);
                break;
            case 3:
                medalBg.setImageResource(R.drawable.hit_medal2big_icon);
                break;
            default:
                medalBg.setImageResource(R.drawable.hit_medal1big_icon);
                break;
        }
    }

    /**
     * Builds new options on each call: memory and disk caching, the same placeholder drawable
     * while loading and on failure, EXIF rotation honoured, and RGB_565 to halve bitmap memory
     * compared with ARGB_8888. The corner radius of 360 is enough to make a circle of a square
     * avatar up to 720 pixels wide.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getDisplayImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.umcsdk_mobile_logo)
                .showImageOnLoading(R.drawable.umcsdk_mobile_logo)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(360))
                .build();
        return options;
    }
}
