/*
 * Result of sending a private message: an overall success flag, letters for the recipients it
 * reached, the users it failed for, and an error text. Plain getters and setters hold these with
 * no checks, so each list stays null until set, and toString prints all four.
 */
package com.dalvotix.client.myhome.letter;

import java.util.ArrayList;

/**
 * 写私信的发送结果信息<br/>
 */
public class SendLetterResult {

    /**
     * 是否发送成功
     */
    private boolean success;

    /**
     * 发送成功的用户对应私信列表
     */
    private ArrayList<Letter> letters;

    /**
     * 发送失败的用户列表
     */
    private ArrayList<FailedUser> failedUsers;

    /**
     * 请求错误信息
     */
    private String errMsg;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean isSuceess) {
        success = isSuceess;
    }

    public ArrayList<Letter> getLetters() {
        return letters;
    }

    /**
     * Stores the given list itself, so later changes to that list show up here.
     */
    public void setLetters(ArrayList<Letter> sucessLetters) {
        this.letters = sucessLetters;
    }

    public ArrayList<FailedUser> getFailedUsers() {
        return failedUsers;
    }

    public void setFailedUsers(ArrayList<FailedUser> failedUsers) {
        this.failedUsers = failedUsers;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "SendLetterResult [isSuceess=" + success + ", sucessLetters="
                + letters + ", failedUsers=" + failedUsers + ", errMsg="
                + errMsg + "]";
    }


}
