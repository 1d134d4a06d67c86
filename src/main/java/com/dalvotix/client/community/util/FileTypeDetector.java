/*
 * Guesses a file's type from its first ten bytes by turning them into a lowercase hex string and
 * matching it against a static table of hex prefixes mapped to extensions. The static initializer
 * fills the table once, before any lookup. getFileType opens the file, reads the bytes, calls
 * bytesToHex and scans the table, returning null on an I/O failure or when no prefix matches.
 */
package com.dalvotix.client.community.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 文件类型检查工具类
 *
 */
public class FileTypeDetector {

	// 读入的文件流
	private static FileInputStream currentStream;

	// 定义文件类型的map，表示文件类型与文件头内容之间的对应关系，KEY为文件头内容，VALUE为文件扩展名
	public static final Map<String, String> signatures = new HashMap<String, String>();

	/**
	 * 初始化已知文件类型的字节特征
	 * 
	 */
	private static void initSignatures() {

		// 图片文件
		signatures.put("ffd8ffe000104a464946", "jpg");
		signatures.put("89504e470d0a1a0a0000", "png");
		signatures.put("47494638396126026f01", "gif");

		signatures.put("49492a00227105008037", "tif");

		signatures.put("424d228c010000000000", "bmp");
		signatures.put("424d8240090000000000", "bmp");
		signatures.put("424d8e1b030000000000", "bmp");

		signatures.put("41433130313500000000", "dwg");

		// HTML、CSS、JS、XML、RTF文件，可用用写字板查看
		signatures.put("3c21444f435459504520", "html");
		signatures.put("3c21646f637479706520", "htm");
		signatures.put("48544d4c207b0d0a0942", "css");
		signatures.put("696b2e71623d696b2e71", "js");
		signatures.put("7b5c727466315c616e73", "rtf");
		// 电子邮件，doc，eml，存储名片
		signatures.put("46726f6d3a203d3f6762", "eml");
		signatures.put("d0cf11e0a1b11ae10000", "doc");
		// 应用于Microsoft Visio
		signatures.put("d0cf11e0a1b11ae10000", "vsd");

		// 音视频文件
		signatures.put("2e524d46000000120001", "rmvb");
		signatures.put("464c5601050000000900", "flv");
		signatures.put("00000020667479706d70", "mp4");
		signatures.put("49443303000000002176", "mp3");
		signatures.put("000001ba210001000180", "mpg");
		signatures.put("3026b2758e66cf11a6d9", "wmv");
		signatures.put("52494646e27807005741", "wav");
		signatures.put("52494646d07d60074156", "avi");
		signatures.put("4d546864000000060001", "mid");
		signatures.put("38425053000100000000", "psd");
		signatures.put("5374616E64617264204A", "mdb");
		signatures.put("252150532D41646F6265", "ps");
		signatures.put("255044462d312e350d0a", "pdf");

		// 压缩文件
		signatures.put("504b0304140000000800", "zip");
		signatures.put("526172211a0700cf9073", "rar");
		signatures.put("235468697320636f6e66", "ini");
		signatures.put("504b03040a0000000000", "jar");

		// 可执行文件
		signatures.put("4d5a9000030000000400", "exe");
		signatures.put("3c25402070616765206c", "jsp");
		// 程序文件
		signatures.put("4d616e69666573742d56", "mf");
		// 配置文件
		signatures.put("3c3f786d6c2076657273", "xml");
		signatures.put("494e5345525420494e54", "sql");
		signatures.put("7061636b616765207765", "java");
		// 批处理文件
		signatures.put("406563686f206f66660d", "bat");
		signatures.put("1f8b0800000000000000", "gz");
		signatures.put("6c6f67346a2e726f6f74", "properties");
		signatures.put("cafebabe0000002e0041", "class");
		signatures.put("49545346030000006000", "chm");
		signatures.put("04000000010000001300", "mxp");
		signatures.put("504b0304140006000800", "docx");
		// wps文件，可通过word查看
		signatures.put("d0cf11e0a1b11ae10000", "wps");
		signatures.put("6431303a637265617465", "torrent");

		signatures.put("6D6F6F76","mov"); //Quicktime Movie
		signatures.put("FF575043","wpd"); //WordPerfect
		signatures.put("CFAD12FEC5FD746F", "dbx"); //Outlook Express
		signatures.put("2142444E", "pst"); //Outlook (pst)
		signatures.put("AC9EBD8F", "qdf"); //Quicken
		signatures.put("E3828596", "pwl"); //Windows Password
		signatures.put("2E7261FD", "ram"); //Real Audio
		signatures.put("null", null);
	}

	static {
		initSignatures();
	}

	/**
	 * 文件的字节流转为十六进制字符串
	 * 
	 * @param src
	 *            文件字节流
	 * @return 十六进制字符串，字节流为空时返回null
	 * 
	 */
	public static String bytesToHex(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking turns a signed byte into 0..255, so -1 becomes 255 and prints as ff instead
			// of a sign-extended value.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// toHexString drops leading zeros, so 10 gives a and is padded to 0a; each byte then
			// takes exactly two characters.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * 根据文件头得到文件的类型
     */
	public static String getFileType(String filePath) {
		String filetype = null;
		byte[] b = new byte[10];
		FileInputStream currentStream = null;

		try {
			currentStream = new FileInputStream(filePath);
			// The count read is not checked; if the file is shorter than ten bytes the rest of b
			// stays zero, and bytesToHex always gets ten bytes, so code has twenty characters and
			// is never null.
			currentStream.read(b, 0, 10);
			String code = bytesToHex(b);
			Set<String> keySet = signatures.keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
				String key = iterator.next().toString();
				// Only the first five hex characters of the header are compared, ignoring case,
				// against the start of each key, and the reverse test matches only keys of five
				// characters or fewer; HashMap order is unspecified, so when several keys share
				// those five characters the one returned depends on iteration order.
				if (key.toLowerCase().startsWith(code.toLowerCase().substring(0, 5))
						|| code.toLowerCase().substring(0, 5).startsWith(key.toLowerCase())) {
					filetype = signatures.get(key);
					break;
				}
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether reading succeeded or threw.
			if (currentStream != null) {
				try {
					currentStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return filetype;
	}
}
