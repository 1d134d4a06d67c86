/*
 * Lists bean records, fetched page by page through YdlogLoader into an adapter over the inherited
 * items list. The rules text arrives through onLogicCallback with what equal to 1 and is stored in
 * rulesText. The help button builds a rules dialog from that text on first use and then reuses it.
 * Inside the dialog, the customer-service phrase becomes a coloured link that opens a feedback
 * topic page and closes the dialog.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.musiciantask.adapter.YdlogAdapter;
import com.dalvotix.client.myhome.musiciantask.logic.YdlogLoader;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

public class YdlogActivity extends TDataListActivity{

    private String rulesText;
    private LogoutDialog rulesDialog;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * Each call returns a new YdlogLoader, so creatLogic and provideListLogic hand out separate
     * instances.
     */
    protected YdlogLoader reloadAfterLogin() {
        return new YdlogLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent mIntent) {

    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("音豆明细");
        helpButton.setImageResource(R.drawable.guide_6970);
        helpButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        MusicianTaskUmsLogger.sendClick4359();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                MusicianTaskUmsLogger.sendClick4360();
                // rulesText stays null until the what == 1 callback arrives, so earlier clicks log
                // the event and do nothing else.
                if (TextUtils.isEmpty(rulesText)){
                    return;
                }
                // The dialog is built once from the rulesText current at that moment, and later
                // clicks reuse it.
                if (rulesDialog == null){
                    rulesDialog = new LogoutDialog(YdlogActivity.this);
                    rulesDialog.setMessage("音豆明细规则");
                    SpannableStringBuilder spannableStringBuilder= new SpannableStringBuilder();
                    // The link is made only when the phrase appears after the start of the text.
                    // An index of 0 (phrase at the start) or −1 (phrase missing) shows the plain
                    // text instead. Only the text before the phrase and the phrase itself are
                    // appended.
                    int index = rulesText.indexOf("人工客服");
                    if(index>0){
                        String firstString=rulesText.substring(0,index);
                        spannableStringBuilder.append(firstString);
                        SpannableString kefuText = new SpannableString("人工客服");
                        kefuText.setSpan(new ForegroundColorSpan(Color.parseColor("#48AAFD")), 0, kefuText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        kefuText.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The Topic carries a fixed title and page address and goes out
                                // under the "topic" extra. The dialog is then cancelled so it is
                                // not left open underneath the new screen.
                                Topic topic = new Topic<>("", "联系客服", "https://music.example/topic/feedback/#/feedback", "", -1L, "");
                                Intent intent=new Intent();
                                intent.setClass(getContext(), FarmTopicActivity.class);
                                intent.putExtra("topic",topic);
                                startActivity(intent);
                                rulesDialog.cancel();
                            }

                            // keeps the link without the default underline and link color
                            @Override
                            public void updateDrawState(TextPaint ds) {

                            }
                        }, 0, kefuText.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.append(kefuText);
                    }else {
                        spannableStringBuilder.append(rulesText);
                    }
                    rulesDialog.setLinkText(spannableStringBuilder);
                    rulesDialog.hideButtons(true).setExitButtonText("我知道了");
                    rulesDialog.setGravity(Gravity.LEFT);
                    rulesDialog.setExitColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                    // The 3dp spacing value is converted to pixels before it is passed to the
                    // dialog.
                    rulesDialog.setLineSpacing(ToolUtils.dip2px(YdlogActivity.this,3),1);
                }
                rulesDialog.show();
            }
        });
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        MusicianTaskUmsLogger.sendExposure4358();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_ydlog;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Requests the page after pageIndex from the loader, which must be a YdlogLoader for this cast
     * to hold.
     */
    @Override
    protected void toGetDataList() {
        ((YdlogLoader)logic).requestYdlogs(pageIndex+1, pageSize);
    }

    protected YdlogAdapter checkLogin() {
        return new YdlogAdapter(this, items);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {
        // The base class handles list results first. Only the what == 1 result carries the rules
        // text, in getStr1().
        super.onLogicCallback(logicResult, what);
        switch (what){
            case 1:
                rulesText = logicResult.getStr1();
                break;
        }
    }

    @Override
    protected String getNoDataText() {
        return "ε=(´ο｀*)))你还没有音豆明细哦";
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
