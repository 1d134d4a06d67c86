package com.dalvotix.client.wxapi;

import com.zaltatro.moe.wx_module.BaseWXEntryActivity;

/**
 * The activity the WeChat SDK answers to (package name + ".wxapi.WXEntryActivity"): the base
 * receives the sign-in and share results.
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
