/*
 * Makes a row's word-start and word-duration arrays exactly as long as its word array by trimming
 * extra entries and filling missing ones. Call checkAndResize before the getters; until then they
 * return the arrays as they were passed.
 */
package com.zaltatro.framework.lyric.check;

/**
 * 校正一行歌词的词、词开始时间和词时长三个数组，使三者长度一致（与词数相同）：
 * 多出的时间（如末尾的结束标记）去掉，缺少的时间接在前一个词之后、时长为 0。
 */
public class CellChecker {
    private String[] rowWords;
    private long[] rowWordBegin;
    private long[] rowWordDelay;

    public CellChecker(String[] words, long[] wordBegin, long[] wordDelay) {
        this.rowWords = words == null ? new String[0] : words;
        this.rowWordBegin = wordBegin == null ? new long[0] : wordBegin;
        this.rowWordDelay = wordDelay == null ? new long[0] : wordDelay;
    }

    public void checkAndResize() {
        int n = rowWords.length;
        long[] begin = new long[n];
        long[] delay = new long[n];
        // Example: 3 words, begins [0,200] and delays [200,300] give begins [0,200,500] and delays
        // [200,300,0]; a missing first begin stays 0.
        for (int i = 0; i < n; i++) {
            if (i < rowWordBegin.length) {
                begin[i] = rowWordBegin[i];
            } else if (i > 0) {
                begin[i] = begin[i - 1] + delay[i - 1];
            }
            delay[i] = i < rowWordDelay.length ? rowWordDelay[i] : 0;
        }
        // The new arrays replace the fields; the words array is kept as given.
        rowWordBegin = begin;
        rowWordDelay = delay;
    }

    public String[] getRowWords() {
        return rowWords;
    }

    public long[] getRowWordBegin() {
        return rowWordBegin;
    }

    public long[] getRowWordDelay() {
        return rowWordDelay;
    }
}
