/*
 * Shows a read-only summary of an UploadInfo for the last upload step and submits it. onCreateView
 * fills the fixed text views, appends type-dependent credit lines to infoContainer, then lays out
 * tags left to right, wrapping to a new row when the screen width runs out and cycling through
 * five background colors. The back button calls onBackPressed; the finish button submits through
 * UploadManager, logs analytics events and calls the activity's r(). uploadInfo survives
 * recreation through the saved-state bundle under the key "UploadInfo_".
 */
package com.dalvotix.client.uploads;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import statistics.core.client.api.StatisticsManager;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.base.BaseFragment;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示 音乐 详情
 *
 */
@SuppressLint("ValidFragment")
public class Fragment_ShowMusicInfo extends BaseFragment implements
        OnClickListener {

    private View rootView;
    /**
     * Running width of the tags in currentRow, counting a 10dp margin allowance per tag; addTag
     * resets it only when it wraps to a new row.
     */
    private int rowWidth;
    private LinearLayout infoContainer;
    /**
     * Screen width minus 40dp, recomputed by every addRow call.
     */
    private int maxRowWidth;
    /**
     * Row that addTag appends to; addRow must run before the first addTag or this is null.
     */
    private LinearLayout currentRow;

    /**
     * Incremented once per tag, so with five colors tags 0 to 4 get colors 0 to 4 and tag 5 starts
     * again at color 0.
     */
    int colorIndex = 0;
    int[] tagColors = {Color.parseColor("#F9FAEC"),Color.parseColor("#E4F0C2"),Color.parseColor("#DCF5F9"),Color.parseColor("#FFDDD1"),Color.parseColor("#F7EECE")};

    /**
     * Set by the one-argument constructor or restored in onCreate; onCreateView dereferences it
     * without a null check.
     */
    UploadInfo uploadInfo;

    public Fragment_ShowMusicInfo(){}
    public Fragment_ShowMusicInfo(UploadInfo uploadInfo){
        this.uploadInfo = uploadInfo;
    }

    /**
     * Starts a new horizontal wrap-content row at the bottom of infoContainer, so rows always
     * stack below any info lines already added.
     */
    private void addRow(int marginTop,int marginBottom){
        maxRowWidth = ToastUtil.getScreenWidth(getActivity()) - ToastUtil.dip2px(getActivity(), 40f);
        currentRow = new LinearLayout(getActivity());
        currentRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(-2, -2);
        params.topMargin = marginTop;
        params.bottomMargin = marginBottom;
        infoContainer.addView(currentRow, params);
    }
    //设置文本
    private void setTextViewText(int id,String txt){
        ((TextView)rootView.findViewById(id)).setText(txt);
    }
    //添加一个 标签
    private void addTag(String txt){
        TextView tagTx = new TextView(getActivity());
        tagTx.setSingleLine(true);
        tagTx.setTextColor(Color.parseColor("#666666"));
        tagTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagTx.setText(txt);
        tagTx.setBackgroundDrawable(createTagBackground(tagColors[colorIndex % tagColors.length]));
        tagTx.setPadding(ToastUtil.dip2px(getActivity(), 8f), ToastUtil.dip2px(getActivity(), 3f),ToastUtil.dip2px(getActivity(), 8f), ToastUtil.dip2px(getActivity(), 3f));
        LayoutParams llp = new LayoutParams(-2, -2);
        llp.leftMargin = ToastUtil.dip2px(getActivity(), 5f);
        llp.rightMargin = ToastUtil.dip2px(getActivity(), 5f);
        // Measuring with UNSPECIFIED gives the tag's natural width before it is attached, which
        // the wrap check needs.
        tagTx.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // If 10dp comes to 20px, maxRowWidth is 1000, rowWidth is 950 and the tag measures 60px,
        // then 950 + 80 = 1030 exceeds 1000, so a new row starts and rowWidth becomes 80.
        rowWidth += tagTx.getMeasuredWidth() + ToastUtil.dip2px(getActivity(), 10f);
        if(rowWidth>maxRowWidth){
            addRow(0, ToastUtil.dip2px(getActivity(), 8f));
            rowWidth = tagTx.getMeasuredWidth() + ToastUtil.dip2px(getActivity(), 10f);
        }
        // Added after the wrap check so an overflowing tag lands at the start of the new row.
        currentRow.addView(tagTx, llp);
        colorIndex++;
    }
    //创建标签的背景
    private Drawable createTagBackground(int bCollor) {
        // Rounded rectangle with a 5dp corner radius, a 1dp grey border and the given fill.
        GradientDrawable gradient = new GradientDrawable();
        gradient.setStroke(ToastUtil.dip2px(getActivity(), 1f), Color.parseColor("#999999"));
        gradient.setCornerRadius(ToastUtil.dip2px(getActivity(), 5f));
        gradient.setColor(bCollor);
        return gradient;
    }
    //在 添加一个说明行
    private void addInfoLine(String txt){
        // Info lines go straight into infoContainer, so they must be added before addRow for the
        // tags to appear beneath them.
        TextView infoTx = new TextView(getActivity());
        infoTx.setSingleLine(true);
        infoTx.setTextColor(Color.parseColor("#666666"));
        infoTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        infoTx.setText(txt);
        LayoutParams infoLLP = new LayoutParams(-2, -2);
        infoContainer.addView(infoTx, infoLLP);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.upload_step_left_text){
            //上一步
            getActivity().onBackPressed();
        }else if(id==R.id.upload_step_right_text){
            //完成
            UploadManager.submit(uploadInfo);
            // Fired after submit whether or not it succeeds, since submit returns nothing that is
            // checked here.
            MobclickAgent.onEvent(getActivity(), "v5_1_0_my_upload_submit");
            // The extra statistics event is recorded only in debug builds.
            if (Logger.isDebug()) {
                StatisticsManager.getInstance().onEvent("我的-主页-上传-提交按钮点击次数",1);
            }
            ((FillMusicInfoActivity)getActivity()).r();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so uploadInfo is ready by the time onCreateView runs.
        if (savedInstanceState != null) {
            uploadInfo = savedInstanceState.getParcelable("UploadInfo_");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onCreate reads back.
        outState.putParcelable("UploadInfo_", uploadInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.activity_show_music_info, null);

        //上一步
        TextView upload_step_left_text= (TextView) rootView.findViewById(R.id.upload_step_left_text);
        upload_step_left_text.setText("上一步");
        upload_step_left_text.setTextColor(Color.parseColor("#49AF4D"));
        upload_step_left_text.setOnClickListener(this);
        //完成
        TextView upload_step_right_text= (TextView) rootView.findViewById(R.id.upload_step_right_text);
        upload_step_right_text.setText("完成");
        upload_step_right_text.setOnClickListener(this);

        //设置背景
        ((View)rootView.findViewById(R.id.showmusicRootView)).setBackgroundDrawable(new FragmentBackgroundDrawable(this));

        //歌名
        setTextViewText(R.id.song_name_txt, uploadInfo.songName);
        //来源
        setTextViewText(R.id.copyright_txt, UploadManager.getCopyrightName(uploadInfo.copyright));
        //介绍
        setTextViewText(R.id.createai_txt, uploadInfo.description);

        // Must be assigned before any addInfoLine or addRow call, which both add to it.
        infoContainer = (LinearLayout) rootView.findViewById(R.id.infocontainer);

        // Type 1 shows full credits, with arranger and mixer only when non-empty; type 2 shows
        // singer and original singer; any other type shows only the original singer and uses
        // category instead of style and tags.
        if (uploadInfo.type == 1) {
            addInfoLine("作词："+uploadInfo.lyricist);
            addInfoLine("作曲："+uploadInfo.composer);
            addInfoLine("演唱："+uploadInfo.singer);
            if (!TextUtils.isEmpty(uploadInfo.arranger)) {
                addInfoLine("编曲："+uploadInfo.arranger);
            }
            if (!TextUtils.isEmpty(uploadInfo.mixer)) {
                addInfoLine("后期混缩："+uploadInfo.mixer);
            }
            addRow(ToastUtil.dip2px(getActivity(), 5f), ToastUtil.dip2px(getActivity(), 8f));
            addTag(uploadInfo.getTypeName());
            addTag(uploadInfo.style);
            // The pipe is escaped because split takes a regex; "pop|rock" gives two tags, while an
            // empty string still gives one empty tag.
            String[] tagStrS = uploadInfo.tags.split("\\|");
            for (int i = 0; i < tagStrS.length; i++) {
                addTag(tagStrS[i]);
            }
        } else if (uploadInfo.type == 2) {
            addInfoLine("演唱："+uploadInfo.singer);
            addInfoLine("原唱："+uploadInfo.originalSinger);
            addRow(ToastUtil.dip2px(getActivity(), 5f), ToastUtil.dip2px(getActivity(), 8f));
            addTag(uploadInfo.getTypeName());
            addTag(uploadInfo.style);
            String[] tagStrS = uploadInfo.tags.split("\\|");
            for (int i = 0; i < tagStrS.length; i++) {
                addTag(tagStrS[i]);
            }
        } else {
            addInfoLine("原唱："+uploadInfo.originalSinger);
            addRow(ToastUtil.dip2px(getActivity(), 5f), ToastUtil.dip2px(getActivity(), 8f));
            addTag(uploadInfo.getTypeName());
            addTag(uploadInfo.category);
        }

        // Consuming every touch on the root stops it from reaching views underneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

}
