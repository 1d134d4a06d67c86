/*
 * Holds one check outcome; toString joins all five fields into a comma-separated line, printing
 * null for unset strings.
 */
package dualsim.internal;

import sdk.SdkMark;

@SdkMark(code=58)
public final class CheckStatus {
	static {
		sdk.PlainHelloAlt.printHello();
	}

	public int result;
	public String message;
	public String stateTime;
	public String stateTag;
	public int productIdentity;

	@Override
	public final String toString() {
		return "result:" + result + ", productIdentity:" + productIdentity + ",stateTag:" + stateTag + ",stateTime:" + stateTime + ",message:" + message;
	}
}
