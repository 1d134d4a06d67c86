package com.dalvotix.client.farm.starcircle.adapter;

/**
 * The fan circle (粉丝圈) list adapter. A plaza page keeps its host's OnRefreshListener
 * (BaseDynamicPlazaFragment.setAdapterListener).
 */
public class StarCircleAdapter {

    public interface OnRefreshListener {
    }
}
