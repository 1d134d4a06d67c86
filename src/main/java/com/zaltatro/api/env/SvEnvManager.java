/*
 * Lazily created singleton through which the host app registers with the short-video module.
 * register and registerEventBus pass their arguments on to SvEnvInnerManager. The edit activity
 * class is kept here for getEditActivityClass, and newUploadTask builds a new UploadTaskBus on
 * each call.
 */
package com.zaltatro.api.env;

import com.zaltatro.ISvImplEnvRegister;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.IImplBaseSvEnv;
import com.zaltatro.upload.uploadImpl.task.UploadTaskBus;

/**
 * Where the host app registers its environment, event bus and edit screen with the short-video
 * module; the environment and bus are handed on to SvEnvInnerManager.
 */
public class SvEnvManager implements ISvImplEnvRegister {

    private static volatile SvEnvManager instance;

    private Class<?> editActivityClass;

    public static SvEnvManager getInstance() {
        if (instance == null) {
            synchronized (SvEnvManager.class) {
                if (instance == null) {
                    instance = new SvEnvManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean register(IImplBaseSvEnv baseSvEnv) {
        // A null environment is refused with false, and nothing is stored.
        if (baseSvEnv == null) {
            return false;
        }
        SvEnvInnerManager.getInstance().setSvEnv(baseSvEnv);
        return true;
    }

    @Override
    public void registerEventBus(ISvEventBus eventBus) {
        // The bus is passed on as given, null included.
        SvEnvInnerManager.getInstance().setSvEventBus(eventBus);
    }

    @Override
    public void registerEditActivity(Class<?> activity) {
        // Plain field: a later registration replaces the earlier one, and it stays null until the
        // first.
        editActivityClass = activity;
    }

    public Class<?> getEditActivityClass() {
        return editActivityClass;
    }

    @Override
    public UploadTaskBus newUploadTask(boolean isObserverClosing) {
        return new UploadTaskBus(isObserverClosing);
    }
}
