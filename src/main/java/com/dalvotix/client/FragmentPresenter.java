package com.dalvotix.client;

import com.jalratia.wsing.base.BaseLogic;

/**
 * The logic of screens that make no requests of their own: it only keeps the tag and the
 * callback that its screen hands it.
 */
public class FragmentPresenter extends BaseLogic {

    public FragmentPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }
}
