/*
 * Screen where the user gives a recorded file a title and a memo, then either saves it locally or
 * publishes it. The file, its path, name and play time arrive as intent extras; beginAction gives
 * the ArrangerTaskList logic the file, path and handler, the save button calls its downloadFile
 * and the publish button its submitDetails, and results return through onLogicCallback keyed by
 * task number. Progress and share results arrive as handler messages and are shown by
 * handleMessage. After a successful publish the published flag blocks a second publish, and the
 * share tile picked earlier is acted on.
 */
package com.dalvotix.client.arranger.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.share2.ShareHelper;
import com.zaltatro.common.share.callback.ShareCallback;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.adapter.ArrangerSendAdapter;
import com.dalvotix.client.arranger.entity.ArrangerEntity;
import com.dalvotix.client.arranger.entity.ArrangerEvent;
import com.dalvotix.client.arranger.request.ArrangerTaskList;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dialog.UploadProgressDialog;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;

public class ArrangerSendActivity extends SingBaseCompatActivity implements Handler.Callback{
    private EditText titleEdit,memoEdit;
    private TextView lengthText;
    TextView saveLocalButton;
    private RecyclerView recyclerView;
    private Button publishButton;

    private ArrangerSendAdapter adapter;
    /**
     * Set only after a successful publish callback; it stops publishArranger and changes what a
     * share tile tap does.
     */
    private boolean published = false;
    /**
     * A no-argument Handler binds to the thread that builds the activity, so share callbacks
     * posted here are handled on that thread; each message is passed on to handleMessage below.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrangerSendActivity.this.handleMessage(msg);
        }
    };
    private File file;
    private String fileName,filePath;
    /**
     * Target folder for saved copies; initClass creates it when it is missing.
     */
    private String tempDir;
    /**
     * Read with -1 as the default, so -1 means the extra was absent.
     */
    private float playTime;
    private MessageLoadingDialog waitDialog;
    private UploadProgressDialog progressDialog;
    /**
     * Filled from the publish result; goPhoneLogin shares nothing while it is null.
     */
    private ArrangerEntity arrangerEntity;

    /**
     * beginAction and the save and publish paths cast logic to ArrangerTaskList, so this must keep
     * returning one.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * The extra keys "f", "p", "u" and "pt" are read back in readIntentData and must stay in step
     * with it.
     */
    public static void startActivity(Context context,File file,String path,String fileName,float time){
        Intent intent = new Intent(context, ArrangerSendActivity.class);
        intent.putExtra("f", file);
        intent.putExtra("p", path);
        intent.putExtra("u", fileName);
        intent.putExtra("pt",time);
        context.startActivity(intent);
    }


    protected ArrangerTaskList loginOneKey() {
        return new ArrangerTaskList(TAG,ArrangerSendActivity.this );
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
    protected int createContetntView() {
        return R.layout.activity_arranger_send;
    }

    @Override
    protected void readIntentData(Intent intent) {
        file = (File)intent.getSerializableExtra("f");
        filePath = intent.getStringExtra("p");
        fileName= intent.getStringExtra("u");
        playTime = intent.getFloatExtra("pt",-1);
        // Any missing extra, or a play time left at the -1 default, shows a toast and closes the
        // screen.
        if(file == null || TextUtils.isEmpty(filePath)||TextUtils.isEmpty(fileName)||playTime == -1f){
            showToast("参数不完整");
            finish();
        }
    }

    @Override
    protected void initClass() {
        published = false;
        tempDir = ImageConfig.ARRANGER_DIR;
        // mkdirs also creates parent folders and does nothing when the folder already exists.
        new File(tempDir).mkdirs();
        progressDialog = new UploadProgressDialog(this);
        waitDialog = new MessageLoadingDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss the save progress dialog; onLogicCallback closes it.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void findViews() {
        titleView = (TextView) this.findViewById(R.id.client_layer_title_text);
        backButton = (ImageView)this.findViewById(R.id.client_layer_back_button);
        saveLocalButton = (TextView)this.findViewById(R.id.client_layer_help_button);
        titleEdit = (EditText)findViewById(R.id.nameEdit);
        memoEdit = (EditText)findViewById(R.id.memoEdit);
        lengthText = (TextView)findViewById(R.id.lenghtTv);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        publishButton = (Button)findViewById(R.id.btu);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        saveLocalButton.setVisibility(View.VISIBLE);
        saveLocalButton.setText("存至本地");
        RelativeLayout.LayoutParams rightViewLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightViewLp.rightMargin = ToolUtils.dip2px(this,10);
        saveLocalButton.setSingleLine();
        saveLocalButton.setLayoutParams(rightViewLp);
        titleView.setText("作品资料");
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        saveLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InspirationStats.saveLocal();
                goPasswordLogin();
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InspirationStats.savePublish();
                publishArranger();
            }
        });
        memoEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void setAdapter() {
        adapter = new ArrangerSendAdapter(this,this);
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        recyclerView.setAdapter(adapter);
        // Before publishing, a tap only records the chosen platform and tells the user when
        // sharing will happen; after publishing, it shares at once through goPhoneLogin.
        adapter.setOnItemSelectListener(new ArrangerSendAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // After publishing, any non-negative position goes to goPhoneLogin, which reads
                // the adapter's selected position rather than this argument.
                if(published&&position>=0){
                    if(position==0) {
                        showToast("分享到5sing,敬请期待");
                    }
                    goPhoneLogin();
                }else if (!published){
                    switch (position){
                        case 0:
                            showToast("分享到5sing,敬请期待");
                            InspirationStats.saveShare("5sing");
                            break;
                        case 1:
                            showToast("发布成功后将自动跳转至微信");
                            InspirationStats.saveShare("微信");
                            break;
                        case 2:
                            showToast("发布成功后将自动跳转至微信");
                            InspirationStats.saveShare("朋友圈");
                            break;
                        case 3:
                            showToast("发布成功后将自动跳转至QQ");
                            InspirationStats.saveShare("QQ");
                            break;
                        case 4:
                            showToast("发布成功后将自动跳转至新浪微博");
                            InspirationStats.saveShare("微博");
                            break;

                    }
                }
            }
        });
    }

    /**
     * Hands the task list the file, its path and the handler, so the messages it sends reach
     * handleMessage.
     */
    @Override
    protected void beginAction() {
        ((ArrangerTaskList)logic).setFile(file);
        ((ArrangerTaskList)logic).setPath(filePath);
        ((ArrangerTaskList)logic).setHandler(handler);
    }

    @Override
    public void onLogicCallback(LogicResult result, int task) {
        // The task number picks which dialogs to close; a non-empty message from the result is
        // shown as a toast, except in case 22, which shows its own text.
        switch (task){
            case 3:
                if(waitDialog!=null&&waitDialog.isShowing()){
                    waitDialog.cancel();
                }
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                // The bar is reset to 0 even when the dialog was not showing, so the next save
                // starts from zero.
                progressDialog.setProgress(0);
                if(!TextUtils.isEmpty(result.getMessage())){
                    showToast(result.getMessage());
                }
                break;
            case 8:
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                if(!TextUtils.isEmpty(result.getMessage())){
                    showToast(result.getMessage());
                }

                break;
            case 20:
                if(waitDialog!=null&&waitDialog.isShowing()){
                    waitDialog.cancel();
                }
                if(!TextUtils.isEmpty(result.getMessage())){
                    showToast(result.getMessage());
                }
                // Only success marks the entry published and greys out both buttons; the steps
                // below run either way.
                if(result.isSuccess()){
                    published = true;
                    publishButton.setText("已发布");
                    publishButton.setEnabled(false);
                    publishButton.setAlpha(0.75f);
                    saveLocalButton.setEnabled(false);
                    saveLocalButton.setAlpha(0.75f);
                }
                EventBus.getDefault().post(new ArrangerEvent());
                arrangerEntity = (ArrangerEntity)result.getReturnObject();
                startActivity(new Intent(this,MyArrangerAcivity.class).putExtra("t",2));
                finish();
                // finish only schedules the close, so this call still runs and can start a share
                // with the entity kept above.
                goPhoneLogin();
                break;
            case 22:
                if(waitDialog!=null&&waitDialog.isShowing()){
                    waitDialog.cancel();
                }
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                progressDialog.setProgress(0);
                showToast("保存成功");
                EventBus.getDefault().post(new ArrangerEvent());
                // Posts the same event as after publishing, then opens the saved-list screen and
                // closes this one.
                ActivityUtils.toMyArrangerActivity(this);
                finish();
                break;
        }
    }

    private ShareListener shareListener;
    /**
     * Shares to WeChat for selected position 1 and to QQ for 3; other positions start nothing.
     * Whenever an entity exists, the selection is then cleared to -1.
     */
    private void goPhoneLogin() {
        if(arrangerEntity==null){
            return;
        }
        if(shareListener==null){
            // Made once and reused, so every share reports to the same listener.
            shareListener = new ShareListener();
        }
        switch (adapter.getSelectedPosition()){
        case 1:
            ShareHelper.shareToWeixin(this,arrangerEntity,shareListener);
        break;
            case 3:
                ShareHelper.shareToQq(this,arrangerEntity,shareListener);
                break;

        }
        adapter.setSelectedPosition(-1);
    }

    /**
     * Runs the local save: after validation it passes title, memo, file name, a new target path
     * and the play time to downloadFile, then shows the progress dialog.
     */
    private void goPasswordLogin() {
        if(!validateInput()){
            return;
        }
        String name= titleEdit.getText().toString().trim();
        String memo = memoEdit.getText().toString().trim();
        progressDialog.setTitle("正在保存...");
        progressDialog.setMax(100);
        // The target path is tempDir, the current milliseconds and fileName's extension: with
        // millis 12345 and "a.mp3" it is tempDir + "12345.mp3". fileName must contain a dot, since
        // substring(-1) would throw.
        progressDialog.setProgress(0);
        ((ArrangerTaskList)logic).downloadFile(name,memo,fileName,tempDir+System.currentTimeMillis()+
                fileName.substring(fileName.lastIndexOf("."),fileName.length()),playTime);
        progressDialog.show();
    }

    private void publishArranger(){
        // A second tap after a successful publish does nothing.
        if(published){
            return;
        }
        if(!validateInput()){
            return;
        }
        String name= titleEdit.getText().toString().trim();
        String memo = memoEdit.getText().toString().trim();
        // The wait dialog stays up until the publish callback closes it.
        waitDialog.showMessage("正在发布,请稍后...");
        ((ArrangerTaskList)logic).submitDetails(name,memo);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current length against 50, e.g. 12 characters give "12/50"; the count
            // itself limits nothing.
            lengthText.setText(String.format("%s/50",s.length()));
        }
    };

    private boolean validateInput() {
        String name= titleEdit.getText().toString().trim();
        String memo = memoEdit.getText().toString().trim();
        // The title is checked first, so when both fields are empty only the title gets focus and
        // a toast.
        if(TextUtils.isEmpty(name)){
            titleEdit.requestFocus();
            showToast("请输入作品名称");
            return false;
        }
        if(TextUtils.isEmpty(memo)){
            memoEdit.requestFocus();
            showToast("请输入作品简介");
            return false;
        }
        return true;
    }

    @Override
    public void showPlayingAnimation(boolean visibility) {}

    @Override
    public boolean handleMessage(Message msg) {
        // The what codes 327682 to 327684 are the ones ShareListener sends; 7 carries progress in
        // arg1.
        switch (msg.what) {

            case 7:
                progressDialog.setProgress(msg.arg1);
                break;
            case 327682:
                ToolUtils.showToast(MyApplication.getContext(),"分享成功");
                break;
            case 327684:
                ToolUtils.showToast(MyApplication.getContext(),"取消分享");
                break;
            case 327683:
                ShareError error=(ShareError) msg.obj;
                // msg.obj is the ShareError that ShareListener.onError put there.
                ToolUtils.showToast(MyApplication.getContext(),"分享失败:"+error.getMessage());
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareListener=null;
    }

    /**
     * Turns share SDK callbacks into handler messages, so the toasts are shown on the handler's
     * thread; onStart sends nothing.
     */
    class ShareListener implements com.zaltatro.common.share3.ShareListener{
        @Override
        public void onError(int platform, ShareError e) {
            Message message=new Message();
            message.obj=e;
            message.what=327683;
            handler.sendMessage(message);
        }
        @Override
        public void onComplete(int platform, ShareCompleteInfo ci) {
            handler.sendEmptyMessage(327682);
        }
        @Override
        public void onCancel(int platform, ShareCancel c) {
            handler.sendEmptyMessage(327684);
        }
        @Override
        public void onStart(int platform) {

        }

    }
}
