/*
 * Resolves host names for OkHttp by first querying an HTTP-based DNS endpoint and caching its
 * answers, then falling back to the system resolver. lookup checks the cache first. On a miss it
 * calls getIpStrForHost, which fetches one response line and hands it to parseHttpDns to add a
 * cache entry, and then it scans the cache again. If there is still no match, Dns.SYSTEM answers,
 * and that result is not cached. registerNetWorkStatue hooks a connectivity broadcast receiver
 * that empties the cache, so entries live until the next network change.
 */
package com.zaltatro.framework.http.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.broadcast.NetWorkStatusBroadcastReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dns;

public class OkHttpDns implements Dns {

    private Context context;

    private static final String TAG = "OkHttpDns";
    private static final String PREFIX = ";";
    /**
     * CopyOnWriteArrayList lets lookup iterate on OkHttp threads while a network-change callback
     * clears the list or another lookup appends to it.
     */
    private CopyOnWriteArrayList<HttpDnsEntity> mHostList = new CopyOnWriteArrayList();
    private NetWorkStatusBroadcastReceiver netWorkStatusBroadcastReceiver;

    /**
     * Only feeds the timing logs; concurrent lookups overwrite each other's start time.
     */
    private long tempStartTime=0L;

    public void registerNetWorkStatue(Context context){
        KGLog.d(TAG,"registerNetWorkStatue....");
        this.context = context;
        // The receiver is registered once per instance; later calls only replace the stored
        // context.
        if(netWorkStatusBroadcastReceiver == null){
            netWorkStatusBroadcastReceiver = new NetWorkStatusBroadcastReceiver();
            netWorkStatusBroadcastReceiver.setNetWorkstatusListener(new NetWorkStatusBroadcastReceiver.NetWorkstatusListener() {
                @Override
                public void onNetWorkChange() {
                    networkStatueChange();
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(netWorkStatusBroadcastReceiver, filter);
        }
    }

    private void networkStatueChange() {
        KGLog.d(TAG,"network status change");
        if(mHostList!=null && mHostList.size()>0){
            mHostList.clear();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        //本地缓存
        KGLog.d(TAG,"lookup...:"+Thread.currentThread().getName());
        if(mHostList!=null && mHostList.size()>0){
            for(HttpDnsEntity httpDnsEntity : mHostList){
                if(TextUtils.equals(hostname,httpDnsEntity.getHostName())){
                    KGLog.d(TAG,"HttpDns缓存命中 :"+hostname);
                    // The first entry matching the host wins, so a duplicate added by a concurrent
                    // lookup is never reached.
                    return httpDnsEntity.getInetAddressList();
                }
            }
        }
        tempStartTime = System.currentTimeMillis();
        // Returns nothing; on success its result shows up only as a new entry in mHostList, which
        // is why the list is scanned a second time.
        getIpStrForHost(hostname);
        if(mHostList!=null && mHostList.size()>0){
            for(HttpDnsEntity httpDnsEntity : mHostList){
                if(TextUtils.equals(hostname,httpDnsEntity.getHostName())){
                    KGLog.d(TAG,"HttpDns命中 ："+hostname);
                    KGLog.d(TAG,"HttpDns getTime:"+(System.currentTimeMillis()-tempStartTime));
                    return httpDnsEntity.getInetAddressList();
                }
            }
        }
        KGLog.d(TAG,"OkHttpDns查无结果,调用localDNS");
        tempStartTime = System.currentTimeMillis();
        // Reached when the HTTP query failed or returned an empty line; it may throw
        // UnknownHostException back to OkHttp.
        List<InetAddress> inetAddressList = Dns.SYSTEM.lookup(hostname);
        KGLog.d(TAG,"LocalDns getTime:"+(System.currentTimeMillis()-tempStartTime));
        return inetAddressList;
    }

    private void getIpStrForHost(String hostName) {
        String url = "http://119.29.29.29/d?dn=" + hostName;
        InputStream inputStream = null;
        Reader reader = null;
        BufferedReader bufferedReader = null;
        try {
          try {
            URL u = new URL(url);
            URLConnection uc = u.openConnection();
            // Connect and read each time out after 2000 ms, which bounds how long a stalled query
            // blocks the calling thread before the fallback.
            uc.setConnectTimeout(2000);
            uc.setReadTimeout(2000);

            inputStream = uc.getInputStream();
            reader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(reader);


              // Only the first line of the response is read; parseHttpDns treats it as addresses
              // separated by semicolons.
              String result = bufferedReader.readLine();
              KGLog.d(TAG," 发送请求  result Ip:"+result + "  hostName:"+hostName);
              if(!TextUtils.isEmpty(result)){
                parseHttpDns(hostName, result);
              }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } finally {
          // Each reader is closed separately so that one failed close does not skip the others.
          if (bufferedReader != null) {
            try {
              bufferedReader.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (reader != null) {
            try {
              reader.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
    }

    private void parseHttpDns(String host, String result) {
        if (result.length() > 0) {
            HttpDnsEntity httpDnsEntity = new HttpDnsEntity();
            httpDnsEntity.setHostName(host);
            List<String> ipStrList = new ArrayList<>();
            List<InetAddress> ipAddressList = new ArrayList<>();
            // A line with two addresses joined by a semicolon yields two strings and up to two
            // InetAddress objects; without a semicolon, the whole line is one entry.
            if (result.contains(PREFIX)) {
                String[] ips = result.split(PREFIX);
                for (String ipStr : ips) {
                    ipStrList.add(ipStr);
                    try {
                        KGLog.d(TAG,"ipItem :"+ipStr);
                        InetAddress inetAddress = InetAddress.getByName(ipStr);
                        ipAddressList.add(inetAddress);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                httpDnsEntity.setInetAddressList(ipAddressList);
                httpDnsEntity.setIps(ipStrList);
            } else {
                ipStrList.add(result);
                try {
                    KGLog.d(TAG,"result :"+result);
                    InetAddress inetAddress = InetAddress.getByName(result);
                    ipAddressList.add(inetAddress);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                httpDnsEntity.setInetAddressList(ipAddressList);
                httpDnsEntity.setIps(ipStrList);
            }
            mHostList.add(httpDnsEntity);
        }
    }
}
