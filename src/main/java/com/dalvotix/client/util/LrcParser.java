package com.dalvotix.client.util;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Turns LRC text into plain text: tag prefixes are dropped and one line is kept per source line.
 * The field lrc gathers the text of the current parse and is cleared when a parse starts.
 */
public class LrcParser {
	
    /** 存储歌词字符串 */
    private String lrc = "";
	
    /**
     * (解析歌词)
     * @param lyric
     * @return
     * @throws Exception 
     */
    public String parser(String lyric) throws Exception {
    	//将字符串转换成字节流
    	byte[] bag = lyric.getBytes();
    	// getBytes and InputStreamReader both use the platform default charset, so the round trip
    	// keeps the characters.
    	ByteArrayInputStream bai = new ByteArrayInputStream(bag);
    	return parser(bai);
    }
    
    /**
     * 解析流
     * @param lyric
     * @return
     * @throws IOException 
     */
    private String parser(InputStream lyric) throws IOException {
    	InputStreamReader isr = new InputStreamReader(lyric);
    	BufferedReader bufferedReader = new BufferedReader(isr); 
    	String lrc = "";
    	this.lrc = "";
    	String line = "";
		while (null != (line = bufferedReader.readLine())) {
			lrc = parserLine(line);
			KGLog.d("lc", "line");
		}
    	return lrc;
    }
    
    /**
     * @param line
     * @return
     */
    private String parserLine(String line) {
    	// Appends to the field lrc and returns all the text gathered so far, not only this line.
    	StringBuilder sb = new StringBuilder(lrc);
    	//取歌名
		if ( line.startsWith("[ti:") ) {
			// Drops "[ti:" and the last character, which is expected to be "]".
			line = line.substring(4, line.length()-1);
			sb.append(line).append("\n");
			lrc = sb.toString();
		} else if ( line.startsWith("[ar:") ) {
			line = line.substring(4, line.length()-1);
			sb.append(line).append("\n");
			lrc = sb.toString();
		} else if ( line.startsWith("[al:") ) {
			line = line.substring(4, line.length()-1);
			sb.append(line).append("\n");
			lrc = sb.toString();
		} else if ( line.startsWith("[") && line.length() > 9 && line.substring(9, 10).equals("]") ) {
			line = line.substring(10, line.length());
			sb.append(line).append("\n");
			lrc = sb.toString();
		} else {
			sb.append(line).append("\n");
			lrc = sb.toString();
		}
		return lrc;
	}
    
    /**
     * 取值
     * @return
     */
    public String getLrc() {
    	return lrc;
    }

	/**
	 * 设值
	 * @param lrc
	 */
	public void setLrc(String lrc) {
    	this.lrc = lrc;
    }
}
