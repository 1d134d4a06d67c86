/*
 * Shows a small fan medal: a round avatar, a level number in a bundled font and a tier background,
 * and opens the fan-medal rule page when tapped. Constructors set the text and background colours
 * before initView, because initView reads them while styling the level text. The attribute
 * constructors take the colours from the MedalLevelView styleable, and the one-argument
 * constructor uses defaults. setFrom records a host screen code and setMedal stores the user id;
 * the click handler reads both at tap time, so they should be set before the view can be tapped.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

public class MedalLevelView extends RelativeLayout {

    private RelativeLayout medalLayout;
    private ImageView medalBg;
    private ImageView medalUser;
    private TextView levelText;
    private int backgroundColor;
    private int textColor;

    /**
     * Host screen code, used only to pick the analytics event on click; the default -1 sends no
     * report.
     */
    private int from = -1;
    private int userId;

    public MedalLevelView(Context context) {
        super(context);
        textColor = Color.WHITE;
        backgroundColor = Color.parseColor("#EEEEEE");
        initView();
    }

    public MedalLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public MedalLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView();
    }

    public void setFrom(int from) {
        this.from = from;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MedalLevelView);
        // Index 1 of the styleable holds the text colour and index 0 the background colour; white
        // and #EEEEEE apply when an attribute is missing.
        textColor = a.getColor(1, Color.WHITE);
        backgroundColor = a.getColor(0, Color.parseColor("#EEEEEE"));
        a.recycle();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.doki_medal_layout, this);
        bindViews(view);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {backgroundColor, backgroundColor});
        gradientDrawable.setShape(GradientDrawable.OVAL);
        levelText.setTextColor(textColor);
        // Loads the bundled font from assets; the level text keeps its default typeface if none is
        // returned.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DokiMedalLevel.ttf");
        if (typeface != null) {
            levelText.setTypeface(typeface);
        }
        // Fake bold thickens the strokes at draw time, so the number looks bold even though the
        // loaded font has no bold style.
        levelText.getPaint().setFakeBoldText(true);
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
                // The user id from the last setMedal call is formatted into the rule page address;
                // before any setMedal call it is 0.
                intent.putExtra("DES_URL", String.format("https://music.example/topic/badge/medal.html?uid=%s", userId));
                intent.putExtra("DES_TITLE", "粉丝勋章规则");
                getContext().startActivity(intent);
            }
        });
    }

    private void bindViews(View view) {
        medalLayout = (RelativeLayout) view.findViewById(R.id.medalLayout);
        medalBg = (ImageView) view.findViewById(R.id.medalBg);
        medalUser = (ImageView) view.findViewById(R.id.medalUser);
        levelText = (TextView) view.findViewById(R.id.medalLevel);
    }

    /**
     * 设置勋章
     */
    public void setMedal(int userLv, String userPhoto, int userId) {
        // Stored for the click handler's rule page link.
        this.userId = userId;
        ImageLoaderManager.getInstance().getImageLoader().displayImage(ToolUtils.getPhoto(userPhoto, 50, 50), medalUser, getDisplayImageOptions());
        // Levels above 99 show as "99+" so the number fits the badge; for example, 150 shows "99+"
        // and 42 shows "42".
        String str = userLv > 99 ? "99+" : userLv + "";
        levelText.setText(String.format("%s", str));
        // Uses the same tier mapping as the large medal: tiers 0 and 1 use the smmedal4 image, 2
        // uses smmedal3, 3 uses smmedal2 and higher tiers use smmedal1.
        switch (getMedalLevel(userLv)) {
            case 0:
            case 1:
                medalBg.setImageResource(R.drawable.hit_smmedal4_icon);
                break;
            case 2:
                medalBg.setImageResource(R.drawable.hit_smmedal3_icon);
                break;
            case 3:
                medalBg.setImageResource(R.drawable.hit_smmedal2_icon);
                break;
            default:
                medalBg.setImageResource(R.drawable.hit_smmedal1_icon);
                break;
        }
    }

    /**
     * Like the large medal's options, but with no loading or failure image set.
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
     * Groups levels in bands of three by rounding up: 0 gives 0, 1 to 3 give 1, 4 to 6 give 2, 7
     * to 9 give 3, and 10 gives 4. Dividing by 3.0 keeps the fraction so ceil can round up;
     * integer division would truncate first.
     */
    public static int getMedalLevel(int userLv) {
        return (int) Math.ceil(userLv / 3.0);
    }
}
