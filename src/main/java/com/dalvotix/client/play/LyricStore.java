/*
 * Stores fetched lyrics as files named by song hash and type under lyricDir and describes them
 * with LyricBean records. saveLyric Base64-decodes the content before writing and also saves the
 * record to the database LyricCache. createLyricBean writes the content as given and only builds
 * the record, which cacheLyric then saves. The three entry points are synchronized on the class,
 * so two of these calls never write at once.
 */
package com.dalvotix.client.play;

import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.Base64;
import com.dalvotix.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class LyricStore {

	/**歌词存放路径**/
	public final static String lyricDir=com.dalvotix.client.play.LyricCache.LYRIC_DIR;
	/**搜索歌词存放路径**/
	public final static String searchDir=lyricDir+File.separator+".search";
	/**
	 * Returns null without touching disk when the song, content, type or hash is empty; for hash
	 * "ab12" and type "krc" the file is lyricDir/ab12.krc.
	 */
	synchronized public static LyricBean saveLyric(Song song, String content, String type) {
		if (song == null) {
			return null;
		}
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		if (TextUtils.isEmpty(type)) {
			return null;
		}
		if (TextUtils.isEmpty(song.getHash())) {
			return null;
		}
		// 创建歌词目录
		new File(lyricDir).mkdirs();
		// 创建歌词文件
		File file = new File(lyricDir + File.separator + song.getHash() + "." + type);
		boolean written;
		// krc is kept as the decoded bytes; any other type is decoded and turned into text with
		// the platform default charset.
		if(type.equals("krc")){
			written=writeBytesToFile(Base64.decode(content), file.getAbsolutePath());
		}else{
			written=writeTextToFile(new String(Base64.decode(content)), file.getAbsolutePath());
		}
		if(!written){
			return null;
		}
		// 创建歌词数据库对象
		LyricBean lyric = new LyricBean();
		// The record keeps the Base64 text, not the decoded content written to the file.
		lyric.setConTent(content);
		lyric.setDelay(0L);
		lyric.setDuration(song.getDuration());
		lyric.setFilePath(file.getAbsolutePath());
		lyric.setSongHash(song.getHash());
		// 保存到数据库
		LyricCache.saveLyric(MyApplication.getContext(), lyric);
		return lyric;
	}
	synchronized public static void cacheLyric(Song song, String content, String type) {
		LyricBean bean = createLyricBean(song, content, type);
		if(bean != null){
			LyricCache.saveLyric(MyApplication.getContext(), bean);
		}
	}
	synchronized public static LyricBean createLyricBean(Song song, String content, String type) {

		if (song == null) {
			return null;
		}
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		if (TextUtils.isEmpty(type)) {
			return null;
		}
		if(song == null){
			return null;
		}
		if (TextUtils.isEmpty(song.getHash())) {
			return null;
		}
		// 创建歌词目录
		new File(lyricDir).mkdirs();
		// 创建歌词文件
		File file = new File(lyricDir + File.separator + song.getHash() + "." + type);
		// Unlike saveLyric, content is written without Base64 decoding, and nothing is saved to
		// the database here.
		if(!writeTextToFile(content, file.getAbsolutePath())){
			return null;
		}
		// 创建歌词数据库对象
		LyricBean lyric = new LyricBean();
		lyric.setConTent(content);
		lyric.setDelay(0L);
		lyric.setDuration(song.getDuration());
		lyric.setFilePath(file.getAbsolutePath());
		lyric.setSongHash(song.getHash());
		return lyric;
	}
	/**
	 * Returns true only after both the write and the close succeed.
	 */
	public static  boolean writeBytesToFile(byte[] data, String path) {
		try{
			// 写入文件
			File file=new File(path);
			FileOutputStream fs=new FileOutputStream(file);
			try{
				fs.write(data);
			}finally{
				fs.close();
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Errors are printed, not rethrown; false tells that the file was not written.
	 */
	public static  boolean writeTextToFile(String content,String path) {
		FileWriter writer=null;
		boolean ok=false;
		try {
			// 写入文件
			try{
				writer = new FileWriter(path);
				writer.write(content);
				ok=true;
			}catch(IOException e){
				e.printStackTrace();
			}

		}finally {
			if (writer != null) {
				// A failed flush or close undoes an earlier success, so true means the text was
				// written and the file closed.
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
					ok=false;
				}
			}
		}
		return ok;
	}
}
