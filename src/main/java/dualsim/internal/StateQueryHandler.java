/*
 * Answers IPC commands in the process registered by registerListeners with self true. Command 1
 * puts the current state into arg2 under state, and command 2 unpacks a request forwarded by
 * postCheckMessage. It returns 5 for unknown commands and 0 otherwise.
 */
package dualsim.internal;

import android.content.Intent;
import android.os.Bundle;

import dualsim.common.OrderCheckResult;

import sdk.SdkMark;

@SdkMark(code=58)
public final class StateQueryHandler implements BundleHandler {
	static {
		sdk.PlainHelloAlt.printHello();
	}

	@Override
	public final int handle(int cmd, Bundle arg1, Bundle arg2) {
		switch (cmd) {
			case 1:
				if (arg2 != null) {
					OrderCheckResult state = KingCardStateManager.getInstance().getCheckResult();
					arg2.putParcelable("state", state);
				}
				break;
			case 2:
				if (arg1 != null) {
					String msgType = arg1.getString("msgType");
					boolean immediate = arg1.getBoolean("immediate", false);
					Intent extra = (Intent) arg1.getParcelable("extra");
					KingCardStateManager.getInstance().postCheckMessage(msgType, immediate, extra);
				}
				break;
			default:
				return 5;
		}
		return 0;
	}
}
