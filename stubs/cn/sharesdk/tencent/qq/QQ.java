// Stand-in for ShareSDK (not served; sign-in/share service): only the members this project calls.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
