/*
 * Shows a fixed help page: a title and one paragraph in which three character ranges are set in
 * italic and the primary colour. The activity has no presenter, no observer, no toolbar and no
 * back button, and none of its hooks load data. findViews binds the text view, and initViews then
 * fills it.
 */
package com.dalvotix.client.myhome.visitor.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;

public class PopularActivity extends SingBaseCompatActivity {
    private TextView tipView;

    @Override
    public void onLogicCallback(LogicResult message, int msgWhat) {

    }

    /**
     * Returns null, so creatLogic gives the base class no logic object, and onLogicCallback has
     * nothing to handle.
     */
    protected VisitorPresenter createPresenter() {
        return null;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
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
    protected void readIntentData(Intent intent) {

    }

    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.popular_desc_activity;
    }

    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        initTitleBar();
        // tx_0 is the only view looked up here; initViews calls setVisibility on it, so
        // popular_desc_activity must contain that id.
        tipView = (TextView) findViewById(R.id.tx_0);

    }

    @Override
    protected void initViews() {
        tipView.setVisibility(View.VISIBLE);
        // titleView is not declared in this class; it is used only after findViews has called
        // initTitleBar.
        titleView.setText("人气指数");
        fillTipText(tipView);

    }

    @Override
    protected void addListeners() {

    }

    /**
     * The spans are keyed by character offsets into msg (28 to 32, 39 to 45, 47 to 53, end
     * exclusive). Any edit to the text, including the five leading spaces, shifts which characters
     * get highlighted. Each range gets both an italic span and a colour span.
     */
    private void fillTipText(TextView textView) {
        String msg = "     小伙伴们在5sing上玩耍时，会发现有个东东叫人气指数，人气指数分为歌曲人气指数以及歌手人气指数，那人气指数是怎么计算得来的呢？";
        // The italic spans use SPAN_EXCLUSIVE_INCLUSIVE and the colour spans
        // SPAN_EXCLUSIVE_EXCLUSIVE. Text inserted right after a range would therefore become
        // italic but not coloured.
        SpannableString ss = new SpannableString(msg);
        // 设置字体样式
        ss.setSpan(new StyleSpan(Typeface.ITALIC), 28, 32, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置字体颜色
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 28, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置字体样式
        ss.setSpan(new StyleSpan(Typeface.ITALIC), 39, 45, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置字体颜色
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 39, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置字体样式
        ss.setSpan(new StyleSpan(Typeface.ITALIC), 47, 53, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置字体颜色
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 47, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);
    }

    @Override
    protected void beginAction() {

    }

    protected void onHide() {

    }
}
