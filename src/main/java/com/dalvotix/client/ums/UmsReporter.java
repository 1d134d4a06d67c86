/*
 * Turns typed report calls into Serializable model objects and hands each one to
 * BackgroundServiceUtils.sendSerializable with the caller's context. The method names count the
 * string fields taken and show whether a success flag or counts are included. Methods with
 * identical parameter lists, such as the four seven-field flag variants, differ only in the model
 * class sent. The two copying song methods keep only id, type and source from each song.
 */
package com.dalvotix.client.ums;

import android.content.Context;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.entity.UmsConfigKey;
import com.dalvotix.client.ums.model.ActionReport;
import com.dalvotix.client.ums.model.ArtistReport;
import com.dalvotix.client.ums.model.ClickReport;
import com.dalvotix.client.ums.model.CodeReport;
import com.dalvotix.client.ums.model.CollectEvent;
import com.dalvotix.client.ums.model.DownloadReport;
import com.dalvotix.client.ums.model.EmptyReport;
import com.dalvotix.client.ums.model.ErrorReport;
import com.dalvotix.client.ums.model.FlagReport;
import com.dalvotix.client.ums.model.FlaggedReport;
import com.dalvotix.client.ums.model.KeyedReport;
import com.dalvotix.client.ums.model.MarkedReport;
import com.dalvotix.client.ums.model.PairReport;
import com.dalvotix.client.ums.model.PlayReport;
import com.dalvotix.client.ums.model.PlayStateReport;
import com.dalvotix.client.ums.model.PlaylistEvent;
import com.dalvotix.client.ums.model.PlaylistShareEvent;
import com.dalvotix.client.ums.model.ProgressReport;
import com.dalvotix.client.ums.model.RankReport;
import com.dalvotix.client.ums.model.RatioReport;
import com.dalvotix.client.ums.model.SearchEvent2;
import com.dalvotix.client.ums.model.SearchSongReport;
import com.dalvotix.client.ums.model.ShareReport;
import com.dalvotix.client.ums.model.SimpleReport;
import com.dalvotix.client.ums.model.SongListHolder;
import com.dalvotix.client.ums.model.SongListReport;
import com.dalvotix.client.ums.model.SongPage;
import com.dalvotix.client.ums.model.TaggedReport;
import com.dalvotix.client.ums.model.TaggedSearchReport;
import com.dalvotix.client.service.BackgroundServiceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UmsReporter {

    /**
     * Lazily created single instance. The class keeps no other state.
     */
    private static UmsReporter instance;

    private UmsReporter() {
    }

    public static UmsReporter getInstance() {
        // Creates the instance on the first call; after that, every call returns the same one.
        if (instance == null) {
            instance = new UmsReporter();
        }
        return instance;
    }

    public void reportEventSevenFlag(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                     String otherKgId, String floorId, String page, boolean succ) {

        // Sends an ActionReport holding the seven identifier strings and the success flag, in
        // argument order.
        sendReport(context, new ActionReport(eventId, zoneId, feed, selfKgId, otherKgId, floorId, page, succ));

    }

    public void reportEventNineFlag(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                    String otherKgId, String floorId, String page,
                                    String type, String extra, boolean succ) {

        // Sends a DownloadReport with the seven identifiers, then type and extra, then the flag.
        sendReport(context, new DownloadReport(eventId, zoneId, feed, selfKgId, otherKgId, floorId, page, type, extra,
                succ));
    }

    public void reportEventFive(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                String otherKgId) {

        // Sends a SearchEvent2 holding only the five identifier strings, with no flag.
        sendReport(context, new SearchEvent2(eventId, zoneId, feed, selfKgId, otherKgId));
    }

    public void reportEventFiveB(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                 String otherKgId) {

        // Same five fields as reportEventFive, but wrapped in a CollectEvent.
        sendReport(context, new CollectEvent(eventId, zoneId, feed, selfKgId, otherKgId));
    }

    public void reportEventFiveFlag(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                    String otherKgId, boolean succ) {

        // Sends a PlayReport of five identifiers plus the success flag.
        sendReport(context, new PlayReport(eventId, zoneId, feed, selfKgId, otherKgId, succ));

    }

    public void reportEventFiveFlagB(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                     String otherKgId, boolean succ) {

        // Same arguments as reportEventFiveFlag, but the model is a FlagReport.
        sendReport(context, new FlagReport(eventId, zoneId, feed, selfKgId, otherKgId, succ));
    }

    public void reportEventSevenFlagB(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                      String otherKgId, String floorId, String page, boolean succ) {

        // Same arguments as reportEventSevenFlag, but sent as a ClickReport.
        sendReport(context, new ClickReport(eventId, zoneId, feed, selfKgId, otherKgId, floorId, page, succ));
    }

    public void reportEventFiveC(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                 String otherKgId) {

        // Sends a PlaylistEvent built from the five identifiers.
        sendReport(context, new PlaylistEvent(eventId, zoneId, feed, selfKgId, otherKgId));
    }

    public void reportEventFiveD(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                 String otherKgId) {

        // Sends a PlaylistShareEvent with the same five identifiers as reportEventFiveC.
        sendReport(context, new PlaylistShareEvent(eventId, zoneId, feed, selfKgId, otherKgId));
    }

    public void reportEventNineFlagB(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                     String otherKgId, String type, String songId, String artistId, String extra, boolean succ) {

        // Sends a ShareReport: five identifiers, then type, song id, artist id and extra, then the
        // flag. There is no floor or page field here.
        sendReport(context, new ShareReport(eventId, zoneId, feed, selfKgId, otherKgId, type, songId, artistId, extra, succ));
    }

    public void reportEventWithCount(Context context, String eventId, int count) {

        // Sends an ErrorReport carrying just the event id and the count.
        sendReport(context, new ErrorReport(eventId, count));
    }

    public void reportEventSixFlagCount(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                        String otherKgId, String page, boolean succ, int count) {

        // Sends a TaggedSearchReport of five identifiers, the page, the flag and the count.
        sendReport(context, new TaggedSearchReport(eventId, zoneId, feed, selfKgId, otherKgId, page, succ, count));
    }

    public void reportEventFourFlagCount(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                         boolean succ, int count) {

        // Sends a PairReport with four identifiers, leaving out otherKgId, plus the flag and the
        // count.
        sendReport(context, new PairReport(eventId, zoneId, feed, selfKgId, succ, count));
    }

    public void reportEventConfigKey(Context context, String eventId, String page, UmsConfigKey configKey, int count) {

        // Sends an EmptyReport built from the event id, page and count only.
        sendReport(context, new EmptyReport(eventId, page, count));

    }

    public void reportEventSevenCount(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                      String otherKgId, String page, String extra, int count) {

        // Sends a SearchSongReport: five identifiers, page and extra, then the count.
        sendReport(context, new SearchSongReport(eventId, zoneId, feed, selfKgId, otherKgId, page, extra, count));
    }

    public void reportEventFiveCount(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                     String otherKgId, int count) {

        // Sends a KeyedReport with five identifiers and the count.
        sendReport(context, new KeyedReport(eventId, zoneId, feed, selfKgId, otherKgId, count));
    }

    public void reportEventTwoCounts(Context context, String eventId, String page, int count1, int count2) {

        // Sends a RankReport with the event id, the page and two separate counts, in that order.
        sendReport(context, new RankReport(eventId, page, count1, count2));
    }

    public void reportSongs(Context context, List<Song> songs, boolean succ) {
        // Builds a fresh Song for each entry with only id, type and source set, so the report does
        // not hold the caller's Song objects. A null list throws when iterated.
        ArrayList<Song> URQueryParamList = new ArrayList<Song>();
        for (Song s : songs) {
            Song song = new Song();
            song.setId(s.getId());
            song.setType(s.getType());
            song.setSource(s.getSource());
            URQueryParamList.add(song);
        }
        sendReport(context, new SongListHolder(URQueryParamList, succ));
    }

    public void reportSongsB(Context context, List<Song> songs, boolean succ) {
        // Same copying as reportSongs, but the result is wrapped in a SongPage.
        ArrayList<Song> URQueryParamList = new ArrayList<Song>();
        for (Song s : songs) {
            Song song = new Song();
            song.setId(s.getId());
            song.setType(s.getType());
            song.setSource(s.getSource());
            URQueryParamList.add(song);
        }
        sendReport(context, new SongPage(URQueryParamList, succ));
    }

    public void reportSongsWithSource(Context context, List<Song> songs, String source, boolean succ) {
        // Unlike the two methods above, this passes the caller's list to SongListReport as given,
        // together with the source and the flag.
        sendReport(context, new SongListReport(songs, source, succ));
    }

    public void reportEventFlagCount(Context context, String eventId, String page, boolean succ, int count) {

        // Sends a TaggedReport of the event id, page, flag and count.
        sendReport(context, new TaggedReport(eventId, page, succ, count));
    }

    public void reportEventFlagCountB(Context context, String eventId, String page, boolean succ, int count) {

        // Same arguments as reportEventFlagCount, sent as a FlaggedReport.
        sendReport(context, new FlaggedReport(eventId, page, succ, count));
    }

    public void reportEventNineFlagC(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                     String otherKgId, String floorId, String page, String type, String extra,
                                     boolean succ) {

        // Same nine strings and flag as reportEventNineFlag, sent as an ArtistReport.
        sendReport(context, new ArtistReport(eventId, zoneId, feed, selfKgId, otherKgId, floorId, page, type, extra,
                succ));
    }

    public void reportEventElevenFlag(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                      String otherKgId, String floorId, String page, String type, String extra,
                                      String source, String originMobile, boolean succ) {

        // Sends a PlayStateReport: the nine fields of reportEventNineFlagC, then source and
        // originMobile, then the flag.
        sendReport(context, new PlayStateReport(eventId, zoneId, feed, selfKgId, otherKgId, floorId, page, type, extra
                , source, originMobile, succ));
    }

    public void reportEventSevenFlagC(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                      String otherKgId, String floorId, String page, boolean succ) {

        // Same seven identifiers and flag as reportEventSevenFlag, wrapped in a SimpleReport.
        sendReport(context, new SimpleReport(eventId, zoneId, feed, selfKgId, otherKgId, floorId, page, succ));
    }

    public void reportEventWithCountB(Context context, String eventId, int count) {

        // Sends a CodeReport with the event id and the count.
        sendReport(context, new CodeReport(eventId, count));
    }

    public void reportEventSevenFlagD(Context context, String eventId, String zoneId, String feed, String selfKgId,
                                      String otherKgId, String floorId, String page, boolean succ) {

        // Sends a MarkedReport with the same seven identifiers and flag as the other seven-field
        // variants.
        sendReport(context, new MarkedReport(eventId, zoneId, feed, selfKgId, otherKgId, floorId, page, succ));
    }

    public void reportEventNineFields(Context context, String zoneId, String feed, String selfKgId, String otherKgId,
                                      String floorId, String page, String type, String extra, String extra2) {

        // Sends a ProgressReport built from nine strings; this report takes no event id.
        sendReport(context, new ProgressReport(zoneId, feed, selfKgId, otherKgId, floorId, page, type, extra, extra2));
    }

    public void reportEventTwo(Context context, String zoneId, String feed) {

        // Uses ProgressReport's two-argument constructor with only zoneId and feed.
        sendReport(context, new ProgressReport(zoneId, feed));
    }

    public void reportEventNineFieldsB(Context context, String zoneId, String feed, String selfKgId, String otherKgId,
                                       String floorId, String page, String type, String extra, String extra2) {

        // Same nine strings as reportEventNineFields, but wrapped in a RatioReport.
        sendReport(context, new RatioReport(zoneId, feed, selfKgId, otherKgId, floorId, page, type, extra, extra2));
    }

    public void reportEventTwoB(Context context, String zoneId, String feed) {

        // Two-field RatioReport, mirroring reportEventTwo.
        sendReport(context, new RatioReport(zoneId, feed));
    }

    private void sendReport(Context context, Serializable obj) {
        // Every report method above ends here, so this is the single place where models leave the
        // class.
        BackgroundServiceUtils.sendSerializable(context,obj);
    }

}
