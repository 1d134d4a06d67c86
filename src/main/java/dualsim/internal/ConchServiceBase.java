/*
 * Keeps per-command listener lists, a bounded per-command cache of pushed ConchItems, and a map
 * recording whether each item has been reported. enqueue caches an item, then on the ThreadService
 * notifies current listeners and sends a status-1 report on command 13 unless the item was already
 * reported. Adding a listener runs dispatchCached, which drains that command's cache into the new
 * listener through onCachedConch and sends one batched report for items not yet reported. The
 * reportedItems flags keep each item to one report across both paths; listenersByCmd and
 * reportedItems are each locked on themselves around their compound checks.
 */
package dualsim.internal;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code= 58)
public abstract class ConchServiceBase implements ConfigListenerService {

    /**
     * The lists are plain ArrayLists, so every read and write of them in this class happens while
     * holding this map's monitor.
     */
    private Map<Integer, List<ConchListener>> listenersByCmd = new ConcurrentHashMap<Integer, List<ConchListener>>();

    /**
     * Each queue holds at most 10 items and is emptied by dispatchCached when a listener is added
     * for that command.
     */
    private Map<Integer, LinkedBlockingQueue<ConchItem>> queuesByCmd = new ConcurrentHashMap<Integer, LinkedBlockingQueue<ConchItem>>();

    /**
     * False once an item is enqueued, true after either enqueue's task or dispatchCached has sent
     * its status-1 report.
     */
    private Map<ConchItem, Boolean> reportedItems = new ConcurrentHashMap<ConchItem, Boolean>();

    static {
        PlainHelloAlt.printHello();
    }

    /**
     * A listener already in the list (by equals) returns early without replaying the cache.
     * Otherwise the cached items are replayed on the calling thread when runInline is true, or as
     * a "load_cache" ThreadService task when it is false. Any throwable is logged, not rethrown.
     */
    private void addListenerInternal(final int cmd, final ConchListener listener, boolean runInline) {
        try
        {
            synchronized (listenersByCmd)
            {
                List<ConchListener> list = listenersByCmd.get(cmd);
                if (list == null)
                {
                    list = new ArrayList<ConchListener>();
                    listenersByCmd.put(cmd, list);
                }
                if (list.contains(listener))
                {
                    return;
                }
                list.add(listener);
            }
            // 回调
            if (!runInline)
            {
                ServiceLocator.get(ThreadService.class).execute(new Runnable() {
                    @Override
                    public void run() {
                        dispatchCached(cmd, listener);
                    }
                }, "load_cache");
            }
            else
            {
                dispatchCached(cmd, listener);
            }
        }
        catch (Throwable t)
        {
            Logger.error("ConchService", t);
        }
    }

    /**
     * Always replays the cache asynchronously, whatever thread the caller is on.
     */
    public void addListener(int cmd, final ConchListener listener) {
        addListenerInternal(cmd, listener, false);
    }

    /**
     * The list stays in the map even after it becomes empty, which is why hasListeners checks the
     * size and not just the key.
     */
    @Override
    public void removeListener(int cmd, ConchListener listener) {
        synchronized (listenersByCmd)
        {
            List<ConchListener> list = listenersByCmd.get(cmd);
            if (list == null)
            {
                return;
            }
            if (!list.contains(listener))
            {
                return;
            }
            list.remove(listener);
        }
    }

    /**
     * runInline is true when the caller is not on the main looper's thread. Off the main thread
     * the replay therefore runs inline; from the main thread it is posted to the ThreadService.
     */
    @Override
    public final void addListeners(List<Integer> cmdList, ConchListener listener) {

        if (cmdList == null || cmdList.size() == 0)
        {
            return;
        }
        for (Integer cmd : cmdList)
        {
            boolean runInline = Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId();
            addListenerInternal(cmd, listener, runInline);
        }
    }

    /**
     * Each command goes through the overridable addListener, so the replay is always asynchronous
     * and DualSimConchService's override also runs for each command.
     */
    @Override
    public final void addListenersDeferred(List<Integer> cmdList, ConchListener listener) {
        if (cmdList == null || cmdList.size() == 0)
        {
            return;
        }
        for (Integer cmd : cmdList)
        {
            addListener(cmd, listener);
        }
    }

    /**
     * 判断某个业务是否有监听器
     */
    public final boolean hasListeners(int cmd) {
        // An emptied list left behind by removeListener counts as no listeners.
        synchronized (listenersByCmd)
        {
            if (!listenersByCmd.containsKey(cmd)) return false;
            if (listenersByCmd.get(cmd) == null) return false;
            if (listenersByCmd.get(cmd).size() > 0) return true;
        }
        return false;
    }

    /**
     * 将数据放入队列中
     */
    public final boolean enqueue(final int cmd, final ConchItem item) {
        // Only an unknown item gets false. A re-pushed item that was already reported keeps its
        // true flag and is not reported again.
        synchronized (reportedItems)
        {
            if (!reportedItems.containsKey(item))
            {
                reportedItems.put(item, false);
            }
        }
        try
        {
            // A missing queue is created with capacity 10 and stored by the put below. contains
            // uses equals, so a duplicate item is not cached twice. When the queue is full, offer
            // returns false and the item is not cached, though the task below still notifies
            // listeners and may report it.
            LinkedBlockingQueue<ConchItem> queue = queuesByCmd.get(cmd);
            if (queue == null)
            {
                queue = new LinkedBlockingQueue<ConchItem>(10); // 最大缓存10条
            }
            if (!queue.contains(item))
            {
                queue.offer(item);
            }
            queuesByCmd.put(cmd, queue);
        } catch (Throwable e)
        {
            Logger.error("ConchService", e);
        }

        ThreadService threadService = ServiceLocator.get(ThreadService.class);
        // The task calls onConch on each current listener for cmd. A listener exception ends that
        // loop early, but the report step still runs. If no listener is registered, run returns
        // inside the first block before the report step, so the item stays unreported until
        // dispatchCached delivers it.
        threadService.execute(new Runnable() {
            @Override
            public void run() {
                // 回调给listener
                synchronized (listenersByCmd)
                {
                    try
                    {
                        List<ConchListener> list = listenersByCmd.get(cmd);
                        if (list == null || list.size() == 0) return;
                        for (ConchListener listener : list)
                        {
                            listener.onConch(cmd, item.uin, item.serverConcId, item.conch);
                        }
                    } catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                synchronized (reportedItems)
                {
                    if (reportedItems.get(item))
                    {
                        return;
                    }
                    ConchReportRequest req = new ConchReportRequest();
                    req.reports = new ArrayList<ConchReport>();
                    ConchReport reportItem = buildReportItem(item.uin, item.serverConcId, item.conch, 1);
                    req.reports.add(reportItem);
                    ServiceLocator.get(RemoteService.class).sendRequest(13, req, new ConchReportResponse(), 2, null);
                    reportedItems.put(item, true);
                }
            }
        }, "load_cache");

        return true;
    }

    /**
     * 分发缓存中的项到listener中,并上报
     */
    private void dispatchCached(int cmd, ConchListener listener) {
        // Drains the whole queue into this one listener, so a later listener on the same command
        // gets none of these items. A failing listener call is logged per item and the drain
        // continues. Unreported items are collected into a single request that is sent once after
        // the drain.
        if (listener == null) return;
        try
        {
            LinkedBlockingQueue<ConchItem> queue = getQueue(cmd);
            if (queue == null) return;

            ConchReportRequest req = new ConchReportRequest();
            req.reports = new ArrayList<ConchReport>();
            while (true)
            {
                ConchItem data = queue.poll();
                if (data == null) break;
                try
                {
                    listener.onCachedConch(cmd, data.uin, data.serverConcId, data.conch);
                } catch (Throwable e)
                {
                    Logger.error("ConchService", e);
                }
                synchronized (reportedItems)
                {
                    // containsKey guards the unboxing of get; items with no entry in the map are
                    // skipped.
                    if (reportedItems.containsKey(data) && reportedItems.get(data) == false)
                    {
                        ConchReport reportItem = buildReportItem(data.uin, data.serverConcId, data.conch, 1);
                        req.reports.add(reportItem);
                        reportedItems.put(data, true);
                    }
                }

            }
            // Nothing is sent when the queue was empty or every drained item had already been
            // reported.
            if (req.reports.size() > 0)
            {
                ServiceLocator.get(RemoteService.class).sendRequest(13, req, new ConchReportResponse(), 2, null);
            }
        } catch (Throwable t)
        {
            Logger.error("ConchService", t);
        }
    }

    private LinkedBlockingQueue<ConchItem> getQueue(int cmd) {
        try
        {
            return queuesByCmd.get(cmd);
        } catch (Throwable t)
        {
            Logger.error("ConchService", t);
        }
        return null;
    }

    /**
     * 构建汇报数据
     */
    public static ConchReport buildReportItem(final long uin, long serverConcId, final NetResponse resp, final int status) {
        // cmd and conchSeq are copied only when resp is non-null, so onPush's status-3 reports for
        // empty pushes leave them at their defaults. Example: buildReportItem(5, 9, null, 3) gives
        // uin 5, serverConcId 9, status 3.
        ConchReport item = new ConchReport();
        item.uin = uin;
        item.serverConcId = serverConcId;
        if (resp != null)
        {
            item.cmd = resp.cmd;
            item.conchSeq = resp.conchSeq;
        }
        item.status = status;
        return item;
    }

}
