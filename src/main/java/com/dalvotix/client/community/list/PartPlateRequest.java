/*
 * Fetches circle group lists ("parts") and plate lists through CircleRequests and reports them
 * with numeric callback codes. loadPartList and loadPlateList both call listBlocks with 1 and 3,
 * and searchPlates calls searchBlocks with 2; these numbers match the cases handled below.
 * onResponseJson parses the standard envelope and branches on the action id. onErrorResponse maps
 * Volley error types to separate codes for parts (8, 9) and plates (6, 7).
 */
package com.dalvotix.client.community.list;

import com.android.volley.VolleyError;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.entity.Plate;

import java.util.ArrayList;

import org.json.JSONObject;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;

public class PartPlateRequest extends BaseLogic implements JsonResponseListener2 {
    public PartPlateRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }


    public void loadPartList(){
        CircleRequests.getInstance().listBlocks(this, 1, this.tag);
    }


    public void loadPlateList(){
        CircleRequests.getInstance().listBlocks(this, 3, this.tag);
    }

    /**
     * An empty string is passed as the second argument, and 2 selects the plate branch when the
     * reply arrives.
     */
    public void searchPlates(String keyword, int group_id, int curr_page) {
        CircleRequests.getInstance().searchBlocks(this, keyword, "", group_id,curr_page, 2, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int action_id) {
        LogicResult to = ResponseParser.getInstance().parseStandard(json);
        switch (action_id){
            case 2:
                if (to.isSuccess()) {
                    // A successful search that finds no plates is reported with code 4 and no
                    // return object; a failed envelope gets code 5.
                    ArrayList<Plate> plates = ListLogic.parseList(json, Plate.class);
                    if (plates.size() > 0) {
                        to.setReturnObject(plates);
                        logicCallback(to, 3);
                    } else {
                        logicCallback(to, 4);
                    }
                } else {
                    logicCallback(to, 5);
                }
                break;

            case 1:
            case 3:
                if (to.isSuccess()) {
                    ArrayList<Part> parts = ListLogic.parseList(json, Part.class);
                    // Only for action 1 are two placeholder parts prepended. Because each add(0,
                    // …) shifts earlier entries right, a server list [A] becomes ["热圈" (-1), "最新"
                    // (-2), A].
                    if (action_id != 3) {
                        Part newPart = new Part();
                        newPart.setGroup_id("-2");
                        newPart.setGroup_name("最新");
                        parts.add(0,newPart);
                        Part hotPart = new Part();
                        hotPart.setGroup_id("-1");
                        hotPart.setGroup_name("热圈");
                        parts.add(0,hotPart);
                    }
                    // With action 3, an empty server list is still delivered under code 1 as an
                    // empty return object.
                    if (parts.size() > 0) {
                        to.setReturnObject(parts);
                        logicCallback(to,1);
                    } else {
                        to.setReturnObject(parts);
                        logicCallback(to, 1);
                    }
                }else {
                    // A failed envelope for either part action is reported with code 2.
                    logicCallback(to, 2);
        }
         }
    }

    @Override
    public void onErrorResponse(VolleyError error, int action_id) {
        switch (action_id){
            case 1:
            case 3:
                // Part errors carry a new LogicResult holding the common error message, with arg1
                // set to 1 and code 8 for server errors, or arg1 set to 2 and code 9 for any other
                // type.
                LogicResult to = new LogicResult();
                to.setMessage(this.getCommonErrString(error));
                switch (error.getType()) {
                    case SERVER:
                        to.setArg1(1);
                        logicCallback(to, 8);
                        break;
                    default:
                        to.setArg1(2);
                        logicCallback(to, 9);
                        break;
                }
                break;
            case 2:
                // Plate search errors pass only the message string, with code 6 for server errors
                // and 7 otherwise. Action ids not listed get no callback.
                switch (error.getType()) {
                    case SERVER:
                        this.logicCallback(this.getCommonErrString(error), 6);
                        break;
                    default:
                        this.logicCallback(this.getCommonErrString(error), 7);
                        break;
                }
                break;
        }
    }
}
