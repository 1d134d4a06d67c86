/*
 * Finds the byte length of a remote audio file by sending a GET through the shared
 * CustomerHttpClient and reading only the response headers. A parsed Content-Type without "audio"
 * aborts the request with ApiException. The public getNetLength resets the static MAX_RETRY to 10,
 * makes the first request and, on a -1 result, recurses into the private overload. That overload
 * repeats while retries remain and the URL is still NetPlayControler's mCurrentListenKey. Every
 * Throwable is rethrown unchecked through sneakyThrow. MAX_RETRY is static, so concurrent calls
 * share one counter.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.download.provider.MimeTypeParser;
import com.dalvotix.client.exception.ApiException;

import java.net.URI;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络文件长度
 * 
 * 根据歌曲播放网址返回服务器文件长度
 * 
 * 该类输出日志tag:"infox"
 */
public class LengthRequestor {
	//请求url超时时间为6秒
	private static final int TIEM_OUT = 6000;
	//请求url重试次数
	private static int MAX_RETRY = 10;
	/**
	 * Uses its own DefaultHttpClient with a 6-second connect timeout and only logs the content
	 * length and status.
	 */
	private static void addHead(String url)
	{
		try {
			HttpClient client;
			// 超时设置
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIEM_OUT);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

			client = new DefaultHttpClient(httpParams);
			
			HttpGet httpHead = new HttpGet();
			httpHead.setURI(new URI(url));
			// 请求HTTP
			HttpResponse httpResponse = client.execute(httpHead);
			// 取消HTTP请求
			httpHead.abort();
			Logger.debug("infox", "lenght:"+(int)httpResponse.getEntity().getContentLength());
			Logger.debug("infox", "code:"+httpResponse.getStatusLine().getStatusCode());
			return ;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	private static long getNetLength(String URL,long length,String Tag,int code,Context context)
	{
		try
		{
				// With retries used up, a bad last status throws ApiException. A 200 or 206 with
				// an unknown length (-1) is returned as -1.
				if(MAX_RETRY<=0)
				{
					if(code!=200&& code!=206)
					{
						throw new ApiException("服务器答应码异常："+code);
					}
					return length;
				}
				// If playback moved to another URL, it stops retrying and returns the current
				// length, which is -1.
				if(!URL.equals(NetPlayControler.getInstance().mCurrentListenKey))
					return length;
				HttpGet httpHead = new HttpGet();
				httpHead.addHeader("UserAgent", URLDecoder.decode("DemoMusic"));
				httpHead.setURI(new URI(URL.trim()));
				// 请求HTTP
				HttpResponse httpResponse = CustomerHttpClient.getHttpClient().execute(httpHead);
				Header h=httpResponse.getFirstHeader("Content-Type");
				if(h!=null)
				{
					String con = h.getValue();
					con=MimeTypeParser.parse(con);
					// indexOf is case-sensitive, so the parsed type must contain lowercase
					// "audio".
					if(con.indexOf("audio")<0)
					{
						httpHead.abort();
						throw new ApiException("返回Content-Type，不正确："+con);
					}
				}
				// 200 and 206 are accepted here, as in the entry method.
				if(httpResponse.getStatusLine().getStatusCode()==200|| httpResponse.getStatusLine().getStatusCode()==206)
					length = httpResponse.getEntity().getContentLength();
				else
				{
					length=-1;
				}
				code=httpResponse.getStatusLine().getStatusCode();
				Logger.debug("infox", Tag+"："+"重试："+MAX_RETRY+"答应码："+httpResponse.getStatusLine().getStatusCode()+":文件大小3："+length+":"+URL);
				// 取消HTTP请求
				httpHead.abort();
				if(length==-1)
				{
					MAX_RETRY--;
					// Trace for a server that always answers 500: the public call leaves 9
					// retries, this overload makes 9 more requests down to 0, and the next call
					// throws, for 10 requests in all.
					length=getNetLength(URL, length, Tag,code,context);
				}
			
		}catch (Throwable e) {
			throw sneakyThrow(e);
		}
		return length;
	}
	
	public static long getNetLength(String URL,String Tag,Context context)
	{
		try
		{
				// Resets the shared budget for each new lookup.
				MAX_RETRY=10;
				Logger.debug("infox", "URL: "+URL);
				HttpGet httpHead = new HttpGet();
				httpHead.addHeader("UserAgent", URLDecoder.decode("DemoMusic"));
				httpHead.setURI(new URI(URL.trim()));
				// 请求HTTP
				HttpResponse httpResponse = CustomerHttpClient.getHttpClient().execute(httpHead);
				Header h=httpResponse.getFirstHeader("Content-Type");
				if(h!=null)
				{
					String con = h.getValue();
					con=MimeTypeParser.parse(con);
					if(con.indexOf("audio")<0)
					{
						httpHead.abort();
						throw new ApiException("返回Content-Type，不正确："+con);
					}
				}
				int code=httpResponse.getStatusLine().getStatusCode();
				long length;
				if(code==200|| code==206)
					length = httpResponse.getEntity().getContentLength();
				else
				{
					length=-1;
				}
				Logger.debug("infox", Tag+"答应码："+httpResponse.getStatusLine().getStatusCode()+":文件大小3："+length+":"+URL);
				// 取消HTTP请求
				httpHead.abort();
				if(length==-1)
				{
					MAX_RETRY--;
					// The status code is passed along so the final call can choose between
					// throwing and returning -1.
					length=getNetLength(URL, length, Tag,code,context);
				}
				return length;
			
		}catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure makes the cast unchecked, so any Throwable leaves without a throws clause;
		// the return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
