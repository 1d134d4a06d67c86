/*
 * Single-row share dialog: it reuses the tracked base dialog's flow but lays the items out in a
 * horizontal list and enlarges their icons. For content whose share type is 123, it leaves out the
 * copy-link item (platform 107).
 */
package com.zaltatro.common.share;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.common.share.adapter.ShareItemAdapter;
import com.zaltatro.common.share2.TrackedShareDialog;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.common.share3.ShareItem;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.OffsetDecoration;

/**
 * 单行分享功能
 */

public class HorizontalShareDialog extends TrackedShareDialog {

    public HorizontalShareDialog(Activity activity, ShareContent shareContent){
        super(activity, shareContent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_share_dialog;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // recyclerView is already assigned when the base initRecyclerView calls this method, so a
        // decoration can be added here; the offset is 14 dp converted to pixels.
        recyclerView.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getActivity(), 14),0));
        return layoutManager;
    }

    @Override
    protected void initShareItems() {
        super.initShareItems();
        // A second decoration with 1 dp and 15 dp offsets is added on top of the one from
        // createLayoutManager, and RecyclerView adds up both. The item size that follows is read
        // in each ShareViewHolder constructor, so it applies only to holders created after that
        // call; 50 is taken as dp.
        recyclerView.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getActivity(), 1), DisplayUtil.dip2px(getActivity(), 15)));
        ((ShareItemAdapter)getAdapter()).setItemSize(50);
    }

    @Override
    protected void addShareItem(ShareItem shareItem) {
        // A null shareContent skips the filter, so every default item is added.
        if(shareContent != null
                && shareContent.getShareType() == 123
                && shareItem.getPlatform() == 107){
            // 该分享类型不显示“复制链接”
        }
        else{
            super.addShareItem(shareItem);
        }
    }
}
