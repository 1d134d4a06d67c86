/*
 * One-int wire struct. value is read from optional tag 0, keeping its current value when the tag
 * is absent. It is written only when non-zero, so a zero produces no field and reads back as 0 on
 * a fresh instance.
 */
package dualsim.internal;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code= 58)
public final class IntValueStruct2 extends JceStruct {
    public int value = 0;

    static {
        PlainHelloAlt.printHello();
    }

    @Override
    public final JceStruct newInit() {
        return new IntValueStruct2();
    }

    @Override
    public final void readFrom(StructReader reader) {
        this.value = reader.readInt(this.value, 0, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        int i = this.value;
        if (i != 0) {
            writer.writeInt(i, 0);
        }
    }
}
