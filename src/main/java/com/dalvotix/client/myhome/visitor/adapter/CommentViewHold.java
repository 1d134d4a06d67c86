/*
 * Holder for Comments rows. On bind it writes a test label with the row position, such as 测试 ：3
 * for position 3, and ignores the comment itself.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.widget.TextView;

import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Comments;

public class CommentViewHold extends KKBaseViewHolder<Comments> {

    private TextView testLabel;

    @Override
    public void bindData(Comments data, int position) {

        testLabel.setText("测试 ："+position);
    }

    protected CommentViewHold() {
        super(null, null);
    }
}
