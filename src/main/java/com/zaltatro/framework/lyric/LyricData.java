package com.zaltatro.framework.lyric;

import com.zaltatro.framework.lyric.loader.language.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A parsed lyric: its rows, each with its begin time and length (ms), the words of each row with
 * their begin times (relative to the row) and lengths, the header tags, and, when the lyric has
 * them, the translation and transliteration of each row's words. A row cursor
 * ({@link #setRowIndex(int)}) picks the row {@link #getCurrentLyrics()} returns.
 */
public class LyricData {
  private int lyricType;
  private HashMap<String, String> headers;
  private long[] rowBeginTime;
  private long[] rowDelayTime;
  private String[][] words;
  private long[][] wordBeginTime;
  private long[][] wordDelayTime;
  private String[][] translateWords;
  private String[][] transliterationWords;
  private int rowIndex;

  public int getLyricType() {
    return lyricType;
  }

  public void setLyricType(int lyricType) {
    this.lyricType = lyricType;
  }

  public HashMap<String, String> getHeaders() {
    return headers;
  }

  public void setHeaders(HashMap<String, String> headers) {
    this.headers = headers;
  }

  public long[] getRowBeginTime() {
    return rowBeginTime;
  }

  public void setRowBeginTime(long[] rowBeginTime) {
    this.rowBeginTime = rowBeginTime;
  }

  public long[] getRowDelayTime() {
    return rowDelayTime;
  }

  public void setRowDelayTime(long[] rowDelayTime) {
    this.rowDelayTime = rowDelayTime;
  }

  public String[][] getWords() {
    return words;
  }

  public void setWords(String[][] words) {
    this.words = words;
  }

  public long[][] getWordBeginTime() {
    return wordBeginTime;
  }

  public void setWordBeginTime(long[][] wordBeginTime) {
    this.wordBeginTime = wordBeginTime;
  }

  public long[][] getWordDelayTime() {
    return wordDelayTime;
  }

  public void setWordDelayTime(long[][] wordDelayTime) {
    this.wordDelayTime = wordDelayTime;
  }

  public String[][] getTranslateWords() {
    return translateWords;
  }

  public void setTranslateWords(String[][] translateWords) {
    this.translateWords = translateWords;
  }

  public String[][] getTransliterationWords() {
    return transliterationWords;
  }

  public void setTransliterationWords(String[][] transliterationWords) {
    this.transliterationWords = transliterationWords;
  }

  public void setRowIndex(int rowIndex) {
    this.rowIndex = rowIndex;
  }

  /** The words of the row under the cursor, joined; "" when there is no such row. */
  public String getCurrentLyrics() {
    if (words == null || rowIndex < 0 || rowIndex >= words.length || words[rowIndex] == null) {
      return "";
    }
    StringBuilder row = new StringBuilder();
    for (String word : words[rowIndex]) {
      if (word != null) {
        row.append(word);
      }
    }
    return row.toString();
  }

  /** The texts this lyric has: always the original, then translation and transliteration. */
  public List<Language> getLanguageList() {
    List<Language> languages = new ArrayList<>();
    languages.add(Language.Origin);
    if (translateWords != null && translateWords.length > 0) {
      languages.add(Language.Translation);
    }
    if (transliterationWords != null && transliterationWords.length > 0) {
      languages.add(Language.Transliteration);
    }
    return languages;
  }
}
