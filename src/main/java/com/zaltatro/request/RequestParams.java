/*
 * Holds the settings for one named request task: priority, URL, local path, file size, byte range
 * and extra map entries such as the retry count. Identity is based on the name alone, compared
 * without regard to case, so two instances with different URLs but the same name are treated as
 * equal.
 */
package com.zaltatro.request;

import java.util.HashMap;

public class RequestParams {
      /**
       * Used when setPriority is never called.
       */
      private int priority = 5;
      private String name;            //任务名
      private HashMap<String,Object> params = new HashMap<String,Object>();
      private String url,path;        //路径
      private long size;              //文件大小
      private int offset,length;      //从什么地方开始，添加多少位
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(long fileSize_) {
		this.size = fileSize_;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setRetryTimes(int retryTimes) {
		// The retry count is not a field; it is kept in the params map under "retryTimes".
		params.put("retryTimes", retryTimes);
	}

	@Override
	public int hashCode() {
		int h = 0;
		// Each character is folded to upper and then lower case, so "Song" and "SONG" hash alike,
		// which matches equalsIgnoreCase in equals. A null name hashes to 0.
		if(name != null) for(char c : name.toCharArray()) h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
		return h;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof RequestParams) {
			String tgt = ((RequestParams)o).getName();
			// An argument with a null name is never equal, and if only this name is null,
			// equalsIgnoreCase(null) also returns false. Any other type falls back to identity
			// comparison.
			if(tgt == null) return false;
			return tgt.equalsIgnoreCase(name);
		}
		return super.equals(o);
	}
	
}
