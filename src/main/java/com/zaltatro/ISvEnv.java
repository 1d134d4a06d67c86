package com.zaltatro;

import com.zaltatro.api.env.IBaseSvEnv;
import com.zaltatro.api.env.ISvEventBus;
import com.zaltatro.api.env.ISvStatistics;

/**
 * 拍视频环境入口封装
 */

public interface ISvEnv extends IBaseSvEnv, ISvEventBus, ISvStatistics {

    /**
     * 注册 SvEnv IBaseSvEnv env
     *
     * @param env
     */
    void setSvEnv(IBaseSvEnv env);

    /**
     * 初始化注册 eventbus
     */
    public void setSvEventBus(ISvEventBus mISvEventBus);

    /**
     * 初始化注册 统计类
     */
    public void setSvStatistics(ISvStatistics mISvStatistics);


}
