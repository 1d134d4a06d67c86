/*
 * Adds medal, support-line and sign-area handling on top of DynamicVH for a dynamic feed row. The
 * three-argument constructor looks up the extra views. The four-argument one only stores from and
 * leaves those view fields null. Each method that uses those views checks them for null first and
 * does nothing when they are missing. bindSupport fills a clickable "为…打榜" line that opens
 * VisitorActivity for the supported user. setListeners binds the medal from the inherited dynamic,
 * and the from value is passed to the medal view and to the click report.
 */
package com.dalvotix.client.interaction.adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.UserSupport;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.widget.MedalLevelView;

public class DynamicBaseVH extends DynamicVH {

    /**
     * Stays -1 unless given to the constructor or setFrom. It is passed to the medal view and to the support-click
     * report.
     */
    private int from = -1;

    private MedalLevelView medalView;
    private TextView dokiCallText;
    private ImageView signDayImage;
    private TextView signDayText;
    private RelativeLayout signLayout;

    public DynamicBaseVH(Activity activity, View itemView, PathInfo path) {
        super(activity, itemView, path);
        medalView = (MedalLevelView) itemView.findViewById(R.id.medalLevelView);
        dokiCallText = (TextView) itemView.findViewById(R.id.doki_call_tv);
        signDayImage = (ImageView) itemView.findViewById(R.id.sign_day_img);
        signDayText = (TextView) itemView.findViewById(R.id.sign_day_tv);
        signLayout = (RelativeLayout) itemView.findViewById(R.id.sign_layout);

        setupPhotos();
    }

    private void setupPhotos() {

    }

    public DynamicBaseVH(Activity activity, View itemView, PathInfo path, int from) {
        super(activity, itemView, path);
        this.from = from;
    }

    @Override
    public void onContentClick() {

    }

    @Override
    public void bindData(int position) {
        // Binding only refreshes the expand state, and updateExpandState is empty in this class,
        // so binding changes nothing here unless a subclass overrides it.
        updateExpandState(position);

    }

    public void updateExpandState(int position){

    }

    public void hideSignLayout(int position) {
        // The position is not read. The sign area is hidden only when all three sign views were
        // found.
        if (signDayImage != null && signLayout != null && signDayText != null) {
            signLayout.setVisibility(View.GONE);
        }
    }

    public void bindSupport(final UserSupport support){
        if(dokiCallText!=null){
            // A null support hides the line, so a reused row never keeps the previous row's text.
            if(support!=null){
                dokiCallText.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("为");
                // Only the supported user's name is coloured, with the current skin's colour. The
                // fixed text before and after it keeps the view's own colour.
                SpannableString span = SpannableString.valueOf(support.getNN());
                span.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.dynamic_tv_expand)), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
                builder.append("打榜");
                dokiCallText.setText(builder);
                // Each bind installs a new listener that captures this support, so a click always
                // uses the most recently bound user.
                dokiCallText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports first, then opens the visitor page with the supported user's id.
                        // Finally it logs the dynamic id, the user id and the previous source
                        // path.
                        DokiEventReport.reportMusicianLabelClick(showShareDialog());
                        Intent intent = new Intent(v.getContext(), VisitorActivity.class);
                        intent.putExtra("com.dalvotix.client.userId", support.getID());
                        SourcePathHelper.startActivityWithPath(intent, DynamicBaseVH.this,v.getContext());
                        DynamicUmsReporter.reportIvarClickWithSource(DynamicBaseVH.this.dynamic.getId(),String.valueOf(support.getID()),SourcePathHelper.getPrePath(DynamicBaseVH.this));
                    }
                });
            }else{
                dokiCallText.setVisibility(View.GONE);
            }
        }
    }

    public void setListeners() {
        // Binds only the medal, using the dynamic field inherited from DynamicVH.
        bindMedal(dynamic);
    }

    public void bindMedal(Dynamic dynamic) {
        if (dynamic == null || medalView == null) {
            return;
        }
        if (dynamic.getUser().getTag() == null || TextUtils.isEmpty(dynamic.getUser().getTag().getI())) {
            medalView.setVisibility(View.GONE);
        } else {
            medalView.setFrom(showShareDialog());//不同来源
            medalView.setVisibility(View.VISIBLE);
            medalView.setMedal(dynamic.getUser().getTag().getLevel(), dynamic.getUser().getTag().getI(), dynamic.getUser().getTag().getID());
        }
    }

    /**
     * Returns the value set by the constructor or setFrom, or -1 by default.
     */
    public int showShareDialog() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    protected boolean isContentVisible(Dynamic dynamic,int position) {
        // Always reports the content as not visible for this holder.
        return false;
    }
}
