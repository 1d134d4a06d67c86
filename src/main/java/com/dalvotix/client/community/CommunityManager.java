/*
 * Keeps a process-wide cache of member lists keyed by plate id, filled asynchronously. isMember
 * answers only from the cache; on a missing or empty list it starts loadUsers and returns false,
 * so callers keep getting false until MemberListCallback stores a successful response for that id.
 * Responses that fail parsing or arrive as errors leave the cache as it was.
 */
package com.dalvotix.client.community;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommunityManager {
    private static CommunityManager instance = new CommunityManager();
    private HashMap<Integer, ArrayList<User>> usersByPlate =new HashMap<>();
    private int currentBlockId;

    public static CommunityManager getInstance() {
        return instance;
    }

    private CommunityManager() {
    }
    public void setCurrentBlockId(int blockId) {
        currentBlockId = blockId;
    }

    public void loadUsers(int id){
        CircleRequests.getInstance().getBlockManager(new MemberListCallback(id), String.valueOf(id), 0,"ManagerUtil");
    }
    /**
     * Each call that finds no cached list, or an empty one, fires a new request. A null user is
     * checked only after that, so it can still trigger a load. Membership uses User.equals through
     * contains.
     */
    public boolean isMember(User user, int plateId) {
        ArrayList<User> list = usersByPlate.get(plateId);
       if(list==null||list.isEmpty()){
           loadUsers(plateId);
           return false;
       }
        if (user == null) {
            return false;
        }
        if(list.contains(user)){
            return true;
        }else{
            return false;
        }

    }

    public class MemberListCallback implements JsonResponseListener2 {
        private int plateId;
        public MemberListCallback(int plateId) {
            this.plateId = plateId;
        }

        /**
         * Runs per response; the plateId captured at construction picks the cache slot.
         */
        @Override
        public void onResponseJson(JSONObject json, int method) {
            if (ResponseParser.getInstance().parseStandard(json).isSuccess()) {
                //成功则更新缓存
                ArrayList<User> list = (ArrayList<User>) ListLogic.parseList(json, User.class);
                // Replaces any earlier list cached for the same plate.
                usersByPlate.put(plateId,list);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error, int method) {

        }
    }
}
