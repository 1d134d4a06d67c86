// Stands in for the Umeng feedback SDK's conversation (com.umeng.fb.model, not served by Maven Central): replies are kept on this device only. There is no feedback server here, so sync sends nothing, receives nothing and calls back nothing.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private final List<Reply> replies = new ArrayList<Reply>();

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        addUserReply(content, UUID.randomUUID().toString(), "text_reply", -1.0F);
    }

    public void addUserReply(String content, String replyId, String contentType, float audioDuration) {
        Reply reply = new Reply();
        reply.type = "user_reply";
        reply.created_at = String.valueOf(System.currentTimeMillis());
        reply.content = content;
        reply.reply_id = replyId;
        reply.content_type = contentType;
        reply.audio_duration = audioDuration;
        replies.add(reply);
    }

    /** No feedback server is reachable from this stand-in: the replies stay unsent and no callback runs. */
    public void sync(SyncListener listener) {
    }
}
