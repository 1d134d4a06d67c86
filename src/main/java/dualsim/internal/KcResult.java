/*
 * Holds an error code, an optional name and product details. errorCode starts at -20001, but each
 * constructor overwrites it, and the String constructor sets it to 0.
 */
package dualsim.internal;

import sdk.SdkMark;

@SdkMark(code=58)
public final class KcResult {
	static {
		sdk.PlainHelloAlt.printHello();
	}

	@SdkMark(code=58)
	public static final class ProductInfo {
		public int product = 0;
		public String stateTime;
		public String message;
		public int unicomRet;
		public int stateTag;
	}

	public int errorCode = -20001;
	public String name;
	public ProductInfo data = new ProductInfo();

	public KcResult(int err) {
		errorCode = err;
	}

	public KcResult(int err, ProductInfo res) {
		errorCode = err;
		data = res;
	}

	public KcResult(String u, ProductInfo res) {
		errorCode = 0;
		name = u;
		data = res;
	}
}
