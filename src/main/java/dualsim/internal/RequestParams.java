/*
 * Fields default to zero or null, except errorCode, which starts at -1, and ip, which starts at 2.
 */
package dualsim.internal;

import sdk.SdkMark;

@SdkMark(code=58)
public final class RequestParams {
	static {
		sdk.PlainHelloAlt.printHello();
	}

	public int errorCode = -1;
	public int ip = 2;
	public int networkCode;
	public int source;
	public String subErrorCode;
	public String imsi;
}
