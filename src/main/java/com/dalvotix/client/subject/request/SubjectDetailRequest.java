/*
 * Reuses DynamicListRequest's response handling by passing itself as the listener to the topic
 * detail request.
 */
package com.dalvotix.client.subject.request;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.interaction.comment.DynamicListRequest;
import com.dalvotix.client.subject.detail.SubjectDetailApi;

public class SubjectDetailRequest extends DynamicListRequest {

    public SubjectDetailRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void loadData(Object... args) {
        // args must be four Integers in the order pageIndex, pageSize, sortType, id; fewer
        // arguments or other types throw at the index or the cast.
        SubjectDetailApi.getInstance().requestTopicDetail((int) args[0], (int) args[1],
                (int) args[2], (int) args[3], this,
                325100, tag);
    }
}
