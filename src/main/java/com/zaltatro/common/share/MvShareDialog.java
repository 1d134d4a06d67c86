/*
 * Presents MV sharing as a right-anchored, full-height side panel, using a dedicated theme and
 * layout. The panel holds a three-column grid of six platform items, codes 102 to 107, and a
 * second row with the 101 item, both driven by MvShareAdapter. Click handling, login prompting and
 * reporting are inherited unchanged from ShareDialog.
 */
package com.zaltatro.common.share;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.common.share.adapter.MvShareAdapter;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.common.share3.ShareItem;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.OffsetDecoration;

/**
 * mv分享弹窗
 */
public class MvShareDialog extends ShareDialog {


    public MvShareDialog(Activity context, ShareContent shareContent, int resource) {
        super(context, shareContent, resource);
    }

    static {
        // themeStyle is assigned from a static block, so it is a static field. Once this class is
        // initialized, every class reading it sees this value until something assigns it again.
        themeStyle = R.style.shareMVFullV2DiaLog;
    }


    @Override
    protected int getLayoutId() {
        // This layout must also contain bt_share_close and mShare5sing, because
        // ShareDialog.initRecyclerView looks up the latter.
        return R.layout.common_instation_share_dialog_mv;
    }

    private ImageView closeButton;//关闭按钮

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // closeButton is found here, so initCancelButton depends on initRecyclerView having run
        // first; otherwise it would call a method on null.
        closeButton = (ImageView) findViewById(R.id.bt_share_close);
    }

    @Override
    protected void initCancelButton() {
        super.initCancelButton();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three columns, so the six items below fill two rows.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getActivity(), 10), 0));
        return manager;
    }

    @Override
    protected void initShareItems() {
        // super is not called, so ShareDialog's item setup is skipped entirely. The grid gets
        // exactly these six items and shareItems2 gets one 101 item.
        addShareItem(new ShareItem(R.drawable.weixin, "微信好友", 102));
        addShareItem(new ShareItem(R.drawable.pengyouquan, "微信朋友圈", 103));
        addShareItem(new ShareItem(R.drawable.qq_60, "QQ好友", 104));
        addShareItem(new ShareItem(R.drawable.qzone, "QQ空间", 105));
        addShareItem(new ShareItem(R.drawable.sinaweibo, "新浪微博", 106));
        addShareItem(new ShareItem(R.drawable.share_copy, "复制链接", 107));
        // The inherited adapter field is replaced with an MvShareAdapter over shareItems before
        // being installed.
        adapter = new MvShareAdapter(getActivity(), shareItems, this);
        recyclerView.setAdapter(adapter);
        shareItems2.add(new ShareItem(R.drawable.follow_icon_5sing, "5sing动态", 101));
        shareRecycler.setAdapter(new MvShareAdapter(getActivity(), shareItems2, this).setItemSize(50));
        getAdapter().setItemSize(50);
    }


    @Override
    protected void initWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Right gravity, a 278-based width and MATCH_PARENT height together make the dialog a side
        // sheet.
        dialogWindow.setGravity(Gravity.RIGHT);
        lp.width = DisplayUtil.dip2px(getContext(), 278);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);
        dialogWindow.setAttributes(lp);
        // Both the back action and a tap outside the panel cancel it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

}
