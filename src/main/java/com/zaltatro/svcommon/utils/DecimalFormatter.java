package com.zaltatro.svcommon.utils;

/** 
*  ClassName:DecimalFormatter 
*  Description: 格式化小数，保留指定位数
*/  
public class DecimalFormatter {

	/** 
	 * formatDecimal:(float, valueScale)
	 * @param value 需要格式化的数值
	 * @param valueScale 保留的小数位数
	 * @return String
	 */  
	public static String formatDecimal(float value,int valueScale){     
		// Example with scale 2: 3.14159 * 100 rounds to 314, and 314 / 100 = 3.14. The text comes
		// from float's toString, so 2.5 gives "2.5", not "2.50".
		float scaleValue = (int)Math.pow(10, valueScale);
        value = Math.round((double)(value*scaleValue))/scaleValue;
        return value + "";
    }    
}
