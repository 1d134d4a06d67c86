/*
 * Shows a fan medal for visitors in one of two inflated layouts, picked by level tier, and opens
 * the fan-medal rule page on tap. Tier 2 and above (userLv 4 and up) use the first layout's
 * avatar, level text and background, and tiers 0 and 1 use the second set. For any tier of 0 or
 * more, setMedal fills the views inside the layout it shows. The click handler reads the host code
 * from setFrom and the user id stored by setMedal. getMedalLevel follows the same banding rule as
 * MedalLevelView's.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.util.ToolUtils;

public class MedalLevelViewForVisitor extends RelativeLayout {

    /**
     * Views of the first layout, used from tier 2 up.
     */
    private ImageView medalBg;
    private ImageView medalUser;
    private TextView levelText;
    private int backgroundColor;
    private int textColor;

    /**
     * Views of the second layout, used for tiers 0 and 1.
     */
    private ImageView medalBg2;
    private ImageView medalUser2;
    private TextView levelText2;

    private int from = -1;
    private int userId;

    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;

    public MedalLevelViewForVisitor(Context context) {
        super(context);
        initView();
        textColor = Color.WHITE;
        backgroundColor = Color.parseColor("#EEEEEE");
    }

    public MedalLevelViewForVisitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public MedalLevelViewForVisitor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView();
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Index 1 of the styleable is the text colour and index 0 the background colour, defaulting to
     * white and #EEEEEE.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MedalLevelView);
        textColor = a.getColor(1, Color.WHITE);
        backgroundColor = a.getColor(0, Color.parseColor("#EEEEEE"));
        a.recycle();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.doki_medal_layout_for_visitor, this);
        bindViews(view);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 数据统计
                if (from == 1002 || from == 1001) {
                    DokiEventReport.reportFanMedalRule(1);
                } else if (from == 2) {
                    DokiEventReport.reportFanMedalRule(3);
                } else if (from == 1003) {
                    DokiEventReport.reportFanMedalRule(2);
                }

                Intent intent = new Intent(getContext(), RegRuleActivity.class);
                // The id comes from the last setMedal call and is 0 before any.
                intent.putExtra("DES_URL", String.format("https://music.example/topic/badge/medal.html?uid=%s", userId));
                intent.putExtra("DES_TITLE","粉丝勋章规则");
                getContext().startActivity(intent);
            }
        });
    }

    private void bindViews(View view) {
        medalBg = (ImageView) view.findViewById(R.id.medalBg);
        medalUser = (ImageView) view.findViewById(R.id.medalUser);
        levelText = (TextView) view.findViewById(R.id.medalLevel);
        medalBg2 = (ImageView) view.findViewById(R.id.medalBg2);
        medalUser2 = (ImageView) view.findViewById(R.id.medalUser2);
        levelText2 = (TextView) view.findViewById(R.id.medalLevel2);
        layoutOne = (RelativeLayout) view.findViewById(R.id.layout_one);
        layoutTwo = (RelativeLayout) view.findViewById(R.id.layout_two);
    }

    /**
     * Returns the id stored by the last setMedal call, or 0 before any call.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * 设置勋章
     */
    public void setMedal(int userLv, String userPhoto, int userId) {
        this.userId = userId;
        // A tier above 1 means userLv 4 or more: userLv 4 gives ceil(1.33) = 2 and the first
        // layout, while userLv 3 gives 1 and the second. The hidden layout uses GONE, so it takes
        // no space.
        if(getMedalLevel(userLv)>1){
            layoutOne.setVisibility(View.VISIBLE);
            layoutTwo.setVisibility(View.GONE);
            ImageLoaderManager.getInstance().getImageLoader().displayImage(ToolUtils.getPhoto(userPhoto, 50, 50), medalUser, getDisplayImageOptions());
            // Levels above 99 display as "99+", for example 120.
            String str = userLv > 99 ? "99+" : userLv + "";
            levelText.setText(String.format("%s", str));
        }else{
            layoutOne.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().getImageLoader().displayImage(ToolUtils.getPhoto(userPhoto, 50, 50), medalUser2, getDisplayImageOptions());
            String str = userLv > 99 ? "99+" : userLv + "";
            levelText2.setText(String.format("%s", str));
        }

        // Tiers 0 and 1 set the background inside the second layout, matching the branch above
        // that shows it. Tiers 2, 3 and higher set the first layout's background to dsmmedal3,
        // dsmmedal2 and dsmmedal1.
        switch (getMedalLevel(userLv)) {
            case 0:
            case 1:
                medalBg2.setImageResource(R.drawable.hit_dsmmedal4_icon);
                break;
            case 2:
                medalBg.setImageResource(R.drawable.hit_dsmmedal3_icon);
                break;
            case 3:
                medalBg.setImageResource(R.drawable.hit_dsmmedal2_icon);
                break;
            default:
                medalBg.setImageResource(R.drawable.hit_dsmmedal1_icon);
                break;
        }
    }

    /**
     * Circular avatar options with memory and disk caching and RGB_565, built anew on each call.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getDisplayImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(360))
                .build();
        return options;
    }

    /**
     * Rounds up in bands of three, for example 4 to 6 give 2 and 10 gives 4.
     */
    public static int getMedalLevel(int userLv) {
        return (int) Math.ceil(userLv / 3.0);
    }
}
