package com.zaltatro.common.instruction;

/**
 * A piece of work for a FlingHelper: what to do and its argument. send() hands it to the
 * helper's background thread.
 */
public class Instruction {

    public int what;
    public Object obj;
    private FlingHelper target;

    public static Instruction obtain(FlingHelper target, int what, Object obj) {
        Instruction instruction = new Instruction();
        instruction.target = target;
        instruction.what = what;
        instruction.obj = obj;
        return instruction;
    }

    public void send() {
        final FlingHelper helper = target;
        if (helper == null) {
            return;
        }
        FlingHelper.handler().post(new Runnable() {
            @Override
            public void run() {
                helper.handleInstruction(Instruction.this);
            }
        });
    }
}
