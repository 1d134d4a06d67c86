package com.dalvotix.client.active.entity;

import java.io.Serializable;

/**
 * 众筹领取记录
 */
public class Reward implements Serializable {

}
