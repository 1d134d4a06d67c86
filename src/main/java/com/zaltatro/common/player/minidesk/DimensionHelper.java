/*
 * Converts dp values to pixels via the context's display metrics, and clamps a font size to 14–21,
 * pairing it with a smaller companion size.
 */
package com.zaltatro.common.player.minidesk;

import android.content.Context;
import android.util.TypedValue;

public class DimensionHelper {
	/**
	 * Scales by screen density, so 10dp at density 2.0 gives 20px.
	 */
	protected float dipToPx(Context context,float dp_){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_, context
						.getResources().getDisplayMetrics());
	}
	
	protected float dipToPxScaled(Context context,float dp_){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_, context
				.getResources().getDisplayMetrics());
	}
	
	protected float[] clampFontSize(float inSize,float ret1)
	{
		int result = 9;
		float size = 0;
		float[] fs = new float[2];
		fs[1] = result;
		// Sizes outside 14–21 skip the switch and keep companion 9, e.g. 25 gives [21, 9].
		if(inSize <= 21 && inSize >= 14)
		{
		// The cast truncates, so 17.5 hits case 17, returning [17.5, 8].
		switch ((int)inSize) {
		case 14:
			
			result = 10;
			break;
		case 15:
			
			result = 9;
			break;
		case 16:
			
			result = 9;
			break;
		case 17:
			
			result = 8;
			break;
		case 18:
			
			result = 8;
			break;
		case 19:
			
			result = 8;
			break;
		case 20:
			
			result = 8;
			break;
		case 21:
			
			result = 8;
			break;
		default:
			break;
		}
		}
		if(inSize > 21)
			size = 21;
		else if(inSize < 14)
			size = 14;
		else
			size = inSize;
		fs[0] = size;
		fs[1] = result;
		return fs;
	}
}
