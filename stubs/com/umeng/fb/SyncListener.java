// Stands in for the Umeng feedback SDK's sync callback (com.umeng.fb, not served by Maven Central).
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onSendUserReply(List<Reply> replyList);

    void onReceiveDevReply(List<Reply> replyList);
}
