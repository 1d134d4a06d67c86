/*
 * Turns a song's beat timestamps into per-clip durations for a list of picked materials. The beat
 * text on the AudioEntity is parsed once into lists keyed by beat type and cached on the entity.
 * getBeatsAfter keeps the beats past the music offset, toBeatIntervals turns them into gaps
 * between neighbouring beats, and buildPlayerItems gives each material one gap, in milliseconds,
 * in list order. toPlayerItem fills in duration and size from FfprobeApi media info where needed,
 * and applyDurationRatio then sets a speed from the effective duration versus the media duration.
 */
package com.zaltatro.svedit.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BeatMaterialUtil {

    /**
     * Returns the type's beats from the first one where the running sum of (beat - time), taken
     * over beats later than time, reaches minWildth. For example, time 1, beats 0.5, 1.3, 1.6, 2.5
     * and minWildth 1 give sums 0.3, 0.9 and 2.4, so the result starts at 2.5. Returns null when
     * there are no beats or none qualifies; otherwise it returns a subList view of the list cached
     * on the entity.
     */
    public static List<Float> getBeatsAfter(AudioEntity audioEntity, int type,
            float time,float minWildth) {
        List<Float> beats = getTypeBeats(audioEntity, type);
        if (beats != null) {
            int removeIndex = -1;
            float wildth=0f;
            for (int i = 0; i < beats.size(); i++) {
                Float currTime = beats.get(i);
                if(currTime>time){
                    wildth+= currTime-time;
                    if(wildth>=minWildth){
                        removeIndex=i;
                        break;
                    }
                }
            }
            if (removeIndex != -1) {
                beats = beats.subList(removeIndex, beats.size());
            } else {
                beats=null;
            }
        }
        return beats;
    }

    /**
     * Gives the gap from duration to the first beat, then the gaps between neighbouring beats,
     * stopping at needCount. For example, duration 1, beats 2.5, 3.0, 4.2 and needCount 2 give 1.5
     * and 0.5. Null beats give null.
     */
    public static List<Float> toBeatIntervals(List<Float> beats,float duration,int needCount) {
        List<Float> intervals=null;
        if (beats != null) {
            // String-built BigDecimals subtract the printed float values exactly, so 1.3 - 1.1
            // gives 0.2 rather than carrying binary rounding error.
            BigDecimal lastResult = new BigDecimal(String.valueOf(duration));
            intervals = new ArrayList<>();
            for (float len : beats) {
                BigDecimal currResult = new BigDecimal(String.valueOf((len)));
                if (lastResult.floatValue() != -1) {
                    intervals
                            .add(currResult.subtract(lastResult).floatValue());
                    // The count is checked after adding, so a needCount of 0 still yields one gap.
                    if(intervals.size()>=needCount){
                        break;
                    }
                }
                lastResult = currResult;
            }
        }
        return intervals;
    }


    /**
     * Falls back to dbeats when beats is empty, and returns null when both are empty or the type
     * never appears.
     */
    public static List<Float> getTypeBeats(AudioEntity audioEntity, int type) {
        String beatString = audioEntity.beats;
        if (TextUtils.isEmpty(beatString)) {
            beatString = audioEntity.dbeats;
            if (TextUtils.isEmpty(beatString)) {
                return null;
            }
        }
        // The beats are parsed once and never refreshed, so later edits to beats or dbeats are not
        // seen, and a failed parse stays cached as an empty array.
        if (audioEntity.mTypeBeats == null) {
            audioEntity.mTypeBeats = parseBeats(beatString);
        }
        if (audioEntity.mTypeBeats != null) {
            return audioEntity.mTypeBeats.get(type);
        }
        return null;
    }

    /**
     * Each line is "time<TAB>type"; both fields are trimmed and the times are grouped by type in
     * line order. Any malformed line empties the whole result, which is never null.
     */
    private static SparseArray<List<Float>> parseBeats(String beatString) {
        SparseArray<List<Float>> beats = new SparseArray<>();
        try {
            String[] beatLines = beatString.split("\n");
            List<Float> beatList;
            beats = new SparseArray<>();
            String[] infos;
            for (int i = 0; i < beatLines.length; i++) {
                infos = beatLines[i].split("\t");
                int beatType = Integer.valueOf(infos[1].trim()).intValue();
                beatList = beats.get(beatType);
                if (beatList == null) {
                    beatList = new LinkedList<>();
                    beats.put(beatType, beatList);
                }
                Float beatTime = Float.valueOf(Float.valueOf(infos[0].trim()));
                beatList.add(beatTime);
            }

        } catch (Exception e) {
            beats.clear();
            e.printStackTrace();
        }
        return beats;
    }

    public static List<MaterialEditPlayerItem> buildPlayerItems(List<MaterialItem> itemList,AudioEntity audioEntity,float offset){
        return buildPlayerItems(itemList,audioEntity,offset,1.0f);
    }

    /**
     * Uses beat type 1. With offset 1 and kept beats 2.5 and 3.0, three items get 1500 ms, 500 ms
     * and 0, and toPlayerItem turns the 0 into its default duration.
     */
    public static List<MaterialEditPlayerItem> buildPlayerItems(List<MaterialItem> itemList,AudioEntity audioEntity,float offset,float minWildth){
        List<Float> beats = BeatMaterialUtil
                .getBeatsAfter(audioEntity, 1, offset,minWildth);
        List<Float> beatIntervals = BeatMaterialUtil
                .toBeatIntervals(beats,offset,itemList.size());

        ArrayList<MaterialEditPlayerItem> newItemList=new ArrayList<>();
        for(int i=0;i<itemList.size();i++){
            MaterialItem materialItem = itemList.get(i);
            long beatDuration=0;
            if(beatIntervals!=null && beatIntervals.size()>i){
                // Intervals are in seconds; the cast to long drops fractions of a millisecond.
                beatDuration=(long)(beatIntervals.get(i)*1000);
            }
            MaterialEditPlayerItem newItem=toPlayerItem(materialItem,beatDuration);
            applyDurationRatio(newItem);
            newItemList.add(newItem);
        }
        return newItemList;
    }

    /**
     * When no beat duration is given, images get 2000 ms and videos get 3000 ms.
     */
    public static MaterialEditPlayerItem toPlayerItem(MaterialItem item,long beatDuration){
        MaterialEditPlayerItem newItem=new MaterialEditPlayerItem(item.getPath(),item.getMimeType(),item.getSize(),item.getWidth(),item.getHeight(),item.getDuration());
        newItem.reversed=item.isImage();
        long effectiveDuration=beatDuration;
        if(effectiveDuration==0){
            if(newItem.reversed){
                effectiveDuration=2000L;
            }else{
                effectiveDuration=3000L;
            }
        }
        newItem.setEffectiveDuration(effectiveDuration);
        // Only a video with an unknown duration takes its duration from the probe, and it falls
        // back to the effective duration when the probe returns nothing.
        if(item.getDuration()==0 && !item.isImage()){
            MediaInfo mediaInfo= FfprobeApi.getMediaInfo(newItem.getPath());
            if(mediaInfo!=null){
                newItem.setDuration((long)mediaInfo.duration);
                // Size is replaced when the width is unknown or the stream is rotated; at 90 or
                // 270 degrees, width and height are swapped to match the picture as shown.
                if(newItem.getWidth()==0 || mediaInfo.v_rotate!=0){
                    if(mediaInfo.v_rotate==90||mediaInfo.v_rotate==270){
                        newItem.setWidth(mediaInfo.height);
                        newItem.setHeight(mediaInfo.width);
                    }else{
                        newItem.setWidth(mediaInfo.width);
                        newItem.setHeight(mediaInfo.height);
                    }
                }

            }else{
                newItem.setDuration(effectiveDuration);
            }
        }else{
            newItem.setDuration(item.getDuration());
            MediaInfo mediaInfo= FfprobeApi.getMediaInfo(newItem.getPath());
            if(mediaInfo!=null){
                if(newItem.getWidth()==0 || mediaInfo.v_rotate!=0){
                    if(mediaInfo.v_rotate==90||mediaInfo.v_rotate==270){
                        newItem.setWidth(mediaInfo.height);
                        newItem.setHeight(mediaInfo.width);
                    }else{
                        newItem.setWidth(mediaInfo.width);
                        newItem.setHeight(mediaInfo.height);
                    }
                }

            }
        }
        return newItem;
    }

    /**
     * Speed is the effective duration over the media duration when the media is shorter than its
     * slot, so 3000 ms over 1500 ms gives 2.0. It is 0 when the media fills the slot or lasts 100
     * ms or less.
     */
    public static void applyDurationRatio(MaterialEditPlayerItem item){
        float effectiveDuration = item.getEffectiveDuration();
        float speed;
        long mediaDuration = item.getDuration();
        if(effectiveDuration<=mediaDuration || mediaDuration<=100){
            speed = 0;
        }else{
            speed = effectiveDuration*1.0f/mediaDuration;
        }
        item.setSpeed(speed);
    }

}
