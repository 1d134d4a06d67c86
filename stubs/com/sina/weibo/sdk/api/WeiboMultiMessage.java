// Stand-in for the Sina Weibo SDK (not served; sign-in/share service): only the members this project calls.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

/** Carries the share content between screens in a Bundle. */
public class WeiboMultiMessage {
    private static final String PREFIX = "weibo_message_";

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;

    public Bundle writeToBundle(Bundle bundle) {
        if (textObject != null) {
            bundle.putString(PREFIX + "text", textObject.text);
        }
        if (imageObject != null) {
            bundle.putString(PREFIX + "image_path", imageObject.imagePath);
            bundle.putByteArray(PREFIX + "image_data", imageObject.imageData);
        }
        if (mediaObject != null) {
            bundle.putString(PREFIX + "web_title", mediaObject.title);
            bundle.putString(PREFIX + "web_description", mediaObject.description);
            bundle.putString(PREFIX + "web_url", mediaObject.actionUrl);
            bundle.putByteArray(PREFIX + "web_thumb", mediaObject.thumbData);
        }
        return bundle;
    }

    public WeiboMultiMessage readFromBundle(Bundle bundle) {
        if (bundle.containsKey(PREFIX + "text")) {
            textObject = new TextObject();
            textObject.text = bundle.getString(PREFIX + "text");
        }
        if (bundle.containsKey(PREFIX + "image_path") || bundle.containsKey(PREFIX + "image_data")) {
            imageObject = new ImageObject();
            imageObject.imagePath = bundle.getString(PREFIX + "image_path");
            imageObject.imageData = bundle.getByteArray(PREFIX + "image_data");
        }
        if (bundle.containsKey(PREFIX + "web_url")) {
            mediaObject = new WebpageObject();
            mediaObject.title = bundle.getString(PREFIX + "web_title");
            mediaObject.description = bundle.getString(PREFIX + "web_description");
            mediaObject.actionUrl = bundle.getString(PREFIX + "web_url");
            mediaObject.thumbData = bundle.getByteArray(PREFIX + "web_thumb");
        }
        return this;
    }
}
