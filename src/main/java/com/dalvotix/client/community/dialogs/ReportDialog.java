/*
 * Bottom dialog for reporting a piece of content. The caller sets the target with setReportTarget,
 * and optionally setExtraInfo, before a row is tapped; onCreate builds the full-width layout on
 * first show. Tapping one of five preset reasons highlights that row, logs the reason and submits
 * it through ReportLogic. The sixth row hands all target data to ReportActivity instead. Any tap
 * cancels the dialog, and every dismissal posts a RelationEvent on the default EventBus.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.ReportActivity;
import com.dalvotix.client.newlive.api.ReportLogic;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

public class ReportDialog extends Dialog {
    private String contentId, contentName, contentUrl;//被举报的内容id
    /**
     * contentType, targetUserId and the string fields are passed unchanged to ReportLogic or
     * ReportActivity. Strings that were never set stay null.
     */
    private int contentType;
    private int targetUserId;
    /**
     * Null or empty means a song report. Any text switches submitReport to the video call, and it
     * is also forwarded to ReportActivity.
     */
    private String extraInfo;
    private RelativeLayout attackLayout, garbageLayout, sexyReportLayout, politicsLayout, sexyLayout;

    public ReportDialog(Context context) {
        super(context, R.style.dialogStyle2);

    }

    /**
     * @param contentId 被举报的内容id
     */
    public void setReportTarget(String contentId, int contentType, String contentName, int targetUserId, String contentUrl) {
        // Only stores the values, so it can be called before or after show, as long as it comes
        // before a tap.
        this.contentId = contentId;
        this.contentName = contentName;
        this.targetUserId = targetUserId;
        this.contentType = contentType;
        this.contentUrl = contentUrl;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_bottom);

        Window dialogWindow = ReportDialog.this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Gravity pins the window to the bottom edge. Its width spans the screen width from
        // ToolUtils, and its height wraps the layout.
        dialogWindow.setGravity(Gravity.BOTTOM);// 显示在底端
        lp.width = ToolUtils.getWidth(getContext()); // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.attack_report).setOnClickListener(clickListener);
        findViewById(R.id.garbageLayout).setOnClickListener(clickListener);
        findViewById(R.id.sexy_report).setOnClickListener(clickListener);
        findViewById(R.id.politicsLayout).setOnClickListener(clickListener);
        findViewById(R.id.sexyLayout).setOnClickListener(clickListener);
        findViewById(R.id.otherLayout).setOnClickListener(clickListener);

        // Only the five preset rows are kept as fields, because only they are recoloured on
        // selection. The other row just has the listener.
        attackLayout = (RelativeLayout) findViewById(R.id.attack_report);
        garbageLayout = (RelativeLayout) findViewById(R.id.garbageLayout);
        sexyReportLayout = (RelativeLayout) findViewById(R.id.sexy_report);
        politicsLayout = (RelativeLayout) findViewById(R.id.politicsLayout);
        sexyLayout = (RelativeLayout) findViewById(R.id.sexyLayout);

    }

    /**
     * Shared by all six rows and switched on the view id. For a preset reason it paints the tapped
     * row with the pressed colour from the app resources, resets the other four to the skin
     * colour, and then logs and submits that same reason label.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.attack_report:
                    attackLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(), R.color.button_pressed, null));
                    garbageLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyReportLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    politicsLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    UmengEventReporter.reportReport("恶意攻击谩骂");
                    submitReport("恶意攻击谩骂");
                    break;
                case R.id.garbageLayout:
                    attackLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    garbageLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(), R.color.button_pressed, null));
                    sexyReportLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    politicsLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    UmengEventReporter.reportReport("营销广告");
                    submitReport("营销广告");
                    break;
                case R.id.sexy_report:
                    attackLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    garbageLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyReportLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(), R.color.button_pressed, null));
                    politicsLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    UmengEventReporter.reportReport("淫秽色情");
                    submitReport("淫秽色情");
                    break;
                case R.id.politicsLayout:
                    attackLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    garbageLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyReportLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    politicsLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(), R.color.button_pressed, null));
                    sexyLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    UmengEventReporter.reportReport("政治反动");
                    submitReport("政治反动");
                    break;
                case R.id.sexyLayout:
                    attackLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    garbageLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyReportLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    politicsLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                    sexyLayout.setBackgroundColor(ResourcesCompat.getColor(MyApplication.getContext().getResources(), R.color.button_pressed, null));
                    UmengEventReporter.reportReport("侵权盗用");
                    submitReport("侵权盗用");
                    break;
                case R.id.otherLayout:
                    // Hands the target and extraInfo to ReportActivity with a final argument of 2.
                    // No report is submitted from this dialog for this row.
                    ReportActivity.startActivity(getContext(),contentId,contentType,contentName,targetUserId,contentUrl,extraInfo,2);
                    UmengEventReporter.reportReport("其他原因");
                    break;
            }
            // Runs for every id, including unmatched ones. Dialog.cancel ends in dismiss, so the
            // override below posts the event here too.
            ReportDialog.this.cancel();
        }
    };

    /**
     * Each call creates its own ReportLogic and sends one request, so each tap sends a separate
     * report. Results come back through the callback below.
     */
    public void submitReport(String reason) {
        ReportLogic logic = new ReportLogic("ReportDialog", new BaseLogic.LogicCallback() {
            @Override
            public void onLogicCallback(LogicResult r, int type) {
                // 3、6 显示返回信息，5 提示已举报
                switch (type) {
                    case 3:
                    case 6:
                        // A null or empty message shows no toast. Types other than 3, 5 and 6 are
                        // ignored.
                        if (!TextUtils.isEmpty(r.getMessage())) {
                            ToolUtils.showToast(getContext(), r.getMessage());
                        }
                        break;
                    case 5:
                        ToolUtils.showToast(getContext(), "已举报");
                        break;
                }
            }
        });
        // TextUtils.isEmpty treats null and empty text alike, so a dialog that never had
        // setExtraInfo called sends a song report.
        if(TextUtils.isEmpty(extraInfo)){
            // The login sign is read through the application context, so it does not depend on
            // this dialog's window.
            logic.submitSongReport(UserApi.getLoginSign(MyApplication.getContext()
                    .getApplicationContext()), contentId, contentType, reason, contentName, targetUserId,contentUrl);
        }else {
            logic.submitVideoReport(UserApi.getLoginSign(MyApplication.getContext()
                    .getApplicationContext()), contentId, contentType, reason, contentName, targetUserId,contentUrl,extraInfo);
        }
    }

    /**
     * The event is posted from dismiss rather than from a cancel listener. A row tap, a back press
     * or a touch outside therefore all post RelationEvent(1) after the window closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().post(new RelationEvent(1));
    }
}
