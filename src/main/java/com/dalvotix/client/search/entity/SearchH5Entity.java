package com.dalvotix.client.search.entity;

/**
 * 跳转H5搜索页面
 */

public class SearchH5Entity extends SearchTopEntity{

}
