/*
 * Base share dialog: anchored at the bottom, it shows share targets in a RecyclerView, and on a
 * tap starts the share for that platform and closes itself. onCreate runs a fixed sequence:
 * content view, window, subclass extras, list, cancel button, items; subclasses supply the layout
 * and the layout manager. Share results come back through its own ShareListener methods, which
 * forward to an optional external listener and toast any non-empty message. The platform codes 102
 * to 107 link the default items to the dispatch in onItemClick.
 */
package com.zaltatro.common.share2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.share.adapter.ShareItemAdapter;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareItem;
import com.zaltatro.common.share3.ShareListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbsShareDialog extends Dialog implements ShareItemAdapter.ItemClickListener, ShareListener {

    /**
     * Held weakly so the dialog does not keep the Activity alive; getActivity returns null once it
     * has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Public and replaceable through setShareContent; whatever it holds at click time is what gets
     * shared.
     */
    public ShareContent shareContent;

    private ShareListener listener;
    protected ShareItemAdapter adapter;
    protected ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
    protected RecyclerView recyclerView;


    public AbsShareDialog(Activity activity, ShareContent shareContent) {
        // themeStyle is static, so changing it affects only dialogs built afterwards.
        super(activity, themeStyle);
        this.activityRef = new WeakReference<>(activity);
        this.shareContent = shareContent;
    }

    protected android.app.Activity getActivity() {
        return activityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every findViewById below searches this layout.
        setContentView(getLayoutId());

        initWindow();
        onInitExtra();
        // Runs before initShareItems, which needs recyclerView to attach the adapter.
        initRecyclerView();
        initCancelButton();
        initShareItems();
    }

    /**
     * 子类可在此做额外的初始化
     */
    protected void onInitExtra() {
    }

    protected void initWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //底部弹出，宽度全屏
        window.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.AnimationDialog);
        // The changed width and height take effect only once the attributes are set back on the
        // window.
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * All item additions go through this overridable method, so subclasses can filter them; null
     * throws, and duplicates are kept.
     */
    protected void addShareItem(ShareItem item) {
        if (item == null) {
            throw new NullPointerException("shareItemEntity 不能为空");
        }
        shareItems.add(item);
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.mShareRecyclerView);
        if (recyclerView == null) {
            throw new NullPointerException("mShareRecyclerView 不能为空，必须引入 common_share_list.xml");
        }
        // createLayoutManager runs after recyclerView is assigned, so subclasses may add
        // decorations to it there.
        recyclerView.setLayoutManager(createLayoutManager());
    }

    protected void initCancelButton() {
        View view = findViewById(R.id.bt_share_cancle);
        if (view == null) {
            throw new NullPointerException("bt_share_cancle is null");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and also fires any OnCancelListener.
                cancel();
            }
        });
    }

    /**
     * Adds the six default targets in display order, each with the platform code that onItemClick
     * switches on, then attaches an adapter over the same shareItems list.
     */
    protected void initShareItems() {

        //通用分享
        addShareItem(new ShareItem(R.drawable.share_icon_wechat, "微信", 102));
        addShareItem(new ShareItem(R.drawable.share_icon_pyq, "朋友圈", 103));
        addShareItem(new ShareItem(R.drawable.share_icon_qq, "QQ", 104));
        addShareItem(new ShareItem(R.drawable.share_icon_qzone, "QQ空间", 105));
        addShareItem(new ShareItem(R.drawable.share_icon_weibo, "微博", 106));
        addShareItem(new ShareItem(R.drawable.share_icon_link, "复制链接", 107));


        // The adapter gets this dialog as its click listener, so taps land in onItemClick.
        adapter = new ShareItemAdapter(getActivity(), shareItems, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////
    // 分享回调
    ///////////////////////////////////////////////////

    @Override public void onItemClick(ShareItem item) {
        // The listener hears of the attempt before the share starts, for every platform code,
        // including ones the switch ignores.
        onStart(item.getPlatform());

        switch (item.getPlatform()) {
            case 102:
                // Passing this lets ShareHelper report results through the listener methods below.
                ShareHelper.shareToWeixin(getContext(), shareContent, this);
                break;
            case 103:
                ShareHelper.shareToWeixinCircle(getContext(), shareContent, this);
                break;
            case 104:
                ShareHelper.shareToQq(getContext(), shareContent, this);
                break;
            case 105:
                ShareHelper.shareToQzone(getContext(), shareContent, this);
                break;
            case 106:
                ShareHelper.shareToWeibo(getContext(), shareContent, this);
                break;
            case 107:
                // Copying needs no other app, so success is reported right here with status 0 and
                // a message that onComplete shows as a toast.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, shareContent.getShareCopyContent());
                com.zaltatro.android.qmethod.pandoraex.c.c_2.a(cmb, clip);
                ShareCompleteInfo shareCompleteInfo = new ShareCompleteInfo();
                shareCompleteInfo.setStatus(0);
                shareCompleteInfo.setMessage("复制链接成功");
                onComplete(107, shareCompleteInfo);
                break;
        }

        // Every tap closes the dialog, whatever the platform.
        cancel();
    }


    @Override
    public void onStart(int type) {
        if (listener != null) {
            listener.onStart(type);
        }
    }

    @Override
    public void onError(int type, ShareError error) {
        if (listener != null) {
            listener.onError(type, error);
        }
        // error must be non-null here; its message is shown even when no listener is set.
        if(!TextUtils.isEmpty(error.getMessage())) {
            ToolUtils.showToast(MyApplication.getContext(), error.getMessage());
        }
    }

    @Override
    public void onComplete(int type, ShareCompleteInfo info) {
        if (listener != null) {
            listener.onComplete(type, info);
        }
        if(!TextUtils.isEmpty(info.getMessage())) {
            ToolUtils.showToast(MyApplication.getContext(), info.getMessage());
        }
    }

    @Override
    public void onCancel(int type, ShareCancel shareCancel) {
        if (listener != null) {
            listener.onCancel(type, shareCancel);
        }
        if(!TextUtils.isEmpty(shareCancel.getMessage())) {
            ToolUtils.showToast(MyApplication.getContext(), shareCancel.getMessage());
        }
    }

    /**
     * Only one listener is kept; passing null stops forwarding, but toasts still appear.
     */
    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }


    protected abstract int getLayoutId();

    /**
     * Read by the constructor's super call, so it must be set before a dialog is created.
     */
    public static int themeStyle = R.style.shareV2Dialog;

    /**
     * Used by the subclass as the request tag for its network calls.
     */
    public final String tag = "AbsDialogShareFramework";

    public ShareItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Later clicks share the new content; items already built are not filtered again.
     */
    public void setShareContent(ShareContent content){
        this.shareContent = content;
    }
}
