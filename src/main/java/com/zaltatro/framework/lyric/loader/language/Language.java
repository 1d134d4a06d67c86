package com.zaltatro.framework.lyric.loader.language;

/** The texts a lyric can show: the original words, their translation, their transliteration. */
public enum Language {
  Origin,
  Translation,
  Transliteration
}
