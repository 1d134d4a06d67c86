/*
 * Holds one lyric cell's language, timing and words, arranged as rows of word groups, and keeps a
 * per-row string cache built by CellUtils.getRowString whenever the words are set.
 */
package com.zaltatro.framework.lyric3.cell;

import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.render.cell.CellUtils;

public class CellData {

	public final Language language;

	/**原始数据,双重数组,第一重数组是词group,第二重数组是词*/
	private String[][] words;
	
	public final CellTime cellTime;
	
	public int rowNum;

	/**
	 * 核心是构成行字
	 */
	private String[] rowString = new String[1];

	/**
	 * Wraps the given word array as the only group, so the cache starts with exactly one row
	 * string.
	 */
	public CellData(final Language language, final String[] words, final CellTime cellTime) {
		this.language = language;
		this.words=new String[1][];
		this.words[0] = words;
		this.rowString[0]=CellUtils.getRowString(this.words, 0);
		this.cellTime = cellTime;
	}

	public String[][] getWords() {
		return words;
	}

	public String[] getRowString() {
		return rowString;
	}

	public void setWords(final String[][] words) {
		this.words = words;
		final int rownum=words==null?0:words.length;
		if(words==null){
			this.rowString[0]="";
		}else{
			// A non-null array replaces the cache with one string per group; null only blanks the
			// first cached entry and keeps the old cache length.
			this.rowString = new String[rownum];
			for (int i = 0; i < rownum; i++) {
				this.rowString[i] = CellUtils.getRowString(words, i);
			}
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
