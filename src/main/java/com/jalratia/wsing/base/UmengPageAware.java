package com.jalratia.wsing.base;

/**
 * 提供友盟页面统计所需的可见性判断
 */
public interface UmengPageAware {
    /**
     * 页面是否可见
     * @return
     */
    public boolean isUmengPageVisible();
}
