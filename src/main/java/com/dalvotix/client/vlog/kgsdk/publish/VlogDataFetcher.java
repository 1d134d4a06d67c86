/*
 * Asks the vlog API for upload authorization for an id and cover file name, returning the
 * response's "data" string. Any non-success response or any caught exception returns an empty
 * string instead.
 */
package com.dalvotix.client.vlog.kgsdk.publish;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.vlog.VlogApi;

import org.json.JSONObject;

public class VlogDataFetcher {

    public String fetchData(String id,String coverFileNameWithExt) {
        String data = "";
        try {
            JSONObject jsonObject = VlogApi.getInstance().getUploadAuth(id,coverFileNameWithExt);
            LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
            if (result.isSuccess()) {
                data = jsonObject.optString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    interface Callback{

    }



}
