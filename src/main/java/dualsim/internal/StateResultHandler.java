/*
 * Replays broadcast states to local listeners, with command 17 going to notifyListeners and 18 to
 * notifyListenersUpdated. Passing self false means nothing is re-broadcast, and delivery happens
 * only where SdkEnv is not ready. Other commands return 5.
 */
package dualsim.internal;

import android.os.Bundle;

import dualsim.common.OrderCheckResult;

import sdk.SdkMark;

@SdkMark(code=58)
public final class StateResultHandler implements BundleHandler {
	static {
		sdk.PlainHelloAlt.printHello();
	}

	@Override
	public final int handle(int cmd, Bundle arg1, Bundle arg2) {
		switch (cmd) {
			case 17:
				OrderCheckResult state = (OrderCheckResult) arg1.getParcelable("state");
				if (state != null) {
					KingCardStateManager.getInstance().notifyListeners(state, false);
				}
				break;
			case 18:
				state = (OrderCheckResult) arg1.getParcelable("state");
				if (state != null) {
					KingCardStateManager.getInstance().notifyListenersUpdated(state, false);
				}
				break;
			default:
				return 5;
		}
		return 0;
	}
}
