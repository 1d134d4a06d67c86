/*
 * Pairs an item position with either a whole Dynamic or just its id. The constructor used leaves
 * the other field null or 0.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.interaction.entity.Dynamic;

/**
 * 封装动态数据的holder
 */
public class DynamicHolder {
	
	public Dynamic dynamic;
	//当前的Dynamic对应item position 
	public int position;
	public int dynamicId;
	
	public DynamicHolder(Dynamic dynamic, int position){
		this.dynamic=dynamic;
		this.position=position;
	}
	
	public DynamicHolder(int dynamicId,int position){
		this.dynamicId=dynamicId;
		this.position=position;
	}
	
}
