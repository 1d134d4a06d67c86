package com.zaltatro.coolshot.framework.callback;

/**
 * 回调接口标记，通过 EventBus2.createProxy 创建代理
 */

public interface EventCallback {
}
