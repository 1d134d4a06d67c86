/*
 * Provides protected helpers for subclasses that turn dp and sp values into pixels through the
 * context's display metrics. It also picks a pair of font sizes, with the first bounded to 14
 * through 21.
 */
package com.zaltatro.common.player.minidesk;

import android.content.Context;
import android.util.TypedValue;

public class MiniDeskLayoutHelper {

	protected float dpToPx(Context context,float dp){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				dp,
				context.getResources().getDisplayMetrics() 
		);
	}
	
	
	/**
	 * Unlike dpToPx, the result also follows the user's font scale setting.
	 */
	protected float spToPx(Context context,float sp){
		return TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_SP,
		        sp,
		        context.getResources().getDisplayMetrics()
		);
	}
	
	 /**
	  * The second size is looked up from the integer part of fontSize1 before clamping. So 17.5
	  * gives [17.5, 8] and 14 gives [14, 10], while 25 misses the lookup and gives [21, 9], and 13
	  * gives [14, 9].
	  */
	 protected float[] computeFontSizes(float fontSize1, float fontSize2) {
		 float fontSize2PX=9;
		  if ( fontSize1<=21&& fontSize1>=14 ) {
			  switch ((int)fontSize1) {
			  case 21:
				  fontSize2PX=8;
				  break;
			  case 20:
				  fontSize2PX=8;
				  break;
			  case 19:
				  fontSize2PX=8;
				  break;
			  case 18:
				  fontSize2PX=8;
				  break;
			  case 17:
				  fontSize2PX=8;
				  break;
			  case 16:
				  fontSize2PX=9;
				  break;
			  case 15:
				  fontSize2PX=9;
				  break;
			  case 14:
				  fontSize2PX=10;
				  break;

			  default:
				break;
			}
		}
		  float[] fontSize = new float[2];
		  if (fontSize1>21) {
			  fontSize1=21;
		  }else if (fontSize1<14) {
			  fontSize1=14;
		  }
	    fontSize[0] = fontSize1;
	    fontSize[1] = fontSize2PX;
	    return fontSize;
	  }

}
