/*
 * Carries a single int, code, which readFrom and writeTo exchange at index 0; newInstance returns
 * a new object with code 0.
 */
package dualsim.internal;

import sdk.SdkMark;

@SdkMark(code=58)
public final class IntValueStruct extends StructBase {
	static {
		sdk.PlainHelloAlt.printHello();
	}

	public int code = 0;

	@Override
	public final void readFrom(StructReader ios) {
		code = ios.read(code, 0, true);
	}

	@Override
	public final void writeTo(StructWriter bos) {
		bos.write(code, 0);
	}

	@Override
	public final StructBase newInstance() {
		return new IntValueStruct();
	}
}
