/*
 * Holds the parsed outcome of one JSON API call. The HTTP layer passes body bytes to setContext,
 * which stores them and parses at once into the ok flag, data, message, code, id and count. An
 * error body goes to setResponseError instead, which reads what it can and forces ok to false. The
 * three request objects differ only in the request type they report (1, 2 or 3); each returns the
 * url field, headers from ApiHeaders.buildHeaderTable and no POST entity.
 */
package com.dalvotix.client.net;

import android.text.TextUtils;

import com.jalratia.wsing.http.ApiHeaders;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.HttpRequestPackage;
import com.zaltatro.framework.http.ResponsePackage;

import java.util.Hashtable;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements ResponsePackage {
	/**
	 * These defaults stay for keys parseResponse does not set; ok starts false.
	 */
	private String data = "";
	private boolean ok = false;
	private String message = "";
    private int code;
    private String resultId;
    private int count = 0;
    private boolean success;
    
    /**
     * Raw body read by parseResponse and getResponseText; both need setContext to have run first.
     */
    private byte[] responseBytes;
    private String url;
    /**
     * Stored by setStatusCode; parsing never consults it.
     */
    private int statusCode;
    private HttpRequestPackage primaryRequest = new HttpRequestPackage() {
	    @Override
	    public int getRequestType() {
		    return 1;
	    }
	
	    @Override
	    public String getUrl() {
		    return url;
	    }
	
	    @Override
	    public RequestEntity getPostRequestEntity() {
		    return null;
	    }
	
	    @Override
	    public Hashtable<String, String> getRequestHeaders() {
	        return ApiHeaders.buildHeaderTable();
	    }
    };

    private HttpRequestPackage secondaryRequest = new HttpRequestPackage() {
        @Override
        public int getRequestType() {
            return 2;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public RequestEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public Hashtable<String, String> getRequestHeaders() {
            return ApiHeaders.buildHeaderTable();
        }
    };

    @Override
    public void getResponseData(Object response) {
        // The cast throws unless an ApiResponse is passed, and parseResponse ignores its argument,
        // re-parsing this object's own bytes.
        ApiResponse apiRsp = (ApiResponse) response;
        parseResponse(apiRsp);
    }
    
    public ApiResponse() {
    }

	public ApiResponse(String url) {
		this.url = url;
	}
	
	public String getResultId() {
        return resultId;
    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public HttpRequestPackage getPrimaryRequest() {
		return primaryRequest;
	}

    public HttpRequestPackage createDirectRequest() {
        HttpRequestPackage request = new HttpRequestPackage() {
            @Override
            public int getRequestType() {
                return 3;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public RequestEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public Hashtable<String, String> getRequestHeaders() {
                return ApiHeaders.buildHeaderTable();
            }
        };
        return request;
    }

    public HttpRequestPackage getSecondaryRequest() {
        return secondaryRequest;
    }

	@Override
    public void setContext(byte[] bytes) {
	    this.responseBytes = bytes;
	    parseResponse(null);
    }
	
	public String getResponseText(){
		// Decodes with the platform default charset, as parseResponse does.
		return new String(responseBytes);
	}

    @Override
    public void setResponseError(byte[] bytes) {
        // A null body changes only ok; parse failures are ignored, and keys the error body lacks
        // keep their earlier values.
        if(bytes != null)
        {
            String strData = new String(bytes);
            KGLog.d("lc", "data:" + bytes);
            try
            {
                JSONObject jsonData = new JSONObject(strData);
                if(jsonData.has("message"))
                    message = jsonData.getString("message");
                if(jsonData.has("success"))
                    success = jsonData.getBoolean("success");
                if(jsonData.has("code"))
                    code = jsonData.getInt("code");
                if(jsonData.has("id"))
                    resultId = jsonData.getString("id");
            }
            catch(JSONException e){}
        }
        ok = false;
    }
	
	public void parseResponse(ApiResponse apiRsp){
	    String strData = new String(responseBytes);
		try {
			JSONObject jsonData = new JSONObject(strData);
            // isNull is true for both a missing key and a JSON null, so either sends the body to
            // the else branch; e.g. {"list":[]} becomes data verbatim with ok true.
            if(!jsonData.isNull("success")) {
                ok = jsonData.getBoolean("success");

                if(jsonData.has("data"))
                {
                    // Non-string values such as a nested object come back as their JSON text; a
                    // JSON null becomes an empty string.
                    data = jsonData.getString("data");
                    if(jsonData.isNull("data"))
                        data = "";
                }

                if(jsonData.has("message"))
                {
                    // An empty message falls back to msg, then to empty; if the message key is
                    // absent entirely, msg is not consulted and the previous message stays.
                    message = jsonData.getString("message");
                    if(TextUtils.isEmpty(message))
                    {
                        if(jsonData.has("msg"))
                        {
                            message = jsonData.getString("msg");
                            if(TextUtils.isEmpty(message))
                                message = "";
                        }
                        else
                        {
                            message = "";
                        }
                    }
                }

                if(jsonData.has("code"))
                {
                    // A JSON null code becomes -1; an absent key leaves code unchanged, 0 by
                    // default.
                    if(jsonData.isNull("code"))
                        code = -1;
                    else
                        code = jsonData.getInt("code");
                }

                if(jsonData.has("id"))
                {
                    resultId = jsonData.getString("id");
                    if(jsonData.isNull("id"))
                        resultId = "";
                }

                // Unlike code and id, count resets to 0 when absent or null.
                if(jsonData.has("count"))
                {
                    if(jsonData.isNull("count"))
                        count = 0;
                    else
                        count = jsonData.getInt("count");
                }
                else
                    count = 0;
            }
            else {
                // 没有success字段的响应默认成功
                data = strData;
                ok = true;
            }
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure rewrites the result only when code is already non-zero, e.g. set by
			// setResponseError or read before the failure; with code 0, a body like "<html>" on a
			// fresh object leaves ok false and data and message empty.
			if(code!=0){
				ok = false;
				code = -200;
				message = "啊哦，服务器开了会小差";
			}
		}
	}

	public String getData() {
		return data;
	}

	public boolean isOk() {
		return ok;
	}

	public String getMessage() {
		return message;
	}

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
