/*
 * Callbacks for one share, each given the share type. Completion, error and cancellation each get
 * their own payload type.
 */
package com.zaltatro.common.share3;

public interface ShareListener {

    void onStart(final int shareType);

    /**
     * 分享完成
     * @param complete 分享完成返回信息
     */
    void onComplete(final int shareType, ShareCompleteInfo complete);

    /**
     * 分享出现错误
     */
    void onError(final int shareType, ShareError error);

    /**
     * 取消分享
     */
    void onCancel(final int shareType, ShareCancel cancel);

}
