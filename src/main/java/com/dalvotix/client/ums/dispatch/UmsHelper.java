/*
 * Sends analytics events for playback, search, sharing, MVs, DJ song lists and songs through
 * UmsDispatcher. Each event is built from a report object's encoded code, one text field and an
 * event-specific value, wrapped by CommonParams.buildContentParams. Several methods first check
 * whether their report already holds content. If not, they look the entity up, rebuild the report
 * from the fetched fields and call themselves again. Lookups share one size-capped cache keyed by
 * a type prefix plus id, fall back to HTTP requests whose results are cached and passed to a
 * Callback, and request songs in batches of at most twenty.
 */
package com.dalvotix.client.ums.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListHttpApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.play.api.PlayApi;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.ums.UmsDispatcher;
import com.dalvotix.client.ums.event.EventType;
import com.dalvotix.client.ums.params.CommonParams;
import com.dalvotix.client.ums.report.BoolFlagReport;
import com.dalvotix.client.ums.report.BoolSearchReport;
import com.dalvotix.client.ums.report.BlankReport;
import com.dalvotix.client.ums.report.CodedSearchReport;
import com.dalvotix.client.ums.report.DownloadEvent;
import com.dalvotix.client.ums.report.DurationRatioReport;
import com.dalvotix.client.ums.report.DurationReport;
import com.dalvotix.client.ums.report.ExtPairReport;
import com.dalvotix.client.ums.report.ExtSearchReport;
import com.dalvotix.client.ums.report.FlagCodeReport;
import com.dalvotix.client.ums.report.FlagOnlyReport;
import com.dalvotix.client.ums.report.FlagSearchReport;
import com.dalvotix.client.ums.report.FlagTimedReport;
import com.dalvotix.client.ums.report.FollowEvent;
import com.dalvotix.client.ums.report.IntCodeReport;
import com.dalvotix.client.ums.report.IntSearchReport;
import com.dalvotix.client.ums.report.IntSerialReport;
import com.dalvotix.client.ums.report.LikeEvent;
import com.dalvotix.client.ums.report.PairFlagReport;
import com.dalvotix.client.ums.report.PairReport;
import com.dalvotix.client.ums.report.RatioReport;
import com.dalvotix.client.ums.report.RatioSearchReport;
import com.dalvotix.client.ums.report.RepostEvent;
import com.dalvotix.client.ums.report.SearchReport;
import com.dalvotix.client.ums.report.SongListCodeResult;
import com.dalvotix.client.ums.report.SongListFlagResult;
import com.dalvotix.client.ums.report.SongListResult;
import com.dalvotix.client.ums.report.SongSearchReport;
import com.dalvotix.client.ums.report.TimedReport;
import com.dalvotix.client.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UMS事件上报助手
 */
public class UmsHelper {

    /**
     * Created lazily by getInstance on the first call; every report method and the shared cache
     * belong to this one object.
     */
    private static UmsHelper instance;

    private final String tag = "WsUmsHelper";
    private final String musicKeyPrefix = "typeMusic";
    private final String mvKeyPrefix = "typeMv";
    private final String djKeyPrefix = "typeDJSongList";
    private final int pageSize = 20;
    /**
     * Holds fetched MVDetailEntity, DJSongList and Song objects under keys made from
     * musicKeyPrefix, mvKeyPrefix or djKeyPrefix plus an id, so equal ids of different kinds land
     * on different keys; readers check the type with instanceof before casting.
     */
    private LinkedHashMap<String, Object> cache;

    private UmsHelper() {
        // An anonymous LinkedHashMap built with the default constructor keeps insertion order, so
        // the eviction below drops the entry put earliest, not the one read least recently;
        // re-putting an existing key does not move it.
        cache = new LinkedHashMap<String, Object>() {

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                // Called by put after each insertion; returning true once the map reaches 1025
                // entries removes the eldest one, so the cache never holds more than 1024 entries.
                return size() > 1024;
            }
        };
    }

    /**
     * Returns the shared helper, creating it on the first call.
     */
    public static UmsHelper getInstance() {
        if (instance == null) {
            instance = new UmsHelper();
        }
        return instance;
    }

    /**
     * Each plain report method takes the same steps: the report's encoded string becomes the code,
     * one text field is chosen, both are wrapped with the agent id and app version (third argument
     * empty) into a content map, and the map is dispatched under a fixed EventType id with a
     * per-report value. Here the text is the formatted range and the value is getCode().
     */
    public void reportPlayStart(Context context , TimedReport timedReport){
        String code = timedReport.toEncodedString();
        String params = timedReport.formatRange();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(timedReport.getAgentId(),
                        timedReport.getAppVersion(), "", code,
                        params);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.PLAY_START.getEventId(),
                timedReport.getCode(), contentParams);

    }

    /**
     * Same steps as reportPlayStart, but the text comes from formatParams() and the dispatched
     * value is the type code rather than getCode().
     */
    public void reportPlayEnd(Context context , SearchReport searchReport){
        String subCode = searchReport.toEncodedString();
        String formatParams = searchReport.formatParams();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(searchReport.getAgentId(),
                        searchReport.getAppVersion(), "", subCode,
                        formatParams);
        UmsDispatcher.getInstance()
                .reportEventWithParams(context, EventType.PLAY_END.getEventId(),
                        searchReport.getTypeCode(), contentParams);

    }

    /**
     * The report's text itself is the content text and getCode() is the event value.
     */
    public void reportSearch(Context context , BoolFlagReport boolFlagReport){

        String code = boolFlagReport.toEncodedString();
        String text = boolFlagReport.getText();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(boolFlagReport.getAgentId(),
                        boolFlagReport.getAppVersion(), "", code,
                        text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.SEARCH.getEventId(), boolFlagReport.getCode(), contentParams);
    }

    /**
     * Mirrors reportSearch with a FlagOnlyReport under the SHARE event id.
     */
    public void reportShare(Context context , FlagOnlyReport flagOnlyReport){

        String code = flagOnlyReport.toEncodedString();
        String text = flagOnlyReport.getText();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(flagOnlyReport.getAgentId(),
                        flagOnlyReport.getAppVersion(), "", code,
                        text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.SHARE.getEventId(), flagOnlyReport.getCode(), contentParams);
    }

    /**
     * The formatted pair is the content text; getCode() is the value.
     */
    public void reportFavorite(Context context , PairReport pairReport){
        String code = pairReport.toEncodedString();
        String text = pairReport.formatPair();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(pairReport.getAgentId(),
                        pairReport.getAppVersion(), "", code, text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.FAVORITE.getEventId(), pairReport.getCode(), contentParams);

    }

    /**
     * Uses formatParams() as the text and getTypeCode() as the value, like reportPlayEnd.
     */
    public void reportComment(Context context, SongSearchReport report) {

        String code = report.toEncodedString();
        String text = report.formatParams();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(report.getAgentId(),
                        report.getAppVersion(), "", code, text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.COMMENT.getEventId(), report.getTypeCode(), contentParams);
    }

    /**
     * Reports a DJ song list event, first completing the report from the song list's data when it
     * has no content yet.
     */
    public void reportDjSongList(final Context context, final IntSerialReport report) {
        if (!report.hasContent()) {
            // The agent id, turned into a string, is the song list id looked up; the event goes
            // out only from the lookup's callback, so it is never sent if the lookup fails.
            fetchDjSongList(context, report.getAgentId() + "", new Callback<DJSongList>() {
                @Override
                public void onResult(Context context, DJSongList songList) {
                    // Rebuilds the report from the fetched list's id, creator id, creation time,
                    // label string and recommend time, keeping only the original code.
                    IntSerialReport newReport =
                            new IntSerialReport(songList.getId(),
                                    songList.getCreator().getId() + "",
                                    songList.getCreateTime(), songList.getLabelString(),
                                    songList.getRecommandTime(), report.getCode());
                    // The event is sent only when the rebuilt report answers hasContent() with
                    // true; otherwise another lookup starts.
                    reportDjSongList(context, newReport);
                }
            });
        } else {
            // The code name is the content text and getText() becomes the dispatched value.
            String code = report.toEncodedString();
            String text = report.getCodeName();
            Map<String, String> contentParams = CommonParams
                    .buildContentParams(report.getAgentId(),
                            report.getAppVersion(), "", code, text);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.DJ_SONG_LIST.getEventId(), report.getText(), contentParams);
        }
    }

    /**
     * Download, follow, like and repost events share this shape: the report's source is the
     * content text and getContent() is the value.
     */
    public void reportDownload(Context context, DownloadEvent report) {

        String code = report.toEncodedString();
        String source = report.getSource();
        Map<String, String> contentParams = CommonParams.buildContentParams(
                report.getAgentId(), report.getAppVersion(), "", code,
                source);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.DOWNLOAD.getEventId(), report.getContent(), contentParams);
    }

    /**
     * Same shape as reportDownload under the FOLLOW event id.
     */
    public void reportFollow(Context context, FollowEvent report) {


        String code = report.toEncodedString();
        String text = report.getSource();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(report.getAgentId(),
                        report.getAppVersion(), "", code, text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.FOLLOW.getEventId(), report.getContent(), contentParams);
    }

    public void reportLike(Context context, LikeEvent report) {
        String code = report.toEncodedString();
        String text = report.getSource();
        Map<String, String> contentParams = CommonParams.buildContentParams(
                report.getAgentId(), report.getAppVersion(), "", code,
                text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.LIKE.getEventId(), report.getContent(), contentParams);
    }

    public void reportRepost(Context context, RepostEvent report) {
        String code = report.toEncodedString();
        String text = report.getSource();
        Map<String, String> contentParams = CommonParams.buildContentParams(
                report.getAgentId(), report.getAppVersion(), "", code,
                text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.REPOST.getEventId(), report.getContent(), contentParams);
    }

    /**
     * MV reports fill the first two content parameters from getProvider() and getModel() instead
     * of agent id and app version; this one sends the text as content and getCode() as value.
     */
    public void reportMvComment(Context context, BoolSearchReport report) {

        String code = report.toEncodedString();
        String text = report.getText();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(report.getProvider(),
                        report.getModel(), "", code, text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.MV_COMMENT.getEventId(), report.getCode(), contentParams);
    }

    /**
     * Sends formatParams() as the text and getTypeCode() as the value.
     */
    public void reportMvShare(Context context, ExtSearchReport report) {
        String code = report.toEncodedString();
        String text = report.formatParams();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(report.getProvider(),
                        report.getModel(), "", code, text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.MV_SHARE.getEventId(), report.getTypeCode(), contentParams);
    }

    /**
     * Sends the formatted pair as the text and getCode() as the value.
     */
    public void reportMvPlay(Context context, ExtPairReport report) {
        String code = report.toEncodedString();
        String text = report.formatPair();
        Map<String, String> contentParams = CommonParams
                .buildContentParams(report.getProvider(),
                        report.getModel(), "", code, text);
        UmsDispatcher.getInstance().reportEventWithParams(context,
                EventType.MV_PLAY.getEventId(), report.getCode(), contentParams);
    }

    /**
     * Completes an MV download report from MV detail data when needed, then reports it with a
     * computed ratio as the event value.
     */
    public void reportMvDownload(final Context context,
                                 final DurationRatioReport report) {

        // The lookup runs when hasNoData() returns false and the event is sent when it returns
        // true; getProvider() is the MV id handed to fetchMv.
        if (!report.hasNoData()) {
            fetchMv(context, report.getProvider(), new Callback<MVDetailEntity>() {
                @Override
                public void onResult(Context context, MVDetailEntity mvDetailEntity) {

                    // The rebuilt report takes id, uploader id, creation time, duration, style,
                    // language, recommend time and vertical resolution from the MV, and keeps only
                    // getCount() from the old report.
                    DurationRatioReport newRepost = new DurationRatioReport(
                            mvDetailEntity.getId(),
                            mvDetailEntity.getUser().getId() + "",
                            mvDetailEntity.getCreate_time(),
                            mvDetailEntity.getDuration(),
                            mvDetailEntity.getStyle(),
                            mvDetailEntity.getLanguage(),
                            mvDetailEntity.getRecommandTime(),
                            report.getCount(),
                            mvDetailEntity.getResolution_y());
                    // Recurses with the rebuilt report, which is sent only if its hasNoData()
                    // returns true; otherwise the MV is looked up again.
                    reportMvDownload(context, newRepost);
                }
            });
        } else {
            String code = report.toEncodedString();
            String text = report.formatDuration();
            Map<String, String> contentParams = CommonParams
                    .buildContentParams(report.getProvider(),
                            report.getModel(), "", code, text);
            // computeRatio() supplies the event value, while formatDuration() filled the content
            // text above.
            String value = report.computeRatio();
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.MV_DOWNLOAD.getEventId(), value, contentParams);
        }
    }

    /**
     * Same as reportMvComment but under the MV_FAVORITE event id.
     */
    public void reportMvFavorite(Context context, FlagSearchReport report) {

        String s = report.toEncodedString();
        String s1 = report.getText();

        Map<String, String> map = CommonParams.buildContentParams
                (report.getProvider(), report.getModel(), "", s, s1);
        UmsDispatcher.getInstance()
                .reportEventWithParams(context, EventType.MV_FAVORITE.getEventId(), report.getCode(), map);
    }

    public void reportMvCollect(
            final Context context, final DurationReport report) {
        // Same hasNoData() test, MV lookup and rebuild as reportMvDownload, with a DurationReport.
        if (!report.hasNoData()) {
            fetchMv(context, report.getProvider(), new Callback<MVDetailEntity>() {
                @Override
                public void onResult(Context context, MVDetailEntity mvDetailEntity) {
                    DurationReport newRepost = new DurationReport(
                            mvDetailEntity.getId(),
                            mvDetailEntity.getUser().getId() + "",
                            mvDetailEntity.getCreate_time(),
                            mvDetailEntity.getDuration(),
                            mvDetailEntity.getStyle(),
                            mvDetailEntity.getLanguage(),
                            mvDetailEntity.getRecommandTime(),
                            report.getCount(),
                            mvDetailEntity.getResolution_y());
                    reportMvCollect(context, newRepost);
                }
            });
        } else {
            String code = report.toEncodedString();
            // The raw duration string is the content text here, not a formatted one.
            String subCode = report.getDuration();
            Map<String, String> contentParams = CommonParams
                    .buildContentParams(report.getProvider(),
                            report.getModel(), "", code, subCode);
            // As in reportMvDownload, the computed ratio is the event value.
            String value = report.computeRatio();
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.MV_COLLECT.getEventId(), value, contentParams);
        }
    }

    public void reportMvDetail(final Context context, final IntSearchReport report) {
        // This path tests hasContent(); the rebuilt report keeps the original code and takes no
        // resolution or count.
        if (!report.hasContent()) {
            fetchMv(context, report.getProvider(), new Callback<MVDetailEntity>() {
                @Override
                public void onResult(Context context, MVDetailEntity mvDetailEntity) {
                    IntSearchReport newRepost = new IntSearchReport(mvDetailEntity.getId(),
                            mvDetailEntity.getUser().getId() + "",
                            mvDetailEntity.getCreate_time(),
                            mvDetailEntity.getDuration(),
                            mvDetailEntity.getStyle(),
                            mvDetailEntity.getLanguage(),
                            mvDetailEntity.getRecommandTime(),
                            report.getCode());
                    reportMvDetail(context, newRepost);
                }
            });
        } else {
            String code = report.toEncodedString();
            // The code name goes in as content text and getText() as value, like reportDjSongList.
            String subCode = report.getCodeName();
            Map<String, String> contentParams = CommonParams
                    .buildContentParams(report.getProvider(),
                            report.getModel(), "", code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.MV_DETAIL.getEventId(), report.getText(), contentParams);
        }
    }

    /********************歌单级别上报(歌曲详情)***********************/
    public void reportSongListAdd(
            Context context, final SongListResult report) {
        // Each song in the report's list is resolved and passed to reportSongLike as its own
        // event, so one call can send many SONG_LIKE events: cached songs at once, the rest as
        // batch responses arrive. fetchSongs removes cached songs from the list it receives.
        fetchSongs(context, report.getSongs(), new Callback<Song>() {
            @Override
            public void onResult(Context context, Song song) {
                // The flag comes from the list report and the last argument is the song's source,
                // which querySongs copies from the requested entry; a cached song keeps the source
                // it had when it was first cached.
                reportSongLike(context, new FlagCodeReport(song.getId() + "",
                        song.getType() + "", song.getUser().getId() + "",
                        song.getCreatTime(), song.getStyle(), song.getLanguage(),
                        song.getAlbumId() + "", song.getRecommandTime(),
                        report.getFlag(), song.getSource()));
            }
        });
    }

    public void reportSongListPlay(Context context, final SongListFlagResult report) {
        // Per-song fan-out like reportSongListAdd, but each song becomes a SONG_COLLECT event
        // through reportSongCollect.
        fetchSongs(context, report.getSongs(), new Callback<Song>() {
            @Override
            public void onResult(Context context, Song song) {
                reportSongCollect(context, new FlagTimedReport(song.getId() + "",
                        song.getType() + "", song.getUser().getId() + "",
                        song.getCreatTime(), song.getStyle(), song.getLanguage(),
                        song.getAlbumId() + "", song.getRecommandTime(),
                        report.getFlag(), song.getSource()));
            }
        });
    }

    public void reportSongListShare(Context context, final SongListCodeResult serialResult) {
        fetchSongs(context, serialResult.getSongs(), new Callback<Song>() {
            @Override
            public void onResult(Context context, Song song) {
                // This FlagTimedReport only supplies the query string and the action, sender and
                // kind parameters; it is not passed to reportSongCollect.
                FlagTimedReport newReport = new FlagTimedReport(song.getId() + "",
                        song.getType() + "", song.getUser().getId() + "",
                        song.getCreatTime(), song.getStyle(), song.getLanguage(),
                        song.getAlbumId() + "", song.getRecommandTime(),
                        serialResult.getFlag(), song.getSource());
                String code = newReport.toQueryString();
                // The list report supplies the content text through getCode() and the event value
                // through getFlagCode(), so every song of one list shares them.
                String text = serialResult.getCode();
                Map<String, String> newMap = CommonParams.buildContentParams(newReport.getAction(),
                        newReport.getSender(), newReport.getKind(), code, text);
                UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_LIST_SHARE.getEventId(),
                        serialResult.getFlagCode(), newMap);
            }
        });
    }

    /***********************歌曲级别上报*************************/
    public void reportSongPlay(Context context, final CodedSearchReport report) {
        // Song-level methods send getAction(), getSender() and getKind() as the first three
        // content parameters and use toQueryString() as the code. When content is missing, a bare
        // Song is built with the action as id and the kind as type, then looked up.
        if (!report.hasContent()) {
            Song song = new Song();
            // getAction() must hold a decimal int string; otherwise parseInt throws
            // NumberFormatException before any lookup starts.
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            // fetchSong rewrites type 1, 2 or 3 into its letter code before the lookup.
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    // The rebuilt report takes id, type, uploader id, creation time, style,
                    // language, album id and recommend time from the song and carries over
                    // keyword, artist, song id, tag, online flag and duration.
                    CodedSearchReport newReport = new CodedSearchReport(
                            song.getId() + "",
                            song.getType() + "",
                            song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getKeyword(), report.getArtist(),
                            report.getSongId(), report.getTag(),
                            report.getOnline(), report.getDuration());
                    // Sent only when the rebuilt report answers hasContent() with true; otherwise
                    // another lookup follows.
                    reportSongPlay(context, newReport);
                }
            });
        } else {
            String code = report.toQueryString();
            // formatParams() is the content text and getTypeCode() the event value.
            String subCode = report.formatParams();
            Map<String, String> contentParams = CommonParams
                    .buildContentParams(report.getAction(), report.getSender(),
                            report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_PLAY.getEventId(), report.getTypeCode(), contentParams);
        }
    }

    public void reportSongDownload(final Context context, final PairFlagReport report) {
        // Same enrich-then-report flow as reportSongPlay; the rebuilt report keeps first, second,
        // flag and duration.
        if (!report.hasContent()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    PairFlagReport newSerial = new PairFlagReport(song.getId() + "",
                            song.getType() + "", song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getFirst(), report.getSecond(), report.getFlag(),
                            report.getDuration());
                    reportSongDownload(context, newSerial);
                }
            });
        } else {
            String code = report.toQueryString();
            // The formatted pair is the content text and getCode() the value.
            String subCode = report.formatPair();
            Map<String, String> contentParams = CommonParams.buildContentParams(
                    report.getAction(), report.getSender(),
                    report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_DOWNLOAD.getEventId(), report.getCode(), contentParams);
        }
    }

    public void reportSongFavorite(final Context context, final RatioSearchReport report) {
        // Same flow; placeholder, hit count, keyword and duration are carried over, and the report
        // is sent with formatKeyword() as text and computeRatio() as value.
        if (!report.hasContent()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    RatioSearchReport newSerial = new RatioSearchReport(song.getId() + "",
                            song.getType() + "", song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getPlaceholder(), report.getHitCount(),
                            report.getKeyword(), report.getDuration());
                    reportSongFavorite(context, newSerial);
                }
            });
        } else {
            String code = report.toQueryString();
            String subCode = report.formatKeyword();
            Map<String, String> contentParams = CommonParams.buildContentParams(
                    report.getAction(), report.getSender(),
                    report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_FAVORITE.getEventId(), report.computeRatio(), contentParams);
        }
    }

    public void reportSongComment(final Context context, final RatioReport report) {
        // Same flow as reportSongFavorite, also carrying title and artist; the text is
        // formatSummary() and the value computeRatio().
        if (!report.hasContent()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    RatioReport newSerial = new RatioReport(song.getId() + "",
                            song.getType() + "", song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getPlaceholder(), report.getHitCount(),
                            report.getKeyword(), report.getTitle(),
                            report.getArtist(), report.getDuration());
                    reportSongComment(context, newSerial);
                }
            });
        } else {
            String code = report.toQueryString();
            String subCode = report.formatSummary();
            Map<String, String> contentParams = CommonParams.buildContentParams(
                    report.getAction(), report.getSender(),
                    report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_COMMENT.getEventId(), report.computeRatio(), contentParams);
        }
    }

    public void reportSongSearch(final Context context, final IntCodeReport report) {
        // Same flow; the code and duration are carried over, and the code name is the text with
        // getDetail() as value.
        if (!report.hasContent()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    IntCodeReport newSerial = new IntCodeReport(song.getId() + "",
                            song.getType() + "", song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getCode(), report.getDuration());
                    reportSongSearch(context, newSerial);
                }
            });
        } else {
            String code = report.toQueryString();
            String subCode = report.getCodeName();
            Map<String, String> contentParams = CommonParams.buildContentParams(
                    report.getAction(), report.getSender(),
                    report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_SEARCH.getEventId(), report.getDetail(), contentParams);
        }
    }

    public void reportSongShare(final Context context, final BlankReport report) {
        // Same flow; only the duration is carried over, and the first and second text fields
        // become content text and value.
        if (!report.hasContent()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    BlankReport newSerial = new BlankReport(song.getId() + "",
                            song.getType() + "", song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getDuration());
                    reportSongShare(context, newSerial);
                }
            });
        } else {
            String code = report.toQueryString();
            String subCode = report.getFirstText();
            Map<String, String> contentParams = CommonParams.buildContentParams(report.getAction(),
                    report.getSender(), report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_SHARE.getEventId(), report.getSecondText(), contentParams);
        }
    }

    public void reportSongLike(final Context context, final FlagCodeReport report) {
        // Same flow; flag and duration are carried over. reportSongListAdd also enters here with a
        // report built from each fetched song.
        if (!report.hasContent()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    FlagCodeReport newSerial = new FlagCodeReport(song.getId() + "",
                            song.getType() + "", song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getFlag(), report.getDuration());
                    reportSongLike(context, newSerial);
                }
            });
        } else {
            String code = report.toQueryString();
            String subCode = report.getText();
            Map<String, String> contentParams = CommonParams.buildContentParams(
                    report.getAction(), report.getSender(),
                    report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_LIKE.getEventId(), report.getCode(), contentParams);
        }
    }

    public void reportSongCollect(final Context context, final FlagTimedReport report) {
        // Same flow as reportSongLike under SONG_COLLECT; reportSongListPlay feeds it one report
        // per song.
        if (!report.hasContent()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getAction()));
            song.setType(report.getKind());
            fetchSong(context, song, new Callback<Song>() {
                @Override
                public void onResult(Context context, Song song) {
                    FlagTimedReport newSerial = new FlagTimedReport(song.getId() + "",
                            song.getType() + "", song.getUser().getId() + "",
                            song.getCreatTime(), song.getStyle(), song.getLanguage(),
                            song.getAlbumId() + "", song.getRecommandTime(),
                            report.getFlag(), report.getDuration());
                    reportSongCollect(context, newSerial);
                }
            });
        } else {
            String code = report.toQueryString();
            String subCode = report.getText();
            Map<String, String> contentParams = CommonParams.buildContentParams(
                    report.getAction(), report.getSender(),
                    report.getKind(), code, subCode);
            UmsDispatcher.getInstance().reportEventWithParams(context,
                    EventType.SONG_COLLECT.getEventId(), report.getCode(), contentParams);
        }
    }

    /************************数据查询区******************************/
    private void fetchMv(final Context context, final String id, final Callback<MVDetailEntity> callback) {
        // Looks an MV up in the cache first and requests its detail only when the entry is absent
        // or of another type.
        Object mvInfo = cache.get(mvKeyPrefix + id);
        if (mvInfo != null && mvInfo instanceof MVDetailEntity) {
            // A cache hit calls back synchronously, before this method returns.
            callback.onResult(context, (MVDetailEntity) mvInfo);
        } else {
            MvRequest.getInstance().getMvDetail(id, 1, tag, new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject object, int what) {
                    ResponseParser parser = ResponseParser.getInstance();
                    // The callback runs only when the response parses as successful and carries
                    // non-empty data; otherwise, as on a network error, the caller is never called
                    // back.
                    if (parser.parse(object).isSuccess()) {
                        String data = object.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            Gson gsonUtil = GsonUtil.getInstall();
                            MVDetailEntity mvDetailEntity = gsonUtil.fromJson(data, MVDetailEntity.class);
                            // Stored under the id from the response, so a later lookup hits the
                            // cache only if that id equals the requested one.
                            cache.put(mvKeyPrefix + mvDetailEntity.getId(), mvDetailEntity);
                            callback.onResult(context, mvDetailEntity);
                        }
                    }
                }

                // Errors are ignored, leaving the pending report unsent.
                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {

                }
            });
        }
    }

    /**
     * DJ song list counterpart of fetchMv, with the same cache-then-request order and the same
     * lack of callback on failure.
     */
    private void fetchDjSongList(final Context context, final String id, final Callback<DJSongList> callback) {
        Object value = cache.get(djKeyPrefix + id);
        if (value != null && value instanceof DJSongList) {
            callback.onResult(context, (DJSongList) value);
        } else {
            SongListHttpApi.getInstance().getSongList(new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject object, int i) {
                    ResponseParser parser = ResponseParser.getInstance();
                    if (parser.parse(object).isSuccess()) {
                        String data = object.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                // The data string is reparsed into a JSONObject for
                                // DJSongListParser; a malformed payload is printed and produces no
                                // callback.
                                JSONObject obj = new JSONObject(data);
                                DJSongList songList = DJSongListParser.parseSongList(obj);
                                // Keyed by the returned list's id, as in fetchMv.
                                cache.put(djKeyPrefix + songList.getId(), songList);
                                callback.onResult(context, songList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {

                }
            }, null, 1, id, tag);
        }
    }

    /**
     * Normalizes the numeric type and delegates to fetchSongs with a one-element list, so single
     * songs share the batch path and cache.
     */
    private void fetchSong(final Context context, final Song song, final Callback<Song> callback) {
        // getType() must be non-null because equals is called on it; values other than "1", "2" or
        // "3" pass through unchanged.
        if (song.getType().equals("1")) {
            song.setType("yc");//原唱
        } else if (song.getType().equals("2")) {
            song.setType("fc");//翻唱
        } else if (song.getType().equals("3")) {
            song.setType("bz");//伴奏
        }
        // A fresh mutable list is needed because fetchSongs removes cache hits from it.
        final List<Song> songs = new ArrayList<Song>();
        songs.add(song);
        fetchSongs(context, songs, callback);
    }

    /**
     * Delivers every song it can: cached ones immediately, the rest through one or more querySongs
     * requests. The given list's iterator must support remove, and the caller's list is changed.
     */
    private void fetchSongs(final Context context, final List<Song> songs, final Callback<Song> callback) {
        // 缓存命中的歌曲直接回调, 并移出待查询列表
        Iterator<Song> iterator = songs.iterator();
        while (iterator.hasNext()) {
            Song song = iterator.next();
            // The key is musicKeyPrefix plus the requested song's getKey(), the same form
            // querySongs stores fetched songs under.
            Object obj = cache.get(musicKeyPrefix + song.getKey());
            if (obj != null && obj instanceof Song) {
                callback.onResult(context, (Song) obj);
                // Removing through the iterator avoids ConcurrentModificationException and leaves
                // only uncached songs for the requests below.
                iterator.remove();
            }
        }

        // Counts only songs still needing a request; if all were cached, nothing is requested or
        // logged.
        int sSize = songs.size();
        long startTime = System.currentTimeMillis();
        // 分批次查询
        if (sSize > 0) {
            // 按20条拆数据
            if (sSize > pageSize) {
                // yu is the size of a partial last page. With 45 songs: yu = 5 and pageCount = 45
                // / 20 + 1 = 3, giving ranges 0-20, 20-40 and 40-45. With 40 songs: yu = 0 and
                // pageCount = 2, giving 0-20 and 20-40.
                int yu = sSize % pageSize;
                int pageCount = yu > 0 ? sSize / pageSize + 1 : sSize / pageSize;
                for (int i = 1; i <= pageCount; i++) {
                    int v1 = (i - 1) * pageSize;
                    // With no remainder every page is full, so each range runs from v1 to v1 +
                    // pageSize.
                    if (yu == 0) {
                        // subList returns a view backed by songs, so each batch shares its
                        // elements with the list passed in.
                        List<Song> subSons = songs.subList(v1, v1
                                + pageSize);
                        if (subSons != null) {
                            querySongs(context, subSons, callback);
                        }
                    } else {
                        // Only the final page is cut to the remainder; earlier pages stay full.
                        if (i == pageCount) {
                            List<Song> subSons = songs.subList(v1, v1 + yu);
                            if (subSons != null) {
                                querySongs(context, subSons, callback);
                            }
                        } else {
                            List<Song> subSons = songs.subList(v1, v1
                                    + pageSize);
                            if (subSons != null) {
                                querySongs(context, subSons, callback);
                            }
                        }
                    }
                }
            } else {
                // Twenty or fewer songs, including exactly twenty, go out as one request with the
                // whole list.
                querySongs(context, songs, callback);
            }
            // The elapsed time covers the querySongs calls made here, and the count is of songs
            // left after cache hits.
            KGLog.d(String.format("批量查询%s首歌曲,耗时：%s ms", songs.size(),
                    System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Requests details for one batch. For each returned song with a positive id, it copies the
     * source from the matching requested song, caches the result and calls back once.
     */
    private void querySongs(final Context context, final List<Song> songs, final Callback<Song> callback) {
        PlayApi.getInstance().getSongDetails(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject object, int i) {
                ResponseParser parser = ResponseParser.getInstance();
                // A failed parse, empty data or a network error ends here without any callback, so
                // no song of this batch is reported.
                if (parser.parse(object).isSuccess()) {
                    String data = object.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            // A JSONException is printed and ends the loop, so songs after the
                            // failing point are not reported.
                            JSONArray array = new JSONArray(data);
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.optJSONObject(j);
                                Song song = SongParser.parseSongWithUser(obj);
                                // Entries that parse to null are skipped; entries with id 0 or
                                // below are logged and skipped without caching.
                                if (song != null) {
                                    if (song.getId() > 0) {
                                        try {
                                            // indexOf matches by Song.equals against the requested
                                            // batch; a returned song without a match keeps its own
                                            // source.
                                            int idx = songs.indexOf(song);
                                            if (idx >= 0) {
                                                song.setSource(songs.get(idx).getSource());
                                            }
                                        } catch (Exception e) {
                                            // An exception while matching is printed, and the song
                                            // is still cached and reported.
                                            e.printStackTrace();
                                        }
                                        // 存入缓存
                                        cache.put(musicKeyPrefix + song.getKey(), song);
                                        // Caching happens before the callback, so lookups made
                                        // during the callback already see this song.
                                        callback.onResult(context, song);
                                    } else {
                                        KGLog.d("song id = 0 ");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Errors are ignored; the batch produces no callbacks.
            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {

            }
        }, 3, songs, "BackgroundSerivce");
    }

    /**
     * Result hook for the lookups: called once per resolved item, never on failure, and handed
     * back the context given to the lookup so anonymous implementations can use it.
     */
    public interface Callback<T> {
        void onResult(Context context, T data);
    }

}
