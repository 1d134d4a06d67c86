/*
 * Holds a value that the subclass builds on demand through create and that is cached for later
 * calls.
 */
package pelmelix.common.core.storage;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 中でインスタンスを作成するようにするクラス
 */
@SdkMark(code = 58)
public abstract class LazyValue<T> {

    private T value = null;

    static {
        PlainHelloAlt.printHello();
    }

    /**
     * valueを作成するメソッド
     * 
     * @return T
     */
    protected abstract T create();

    /**
     * valueを取得する。
     * 
     * @return T
     */
    public final T get() {
        synchronized (this) {
            // A null from create is not cached, so the next get calls create again.
            if (value == null) {
                value = create();
            }
            return value;
        }
    }
}
