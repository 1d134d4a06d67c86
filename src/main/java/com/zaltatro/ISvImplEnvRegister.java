package com.zaltatro;

import com.zaltatro.api.IImplBaseSvEnv;
import com.zaltatro.api.env.ISvEventBus;
import com.zaltatro.upload.uploadImpl.task.UploadTaskBus;

/**
 * Implementations report through register's boolean result whether the env was accepted, and
 * through newUploadTask whether the task watches for app exit.
 */
public interface ISvImplEnvRegister {



    /**
     * 注册sv Env
     *
     * @param baseSvEnv
     */
    boolean register(IImplBaseSvEnv baseSvEnv);

    /**
     * 注册 eventBus
     *
     * @param mISvEventBus
     */
    void registerEventBus(ISvEventBus mISvEventBus);


    /**
     * 注册编辑界面
     */
    void registerEditActivity(Class<?> activity);

    /**
     * 上传任务
     * @param isObserverClosing 是否关注程序退出
     */
    UploadTaskBus newUploadTask(boolean isObserverClosing);
}
