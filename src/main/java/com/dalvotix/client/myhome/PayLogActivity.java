/*
 * Shows one of two transaction-log lists in a single container, switched through a drop-down popup
 * under the title. The "type" extra picks the starting list, with TYPE_JD as the default, and the
 * popup is created with the same type. The popup's callbacks replace the container's fragment and
 * change the title. The title works as the toggle only while the "show_ld_log" preference is "on".
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.myhome.dialog.MorePopupWindow;
import com.dalvotix.client.myhome.ui.fragments.PayLogJDFragment;
import com.dalvotix.client.myhome.ui.fragments.PayLogLDFragment;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ToolUtils;

/**
 * 收入支出记录
 */
public class PayLogActivity extends SingBaseCompatActivity implements View.OnClickListener {

    /** 交易类型 0金豆 1乐豆 */
    public static final String TPYE = "type";
    public static final int TYPE_JD = 0;
    public static final int TYPE_LD = 1;
    private LinearLayout titleLayout;
    private RelativeLayout titleBar;
    private ImageView arrowView;
    /**
     * The list currently shown; it is read from the intent and changed by each popup choice.
     */
    private int logType = TYPE_JD;
    private MorePopupWindow dropDownPopup;
    /**
     * Set from arg1 of a result delivered to onLogicCallback with type 1.
     */
    private int selectedType;
    /**
     * One JD fragment is kept and reused on every switch back, while each LD choice builds a new
     * fragment.
     */
    private PayLogJDFragment jdFragment;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            logType = intent.getExtras().getInt(TPYE, TYPE_JD);
        }

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void findViews() {
        findLayerViews();
        // The popup is built with the starting type and this activity, then shown and updated
        // straight away.
        dropDownPopup = new MorePopupWindow(this, logType, this);
        dropDownPopup.show();
        dropDownPopup.update();
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_pay_log2;
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void initViews() {

        // The list shown first follows logType, which also seeds the popup's initial state.
        jdFragment = new PayLogJDFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, logType == TYPE_LD ? new PayLogLDFragment() : jdFragment)
                .commit();
    }

    @Override
    protected void beginAction() {
        // The preference defaults to "on". Any other stored value hides the arrow and disables the
        // title layout, so clicks on it do not open the popup.
        if (PrefsHelper.getString(this, "show_ld_log", "on").equals("on")) {
            titleLayout.setOnClickListener(this);
            arrowView.setVisibility(View.VISIBLE);
            titleLayout.setEnabled(true);
        } else {
            arrowView.setVisibility(View.GONE);
            titleLayout.setEnabled(false);
        }
    }

    @Override
    protected void findLayerViews() {
        super.findLayerViews();

        arrowView = (ImageView) findViewById(R.id.title_arrow);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleBar = (RelativeLayout) findViewById(R.id.title);
        titleLayout.setOnClickListener(this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        // Only callbacks of type 1 are used; every other type is ignored.
        if (type == 1) {
            selectedType = result.getArg1();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout) {
            showTypePopup();
        }
    }

    private void showTypePopup() {

        if (dropDownPopup != null) {
            // The listener is set again each time the popup opens. Each choice records the type,
            // replaces the content fragment and sets the title text.
            dropDownPopup.setListener(new MorePopupWindow.MoreMenuListener() {
                @Override
                public void onJdSelected() {
                    logType = TYPE_JD;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_fragment, jdFragment)
                            .commit();
                    titleView.setText("金豆流水");
                }

                @Override
                public void onLdSelected() {
                    logType = TYPE_LD;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_fragment, new PayLogLDFragment())
                            .commit();
                    titleView.setText("乐豆流水");
                }
            });
        }
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window alpha drops to 0.7 with dim-behind turned on before the popup appears.
        p.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(p); // 设置生效
        int[] location = new int[2];
        arrowView.getLocationOnScreen(location);
        // The popup hangs under the title bar. Its x offset is the arrow's on-screen x minus 105
        // dp, converted to pixels by ToolUtils.dip2px.
        dropDownPopup.showAsDropDown(titleBar, location[0] - ToolUtils.dip2px(PayLogActivity.this, (float) 105), 0);
    }
}
