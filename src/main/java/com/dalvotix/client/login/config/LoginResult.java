/*
 * Carries a result code and an optional message. The static isBackgroundDisabled flag is shared
 * process-wide and is read by the third-party login handlers.
 */
package com.dalvotix.client.login.config;

/*
 * 登录结果实体类
 */
public class LoginResult {
    public int code;
    public String message;
    public static boolean isBackgroundDisabled=false;
     // 为 true 时登录成功后不调用后台服务及相关处理

    public LoginResult(int code) {
        this.code = code;
    }

    public LoginResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
