/*
 * Response holder that KGHttpClient fills: it supplies request packages for a URL, then receives
 * the status and body and parses the body as JSON into success, data, message, code, id and count.
 * setResponseError reads the same fields from an error body and marks the response failed.
 */
package com.dalvotix.client.net;

import android.text.TextUtils;

import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.HttpRequestPackage;
import com.zaltatro.framework.http.ResponsePackage;

import java.util.Hashtable;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse implements ResponsePackage {

	private int statusCode;
	private String url;
	private String data = "";
	private String message = "";
	private byte[] responseBytes;
    /**
     * Result read by isSuccess; set by parseResponse and cleared by setResponseError.
     */
    private boolean ok = false;

	private String id;
    private int count = 0;
    private int code;
    private boolean success;
	public JsonResponse() {
	}
	public JsonResponse(String url) {
		this.url = url;
	}


    public String getId() {
        return id;
    }

    public int getCode(){
        return code;
    }

   


    public int getCount() {
        return count;
    }


	@Override
	public void getResponseData(Object data) {
		// parseResponse ignores its argument and reparses the stored body; a non-JsonResponse
		// argument makes the cast throw ClassCastException.
		parseResponse((JsonResponse) data);

	}

	@Override
	public void setContext(byte[] result) {
		this.responseBytes = result;
		this.parseResponse(null);
	}

	@Override
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Copies whichever of message, success, code and id the error body holds; a body that is not a
	 * JSON object leaves them unchanged, and ok ends false either way.
	 */
	@Override
	public void setResponseError(byte[] data) {
		if (data != null) {
			String str = new String(data);
			KGLog.d("lc","data:"+data);
			try {
				JSONObject o = new JSONObject(str);
				if (o.has("message")) {
					message = o.getString("message");
				}
                if (o.has("success")) {
                    success = o.getBoolean("success");
                }
                if (o.has("code")) {
                    code = o.getInt("code");
                }
                if (o.has("id")) {
                    id = o.getString("id");
                }
			} catch (JSONException e) {
			}
		}
		ok = false;
	}
	
	/**
	 * Type 1 package for this response's URL, with the shared header table and no POST entity; the
	 * caller sets its params.
	 */
	private HttpRequestPackage firstRequest = new HttpRequestPackage() {
		
		@Override
		public String getUrl() {
			return url;
		}
		
		@Override
		public Hashtable<String, String> getRequestHeaders() {
			return RequestHeaders.getHeaderTable();
		}
		
		@Override
		public RequestEntity getPostRequestEntity() {
			return null;
		}
		
		@Override
		public int getRequestType() {
			return 1;
		}
	};
	
	public HttpRequestPackage getFirstRequest() {
		return firstRequest;
	}
	
	private HttpRequestPackage secondRequest = new HttpRequestPackage() {
		
		@Override
		public String getUrl() {
			return url;
		}
		
		@Override
		public Hashtable<String, String> getRequestHeaders() {
			return RequestHeaders.getHeaderTable();
		}
		
		@Override
		public RequestEntity getPostRequestEntity() {
			return null;
		}
		
		@Override
		public int getRequestType() {
			return 2;
		}
	};
	
	public HttpRequestPackage getSecondRequest() {
		return secondRequest;
	}
	/**
	 * Unlike the first two, a new type 3 package is built on each call.
	 */
	public HttpRequestPackage getThirdRequest() {
		return new HttpRequestPackage() {

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public Hashtable<String, String> getRequestHeaders() {
				return RequestHeaders.getHeaderTable();
			}

			@Override
			public RequestEntity getPostRequestEntity() {
				return null;
			}

			@Override
			public int getRequestType() {
				return 3;
			}
		};
	}

	/**
	 * Throws NullPointerException if setContext has not stored a body.
	 */
	public  String getResponseText(){
		return new String(responseBytes);
	    }

	/**
	 * Without a success key, or with it null, the whole body counts as successful data, e.g.
	 * {"a":1} gives ok true and data equal to that text.
	 */
	public void parseResponse(JsonResponse data) {

		String str = new String(responseBytes);
		try {
			JSONObject json = new JSONObject(str);
			if(json.isNull("success")){
				this.ok = true;
				this.data = str;
			}else{
				this.ok = json.getBoolean("success");
				if(json.has("data")){
					this.data = json.getString("data");
					// A JSON null data value is stored as an empty string.
					if (json.isNull("data")) {
						this.data = "";
					}
				}
				if(json.has("message")){
					this.message = json.getString("message");
					// An empty message falls back to msg; msg is not consulted when message is
					// absent.
					if (TextUtils.isEmpty(this.message)) {
						if(json.has("msg")){
							if (TextUtils.isEmpty(this.message=json.getString("msg"))) {
								this.message = "";
							}
						}else{
							this.message="";
						}
					}
				}
				if(json.has("code")){
					// A null code becomes -1; a missing code keeps the previous value.
					this.code = json.isNull("code") ? -1 : json.getInt("code");
				}
				if(json.has("id")){
					this.id = json.getString("id");
					if (json.isNull("id")) {
						this.id= "";
					}
				}
				if(json.has("count")){
					this.count = json.isNull("count") ? 0 : json.getInt("count");
				}else{
					count=0;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only when a code is already nonzero, e.g. from setResponseError, does a parse
			// failure become code -200 with a fixed message; fields read before the failure stay.
			if(code!=0){
				this.ok = false;
				this.code = -200;
				this.message = "啊哦，服务器开了会小差";
			}
		} 
	}

	public String getData() {
		return data;
	}
	
	public boolean isSuccess() {
		return ok;
	}
	
	public String getMessage() {
		return message;
	}

	/** Called after a failure's message has been shown; a plain response has nothing more to undo. */
	public void handleError() {
	}

}
