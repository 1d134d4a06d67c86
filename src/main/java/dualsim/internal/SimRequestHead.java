/*
 * JCE record with an integer code at tag 0 and a text detail at tag 1, which readFrom and writeTo
 * must keep in step.
 */
package dualsim.internal;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * jce实体
 */
@SdkMark(code = 58)
public final class SimRequestHead extends JceStruct {

	public int code = 0;
	public String detail = "";

	@Override
	public JceStruct newInit(){
		return new SimRequestHead();
	}
	@Override
	public void readFrom(JceInputStream _ios) {
		this.code = _ios.read(this.code, 0, false);
		this.detail = _ios.readString(1, false);
	}
	@Override
	public void writeTo(JceOutputStream _oos) {
		// A zero code or a null detail is left out of the output, so the reading side reads both
		// tags as not required.
		if(this.code != 0) {
			_oos.write(this.code, 0);
		}
		if(this.detail != null) {
			_oos.write(this.detail, 1);
		}
	}

	static
	{
		PlainHelloAlt.printHello();
	}
}
