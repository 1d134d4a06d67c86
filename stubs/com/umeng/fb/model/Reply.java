// Stands in for the Umeng feedback SDK's reply (com.umeng.fb.model, not served by Maven Central): one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
    /** "user_reply" or "dev_reply". */
    public String type;
    /** Epoch milliseconds, as text. */
    public String created_at;
    /** "text_reply", "image_reply" or "audio_reply". */
    public String content_type;
    public String content;
    public String reply_id;
    public float audio_duration;
}
