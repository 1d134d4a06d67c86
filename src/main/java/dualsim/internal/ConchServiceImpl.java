/*
 * Receives command-10010 pushes through the RemoteService and turns each contained NetResponse
 * into a ConchItem passed to enqueue. It answers the push with a batch of status-3 reports for
 * entries that carried no conch list. Results passed to reportConchResult are buffered in
 * pendingRecords under pendingLock. A "conchRet" ThreadService task then sends them as one
 * command-21 request, and if sending throws, the batch goes back to the head of the buffer for the
 * next flush.
 */
package dualsim.internal;

import java.util.ArrayList;
import java.util.List;

import dualsim.common.Triple;
import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * Conch服务类
 */
@SdkMark(code= 58)
public final class ConchServiceImpl extends ConchServiceBase implements PushListener {

    static {
        PlainHelloAlt.printHello();
    }

    /**
     * Registers this object for pushes with a FlymeStatusBar template; when no RemoteService is
     * found, registration is skipped.
     */
    public ConchServiceImpl() {
        // 注册Conch下发回调
        RemoteService remoteService = ServiceLocator.get(RemoteService.class);
        if (remoteService != null)
        {
            remoteService.registerPush(new FlymeStatusBar(), this);
        }
    }

    /** 回包队列 **/
    private List<ConchResult> pendingRecords = new ArrayList<ConchResult>();

    /**
     * Zero-length array used only as the monitor guarding pendingRecords.
     */
    private byte[] pendingLock = new byte[0];

    /**
     * 发送回包数据接口
     */
    private synchronized void flushPending() {
        // Each call schedules one task. The task snapshots all pending records and clears the
        // buffer in one locked step, so records added later wait for a later task. A task that
        // finds the buffer empty sends nothing.
        ThreadService threadService = ServiceLocator.get(ThreadService.class);
        if (threadService == null) return;

        threadService.execute(new Runnable() {
            @Override
            public void run() {
                ConchResultRequest request = null;
                try
                {
                    // 发回包
                    synchronized (pendingLock)
                    {
                        if (pendingRecords.size() > 0)
                        {
                            request = new ConchResultRequest();
                            request.results = new ArrayList<ConchResult>(pendingRecords);
                            pendingRecords.clear();
                        }
                    }
                    if (request != null && request.results != null)
                    {
                        ServiceLocator.get(RemoteService.class).sendRequest(21, request, new ConchResultResponse(), 2, null);
                    }
                } catch (Throwable t)
                {
                    // Put the unsent results back so the next flush sends them again.
                    if (request != null && request.results != null)
                    {
                        synchronized (pendingLock)
                        {
                            // Inserting at index 0 keeps the failed batch ahead of any records
                            // added in the meantime.
                            pendingRecords.addAll(0, request.results);
                        }
                    }
                    Logger.logError();
                }
            }
        }, "conchRet");
    }

    /**
     * 分发Conch下发
     */
    @Override
    public final Triple<Long, Integer, JceStruct> onPush(long uin, int netcmd, JceStruct data) {
        // Only command 10010 with non-null data and a non-empty push list produces a reply;
        // anything else returns null. The data is cast to FlymeStatusBar, so any other struct type
        // ends in the catch, which logs and returns null.
        try
        {
            if (netcmd == 10010 && data != null)
            {
                FlymeStatusBar statusBar = (FlymeStatusBar) data;
                List<ConchPush> mmpList = statusBar.pushList;
                if (mmpList != null && mmpList.size() != 0)
                {
                    ConchReportRequest down = new ConchReportRequest();
                    down.reports = new ArrayList<ConchReport>();
                    for (ConchPush req : mmpList)
                    {
                        if (req.conchList != null && req.conchList.size() != 0)
                        {
                            for (NetResponse item : req.conchList)
                            {
                                // Each NetResponse is enqueued under its own cmd rather than the
                                // push command, and carries the outer entry's uin and server id.
                                ConchItem o = new ConchItem(req.uin, req.serverConcId, item);
                                enqueue(item.cmd, o);
                            }
                        }
                        else
                        {
                            ConchReport r = buildReportItem(req.uin, req.serverConcId, null, 3);
                            down.reports.add(r);
                        }
                    }
                    // The reply carries the push's uin and command with the report batch, which is
                    // empty when every entry had conch data.
                    Tuple3<Long, Integer, JceStruct> e = new Tuple3<Long, Integer, JceStruct>(uin, netcmd, down);
                    Triple<Long, Integer, JceStruct> p = new Triple<Long, Integer, JceStruct>(e.first, e.second, e.third);

                    return p;
                }
            }
            return null;
        } catch (Throwable t)
        {
        }
        Logger.logError();
        return null;
    }

    /**
     * net goes into one of three fields chosen by updateType: 1 sets netType1, 2 sets netType2,
     * and any other value sets netOther. Example: updateType 2 with net 4 sets netType2 to 4 and
     * leaves the other two fields untouched.
     */
    @Override
    public final void reportConchResult(long uin, long serverConcId, int status, int updateStatus, int updateType, int net) {
        ConchResult o = new ConchResult();
        o.uin = uin;
        o.serverConcId = serverConcId;
        o.status = status;
        o.updateStatus = updateStatus;
        o.updateType = updateType;
        switch (updateType)
        {
        case 1:
            o.netType1 = net;
            break;
        case 2:
            o.netType2 = net;
            break;
        default:
            o.netOther = net;
            break;
        }
        synchronized (pendingLock)
        {
            pendingRecords.add(o);
        }
        // 记录之后发包
        flushPending();
    }
}
