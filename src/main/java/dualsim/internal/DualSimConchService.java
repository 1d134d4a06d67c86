/*
 * A ConchServiceBase whose per-command registration is mirrored into a ConchDispatcher. The first
 * listener for a command registers one Session, and removing the last listener unregisters it.
 * Results are forwarded directly to the dispatcher instead of being sent as requests.
 */
package dualsim.internal;

import java.util.HashMap;
import java.util.Map;

import dualsim.common.ConchDispatcher;
import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code= 58)
public final class DualSimConchService extends ConchServiceBase {

    private ConchDispatcher dispatcher;

    static {
        PlainHelloAlt.printHello();
    }

    public DualSimConchService(ConchDispatcher d) {
        dispatcher = d;
    }

    /**
     * Commands that currently have a Session registered with the dispatcher; prevents registering
     * one command twice.
     */
    private Map<Integer, ConchDispatcher.Session> sessionMap = new HashMap<Integer, ConchDispatcher.Session>();

    /**
     * 监听某业务的的通知
     */
    @Override
    public final void addListener(final int cmd, final ConchListener listener) {
        // The base call runs first, so the cache replay is scheduled even when this command
        // already has a session.
        super.addListener(cmd, listener);
        synchronized (sessionMap)
        {
            if (sessionMap.containsKey(cmd)) return;
            ConchDispatcher.Session session = new ConchDispatcher.Session() {
            };
            sessionMap.put(cmd, session);
            dispatcher.register(cmd, session);
        }

    }

    /**
     * 不再监听某业务的的通知
     */
    @Override
    public final void removeListener(final int cmd, ConchListener listener) {
        super.removeListener(cmd, listener);
        // Unregisters only when hasListeners finds no listener left for cmd.
        if (hasListeners(cmd)) return;
        synchronized (sessionMap)
        {
            sessionMap.remove(cmd);
            dispatcher.unregister(cmd);
        }
    }

    @Override
    public final void reportConchResult(long uin, long serverConcId, int status, int updateStatus, int updateType, int net) {
        dispatcher.report(uin, serverConcId, status, updateStatus, updateType, net);
    }

}
