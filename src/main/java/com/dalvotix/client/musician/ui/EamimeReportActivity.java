/*
 * Shows the signed-in user's report card as a three-column grid whose first row spans the full
 * width, filled page by page from a PassMusicianRequest. Opening the screen records in preferences
 * that the report was seen and clears its red-dot flag. Logic callback 1 supplies the header text
 * for the adapter, and callback 2 supplies the help text, which the help button shows in a dialog
 * once it has arrived. The avatar and nickname come from a locally saved sign file, not from the
 * request.
 */
package com.dalvotix.client.musician.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.musician.adapter.ExamimeReportUserAdapter;
import com.dalvotix.client.musician.examine.PassMusicianRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 我的成绩单界面
 */
public class EamimeReportActivity extends TDataListActivity {
    private User user;
    private FrescoDraweeView photoView;
    private TextView nicknameView;
    private TextView bottomTextView;
    private LogoutDialog reportDialog;
    private String reportText;

    /**
     * Both factory hooks call reloadAfterLogin, so each call yields a separate PassMusicianRequest.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three spans per row. initViews casts this manager back to GridLayoutManager, so the two
        // must change together.
        return new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
    }

    protected PassMusicianRequest reloadAfterLogin() {
        return new PassMusicianRequest(TAG, this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createUserAdapter();
    }

    protected ExamimeReportUserAdapter createUserAdapter() {
        return new ExamimeReportUserAdapter(this, items, TAG);
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        photoView = (FrescoDraweeView) findViewById(R.id.iv_photo);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        bottomTextView = (TextView) findViewById(R.id.bottom_text);

        // Both keys end with the user id; for example, user 42 writes haveLookReport42=true and
        // examineReportRed42=false. This runs every time the screen is opened.
        PrefsHelper.putBoolean(MyApplication.getContext(), "haveLookReport" + UserApi.getUserId(), true);
        PrefsHelper.putBoolean(MyApplication.getContext(), "examineReportRed" + UserApi.getUserId(), false);

        DokiEventReport.reportMusicianReviewMyGrade();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的成绩单");
        helpButton.setImageResource(R.drawable.live_start_help);
        helpButton.setVisibility(View.VISIBLE);

        // Removing the refresh view and blocking over-top pulls turns off pull-to-refresh for this
        // list.
        refreshLayout.setRefreshView(null);
        refreshLayout.setCanOverTop(false);

        // If the file is absent or holds no user, the avatar and nickname keep their layout
        // defaults.
        UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
        if (sign != null) {
            user = sign.getUser();
            if (null != user) {
                photoView.setImageURI(user.getPhoto());
                nicknameView.setText(user.getName());
            }
        }
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.title), null);
        reportDialog = new LogoutDialog(this);

        GridLayoutManager layoutManager = (GridLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes all 3 spans as a header row, and every later item takes 1, so
                // items fill three per row beneath it.
                switch (position) {
                    case 0:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reportText is set only by callback 2, so taps made before that response do
                // nothing.
                if (TextUtils.isEmpty(reportText)) {
                    return;
                }
                // One dialog is reused and its title is replaced on each tap, so the latest help
                // text is always shown.
                reportDialog
                        .setTitle(reportText)
                        .hideButtons(true)
                        .setExitText("我知道了");

                reportDialog.show();
            }
        });
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
    }

    /**
     * Requests the page after pageIndex; with pageIndex 0, page 1 is requested.
     */
    @Override
    protected void toGetDataList() {
        ((PassMusicianRequest) logic).requestPassList(pageIndex + 1);
    }

    @Override
    protected void updateLoadMoreState(ArrayList result) {
        // INVISIBLE rather than GONE keeps the bottom text's space in the layout when the list is
        // empty.
        if (items.size() > 0) {
            bottomTextView.setVisibility(View.VISIBLE);
        } else {
            bottomTextView.setVisibility(View.INVISIBLE);
        }
        if (refreshLayout.getLoadMoreView() != null) {
            // An empty page marks the end. Any non-empty page, however short, leaves the state
            // NORMAL, so the end shows only after a following empty page.
            if (result.size() == 0) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    @Override
    protected String getNoDataText() {
        return "伯乐与千里马相互在寻找，\n去发掘更多新声音吧。";
    }

    @Override
    protected void showNoData() {
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size before it is attached above the text.
        Drawable dr = ResourcesCompat.getDrawable(getResources(), R.drawable.schoolreport_empty_pic, null);
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        noDataView.setCompoundDrawables(null, dr, null, null);
        super.showNoData();
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackCode) {
        super.onLogicCallback(result, callbackCode);

        switch (callbackCode) {
            // Runs after the base class has handled the result. Code 1 carries the header string
            // for the adapter and code 2 carries the help text; both casts expect a String return
            // object.
            case 1:
                ((ExamimeReportUserAdapter) adapter).setHeaderText((String) result.getReturnObject());
                break;

            case 2:
                reportText = (String) result.getReturnObject();
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_examine_report;
    }
}
