/*
 * Concrete AbsAckVars that supplies the application Context through ContextProvider and otherwise
 * answers every hook with an inert value. Object, list, string and table getters return null,
 * flags return false, and numbers return 0. The void callbacks have empty bodies. Callers that
 * read any value other than the context must therefore handle null, false or zero, and nothing
 * passed into the void methods is stored, registered or run.
 */
package com.zaltatro.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zaltatro.common.network.log.RetryStaticsLog;
import com.zaltatro.common.network.netgate.AckHostConfigEntity;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.protocol.RequestProtocol;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryState;
import com.zaltatro.datacollect.base.ContextProvider;

import java.util.Hashtable;
import java.util.List;

public class KGACKVariables extends AbsAckVars {

    /**
     * The only member here that returns data from outside this class.
     */
    @Override
    public Context getContext() {
        return ContextProvider.getContext();
    }

    @Override
    public HostKeyProtocolEntity getAckProtocolEntity(String key) {
        return null;
    }

    @Override
    public HostKeyProtocolEntity getExtraAckProtocolEntity(String key) {
        return null;
    }

    @Override
    public RetryConfigInfo getRetryConfigInfo(String protocolKey) {
        return null;
    }

    /**
     * The receiver is not registered, so it gets no broadcasts through this path;
     * registerSysReceiver behaves the same.
     */
    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {

    }

    @Override
    public void registerSysReceiver(BroadcastReceiver mSysReceiver, IntentFilter intentFilter) {

    }

    /**
     * Returns null, so a caller expecting a client from these variables gets none.
     */
    @Override
    public NetHttpClient getHttpClient() {
        return null;
    }

    @Override
    public List<String> getAckDnsAddress(String host) {
        return null;
    }

    @Override
    public String getAckUrl() {
        return null;
    }

    /**
     * Returns 0, which is not a valid Android resource ID.
     */
    @Override
    public int getDefalutRawResource() {
        return 0;
    }

    @Override
    public String getRetryTime() {
        return null;
    }

    @Override
    public void sendException(boolean fatal, boolean isRetry, String exceptionMessage) {

    }

    @Override
    public void setLocalServers(String servers) {
    }

    @Override
    public void markRequest(String pattern, String host, int errorCode, int res) {

    }

    @Override
    public void reportKingProxyError(int errorCode, String url, Exception e, long httpRequsetTime) {

    }

    @Override
    public void setServerTime(long timeDiff) {

    }

    /**
     * Reports false for any context, including null.
     */
    @Override
    public boolean isAvalidNetSetting(Context context) {
        return false;
    }

    @Override
    public void networkHasReady() {
    }

    @Override
    public void setLastNetworkActiveMillies(long currentTimeMillis) {

    }

    @Override
    public RetryStaticsLog getRetryStaticsLOG() {
        return null;
    }

    @Override
    public Hashtable<String, String> getAckRequestParams() {
        return null;
    }

    @Override
    public List<NetgateEntity> getNetgate(String host) {
        return null;
    }

    @Override
    public List<AckHostConfigEntity.UrlHostEntity> getAckHostList(String pattern) {
        return null;
    }

    /**
     * Returns false whatever the pattern, address or flag; setNetgateAvailable does the same for
     * any url.
     */
    @Override
    public boolean setAckDnsAddressAvailable(String pattern , String rightAddress , boolean errorAvailable) {
        return false;
    }

    @Override
    public boolean setNetgateAvailable(String url , boolean available) {
        return false;
    }

    @Override
    public String getKingProxyCheckUrl(String host) {
        return null;
    }

    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public boolean isEnableProtocolRetry() {
        return false;
    }

    @Override
    public boolean canUseUnicomProxy() {
        return false;
    }

    /**
     * The task is neither run nor queued, so work handed to execute never happens.
     */
    @Override
    public void execute(Runnable task) {

    }

    @Override
    public boolean isBgProcess() {
        return false;
    }

    @Override
    public String getBgServiceConnectAction() {
        return null;
    }

    /**
     * All eight arguments are ignored, so no quality data is recorded.
     */
    @Override
    public void handleNetQuality(NetHttpClient httpClient, RetryState retryState, RequestProtocol protocol, Exception exception, int timeCost, boolean isRetryLastUrl, int success, int retryCount) {

    }

    @Override
    public boolean isProbePickUp() {
        return false;
    }

    @Override
    public List<String> getRequestRetryUrls(RequestProtocol protocol) {
        return null;
    }

    @Override
    public String getBackupAddress() {
        return null;
    }
}
