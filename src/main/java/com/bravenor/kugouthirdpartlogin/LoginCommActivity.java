/*
 * Shared base for both login screens. Before subclass code runs in onCreate, it reads appid,
 * appkey and redirect_uri from the "Kugou" element of assets/kugou_thirdpart_login.xml into
 * protected fields. A missing file or unreadable XML shows a toast and calls finish(), leaving the
 * fields as they were; the subclass onCreate still runs afterwards. mBackgroundHandler, mUiHandler
 * and showToast, which the subclasses use, are inherited from BaseWorkerFragmentActivity.
 */
package com.bravenor.kugouthirdpartlogin;

import android.os.Bundle;

import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class LoginCommActivity extends BaseWorkerFragmentActivity {
    /**
     * Empty until loaded; getAttributeValue returns null for an absent attribute, so a Kugou tag
     * lacking one sets that field to null.
     */
    protected String appId = "";
    protected String appKey = "";
    protected String redirectUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfigFromAssets();
    }

    protected void loadConfigFromAssets(){
        InputStream is;
        try {
            is = getResources().getAssets().open("kugou_thirdpart_login.xml");
        } catch (IOException e) {
            e.printStackTrace();
            showToast("未在assets文件夹中找到kugou_thirdpart_login.xml");
            finish();
            return;
        }

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "UTF-8");
            // Each START_TAG named "Kugou" overwrites all three fields, so with several such tags
            // the last one wins.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("Kugou".equals(parser.getName())) {
                        appId = parser.getAttributeValue(null, "appid");
                        appKey = parser.getAttributeValue(null, "appkey");
                        redirectUri = parser.getAttributeValue(null, "redirect_uri");
                    }
                }
                parser.next();
            }
        }catch (XmlPullParserException e) {
            // On both parse failures the stream is closed before finishing.
            e.printStackTrace();
            showToast("xml解析器创建失败");
            try{
                is.close();
            }catch (IOException e1){
                e1.printStackTrace();
            }
            finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showToast("xml读取流失败失败");
            try{
                is.close();
            }catch (IOException e1){
                e1.printStackTrace();
            }
            finish();
            return;
        }

        try{
            is.close();
        }catch (IOException e1){
            e1.printStackTrace();
        }
    }
}
