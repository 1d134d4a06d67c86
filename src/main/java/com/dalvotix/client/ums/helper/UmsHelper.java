/*
 * Turns actions on songs, MVs, song lists, playlists and searches into analytics events. Each
 * public method reads a report or event object, builds a parameter map with
 * ReportParams.buildContentParams and hands it to UmsDispatcher under a fixed EventType. A report
 * that lacks entity details first fetches the MV, DJ song list or song. It then rebuilds the
 * report from the result and calls the same method again. Fetched entities go into one shared
 * ConcurrentHashMap, so later reports for the same id skip the request, and results arrive through
 * ResultCallback, one call per entity found.
 */
package com.dalvotix.client.ums.helper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.ums.event.EventType;
import com.dalvotix.client.ums.UmsDispatcher;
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
import com.dalvotix.client.ums.util.ReportParams;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, reached through getInstance, owns the cache, so every report method shares what
 * earlier lookups fetched.
 */
public class UmsHelper {

    /**
     * Created on the first getInstance call and held in a static field from then on.
     */
    private static UmsHelper instance;
    /**
     * Passed as the request tag to the MV detail and song list requests.
     */
    private final String TAG = "WsUmsHelper";
    /**
     * Cache key prefixes: TYPE_MUSIC, TYPE_MV and TYPE_DJ_SONG_LIST keep a song key, an MV id and
     * a song list id with the same text from sharing one entry.
     */
    private final String TYPE_MUSIC = "typeMusic";
    private final String TYPE_MV = "typeMv";
    private final String TYPE_DJ_SONG_LIST = "typeDJSongList";
    /**
     * Largest number of songs sent in one fetchSongs request; loadSongs splits longer lists into
     * pages of this size.
     */
    private final int PAGE_SIZE = 20;

    private UmsHelper() {
        // Starts with room for 1024 entries; nothing in this class removes an entry, so the map
        // holds every distinct entity fetched so far.
        cache = new ConcurrentHashMap<>(1024);
    }

    public static UmsHelper getInstance() {
        // Lazy creation on first use; every later call returns the same object.
        if (instance == null) {
            instance = new UmsHelper();
        }
        return instance;
    }

    /**
     * Sends the report's own string as the action and its detail as the summary, with source and
     * category leading the content params and an empty third slot; the status code is the event
     * value. The methods down to reportLike follow the same steps and differ only in report class
     * and EventType.
     */
    public void reportPlay(Context context, ActionReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getSource(), report.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.PLAY.getEventId(), report.getStatusCode(), map);
    }

    public void reportDownload(Context context, DownloadReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getSource(), report.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.DOWNLOAD.getEventId(), report.getStatusCode(), map);
    }

    public void reportShare(Context context, PlayReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getSource(), report.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SHARE.getEventId(), report.getStatusCode(), map);
    }

    public void reportComment(Context context, FlagReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getSource(), report.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.COMMENT.getEventId(), report.getStatusCode(), map);
    }

    public void reportFollow(Context context, ClickReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getSource(), report.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.FOLLOW.getEventId(), report.getStatusCode(), map);
    }

    public void reportLike(Context context, ShareReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getSource(), report.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.LIKE.getEventId(), report.getStatusCode(), map);
    }

    /**
     * When isComplete() is false, the song list is fetched by id and a new report is built from its
     * creator, times and labels. Only the code is carried over from the original report.
     */
    public void reportDjSongList(Context context, final ErrorReport report) {
        // An incomplete report sends nothing from this call; the event goes out only from the
        // callback, so if the fetch fails or returns no data, nothing is reported.
        if (!report.isComplete()) {
            // The source is turned into a string and used as the song list id for the lookup.
            loadDjSongList(context, report.getSource() + "", new ResultCallback<DJSongList>() {
                @Override
                public void onResult(Context context, DJSongList data) {
                    // The rebuilt report re-enters this method. It is sent only if its isComplete()
                    // returns true; otherwise another load starts.
                    reportDjSongList(context, new ErrorReport(data.getId(), data.getCreator().getId() + "", data.getCreateTime(), data.getLabelString(), data.getRecommandTime(), report.getCode()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        // Unlike the plain reports, the summary is the code text and getDetail, not a status code,
        // is the event value.
        String $summary = report.getCodeText();
        Map<String, String> map = ReportParams.buildContentParams(report.getSource(), report.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.DJ_SONG_LIST.getEventId(), report.getDetail(), map);
    }

    /**
     * Playlist, playlist share, search and collect events all take the summary from getExtra and
     * send getContent as the event value, with no lookup step.
     */
    public void reportPlaylist(Context context, PlaylistEvent event) {
        String $action = event.toReportString();
        String $summary = event.getExtra();
        Map<String, String> map = ReportParams.buildContentParams(event.getSource(), event.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.PLAYLIST.getEventId(), event.getContent(), map);
    }

    public void reportPlaylistShare(Context context, PlaylistShareEvent event) {
        String $action = event.toReportString();
        String $summary = event.getExtra();
        Map<String, String> map = ReportParams.buildContentParams(event.getSource(), event.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.PLAYLIST_SHARE.getEventId(), event.getContent(), map);
    }

    public void reportSearch(Context context, SearchEvent2 event) {
        String $action = event.toReportString();
        String $summary = event.getExtra();
        Map<String, String> map = ReportParams.buildContentParams(event.getSource(), event.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SEARCH.getEventId(), event.getContent(), map);
    }

    public void reportCollect(Context context, CollectEvent event) {
        String $action = event.toReportString();
        String $summary = event.getExtra();
        Map<String, String> map = ReportParams.buildContentParams(event.getSource(), event.getCategory(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.COLLECT.getEventId(), event.getContent(), map);
    }

    /**
     * MV reports put version and channel where other reports put source and category;
     * reportMvPlay, reportMvLike, reportMvComment and reportMvShare send the status code as the
     * value.
     */
    public void reportMvPlay(Context context, ArtistReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getVersion(), report.getChannel(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.MV_PLAY.getEventId(), report.getStatusCode(), map);
    }

    public void reportMvLike(Context context, PlayStateReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getVersion(), report.getChannel(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.MV_LIKE.getEventId(), report.getStatusCode(), map);
    }

    public void reportMvComment(Context context, SimpleReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getVersion(), report.getChannel(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.MV_COMMENT.getEventId(), report.getStatusCode(), map);
    }

    public void reportMvFavorite(Context context, final ProgressReport report) {
        // The version doubles as the MV id for the detail lookup.
        if (!report.isComplete()) {
            loadMvDetail(context, report.getVersion(), new ResultCallback<MVDetailEntity>() {
                @Override
                public void onResult(Context context, MVDetailEntity data) {
                    // The rebuilt report takes id, user id, times, duration, style, language and
                    // getResolution_y from the fetched detail and only the position from the
                    // original; it re-enters this method and is sent once isComplete() holds.
                    reportMvFavorite(context, new ProgressReport(data.getId(), String.valueOf(data.getUser().getId()), data.getCreate_time(), data.getDuration(), data.getStyle(), data.getLanguage(), data.getRecommandTime(), report.getPosition(), data.getResolution_y()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        // Summary is the report text and the event value is getRatio rather than a status code.
        String $summary = report.getText();
        Map<String, String> map = ReportParams.buildContentParams(report.getVersion(), report.getChannel(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.MV_FAVORITE.getEventId(), report.getRatio(), map);
    }

    public void reportMvShare(Context context, MarkedReport report) {
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getVersion(), report.getChannel(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.MV_SHARE.getEventId(), report.getStatusCode(), map);
    }

    public void reportMvPlaylist(Context context, final RatioReport report) {
        // Same completion path as reportMvFavorite, with a RatioReport rebuilt from the detail and
        // the original position.
        if (!report.isComplete()) {
            loadMvDetail(context, report.getVersion(), new ResultCallback<MVDetailEntity>() {
                @Override
                public void onResult(Context context, MVDetailEntity data) {
                    reportMvPlaylist(context, new RatioReport(data.getId(), String.valueOf(data.getUser().getId()), data.getCreate_time(), data.getDuration(), data.getStyle(), data.getLanguage(), data.getRecommandTime(), report.getPosition(), data.getResolution_y()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getText();
        Map<String, String> map = ReportParams.buildContentParams(report.getVersion(), report.getChannel(), "", $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.MV_PLAYLIST.getEventId(), report.getRatio(), map);
    }

    public void reportMvDetail(Context context, final CodeReport report) {
        if (!report.isComplete()) {
            loadMvDetail(context, report.getVersion(), new ResultCallback<MVDetailEntity>() {
                @Override
                public void onResult(Context context, MVDetailEntity data) {
                    // Only the code carries over from the original report; everything else comes
                    // from the fetched detail.
                    reportMvDetail(context, new CodeReport(data.getId(), String.valueOf(data.getUser().getId()), data.getCreate_time(), data.getDuration(), data.getStyle(), data.getLanguage(), data.getRecommandTime(), report.getCode()));
                }
            });
            return;
        }
        String action = report.toReportString();
        // Sends the code text as summary and getDetail as the value, as reportDjSongList does.
        String summary = report.getCodeText();
        Map<String, String> map = ReportParams.buildContentParams(report.getVersion(), report.getChannel(), "", action, summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.MV_DETAIL.getEventId(), report.getDetail(), map);
    }

    /**
     * Every song in the holder's list is resolved, and each resolved song becomes a TaggedReport
     * passed to reportSongLike, so these events go out as SONG_LIKE, one for each song resolved.
     * The holder's hasMore() fills the report flag for all of them.
     */
    public void reportSongCollect(Context context, final SongListHolder report) {
        // loadSongs removes cached songs from the list it is given, so the list returned by
        // getSongs() is changed by this call.
        loadSongs(context, report.getSongs(), new ResultCallback<Song>() {
            @Override
            public void onResult(Context context, Song data) {
                reportSongLike(context, new TaggedReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.hasMore(), data.getSource()));
            }
        });
    }

    /**
     * Same flow as reportSongCollect, but each song becomes a FlaggedReport sent through
     * reportSongComment under SONG_COMMENT.
     */
    public void reportSongPlaylistAdd(Context context, final SongPage page) {
        loadSongs(context, page.getSongs(), new ResultCallback<Song>() {
            @Override
            public void onResult(Context context, Song data) {
                reportSongComment(context, new FlaggedReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), page.hasMore(), data.getSource()));
            }
        });
    }

    /**
     * A report without the song's details (isValid() false, as the other reports check) gets the
     * song looked up by id and type first. Integer.parseInt throws NumberFormatException for an
     * id that is not a plain integer.
     */
    public void reportSongLike(Context context, final TaggedReport report) {
        if (!report.isValid()) {
            Song song = new Song();
            // The title holds the song id here; the type code set next is mapped to a type key by
            // loadSong before the request.
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    // Only isFlag and the duration carry over from the original; everything else
                    // comes from the fetched song.
                    reportSongLike(context, new TaggedReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.isFlag(), report.getDurationMs()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getTag();
        // Song reports lead the content params with title, start time and type code, filling the
        // third slot that the other reports leave empty.
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_LIKE.getEventId(), report.getStatusCode(), map);
    }

    /**
     * Builds a FlaggedReport for each resolved song but sends it here directly under SONG_SEARCH,
     * without the isValid check. The search report's tag is the summary and its status code the
     * value, so every song in one search shares those two.
     */
    public void reportSongSearch(Context context, final SongListReport report) {
        loadSongs(context, report.getSongs(), new ResultCallback<Song>() {
            @Override
            public void onResult(Context context, Song data) {
                FlaggedReport data1 = new FlaggedReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.isMore(), data.getSource());
                String $action = data1.toReportString();
                String $summary = report.getTag();
                Map<String, String> map = ReportParams.buildContentParams(data1.getTitle(), data1.getStartTime(), data1.getTypeCode(), $action, $summary);
                UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_SEARCH.getEventId(), report.getStatusCode(), map);
            }
        });
    }

    public void reportSongPlay(Context context, final TaggedSearchReport report) {
        // Same lookup as reportSongLike; title3, album, source id, extra, isFinished and the
        // duration carry over into the rebuilt report.
        if (!report.isValid()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    reportSongPlay(context, new TaggedSearchReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.getTitle3(), report.getAlbum(), report.getSourceId(), report.getExtra(), report.isFinished(), report.getDurationMs()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_PLAY.getEventId(), report.getStatusCode(), map);
    }

    public void reportSongFavorite(Context context, final PairReport report) {
        // Same lookup again; the first and second values, the flag and the duration are what carry
        // over.
        if (!report.isValid()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    reportSongFavorite(context, new PairReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.getFirst(), report.getSecond(), report.isFlag(), report.getDurationMs()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getDetail();
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_FAVORITE.getEventId(), report.getStatusCode(), map);
    }

    /**
     * Only the duration carries over; the event value is getKeyword rather than a status code.
     */
    public void reportSongEmpty(Context context, final EmptyReport report) {
        if (!report.isValid()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    reportSongEmpty(context, new EmptyReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.getDurationMs()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getTag();
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_EMPTY.getEventId(), report.getKeyword(), map);
    }

    /**
     * Carries over placeholder(), album, title4 and the duration, then sends the label as summary
     * and getPercent as the event value.
     */
    public void reportSongShare(Context context, final KeyedReport report) {
        if (!report.isValid()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    reportSongShare(context, new KeyedReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.placeholder(), report.getAlbum(), report.getTitle4(), report.getDurationMs()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getLabel();
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_SHARE.getEventId(), report.getPercent(), map);
    }

    public void reportSongComment(Context context, final FlaggedReport report) {
        if (!report.isValid()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    reportSongComment(context, new FlaggedReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.isFlag(), report.getDurationMs()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getTag();
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_COMMENT.getEventId(), report.getStatusCode(), map);
    }

    /**
     * Carries over placeholder(), duration, title2, keyword, tag and getDurationMs; like
     * reportSongShare it sends the label as summary and getPercent as value.
     */
    public void reportSongRecord(Context context, final SearchSongReport report) {
        if (!report.isValid()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    SearchSongReport song1 = new SearchSongReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.placeholder(), report.getDuration(), report.getTitle2(), report.getKeyword(), report.getTag(), report.getDurationMs());
                    reportSongRecord(context, song1);
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getLabel();
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_RECORD.getEventId(), report.getPercent(), map);
    }

    /**
     * Carries over the rank; the rank name is the summary and getTag the event value.
     */
    public void reportSongEdit(Context context, final RankReport report) {
        if (!report.isValid()) {
            Song song = new Song();
            song.setId(Integer.parseInt(report.getTitle()));
            song.setType(report.getTypeCode());
            loadSong(context, song, new ResultCallback<Song>() {
                @Override
                public void onResult(Context context, Song data) {
                    reportSongEdit(context, new RankReport(String.valueOf(data.getId()), String.valueOf(data.getType()), data.getUser().getId() + "", data.getCreatTime(), data.getStyle(), data.getLanguage(), data.getAlbumId() + "", data.getRecommandTime(), report.getRank(), report.getDurationMs()));
                }
            });
            return;
        }
        String $action = report.toReportString();
        String $summary = report.getRankName();
        Map<String, String> map = ReportParams.buildContentParams(report.getTitle(), report.getStartTime(), report.getTypeCode(), $action, $summary);
        UmsDispatcher.getInstance().reportEventWithParams(context, EventType.SONG_EDIT.getEventId(), report.getTag(), map);
    }

    // Resolved entities keyed by type prefix plus id
    private ConcurrentHashMap<String, Object> cache;

    private void loadMvDetail(final Context context, String mvId, final ResultCallback<MVDetailEntity> callback) {
        // Entries are stored under the id the response returns, so a hit needs that id to print
        // the same as the mvId passed in.
        Object item = cache.get(TYPE_MV + mvId);
        if (item != null && item instanceof MVDetailEntity) {
            MVDetailEntity data = (MVDetailEntity) item;
            // On a hit the callback runs at once, before loadMvDetail returns; on a miss it runs
            // later from the response listener.
            callback.onResult(context, data);
            return;
        }

        MvRequest.getInstance().getMvDetail(mvId, 1, TAG, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // The callback fires only for a standard success with non-empty data;
                // onErrorResponse is empty, so on an error the waiting report is never sent.
                if (ResponseParser.getInstance().parseStandard(jsonObject).isSuccess()) {
                    // optString returns an empty string when data is absent, which the isEmpty
                    // check treats as no result.
                    String data = jsonObject.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    MVDetailEntity entity = GsonUtil.getInstall().fromJson(data, MVDetailEntity.class);
                    // Cached before the callback, so a report rebuilt by that callback finds the
                    // entry if it looks the MV up again.
                    cache.put(TYPE_MV + entity.getId(), entity);
                    callback.onResult(context, entity);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {

            }
        });
    }

    /**
     * Same cache-then-request flow as loadMvDetail; the mvId parameter here carries the song list
     * id from reportDjSongList.
     */
    private void loadDjSongList(final Context context, final String mvId, final ResultCallback<DJSongList> callback) {
        Object item = cache.get(TYPE_DJ_SONG_LIST + mvId);
        if (item != null && item instanceof DJSongList) {
            DJSongList data = (DJSongList) item;
            callback.onResult(context, data);
            return;
        }

        SongListApi.getInstance().getSongList(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int code) {
                if (ResponseParser.getInstance().parseStandard(jsonObject).isSuccess()) {
                    String data = jsonObject.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    // A malformed data string is logged and the callback is skipped, so the report
                    // waiting on it is dropped.
                    try {
                        DJSongList songList = DJSongListParser.parse(new JSONObject(data));
                        cache.put(TYPE_DJ_SONG_LIST + songList.getId(), songList);
                        callback.onResult(context, songList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int code) {

            }
        }, null, 1, mvId, TAG);
    }


    /**
     * Rewrites the type on the song object passed in, mapping codes 1, 2 and 3 and leaving any
     * other value as is; for example type "2" becomes "fc". A null type throws
     * NullPointerException at the first equals.
     */
    private void loadSong(Context context, Song song, ResultCallback<Song> callback) {
        // Numeric type codes are mapped to the type keys used by the song request
        if (song.getType().equals("1")) {
            song.setType("yc");
        } else if (song.getType().equals("2")) {
            song.setType("fc");
        } else if (song.getType().equals("3")) {
            song.setType("bz");
        }
        // A mutable one-element list, since loadSongs may remove a cached song from it.
        List<Song> songList = new ArrayList<>();
        songList.add(song);
        loadSongs(context, songList, callback);
    }

    private void loadSongs(Context context, List<Song> songs, ResultCallback<Song> callback) {
        // Cached songs are delivered at once; the rest are requested in batches of PAGE_SIZE
        List<Song> cachedSongs = new ArrayList<>();
        for (Song song : songs) {
            // Lookup uses Song.getKey, so songs with the same key share one cache entry and one
            // callback result.
            Object item = cache.get(TYPE_MUSIC + song.getKey());
            if (item != null && item instanceof Song) {
                Song info = (Song) item;
                callback.onResult(context, info);
                cachedSongs.add(song);
            }
        }
        if (!cachedSongs.isEmpty()) {
            // removeAll drops every element equal to a cached song, duplicates included, and
            // changes the caller's list.
            songs.removeAll(cachedSongs);
        }
        final int size = songs.size();
        long now = System.currentTimeMillis();
        if (size > 0) {
            List<Song> body = null;
            // Example: 45 songs give mod 5 and page 3, so pages 1 and 2 send indexes 0 to 19 and
            // 20 to 39 and page 3 sends 40 to 44; 40 songs give mod 0 and two full pages of 20.
            if (size > PAGE_SIZE) {
                final int mod = size % PAGE_SIZE;
                int page = (mod > 0) ? (size / PAGE_SIZE + 1) : (size / PAGE_SIZE);
                // Pages count from 1, so page p starts at index (p - 1) * PAGE_SIZE.
                for (int p = 1; p <= page; p++) {
                    int from = (p - 1) * PAGE_SIZE;
                    if (mod == 0) {
                        // Each subList is a view of songs, so songs must not be structurally
                        // changed while a request still holds it; fetchSongs reads it again when
                        // the response arrives.
                        body = songs.subList(from, from + PAGE_SIZE);
                        if (body != null) {
                            fetchSongs(context, body, callback);
                        }
                    } else if (p == page) {
                        body = songs.subList(from, from + mod);
                        if (body != null) {
                            fetchSongs(context, body, callback);
                        }
                    } else {
                        body = songs.subList(from, from + PAGE_SIZE);
                        if (body != null) {
                            fetchSongs(context, body, callback);
                        }
                    }
                }
            } else {
                // Twenty songs or fewer go out in a single request with the whole list.
                body = songs;
                fetchSongs(context, body, callback);
            }
            // Logs how many songs were requested and the milliseconds since now was taken.
            KGLog.d(String.format("批量查询%s首歌曲,耗时：%s ms", songs.size(), System.currentTimeMillis() - now));
        }
    }

    /**
     * Requests details for the given songs and handles each song in the returned array on its own.
     * The number of callbacks follows the response, not the request; songs parsed as null or with
     * an id of 0 or less are skipped, and error responses do nothing.
     */
    private void fetchSongs(final Context context, final List<Song> songList, final ResultCallback<Song> callback) {
        MusicPlayer.getInstance().fetchSongDetails(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                if (ResponseParser.getInstance().parseStandard(jsonObject).isSuccess()) {
                    String data = jsonObject.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    try {
                        JSONArray array = new JSONArray(data);
                        for (int j = 0; j < array.length(); j++) {
                            Song song = SongParser.parseSongWithUser(array.optJSONObject(j));
                            if (song != null) {
                                if (song.getId() > 0) {
                                    try {
                                        // The source is copied from the requested song that equals
                                        // the parsed one, since the caller set it on the request
                                        // side; any exception here is logged and the song is still
                                        // cached and delivered.
                                        int index = songList.indexOf(song);
                                        if (index >= 0) {
                                            Song item = songList.get(index);
                                            song.setSource(item.getSource());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Cached under its key before the callback, matching the
                                    // lookup in loadSongs.
                                    cache.put(TYPE_MUSIC + song.getKey(), song);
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

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {

            }
        }, 3, songList, "BackgroundSerivce");
    }

    /**
     * Receives a loaded entity with the context; a list load calls it once per song found, and a
     * cache hit calls it before the load method returns.
     */
    public interface ResultCallback<T> {
        void onResult(Context context, T data);
    }
}
