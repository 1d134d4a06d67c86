/*
 * Declares six single-method callback interfaces nested in CloudCallback. Each receives a Bundle,
 * some also a Context and an int, and returns a CallResult wrapping a Boolean, String, ITelephony,
 * list of Integers or Integer. The outer interface declares no methods of its own.
 */
package dualsim.internal;

import android.content.Context;
import android.os.Bundle;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface CloudCallback {

    @SdkMark(code = 58)
    interface BooleanCallback {
        CallResult<Boolean> call(Bundle bundle);
    }

    @SdkMark(code = 58)
    interface StringCallback {
        CallResult<String> call(int i, Context context, Bundle bundle);
    }

    @SdkMark(code = 58)
    interface TelephonyCallback {
        CallResult<ITelephony> call(Context context, int i, Bundle bundle);
    }

    @SdkMark(code = 58)
    interface SlotListCallback {
        CallResult<ArrayList<Integer>> call(Context context, Bundle bundle);
    }

    @SdkMark(code = 58)
    interface IntCallback {
        CallResult<Integer> call(Context context, Bundle bundle);
    }

    @SdkMark(code = 58)
    interface SlotIntCallback {
        CallResult<Integer> call(int i, Context context, Bundle params);
    }
}
