package com.dalvotix.client.play.entity;

import java.io.Serializable;

//粉丝贡献榜
public class FansContributionEntity implements Serializable {

}
