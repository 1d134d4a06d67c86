package com.dalvotix.client.setting.entity;

import java.io.Serializable;

public class BindInfo implements Serializable  {


    /**
     * Fixed so that serialized copies still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public boolean isRequestSuccess;//请求是否成功
    public String message;//请求返回消息
    public boolean bindEmail;//是否绑定邮箱
    public boolean bindWeibo;//是否绑定微博
    public boolean bindMobile;//是否绑定手机
    public boolean bindWechat;//是否绑定微信
    public boolean bindQQ;//是否绑定qq
    public boolean bindTme;//是否绑定tme
    public boolean bindKugou;//是否绑定kugou
    public String phoneNum;//绑定的手机号
    public String email;//绑定的邮箱号
}
