/*
 * Gives one static entry point per result type for SIM queries. Each method builds a new query
 * object and returns its CallResult, for strings, ITelephony, integers, booleans, slot integers
 * and integer lists. The lazily created singleton holds no state, and the static methods do not
 * use it.
 */
package dualsim.internal;

import android.content.Context;
import android.os.Bundle;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 双卡查询工厂
 */
@SdkMark(code = 58)
public class DualSimQueryFactory {
	private static DualSimQueryFactory instance;

	private DualSimQueryFactory() {

	}

	public static DualSimQueryFactory getInstance() {
		if (instance == null) {
			synchronized (DualSimQueryFactory.class) {
				if (instance == null) {
					instance = new DualSimQueryFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Parameter order differs between the methods: this one takes simId before context, while
	 * newTelephonyCall and newSlotIntCall take context first.
	 */
	public static CallResult<String> newStringCall(int simId, Context context, Bundle bundle) {
		return new StringQuery().query(simId, context, bundle);
	}

	public static CallResult<ITelephony> newTelephonyCall(Context context, int simId, Bundle bundle) {
		return new TelephonyQuery().query(context, simId, bundle);
	}
	
	public static CallResult<Integer> newIntCall(Context context, Bundle bundle) {
		return new IntQuery().query(context, bundle);
	}

	public static CallResult<Boolean> newBooleanCall(Bundle bundle) {
		return new BooleanQuery().query(bundle);
	}

	public static CallResult<Integer> newSlotIntCall(Context context, int simId, Bundle bundle) {
		return new SlotIntQuery().query(simId, context, bundle);
	}

	public static CallResult<ArrayList<Integer>> newIntListCall(Context context, Bundle bundle) {
		return new IntListQuery().query(context, bundle);
	}

	static {
		PlainHelloAlt.printHello();
		instance = null;
	}
}
