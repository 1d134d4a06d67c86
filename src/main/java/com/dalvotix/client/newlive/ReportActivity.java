/*
 * A screen where the user writes a report and submits it through ReportLogic. Two static launchers
 * fill different extras: one for live reports (reporter id, reported user id, report type) and one
 * for video or other reports (content id, song fields, vid). typeReport decides which fields
 * initViews shows and which submit call the button makes. Result codes from ReportLogic return to
 * onLogicCallback, which closes the loading dialog and then finishes or stays open. Dismissing
 * that dialog cancels pending requests tagged with this activity's TAG.
 */
package com.dalvotix.client.newlive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.api.ReportLogic;
import com.ypy.eventbus.EventBus;

public class ReportActivity extends SingBaseCompatActivity {

    private EditText contentEdit;
    private EditText contactEdit;
    private TextView submitButton;
    private MessageLoadingDialog loadingDialog;
    private String userId;
    /**
     * The default "1" is replaced in readIntentData by getStringExtra, which gives null when the
     * second launcher was used.
     */
    private String reportType = "1";
    private int typeReport;//1代表直播，2代表其他
    private String toUserId;
    /**
     * These constants match the typeReport values 1 and 2, which the code below compares as
     * literals.
     */
    public final static int LIVE_REPORT=1;
    public final static int OTHER_REPORT=2;
    private String reason;
    private String songType;
    private String rplId;
    private String vid;
    private String id;
    private int type;
    private int songId;



    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey() ;
    }

    /**
     * Live-report launcher; its type argument is stored under "typeReport", not "type".
     */
    public static void startActivity(Context context,String userId,String toUserId,String reportType, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ReportActivity.class);
        intent.putExtra("reportType",reportType);
        intent.putExtra("typeReport",type);
        intent.putExtra("userId",userId);
        intent.putExtra("toUserId",toUserId);
        context.startActivity(intent);
    }

    /**
     * Video/other-report entry: the user ids and reportType are not set, so they read as null in
     * readIntentData.
     */
    public static void startActivity(Context context, String id,int type, String songType,int songId ,String rplId,String vid,int typeReport) {
        Intent intent = new Intent();
        intent.setClass(context, ReportActivity.class);
        intent.putExtra("typeReport",typeReport);
        intent.putExtra("id",id);
        intent.putExtra("type",type);
        intent.putExtra("songType",songType);
        intent.putExtra("songId",songId);
        intent.putExtra("rplId",rplId);
        intent.putExtra("vid",vid);
        context.startActivity(intent);
    }


    protected ReportLogic loginOneKey() {
        return new ReportLogic(TAG, this) ;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Every extra is read whatever launcher was used, so absent strings become null,
        // typeReport and type default to 1, and songId defaults to 0.
        reportType = intent.getStringExtra("reportType");
        userId = intent.getStringExtra("userId");
        toUserId = intent.getStringExtra("toUserId");
        typeReport = intent.getIntExtra("typeReport",1);
        type = intent.getIntExtra("type",1);
        id = intent.getStringExtra("id");
        // Neither launcher here puts "reason", so it starts null and is filled from the text field
        // on submit.
        reason = intent.getStringExtra("reason");
        songType = intent.getStringExtra("songType");
        songId = intent.getIntExtra("songId",0);
        rplId = intent.getStringExtra("rplId");
        vid = intent.getStringExtra("vid");
    }

    @Override
    protected void initClass() {
        loadingDialog = new MessageLoadingDialog(this) ;
        loadingDialog.setCanceledOnTouchOutside(true) ;
        // Returning false leaves keys such as Back to the dialog's default handling.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Because outside touches also dismiss the dialog, abandoning the wait cancels every
        // request tagged TAG and drops the submission; cancel() in onLogicCallback triggers this
        // listener as well.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(TAG);
            }
        });
    }

    @Override
    protected void findViews() {
        findLayerViews() ;
        contentEdit=(EditText) findViewById(R.id.contentEdit);
        contactEdit=(EditText) findViewById(R.id.contactEdit);
        submitButton=(TextView) findViewById(R.id.btu);
    }

    @Override
    protected void initViews() {
        titleBarLayout.setVisibility(View.VISIBLE);
        helpButton.setIsMusicPlayPage(false) ;
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("举报反馈");
        // The contact field exists only for live reports (typeReport 1) and is removed from the
        // layout otherwise.
        if(typeReport==1){
            contactEdit.setVisibility(View.VISIBLE);
        }else{
            contactEdit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows a toast and focuses its field:
                // empty content, more than 200 characters (201 is rejected, 200 accepted), then a
                // missing contact on live reports.
                if (TextUtils.isEmpty(contentEdit.getEditableText().toString())) {
                    showToast("请输入举报原因");
                    contentEdit.requestFocus();
                } else if (contentEdit.getEditableText().toString().length() > 200) {
                    showToast("最多可输入200字符");
                    contentEdit.requestFocus();
                }else if (typeReport==1&&TextUtils.isEmpty(contactEdit.getEditableText().toString())){
                    showToast("请输入联系方式");
                    contactEdit.requestFocus();
                }else {
                    loadingDialog.showMessage("正在提交,请稍候...");
                    reason = contentEdit.getText().toString().trim();
                    // The live path sends the untrimmed content with the contact appended, for
                    // example "spam  联系方式：123". The other path sends the trimmed reason along with
                    // the login sign.
                    if (typeReport==1){
                        ((ReportLogic) logic).submitReport(userId,toUserId,String.valueOf(reportType), contentEdit.getText().toString()+"  联系方式："+contactEdit.getText().toString());
                    }else{
                        ((ReportLogic) logic).submitVideoReport(UserApi.getLoginSign(ReportActivity.this),id,type,reason,songType,songId,rplId,vid);
                    }
                }
            }
        });

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_report;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // Codes come from ReportLogic. 5 is a successful song or video report, and 2 a successful
        // live report; both finish the activity. 3 and 6 are failures that leave the screen open
        // for another try.
        switch (requestCode) {
            case 5:
                // cancel() dismisses the dialog, which fires the dismiss listener and its
                // cancelAll(TAG).
                loadingDialog.cancel();
                showToast("已举报");
                EventBus.getDefault().post(new RelationEvent(1));
                finish();
                break;
            case 3:
            case 6:
                showToast(result.getMessage());
                loadingDialog.cancel();
                // Only non-live reports post the relation event on failure.
                if (typeReport==2){
                    EventBus.getDefault().post(new RelationEvent(1));
                }
                break;
            case 2:
                loadingDialog.cancel();
                showToast(result.getMessage());
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every path that finishes the activity.
        hideSoftInput(ReportActivity.this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
