/*
 * Defines the upload-side state of a session: the compound MP4 path, cover, first-frame and webp
 * paths, the cover start time, and the Bss file names and hash. It also declares copying that
 * state into a VideoDraftEntity and restoring a session from an SvEditSession.
 */
package com.zaltatro.api.session;

import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.session.SvEditSession;

public interface ISvUploadSession {
	String getCompoundMp4Path();

	void setCompoundMp4Path(String compoundMp4Path);

	void copySessionToDraft(VideoDraftEntity draftEntity);

	void clearUploadSession();

	void setEditSessionFromDraft(SvEditSession svEditSession);

	String getVideoBssFileName();

	/**
	 * The video file name and its hash are set in one call, though each has its own getter.
	 */
	void setVideoBssFileName(String fileName, String hash);

	String getVideoBssHash();

	String getFirstFrameBssFileName();

	void setFirstFrameBssFileName(String fileName);

	String getWebpCoverPath();

	void setWebpCoverPath(String webpCoverPath);

	String getFirstFramePath();

	void setFirstFramePath(String fistFramePath);

	String getGifWebpFileName();

	void setGifWebpFileName(String name);

	String getCoverBssFileName();

	void setCoverBssFileName(String fileName);

	void setVideoCoverPath(String coverPath);

	String getVideoCoverPath();

	long getCoverStartTime();

	void setCoverStartTime(long coverStartTime);

	void checkInitSvUploadSession();
}
