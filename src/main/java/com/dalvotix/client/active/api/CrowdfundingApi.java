/*
 * Builds the crowdfunding, order and address requests under API_BASE_URL, using a lazily created
 * single instance reached through getInstance. Every method except requestFundingList adds a
 * "sign" parameter taken from UserApi.getLoginSign and URL-decoded first. Those calls therefore
 * need a stored login sign, since URLDecoder.decode throws on null. Reads of orders and addresses
 * go through RequestSender.get, while the funding list and every address or order change go
 * through RequestSender.send. Address fields are copied straight from Address getters in a fixed
 * insertion order.
 */
package com.dalvotix.client.active.api;

import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundingOrderDetail;
import com.dalvotix.client.myhome.UserApi;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class CrowdfundingApi {
    /**
     * Private so instances come only from the holder below.
     */
    private CrowdfundingApi(){}

    public static CrowdfundingApi getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Initialized on the first getInstance call, so INSTANCE is created exactly once.
     */
    private static class InstanceHolder{
        static final CrowdfundingApi INSTANCE = new CrowdfundingApi();
    }

    /**
     * 众筹列表
     */
    public void requestFundingList(JsonResponseListener listener,
                                   int requestCode,
                                   int page,
                                   String tag){
        // No sign is added here, so the funding list is requested the same way whether or not a
        // user is logged in.
        String url = AppConfig.API_BASE_URL + "crowdfunding/list";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("page",String.valueOf(page));
        RequestSender.send(listener, url,map, requestCode, tag);
    }

    /**
     * 获取订单列表
     */
    public void requestPayItems(JsonResponseListener listener,
                                int requestCode,
                                int page,
                                String tag){
        String url = AppConfig.API_BASE_URL + "crowdfunding/getpayitemlist";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("page",String.valueOf(page));
        // The stored sign is URL-decoded with the single-argument URLDecoder.decode, which uses
        // the platform default charset, before it goes into the map.
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        RequestSender.get(listener, url,map, requestCode, tag);
    }

    /**
     * 获取订单详情
     */
    public void requestPayItemDetail(JsonResponseListener listener,
                                     int requestCode,
                                     String orderId,
                                     String tag){
        String url = AppConfig.API_BASE_URL + "crowdfunding/getpayitemdetail";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // orderid picks the single order whose detail is returned.
        map.put("orderid",orderId);
        RequestSender.get(listener, url,map, requestCode, tag);
    }

    /**
     * 保存订单地址
     */
    public void updateOrderAddress(JsonResponseListener listener,
                                   int requestCode,
                                   FundingOrderDetail order,
                                   Address address,
                                   String tag){
        String url = AppConfig.API_BASE_URL + "crowdfunding/UpdateOrderAddress";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        // Ties the order being changed to the chosen address: orderid from the order, addressId
        // from the address's ID, plus the address's contact and location fields.
        map.put("orderid",order.getOrderid());
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        map.put("consignee",address.getConsignee());
        map.put("location",address.getLocation());
        map.put("streetAddress",address.getStreetAddress());
        map.put("addressId",address.getID());
        map.put("mobile",address.getMobile());
        // Sent with send rather than get, like every other call here that changes data.
        RequestSender.send(listener, url,map, requestCode, tag);
    }

    /**
     * 获取地址列表
     */
    public void requestAddressList(JsonResponseListener listener,
                                   int requestCode,
                                   String tag){
        String url = AppConfig.API_BASE_URL + "crowdfunding/getaddresslist";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        RequestSender.get(listener, url,map, requestCode, tag);
    }

    /**
     * 保存地址
     */
    public void saveAddress(JsonResponseListener listener,
                            int requestCode,
                            Address address,
                            String tag){
        String url = AppConfig.API_BASE_URL + "crowdfunding/saveaddress";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // No id is sent, unlike updateAddress, so this call creates an address rather than naming
        // an existing one.
        map.put("consignee",address.getConsignee());
        map.put("location",address.getLocation());
        map.put("streetAddress",address.getStreetAddress());
        map.put("mobile",address.getMobile());
        RequestSender.send(listener, url,map, requestCode, tag);
    }

    /**
     * 修改地址
     */
    public void updateAddress(JsonResponseListener listener,
                              int requestCode,
                              Address address,
                              String tag){
        String url = AppConfig.API_BASE_URL + "crowdfunding/updateaddress";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        map.put("consignee",address.getConsignee());
        // id names the existing address whose fields are replaced by the values below.
        map.put("id",address.getID());
        map.put("location",address.getLocation());
        map.put("streetAddress",address.getStreetAddress());
        map.put("mobile",address.getMobile());
        RequestSender.send(listener, url,map, requestCode, tag);
    }

    /**
     * 删除地址
     */
    public void deleteAddress(JsonResponseListener listener,
                              int requestCode,
                              String ID,
                              String tag){
        String url = AppConfig.API_BASE_URL + "crowdfunding/deleteaddress";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // Only the id and the sign are needed to delete.
        map.put("id",ID);
        RequestSender.send(listener, url,map, requestCode, tag);
    }
}
