/*
 * Writes lyric text to files named by song hash and format under a fixed external-storage
 * directory, and turns them into LyricBean records. saveLyric Base64-decodes the input before
 * writing and also records the bean through the database LyricCache. buildLyric writes the input
 * as given and only returns the bean; storeLyric adds the database record to buildLyric's result.
 * All three are static synchronized, so they serialize on the class lock, and the two write
 * helpers return false instead of throwing.
 */
package com.dalvotix.client.play;

import android.os.Environment;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class LyricCache {
	/**
	 * Computed once when the class loads. The leading dot makes .lyric a hidden directory on
	 * Unix-like file systems.
	 */
	public static final String LYRIC_DIR = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "5sing"
            + File.separator + "cache" +File.separator+ ".lyric";
	public static final String SEARCH_DIR = LYRIC_DIR + File.separator + ".search";
	
	
	
	public synchronized static LyricBean saveLyric(Song song,String lyric,String format){
		LyricBean l = null;
		if(song == null||TextUtils.isEmpty(lyric)||TextUtils.isEmpty(format)||TextUtils.isEmpty(song.getHash())){
			return l;
		}
		new File(LYRIC_DIR).mkdirs();
		// For example, hash abc and format lrc give LYRIC_DIR/abc.lrc. A second save with the same
		// hash and format overwrites that file.
		File file = new File(LYRIC_DIR+File.separator+song.getHash()+"."+format);
		boolean written;
		// krc is written as the raw decoded bytes. Any other format turns the decoded bytes into a
		// String with the platform default charset.
		if(format.equals("krc")){
			written=writeBytesToFile(Base64.decode(lyric),file.getAbsolutePath());
		}else{
			written=writeTextToFile(new String(Base64.decode(lyric)),file.getAbsolutePath());
		}
		if(!written){
			return l;
		}
		l = new LyricBean();
		// The bean keeps the still-encoded input, while the file holds the decoded form.
		l.setConTent(lyric);
		l.setDelay(0);
		l.setDuration(song.getDuration());
		l.setFilePath(file.getAbsolutePath());
		l.setSongHash(song.getHash());
		com.dalvotix.client.database.LyricCache.saveLyric(MyApplication.getContext(), l);
		return l;
	}
	public synchronized static void storeLyric(Song song,String lyric,String format){
		LyricBean lyricBean = buildLyric(song, lyric, format);
		if(lyricBean!=null){
			com.dalvotix.client.database.LyricCache.saveLyric(MyApplication.getContext(), lyricBean);
		}
	}
	public synchronized static LyricBean buildLyric(Song song,String lyric,String format){
		LyricBean l = null;
		if(song == null||TextUtils.isEmpty(lyric)||TextUtils.isEmpty(format)){
			return l;
		}
		if(song == null ||TextUtils.isEmpty(song.getHash())){
			return l;
		}
		// Write failures are printed, and then no bean is returned.
		new File(LYRIC_DIR).mkdirs();
		File file = new File(LYRIC_DIR+File.separator+song.getHash()+"."+format);
		if(!writeTextToFile(lyric,file.getAbsolutePath())){
			return l;
		}
		l = new LyricBean();
		l.setConTent(lyric);
		l.setDelay(0);
		l.setDuration(song.getDuration());
		l.setFilePath(file.getAbsolutePath());
		l.setSongHash(song.getHash());
		return l;
	}

	
	public static boolean writeBytesToFile(byte[] datas, String filePath) {
		try {
			File f = new File(filePath);
			FileOutputStream fw = new FileOutputStream(f);
			try {
				fw.write(datas);
			} finally {
				fw.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
/**
 * Returns true only when the write, the flush and the close all succeed; a failed open leaves it
 * false.
 */
public static boolean writeTextToFile(String text, String filePath) {
        
        FileWriter fw = null;
        boolean ok = false;
        
        try {
            
            fw = new FileWriter(filePath);
            
            fw.write(text);
            ok = true;
        } catch (IOException e) {
            
            e.printStackTrace();
        }
        finally
        { 
            if (fw != null)
            { 
                try { 
                	
                    fw.flush(); 
                    fw.close(); 
                } catch (IOException e1) { 
                	
                    e1.printStackTrace(); 
                    ok = false;
                } 
            } 
        }
        return ok;
    }
	
}
