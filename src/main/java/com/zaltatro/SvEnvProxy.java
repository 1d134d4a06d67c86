/*
 * Keeps the last registered implementation environment so token and app id can be read from it,
 * and passes registration of that environment and of an event bus on to SvEnvManager.
 */
package com.zaltatro;

import com.zaltatro.api.IImplBaseSvEnv;
import com.zaltatro.api.env.ISvEventBus;
import com.zaltatro.api.env.SvEnvManager;

/**
 * 注册 env
 */

public class SvEnvProxy implements IImplSvSpeEnv{

    private  static volatile  SvEnvProxy instance=null;

    private IImplBaseSvEnv env;

    public SvEnvProxy(){}

    public static SvEnvProxy getInstance(){
        if(instance==null){
            synchronized (SvEnvProxy.class){
                if(instance==null){
                    instance=new SvEnvProxy();
                }
            }
        }
        return instance;
    }


    /**
     * The environment is stored before delegating, so getToken and getAppId use it even when
     * SvEnvManager's register returns false.
     */
    public boolean registerEnv(IImplBaseSvEnv baseSvEnv){
        env=baseSvEnv;
       return SvEnvManager.getInstance().register(baseSvEnv);
    }

    public void registerEventBus(ISvEventBus mISvEventBus) {
       SvEnvManager.getInstance().registerEventBus(mISvEventBus);
    }




    @Override
    public String getToken() {
        return env.getToken();
    }

    @Override
    public String getAppId() {
        return env.getAppId();
    }
}
