/*
 * Holds a return code and an optional ConchInfo for the wire. writeTo always emits tag 0 and emits
 * tag 1 only when conchInfo is set. readFrom requires tag 0 and treats tag 1 as optional.
 */
package dualsim.internal;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code= 58)
public final class ConchRequest extends JceStruct {
    public int retCode = 0;

    public ConchInfo conchInfo = null;

    static {
        PlainHelloAlt.printHello();
    }

    public ConchRequest() {
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(this.retCode, 0);
        if (this.conchInfo != null) {
            writer.writeStruct(this.conchInfo, 1);
        }
    }

    /**
     * Shared template passed to readStruct for tag 1; readFrom casts whatever struct comes back to
     * ConchInfo.
     */
    static ConchInfo DEFAULT_CONCH = new ConchInfo();

    @Override
    public final void readFrom(StructReader reader) {
        this.retCode = reader.readInt(this.retCode, 0, true);
        this.conchInfo = (ConchInfo) reader.readStruct(DEFAULT_CONCH, 1, false);
    }

    @Override
    public final JceStruct newInit() {
        return new ConchRequest();
    }
}
