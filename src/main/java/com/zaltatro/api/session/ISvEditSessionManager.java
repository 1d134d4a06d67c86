/*
 * Defines the state of one short-video edit session. It covers the source materials and their
 * source infos, the background music with its volume, start time and enable flag, the original
 * video volume, effect parameters and effect nodes, and the split-screen, translate and
 * picture-dynamic parameter lists. It also holds filter data, a lyric path and a clip flag. It
 * extends ISvUploadSession, so one object also carries the upload-side paths and names, can be
 * copied into a draft and can be filled again from an SvEditSession.
 */
package com.zaltatro.api.session;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.effect.entity.EffectNode;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;

import java.util.ArrayList;
import java.util.TreeSet;

@SuppressWarnings("All")
public interface ISvEditSessionManager extends ISvUploadSession {

	void setBackgroundAudioVolume(int backgroundAudioVolume);

	String getBackgroundAudioPath();

	void setBackgroundAudioPath(String backgroundAudioPath);

	int getBackgroundAudioStartTime();

	void setBackgroundAudioStartTime(int backgroundAudioStartTime);

	int getVideoVolume();

	void setVideoVolume(int volume);

	BackgroundMusicPlayEntity getBackgroundMusicPlayEntity();

	void setBackgroundMusicPlayEntity(BackgroundMusicPlayEntity backgroundMusicPlayEntity);

	void setEffectParams(ArrayList<EffectParam> effectParams);

	ArrayList<EffectParam> getEffectParams();

	String getSessionId();

	int getBackgroundAudioVolume();

	boolean getBackgroundAudioVolumeEnable();

	void setBackgroundAudioVolumeEnable(boolean backgroundAudioVolumeEnable);

	boolean getVideoVolumeEnable();

	void setVideoVolumeEnable(boolean videoVolumeEnable);

	/**
	 * addEffectNode and addEffect take the same EffectParam, and each implementation decides how
	 * the two differ.
	 */
	void addEffectNode(EffectParam effectParam);

	void addEffect(EffectParam effectParam);

	ArrayList<MaterialEditPlayerItem> getMaterialList();

	void setMaterialList(ArrayList<MaterialEditPlayerItem> materialList);

	int getEditType();

	void setEditType(int editType);

	/**
	 * Reads one entry of the material list by position; the interface does not fix what an
	 * out-of-range pos returns.
	 */
	MaterialEditPlayerItem getMaterialItemByPos(int pos);

	void setNodes(TreeSet<EffectNode> nodes);

	ArrayList<PictureDynamicParamNode> getPictureDynamicParams();

	void setPictureDynamicParam(ArrayList<PictureDynamicParamNode> pictureDynamicParams);

	int getCurPlayIndex(long codeRate);

	TranslateParamNode getTranslateParamNodesByIndex(int index);

	EffectParam getCurrentEffect();

	int getMaterialSize();

	ArrayList<SplitScreenParamNode> getSplitScreenParams();

	ArrayList<TranslateParamNode> getTranslateParamNodes();

	void setTranslateParamNodes(ArrayList<TranslateParamNode> translateParamNodes);

	void setSplitScreenParamNodes(ArrayList<SplitScreenParamNode> splitScreenParams);

	void removeEffectParam(EffectParam effectParam);

	/**
	 * These are per-index readers for the split-screen and translate lists, and each list also has
	 * an apply-all flag of its own.
	 */
	int getSplitScreenTypeByIndex(int index);

	void setSplitScreenApplyAll(boolean isApplyAll);

	boolean isSplitScreenApplyAll();

	void setTranslateApplyAll(boolean isApplyAll);

	boolean isTranslateApplyAll();

	int getCurEditEffectState();

	void setCurEditEffectState(int curEditEffectState);

	/**
	 * Two totals are exposed, one before clipping and one after it, beside hasClip and setHasClip.
	 */
	long getVideoTotalTime();

	long getAfterClipVideoTotalTime();

	int checkEffectType(EffectNode effectNode);

	boolean hasEffect();

	/**
	 * The isDraft flag is passed to the implementation, and the contract does not say how it
	 * changes the clearing.
	 */
	void clearSession(boolean isDraft);

	void setSourceInfoList(ArrayList<SourceInfo> sourceInfoList);

	/**
	 * Takes the old path, a duration and the new path for an entry of the source info list.
	 */
	void updateSourceInfoPath(String srcPath, int duration, String newPath);

	ArrayList<SourceInfo> getSourceInfoList();

	void setLyricPath(String lyricPath);

	String getLyricPath();

	boolean hasClip();

	void setHasClip(boolean hasClip);

	TreeSet<EffectNode> getNodes();

	String getDraftsSessionFolder();

	SVFilterDataEntity getSvFilterDataEntity();

	void setSvFilterDataEntity(SVFilterDataEntity entity);

	ArrayList<EffectParam> getConvertEffectList();

}
