package com.zaltatro.common.share.model;

/**
 * Something the share dialogs can share: the page, music and picture addresses, the texts, and
 * the kind of share (getShareType) and in-app share (getInShareType).
 */
public interface Shareable {

    String getShareWebpageUrl();

    String getShareMusicUrl();

    String getShareBitmapUrl();

    String getShareContent();

    String getShareTitle();

    String getShareSubtitleTitle();

    String getShareCopyContent();

    int getShareType();

    int getInShareType();
}
