/*
 * Base class for tasks that receive a Bundle through handle and are run and halted through start
 * and stop.
 */
package pelmelix.common.core;

import android.os.Bundle;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public abstract class AbstractSessionTask {

    static {
        PlainHelloAlt.printHello();
    }

    public abstract void handle(Bundle bundle);

    public abstract void start();

    public abstract void stop();
}
