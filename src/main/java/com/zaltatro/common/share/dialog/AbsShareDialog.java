/*
 * Provides a bottom-anchored share sheet that lists share channels and runs the chosen one.
 * onCreate builds it in a fixed order: content view, window setup, a subclass hook, the list with
 * a subclass layout manager, the cancel button, then the items and adapter. A tap dispatches on
 * the item's type code to a SharePlatforms method or, for 107, copies text to the clipboard, and
 * then the dialog closes. Results come back through the ShareCallback methods, which forward to an
 * optional outside callback and show a toast for any message.
 */
package com.zaltatro.common.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.share.adapter.ShareAdapter;
import com.zaltatro.common.share.callback.ShareCallback;
import com.zaltatro.common.share.callback.ShareCancelInfo;
import com.zaltatro.common.share.callback.ShareChannelCallback;
import com.zaltatro.common.share.callback.ShareChannelResult;
import com.zaltatro.common.share.model.ShareItem;
import com.zaltatro.common.share.model.Shareable;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbsShareDialog extends Dialog implements ShareAdapter.OnShareItemListener, ShareCallback {

    /**
     * A weak reference does not keep the activity alive; getActivity returns null after the
     * activity is reclaimed.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Static and mutable: a new value applies to every dialog constructed afterward, because the
     * constructor passes it to Dialog.
     */
    public static int shareTheme = R.style.shareV2Dialog;
    public final String tag="AbsDialogShareFramework";
    protected RecyclerView recyclerView;
    protected ShareAdapter adapter;
    /**
     * Filled by loadShareItems and handed to the adapter by reference; nothing here clears it, so
     * each loadShareItems call appends six more entries.
     */
    protected ArrayList<ShareItem> shareItems = new ArrayList<>();
    public Shareable shareEntity;
    private ShareCallback callback;

    public AbsShareDialog(@NonNull Activity context, Shareable shareEntity) {
        super(context, shareTheme);
        activityRef = new WeakReference<>(context);
        this.shareEntity = shareEntity;
    }


    protected Activity getActivity() {
        return activityRef.get();
    }

    public ShareAdapter getAdapter() {
        return adapter;
    }

    public void setShareEntity(Shareable shareEntity) {
        this.shareEntity = shareEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because each init step below finds its views with findViewById, which
        // needs the content view.
        setContentView(getLayoutResId());
        setupWindow();
        onSetupViews();
        initRecyclerView();
        initCancelButton();
        // Runs after initRecyclerView because it calls setAdapter on the RecyclerView found there.
        loadShareItems();
    }

    protected void setupWindow() {
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        // The window spans the full width from ToolUtils.getWidth, wraps its content in height and
        // is pinned to the bottom.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setWindowAnimations(R.style.AnimationDialog);
        win.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected void addShareItem(ShareItem shareItemEntity) {
        // Rejects null at insert time so the adapter never binds a null item.
        if (shareItemEntity == null)
            throw new NullPointerException("shareItemEntity 不能为空");
        shareItems.add(shareItemEntity);
    }

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.mShareRecyclerView);
        // The layout must include a RecyclerView with id mShareRecyclerView, or creation fails
        // here with a NullPointerException.
        if (recyclerView == null) {
            throw new NullPointerException("mShareRecyclerView 不能为空，必须引入 common_share_list.xml");
        }
        recyclerView.setLayoutManager(createLayoutManager());
    }


    protected void initCancelButton() {
        View cancelButton = findViewById(R.id.bt_share_cancle);
        if (cancelButton == null) {
            throw new NullPointerException("bt_share_cancle is null");
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also fires any cancel listener before dismissing the dialog.
                cancel();
            }
        });
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();


    protected void onSetupViews() {

    }

    protected void loadShareItems() {
        addShareItem(new ShareItem(R.drawable.share_icon_wechat, "微信", 102));
        addShareItem(new ShareItem(R.drawable.share_icon_pyq, "朋友圈", 103));
        addShareItem(new ShareItem(R.drawable.share_icon_qq, "QQ", 104));
        addShareItem(new ShareItem(R.drawable.share_icon_qzone, "QQ空间", 105));
        addShareItem(new ShareItem(R.drawable.share_icon_weibo, "微博", 106));
        addShareItem(new ShareItem(R.drawable.share_icon_link, "复制链接", 107));

        // The adapter reports row taps to this dialog's onItemClick.
        adapter = new ShareAdapter(getActivity(), shareItems, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(ShareItem item) {
        // Start is reported before dispatch, with the same type code the switch uses.
        onShareStart(item.getType());

        // Type codes match those assigned in loadShareItems; an unknown code shares nothing but
        // still closes the dialog.
        switch (item.getType()) {
            case 102://微信
                    SharePlatforms.shareToWechat(shareEntity, this);

                break;
            case 103://朋友圈
                    SharePlatforms.shareToWechatMoments(shareEntity, this);
                break;
            case 104://QQ
                SharePlatforms.shareToQQ(shareEntity, this);
                break;
            case 105://QQ空间
                SharePlatforms.shareToQZone(shareEntity, this);
                break;
            case 106://新浪微博
                SharePlatforms.shareToWeibo(shareEntity, this);
                break;
            case 107://复制链接
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, shareEntity.getShareCopyContent());
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                // The copy result is built locally with code 0 and a message, then sent through
                // the ShareChannelCallback overload, so a subclass that overrides that overload
                // also runs for copy-link.
                ShareChannelCallback callback = new ShareChannelCallback();
                callback.setCode(0);
                callback.setMessage("复制链接成功");
                onShareResult(107, callback);
                break;
        }
        // Runs for every type right after the share call returns, closing the sheet.
        cancel();
    }

    @Override
    public void onShareStart(int shareType) {
        if (callback != null)
            callback.onShareStart(shareType);
    }

    @Override
    public void onShareResult(int i, ShareChannelResult shareChannelResult) {
        if (callback != null)
            callback.onShareResult(i, shareChannelResult);
        // The result must be non-null because getMessage is read unconditionally; an empty message
        // gives no toast. The toast uses the application context, not the dialog's.
        if (!TextUtils.isEmpty(shareChannelResult.getMessage())) {
            ToolUtils.showToast(MyApplication.getContext(), shareChannelResult.getMessage());
        }
    }

    @Override
    public void onShareResult(int i, ShareChannelCallback shareChannelCallback) {
        if (callback != null)
            callback.onShareResult(i, shareChannelCallback);
        if (!TextUtils.isEmpty(shareChannelCallback.getMessage())) {
            ToolUtils.showToast(MyApplication.getContext(), shareChannelCallback.getMessage());
        }
    }

    @Override
    public void onShareResult(int i, ShareCancelInfo shareCancelInfo) {
        if (callback != null)
            callback.onShareResult(i, shareCancelInfo);
        if (!TextUtils.isEmpty(shareCancelInfo.getMessage())) {
            ToolUtils.showToast(MyApplication.getContext(), shareCancelInfo.getMessage());
        }
    }

    /**
     * One slot: a new callback replaces the old one; with null, results still show a toast but are
     * not forwarded.
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

}
