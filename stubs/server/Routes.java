// Stands in for the app's web servers: the paths they answer, in the shapes the app's parsers read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer per API path. Success is {"success":true,"status":1,"code":0,"message":"","data":...},
 * so ResponseParser's success, code and status forms all read it as success; a refusal is the
 * same with success false, status 0 and a message (also as msg and error_msg).
 */
final class Routes {

    private final Store store;
    /** reg_pass handed out by a code sign-in of an unknown phone, to that phone. */
    private final Map<String, String> pendingRegistrations = new LinkedHashMap<String, String>();

    Routes(Store store) {
        this.store = store;
    }

    /** The answer for host and path, or null for a path this server does not know. */
    JsonElement answer(String host, String path, Map<String, String> p) {
        if ("119.29.29.29".equals(host) && "/d".equals(path)) {
            // the HTTP DNS resolver OkHttpDns asks: every name it asks for is this machine
            return new JsonPrimitive("127.0.0.1");
        }
        if ("updates.example".equals(host) && path.startsWith("/check/")) {
            return appLinkCheck(path.substring(path.lastIndexOf('/') + 1));
        }
        if ("updates.example".equals(host) && path.equals("/index.php")) {
            return ok(new JsonObject());
        }
        if ("web.example".equals(host) && "/api.php".equals(path) && "Auth".equals(p.get("action"))) {
            // myhome: the real-name check's phone code (CertifyApi, ZhiMaActivity; MyhomeRoutes)
            return MyhomeRoutes.of(store).answerCertCode(p);
        }
        if ("partner.example".equals(host) && "/api.php".equals(path) && "WsingApi".equals(p.get("m"))
                && ("getSongList".equals(p.get("f")) || "delRecord".equals(p.get("f")))) {
            // myhome: the UGC works list (SongListApi; MyhomeRoutes)
            return MyhomeRoutes.of(store).answerPartner(p, signedIn(p));
        }
        if ("partner.example".equals(host) && "/api.php".equals(path) && "WsingApi".equals(p.get("m"))) {
            // video: the address of an uploaded song to download (SongDownloadApi.requestDownloadUrl; VideoRoutes)
            return VideoRoutes.of(store).answerDownloadUrl(p, signedIn(p));
        }
        String api = path;
        if (api.startsWith("/api/")) {
            api = api.substring("/api/".length());
        } else if (api.startsWith("/")) {
            api = api.substring(1);
        }
        switch (api) {
            // ---- start: app config, popups, launch ad ----
            case "other/AppHomeConfig":
                return ok(object(store.config, "appHome"));
            case "Musician/AuditorWindow":
                return MyhomeRoutes.of(store).auditorWindow(object(store.config, "auditor"), signedIn(p));
            case "other/IcrKey":
                return ok(new JsonObject());
            case "other/Pop":
                return homePopup(p);
            case "other/welcomepic":
            case "other/welcomepic2":
                // SplashImageManager reads a bare array of launch ads: the catalogue's, those on show now
                return launchAds();
            case "mv/MutiVideo":
                // BackgroundSerivce.fetchVideoConfig: the video recorder's template lists (VideoModelList)
                return VideoRoutes.of(store).answerTemplates();
            case "subject/api/activity/getList":
                // BackgroundSerivce reads data[0]'s ID and ET (end, in seconds)
                return ok(store.activities);
            case "user/get_juvenile_mode":
            // ---- https: teen mode, privacy, bindings, active and crowdfunding lists, cloud disk (HttpsRoutes) ----
            case "user/enable_juvenile_mode":
            case "user/disable_juvenile_mode":
            case "user/verify_juvenile_mode":
            case "user/get_privacy":
            case "user/set_privacy":
            case "user/get_bindings":
            case "event/list":
            case "app/project_last":
            case "app/my_project":
            case "app/change_project_status":
            case "user/cloud_disk_info":
            case "user/cloud_disk_history":
            case "stat.ashx":
            // crowdfunding orders: reads (payment calls still fall to the unpaid answer below)
            case "app/my_order":
            case "crowdfunding/getpayitemlist":
            case "crowdfunding/getpayitemdetail":
            case "app/change_order_status":
            case "recommend/interested_musician":
            case "song/user_songs":
            case "song/user_radio_dramas":
            case "song/v1/bz_styles":
            case "song/v1/bz_song_list":
                return HttpsRoutes.of(store).answer(api, p, signedIn(p));
            case "sing7/lark/json/v2/cdn/lark/app_version_check":
                return versionCheck(p);
            case "sing7/lark/json/v2/lark/app_version_check_install":
                return ok(new JsonObject());
            // ---- home tabs ----
            case "other/getAdvert":
                return ok(store.banners);
            case "song/ListOfSongRecommendArea":
                return songPage(p);
            case "go/SearchsHotWords":
                return hotWords();
            case "song/newget":
                return songDetail(p);
            case "user/get":
                return userInfo(p);
            case "user/visitors":
                return visitors(p);
            case "user/checksign":
                // the daily check-in: today's, from the sign-ins user/sign recorded, or none ({})
                if (signedIn(p) == 0) {
                    return fail(401, "请先登录");
                }
                JsonObject today = MyhomeRoutes.of(store).signedToday(signedIn(p));
                return ok(today == null ? new JsonObject() : today);
            case "message/tips":
                return tips(p);
            // ---- app and framework: song downloads from the song menu and the download service (DownloadRoutes) ----
            case "songdownload/getPermission":
            case "songdownload/newGetPermission":
            case "songdownload/download":
                return DownloadRoutes.of(store).answer(api, p, signedIn(p));
            // ---- app: the home header's QR check, push device reports, the blacklist (AppRoutes) ----
            case "user/VerifyQrCode":
            case "user/LoginByQrCode":
            case "v1/report/device":
            case "user/BlackList":
            case "user/BlackPeople":
            case "user/GetBlackStatus":
                return AppRoutes.of(store).answer(api, p, signedIn(p));
            // ---- framework: song addresses and details, share log, support card, upload server (FrameworkRoutes) ----
            case "song/getSongUrl":
            case "song/SongDetailBySongIdAndKind":
            case "song/share":
            case "user/createsupportcard":
            case "upload/getserver":
            case "song":
            case "song/addsongcloud":
                return FrameworkRoutes.of(store).answer(api, p, signedIn(p));
            // ---- sign-in and sign-up ----
            case "verify/getVryCode":
            case "go/getVryCode":
            case "go/GetVryCodePost":
                return sendCode(p.get("no"));
            // ---- live notices: change the subscribed phone (LiveSubscribeLoader) ----
            case "live/subscribe/sendcode":
                return signedIn(p) == 0 ? fail(401, "请先登录") : sendCode(p.get("phone"));
            case "live/subscribe/modifyphone":
                if (signedIn(p) == 0) {
                    return fail(401, "请先登录");
                }
                return store.takeSmsCode(p.get("phone"), p.get("code"), true) ? ok(new JsonObject()) : fail(1, "验证码错误");
            case "verify/checkVryCode":
            case "go/checkVryCode":
                return store.takeSmsCode(p.get("no"), p.get("code"), false) ? ok(new JsonObject()) : fail(1, "验证码错误");
            case "verify/phCreate":
            case "go/phCreate":
                return phoneCreate(p);
            case "user/CaptchaLogin":
                return captchaLogin(p);
            case "user/MobileRegister":
                return mobileRegister(p);
            case "user/login":
                return passwordLogin(p);
            case "user/safely_login":
                return safeLogin(p);
            case "user/openlogin":
            case "user/openregister":
            case "user/v1/wx_login":
            case "user/CmQuickLogin":
                return fail(1, "third-party sign-in is not available");
            // ---- follows ----
            case "follow/create":
                return follow(p, true);
            case "follow/delete":
                return follow(p, false);
            case "follow/check":
                return followCheck(p);
            case "follow/list":
                return userList(store.followed(intOf(p.get("userid"))), p);
            case "fans/list":
                return userList(store.fans(intOf(p.get("userid"))), p);
            // ---- topics ----
            case "api/business":
                // DynamicApi's square calls: the action rides in the query
                return business(p);
            case "recent/TopicList":
                return topicPage(p);
            // ---- notification settings (NoticeApi) ----
            case "message/getnoticeset":
                return noticeSettings(p);
            case "message/noticeset":
                return noticeSet(p);
            // ---- comments ----
            case "comments/create":
                return commentCreate(p);
            case "comments/list":
                return commentList(p);
            case "comments/delete":
                return commentDelete(p);
            // ---- reports (newlive.report.LiveReportManager.reportRecent) ----
            case "recent/Report":
                return report(p);
            // ---- crowdfunding shipping addresses (active.logic.FundingApi / active.api.CrowdfundingApi) ----
            case "crowdfunding/getaddresslist":
                return addressList(p);
            case "crowdfunding/saveaddress":
                return addressSave(p, false);
            case "crowdfunding/updateaddress":
                return addressSave(p, true);
            case "crowdfunding/deleteaddress":
                return addressDelete(p);
            // ---- social/app/myhome screens ----
            case "go/search":
                // SearchApi.search: k keyword, t 0 songs (filterType 1 yc, 2 fc, 3 bz, 0 all), 1 song lists, 2 users; pn from 1, ps a page
                return search(p);
            case "recent/create":
                // the older release page (find.FindDynamicReleaseActivity through DynamicFetcher.publish): form userid, sign, content, photo
                return dynamicCreate(p);
            case "message/selfdynamic":
                // a user's own dynamics, newest first, those older than maxid ("0": from the newest)
                return selfDynamics(p);
            // ---- music: charts, my song lists, new-song grading (musicbox, dj, rank) ----
            case "rank/list":
                return musicRankList();
            case "rank/detail":
                return musicRankDetail(p);
            case "song/listsonglist":
                return musicSongLists(p);
            case "song/createsonglist":
                return musicCreateSongList(p);
            case "song/gradesongs":
                return musicGradeSongs(p);
            case "song/score":
                return musicScore(p);
            // ---- live: rooms, wallets, gift store, song ranking and the live host's api.php (LiveRoutes) ----
            case "live/room/info":
            case "live/room/setting":
            case "live/room/paystatus":
            case "live/room/buy":
            case "live/wallet":
            case "live/gift/list":
            case "live/gift/send":
            case "wealth/show":
            case "user/coin":
            case "live/rank/song":
            case "live/rank/devote":
            case "live/rank/gifts":
            case "live/rank/gift/send":
            case "follow/status":
            case "api.php":
                return LiveRoutes.of(store).answer(api, p, signedIn(p));
            // ---- fwapp: a user's song styles and identities, nickname, H5 image uploads (ProfileRoutes) ----
            case "user/updatenickname":
            case "user/getMyStyles":
            case "user/UpdateInfo":
            case "choosesong/uploadimage":
                return ProfileRoutes.of(store).answer(api, p, signedIn(p));
            // ---- live (helper live): audio room audience, admins, chat bans and fans of the day (AudioRoomRoutes) ----
            case "live/room/online":
            case "live/fans/day":
            case "live/room/permiss":
            case "live/room/upToAdmin":
            case "live/room/undoUpToAdmin":
            case "live/room/banChat":
            case "live/room/undoBanChat":
                return AudioRoomRoutes.of(store).answer(api, p, signedIn(p));
            // ---- live (helper live): anchor setup, accompaniments and red envelopes (LiveAnchorRoutes) ----
            case "live/room/uploadCover":
            case "live/room/create":
            case "live/trailer/publish":
            case "live/trailer/delete":
            case "live/accompaniment/search":
            case "live/accompaniment/url":
            case "live/accompaniment/duration":
            case "live/envelopes/rule":
            case "live/envelopes/send":
            case "live/envelopes/detail":
                return LiveAnchorRoutes.of(store).answer(api, p);
            // ---- live (helper live): doki support of musicians, fans' boards and medals, cheering ranking (DokiRoutes) ----
            case "user/DokiInfoAndTaskList":
            case "user/dokisignstatus":
            case "user/dokisign":
            case "user/DokiPunchingList":
            case "user/DokiBoxInfo":
            case "user/DokiOpenBox":
            case "user/DokiInfo":
            case "user/DokiLog":
            case "user/DokiRank":
            case "user/Dokitag":
            case "user/Dokitagset":
            case "user/DokiLevel":
            case "user/DokiTask":
            case "user/TopListShare":
            case "user/TopListShareAward":
            case "complex/GetRankingSet":
            case "complex/GetSetWeekDayList":
            case "complex/GetSetWeekRankingList":
            case "complex/GetSetMonthRankList":
            case "complex/GetFixedTimeRankList":
            case "Doki/FollowList":
                return DokiRoutes.of(store).answer(api, p, signedIn(p));
            // ---- live (helper live): the usage-analytics log server (UMS HttpReporter posts to log.example/events) ----
            case "events":
                return "log.example".equals(host) ? LiveRoutes.of(store).logEvent(p) : null;
            // user-built competitions (ActiveRoutes)
            case "subject/api/activity/isUserCanReleaseActivity":
            case "subject/api/activity/getReleaseActivityList":
            case "subject/api/activity/getUserReleaseActivityList":
            case "subject/api/activity/getUserPartakeActivityList":
                return ActiveRoutes.of(store).answer(api, p, signedIn(p));
            // ---- social: circles, people search, friends, channels (SocialRoutes) ----
            case "circle/circlemain":
            case "circle/CircleMain":
            case "go/searchmusician":
            case "channel/channel":
            case "channel/findchannelbyid":
            case "channel/song":
            case "channel/like":
            case "channel/likecancel":
            case "channel/islike":
            case "FriendsChain/RecommendNew":
            case "FriendsChain/GetMusician":
            case "FriendsChain/GetNewFriends":
            case "FriendsChain/GetMsg":
            case "FriendsChain/InviteReward":
            case "FriendsChain/SaveFriends":
            case "FriendsChain/list":
            case "FriendsChain/MutiAttent":
            case "circle/signin":
            case "message/dynamic":
            case "FriendsChain/NewUserRcm":
            case "message/dynamicdetail":
            case "message/operateLike":
            case "message/SupportOperate":
            case "recent/delete":
            case "comments/DynamicCommentLike":
            case "comments/DynamicCommentLikeCancel":
            case "song/songcommentlike":
            case "song/songcommentlikecancel":
            case "song/songlistcommentlike":
            case "song/songlistcommentlikecancel":
            case "song/getsongs":
            case "songlist/webrecommendnew":
            case "songlist/stylesonglists":
            case "musician/stylemusicians":
            case "rank/stylerank":
            case "comments/FindComment":
            case "recent/TopicDetail":
            case "song_search_v2":
                // the hall of fame's week rank (circle/list_famous_week_rank) is the music section's
                JsonElement social = SocialRoutes.of(store).answer(api, p, signedIn(p));
                return social != null ? social : MusicRoutes.of(store).answer(api, p, signedIn(p));
            case "container/v1/image":
            case "app/":
                // the song book's pick (SongBookRequest): the singer's picture, then the song's share page
                return "image-service.example".equals(host) || "share-service.example".equals(host)
                        ? SocialRoutes.of(store).songBookPick(api, p) : null;
            case "comments/createv2":
                // SongListApi.createComment (musicbox): a comment or, with commentId, a reply, in a JSON body
                return commentCreate(p);
            // ---- video: 合拍 comments (VideoRoutes; the vlog actions ride on api/business, see business()) ----
            case "mv/CommentList":
            case "mv/CommentOpearate":
                return VideoRoutes.of(store).answerMv(api, p, signedIn(p));
            case "mv/CheckShootStatus":
            case "mv/ShootTogetherDetail":
            case "mv/RecommendOfDay":
            case "mv/OriginMv":
            case "mv/ShootTogetherPost":
            case "user/CheckBindNew":
                return VideoRoutes.of(store).answerShootTogether(api, p, signedIn(p));
            case "other/auth":
                return VideoRoutes.of(store).answerUploadAuth(p, signedIn(p));
            // ---- music: play-page problem reports, adding songs to a song list, the hall of fame's week rank (MusicRoutes) ----
            case "other/insertappproblem":
            case "song/createsonglistsong":
            // music: search, support, song lists, albums, MVs, classification, the arranger
            case "go/searchOverall":
            case "go/getPortrait":
            case "song/supportsong":
            case "song/supportnumber":
            case "song/songfanssupportrank":
            case "songlist/hotsupportranklist":
            case "song/getsonglist":
            case "song/getsonglistsong":
            case "song/deletesonglistsong":
            case "song/updatesonglist":
            case "songlist/songlistrecommend":
            case "complex/classification":
            case "go/search/songSquare":
            case "arranger/upload1/getConfig":
            case "arranger/upload1/getList":
            case "arranger/upload1/mixAudioAsync":
            case "arranger/upload1/mixAudioDirect":
            case "arranger/upload1/getMixAsyncResult":
            case "arranger/upload1/saveAudio":
            case "songlist/AlbumDetail":
            case "mv/detail":
            case "mv/CollectList":
            case "go/postLocalMusicbox":
            // music: song-list and album comments
            case "song/songlistcommentlist":
            case "songlist/AlbumListOther":
            case "song/songlistcollectionlist":
            case "song/songlistcollectioncheck":
            case "songlist/sort_songs":
            case "mv/play":
            case "mv/collectOperate":
            case "song/radio_drama_info":
            case "song/radio_drama_recommend":
                return MusicRoutes.of(store).answer(api, p, signedIn(p));
            // music: the lyric service's candidates and downloads (LyricSearcher through KugouApi)
            case "search":
                return "lyric-search.example".equals(host) ? MusicRoutes.of(store).lyricCandidates(p) : null;
            case "download":
                return "lyrics.example".equals(host) ? MusicRoutes.of(store).lyricDownload(p) : null;
            // ---- myhome: wealth, VIP, sign-in calendar, musician pages (MyhomeRoutes) ----
            case "wealth/intro":
            case "songlist/copy":
            case "user/getcert":
            case "bank/settleTips":
            case "space/getSystemBackground":
            case "space/setUserBackground":
            case "user/CheckMusicianSettleLimit":
            case "user/dj":
            case "user/djpost":
            case "song/collection":
            case "message/BlockMessageList":
            case "user/sign":
            case "Sign/GetsignList":
            case "OwnerPage/Receive":
            case "songlist/AlbumBuy":
            case "props/detail":
            case "props/buy":
            case "musician/GoodLists":
            case "musician/UserBillInfo":
            case "musician/sign":
            case "song/ListSongs":
            case "songlist/AlbumSongs":
            case "musician/GoodsChange":
            case "musician/GoodsChangeLog":
            case "musician/GoodsChangeLogDetail":
            case "musician/ydlog":
            case "Musician/GetRemaining":
            case "wealth/gdlog":
            case "song/owner":
            case "song/RecommandSongByCard":
            case "user/StarFind":
            case "message/related":
            case "message/listnotices":
            case "user/login_info":
            case "wealth/change":
            case "bank/beanlist":
            case "bank/settle_v2":
            case "user/MyStarFindCards":
            case "user/UserProduction":
            case "complex/allworks":
            case "Sign/ReSign":
            case "user/addvisit":
            case "song/songdelete":
            case "song/hidesongs":
            case "song/publicsong":
            case "song/mainsong":
            case "user/getMusicianInfo":
            case "message/sysnotice":
            case "user/getMusicianEnum":
            case "user/applySettleMusician":
            case "user/updateMusicianInfo":
            case "Musician/GetCandidateId":
            case "Musician/AuditCandidate":
            case "songlist/AlbumList":
            case "songlist/AlbumHot":
            case "OwnerPage/GetGiftList":
            case "OwnerPage/SendGift":
            case "OwnerPage/GetRankList":
                return MyhomeRoutes.of(store).answer(api, p, signedIn(p));
            // ---- w2play: the MV list by type (MvRoutes) ----
            case "mv/list":
                return MvRoutes.of(store).answer(api, p);
            // ---- w2app: the musician application behind ApplyMusicianActivity (MusicianApplyRoutes) ----
            case "user/checkMusician":
            case "user/musician":
                return MusicianApplyRoutes.of(store).answer(api, p, signedIn(p));
            // ---- w2myhome: musician lists and private letters (MyhomeSocialRoutes) ----
            case "user/listmusician":
            case "musician/latestList":
            case "musician/onlineList":
            case "message/showletterbypage":
            case "message/sendLetter":
            case "message/deleteLetter":
                return MyhomeSocialRoutes.of(store).answer(api, p, signedIn(p));
            // ---- w2video: the editor's filter list (FilterProtocol, on api.example; VideoRoutes) ----
            case "mfx-shortvideo/conf/filters/v3":
                return VideoRoutes.of(store).answerFilters();
            case "mfx-shortvideo/conf/video/encode-mode":
                return VideoRoutes.of(store).answerEncodeMode(p);
            case "mfx-shortvideo/kadian/recommend/general":
            case "mfx-shortvideo/kadian/recommend/audios":
                return VideoRoutes.of(store).answerRecommend(api, p);
            default:
                if (api.toLowerCase().contains("pay")) {
                    return fail(1, "unpaid");
                }
                return null;
        }
    }

    /** The risk-control answer that holds this request back (MyhomeRoutes.riskCheck), or null. */
    JsonObject risk(String path, Map<String, String> p) {
        String api = path.startsWith("/api/") ? path.substring("/api/".length()) : path.substring(Math.min(1, path.length()));
        return MyhomeRoutes.of(store).riskCheck(api, p, signedIn(p));
    }

    // ---- social/app/myhome screens: song search, a user's own dynamics ----

    /** SearchApi.search, read by search.request.SearchResultParser: songs, song lists or users whose name holds the keyword (any case), one page of them. */
    private JsonElement search(Map<String, String> p) {
        String key = p.get("k") == null ? "" : p.get("k");
        if (key.contains("%")) {
            key = ApiServer.decode(key);
        }
        key = key.trim().toLowerCase();
        int kind = intOf(p.get("t"));
        int filter = intOf(p.get("filterType"));
        int size = Math.max(1, intOf(p.get("ps")));
        int from = Math.max(0, intOf(p.get("pn")) - 1) * size;
        JsonArray found = new JsonArray();
        if (kind == 0) {
            for (JsonObject song : store.songs.values()) {
                if (Store.text(song, "name").toLowerCase().contains(key)
                        && (filter == 0 || song.get("type").getAsInt() == filter)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("songId", song.get("id").getAsInt());
                    row.addProperty("songName", Store.text(song, "name"));
                    row.addProperty("type", song.get("type").getAsInt());
                    row.addProperty("popularity", song.has("plays") ? song.get("plays").getAsLong() : 0);
                    JsonObject owner = store.user(song.get("userId").getAsInt());
                    row.addProperty("singerId", song.get("userId").getAsInt());
                    row.addProperty("singer", owner == null ? "" : Store.text(owner, "nickname"));
                    found.add(row);
                }
            }
        } else if (kind == 1) {
            for (JsonObject list : store.songLists) {
                if (Store.text(list, "title").toLowerCase().contains(key)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("listId", String.valueOf(list.get("id").getAsInt()));
                    row.addProperty("listName", Store.text(list, "title"));
                    row.addProperty("userId", list.get("userId").getAsInt());
                    found.add(row);
                }
            }
        } else if (kind == 2) {
            for (JsonObject user : store.users.values()) {
                if (Store.text(user, "nickname").toLowerCase().contains(key)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", user.get("id").getAsInt());
                    row.addProperty("userName", Store.text(user, "nickname"));
                    found.add(row);
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.add(kind == 0 ? "songArray" : kind == 1 ? "songMenu" : "user", page);
        // the exact-name musician ahead of the songs: none (ID 0)
        data.add("certainMember", new JsonArray());
        data.addProperty("count", found.size());
        return ok(data);
    }

    /**
     * recent/create: the dynamic of the user the sign names (the older page also sends its userid,
     * which must be that user), text and optionally a song (songid, songtype), its images (imgurls
     * or file[] parts), the musician a recommendation card counts for (cardno, musicianid) and the
     * dynamic it forwards (sourceid, shareddynamicid), added to the square's dynamics in their
     * shape (Dynamic.fromJson).
     */
    private JsonElement dynamicCreate(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0 || (p.containsKey("userid") && me != intOf(p.get("userid")))) {
            return fail(401, "请先登录");
        }
        String content = p.get("content") == null ? "" : p.get("content").trim();
        JsonObject song = store.songs.get(intOf(p.get("songid")));
        // a forward names the dynamic it forwards (its source, or the shared one)
        JsonObject repeat = null;
        for (JsonElement row : store.dynamics) {
            String id = Store.text(row.getAsJsonObject(), "id");
            if (id.equals(p.get("sourceid")) || (repeat == null && id.equals(p.get("shareddynamicid")))) {
                repeat = row.getAsJsonObject();
            }
        }
        // the images: the urls the page uploaded them to, else one address for each file part
        List<String> images = new java.util.ArrayList<String>();
        for (String url : p.get("imgurls") == null ? new String[0] : p.get("imgurls").split(",")) {
            if (!url.trim().isEmpty()) {
                images.add(url.trim());
            }
        }
        JsonObject musician = p.get("cardno") == null || p.get("cardno").isEmpty() ? null : store.user(intOf(p.get("musicianid")));
        if (content.isEmpty() && song == null && repeat == null && images.isEmpty() && intOf(p.get("file[].files")) == 0) {
            return fail(1, "内容不能为空");
        }
        JsonObject owner = store.user(me);
        JsonObject user = new JsonObject();
        user.addProperty("ID", me);
        user.addProperty("NN", owner == null ? "" : Store.text(owner, "nickname"));
        user.addProperty("I", owner == null ? "" : Store.text(owner, "image"));
        JsonObject dynamic = new JsonObject();
        synchronized (store) {
            long id = 7001;
            long newest = 0;
            for (JsonElement row : store.dynamics) {
                id = Math.max(id, row.getAsJsonObject().get("id").getAsLong() + 1);
                newest = Math.max(newest, row.getAsJsonObject().get("createtime").getAsLong());
            }
            dynamic.addProperty("id", String.valueOf(id));
            dynamic.addProperty("dynamicId", String.valueOf(id));
            dynamic.addProperty("type", song == null ? "tw" : Store.text(song, "kind"));
            dynamic.addProperty("dynamicType", song == null ? 4 : Math.max(1, song.get("type").getAsInt()));
            if (song != null) {
                JsonObject singer = store.user(song.get("userId").getAsInt());
                dynamic.addProperty("belongId", Store.text(song, "id"));
                dynamic.addProperty("dynamicName", Store.text(song, "name"));
                dynamic.addProperty("singer", singer == null ? "" : Store.text(singer, "nickname"));
            }
            if (repeat != null) {
                dynamic.addProperty("dynamicType", 17);
                dynamic.add("repeat", repeat.deepCopy());
            }
            for (int n = images.size(); n < intOf(p.get("file[].files")); n++) {
                images.add("http://img.example/dynamic/" + id + "-" + (n + 1) + ".jpg");
            }
            JsonArray pictures = new JsonArray();
            for (String url : images) {
                JsonArray picture = new JsonArray();
                picture.add("400*400");
                picture.add(url);
                pictures.add(picture);
            }
            dynamic.add("images", pictures);
            if (musician != null) {
                // the recommendation card counts for the musician: 为<musician>打榜
                JsonObject support = new JsonObject();
                support.addProperty("ID", musician.get("id").getAsInt());
                support.addProperty("NN", Store.text(musician, "nickname"));
                support.addProperty("I", Store.text(musician, "image"));
                dynamic.add("userSupport", support);
            }
            dynamic.addProperty("content", content);
            dynamic.addProperty("likes", 0);
            dynamic.addProperty("comments", 0);
            dynamic.addProperty("createtime", Math.max(newest + 1, System.currentTimeMillis() / 1000));
            dynamic.add("user", user);
            store.dynamics.add(dynamic);
        }
        // the new release page (DynamicTask) reads the whole dynamic back; the older one only its id
        return ok(dynamic.deepCopy());
    }

    /** message/selfdynamic: up to 20 of the user's dynamics, newest (highest id) first, below maxid unless it is 0. */
    private JsonElement selfDynamics(Map<String, String> p) {
        int owner = intOf(p.get("userid"));
        long below = intOf(p.get("maxid"));
        List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonElement row : store.dynamics) {
                JsonObject dynamic = row.getAsJsonObject();
                long id = dynamic.get("id").getAsLong();
                if (dynamic.getAsJsonObject("user").get("ID").getAsInt() == owner && (below <= 0 || id < below)) {
                    rows.add(dynamic);
                }
            }
        }
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
            }
        });
        JsonArray page = new JsonArray();
        for (int i = 0; i < rows.size() && i < 20; i++) {
            page.add(rows.get(i));
        }
        return ok(page);
    }

    // ---- the square (动态广场): id pages, then rows by id ----

    private JsonElement business(Map<String, String> p) {
        String action = p.get("action");
        if ("message/get_square_hot".equals(action) || "message/get_square_new".equals(action)) {
            return squareIds(p, "message/get_square_hot".equals(action));
        }
        if ("message/list_square_messages".equals(action)) {
            return squareMessages(p.get("msg_ids"), signedIn(p));
        }
        // ---- video: vlog info, comments, deletion, lists and collections (VideoRoutes) ----
        if (action != null && action.startsWith("vlog/")) {
            return VideoRoutes.of(store).answer(action, p, signedIn(p));
        }
        // the musician centre's actions (one-key publish) are answered by MyhomeRoutes
        return MyhomeRoutes.of(store).business(action, p, signedIn(p));
    }

    /** One page (pi from 1, ps ids) of the square's dynamic ids: hot by likes, new by time, highest first. */
    private JsonElement squareIds(Map<String, String> p, final boolean hot) {
        List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
        for (JsonElement dynamic : store.dynamics) {
            rows.add(dynamic.getAsJsonObject());
        }
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String key = hot ? "likes" : "createtime";
                return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
            }
        });
        int size = Math.max(1, intOf(p.get("ps")));
        int from = Math.max(0, intOf(p.get("pi")) - 1) * size;
        JsonArray ids = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            ids.add(rows.get(i).get("id").getAsLong());
        }
        return ok(ids);
    }

    /** The dynamics of a comma-separated id list (a trailing comma is allowed), in its order. */
    private JsonElement squareMessages(String ids, int me) {
        JsonArray rows = new JsonArray();
        for (String id : (ids == null ? "" : ids).split(",")) {
            for (JsonElement dynamic : store.dynamics) {
                if (id.trim().equals(dynamic.getAsJsonObject().get("id").getAsString())) {
                    rows.add(SocialRoutes.of(store).shown(dynamic.getAsJsonObject(), me));
                }
            }
        }
        return ok(rows);
    }

    // ---- envelopes ----

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("status", 1);
        answer.addProperty("code", 0);
        answer.addProperty("message", "");
        answer.add("data", data);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("status", 0);
        answer.addProperty("code", code);
        answer.addProperty("error_code", code);
        answer.addProperty("message", message);
        answer.addProperty("msg", message);
        answer.addProperty("error_msg", message);
        return answer;
    }

    /** The member of a redirect answer (moved): ApiServer sends it as a 302 whose Location is its value. */
    private static final String MOVED = "moved.Location";

    /** A redirect to the address: ApiServer answers 302 with it as the Location header, and no body. */
    static JsonObject moved(String address) {
        JsonObject answer = new JsonObject();
        answer.addProperty(MOVED, address);
        return answer;
    }

    /** The address a redirect answer (moved) sends to, or null for any other answer. */
    static String movedTo(JsonElement answer) {
        return answer != null && answer.isJsonObject() && answer.getAsJsonObject().has(MOVED)
                ? answer.getAsJsonObject().get(MOVED).getAsString() : null;
    }

    private static JsonObject object(JsonObject parent, String name) {
        return parent.has(name) ? parent.getAsJsonObject(name) : new JsonObject();
    }

    static int intOf(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Page page (from 1) of size rows: all's rows from (page - 1) * size up to page * size, those there are. */
    static <T> List<T> page(List<T> all, int page, int size) {
        List<T> rows = new java.util.ArrayList<T>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    /** The same page of a JSON array's rows, as a JSON array. */
    static JsonArray page(JsonArray all, int page, int size) {
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    /** The signed-in user of a request's sign (sent plain or URL-encoded), or 0. */
    private int signedIn(Map<String, String> p) {
        String sign = p.get("sign");
        int id = store.userOf(sign);
        return id != 0 || sign == null ? id : store.userOf(ApiServer.decode(sign));
    }

    // ---- entities, in the keys of the app's parsers ----

    /** A user for SongParser.parseUser (ID/NN/I...) and the snake-case readers (user_id/nickname/image). */
    private JsonObject userJson(JsonObject user) {
        int id = user.get("id").getAsInt();
        JsonObject json = new JsonObject();
        json.addProperty("ID", id);
        json.addProperty("NN", Store.text(user, "nickname"));
        json.addProperty("I", Store.text(user, "image"));
        json.addProperty("M", Store.text(user, "memo"));
        json.addProperty("SX", user.has("sex") ? user.get("sex").getAsInt() : 0);
        json.addProperty("TFS", store.fans(id).size());
        json.addProperty("TFD", store.followed(id).size());
        json.addProperty("user_id", id);
        json.addProperty("userid", id);
        json.addProperty("nickname", Store.text(user, "nickname"));
        json.addProperty("image", Store.text(user, "image"));
        json.addProperty("bigv", 0);
        // music: AU, the user's real-name certification as the catalogue's myhome certs hold it
        json.addProperty("AU", MusicRoutes.certification(id));
        // myhome: the musician settle status under User's own name (SongParser; the "me" tab's 音乐人中心 opens the centre or the application by it)
        json.addProperty("musicianSettleStatus", MyhomeRoutes.of(store).settleStatusOf(id));
        // myhome: MC 1 for a settled musician (status 2: the catalogue's myhome.musicians), whose page is the singer page
        json.addProperty("MC", MyhomeRoutes.of(store).settleStatusOf(id) == 2 ? 1 : 0);
        // myhome: the musician profile under User's own name (SongParser), which the profile form (资料编辑) shows
        json.add("musicianSttleInfo", MyhomeRoutes.of(store).settleInfoOf(id));
        return json;
    }

    /** A song for TypeRequest.parseSongList (song_id, song_name, song_type, user). */
    private JsonObject songJson(JsonObject song) {
        JsonObject json = new JsonObject();
        json.addProperty("song_id", song.get("id").getAsInt());
        json.addProperty("song_name", Store.text(song, "name"));
        json.addProperty("song_type", song.has("type") ? song.get("type").getAsInt() : 1);
        json.addProperty("song_kind", Store.text(song, "kind"));
        json.addProperty("song_url", Store.text(song, "url"));
        json.addProperty("song_cover", Store.text(song, "cover"));
        json.addProperty("play_count", song.has("plays") ? song.get("plays").getAsInt() : 0);
        JsonObject owner = store.user(song.get("userId").getAsInt());
        json.add("user", owner == null ? new JsonObject() : userJson(owner));
        return json;
    }

    // ---- answers ----

    private JsonElement songPage(Map<String, String> p) {
        int page = Math.max(1, intOf(p.get("page")));
        int size = intOf(p.get("pageSize"));
        if (size <= 0) {
            size = 20;
        }
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonObject song : store.songs.values()) {
            if (index >= (page - 1) * size && index < page * size) {
                list.add(songJson(song));
            }
            index++;
        }
        JsonObject answer = ok(list);
        answer.addProperty("count", store.songs.size());
        return answer;
    }

    /**
     * One song for SongParser.requestSongDetail / parseSongWithUser: the short keys of its
     * songfields (ID, SN, SK, SW lyrics, S singer) and the uploader under "user" (ID, NN, I).
     */
    private JsonElement songDetail(Map<String, String> p) {
        // music: also a radio drama's episode (the catalogue's radioDramas)
        JsonObject song = store.songs.containsKey(intOf(p.get("songid"))) ? store.songs.get(intOf(p.get("songid"))) : MusicRoutes.episode(intOf(p.get("songid")));
        if (song == null || !Store.text(song, "kind").equals(p.get("songtype"))) {
            return fail(1, "歌曲不存在");
        }
        JsonObject json = new JsonObject();
        json.addProperty("ID", song.get("id").getAsInt());
        json.addProperty("SN", Store.text(song, "name"));
        json.addProperty("SK", Store.text(song, "kind"));
        json.addProperty("SW", Store.text(song, "lyrics"));
        JsonObject owner = store.user(song.get("userId").getAsInt());
        json.addProperty("S", owner == null ? "" : Store.text(owner, "nickname"));
        json.add("user", owner == null ? new JsonObject() : userJson(owner));
        // music: the song's state (1 passed review) and whether it is a radio drama (musicType 1)
        MusicRoutes.addState(json, song);
        return ok(json);
    }

    /**
     * AutoUpdater (ApiUrls.appLinkCheckUrl, /check/6/<versionCode>): code 200 and the catalogue's
     * release (config.appRelease) when it is newer than the caller's version, else the caller's own.
     */
    private JsonElement appLinkCheck(String versionCode) {
        JsonObject release = object(store.config, "appRelease");
        boolean newer = release.has("versionCode") && release.get("versionCode").getAsInt() > intOf(versionCode);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("name", newer ? Store.text(release, "name") : "");
        answer.addProperty("versionName", newer ? Store.text(release, "versionName") : "");
        answer.addProperty("versionCode", newer ? release.get("versionCode").getAsString() : String.valueOf(intOf(versionCode)));
        answer.addProperty("forceUpdate", newer ? release.get("forceUpdate").getAsInt() : 0);
        answer.addProperty("desc", newer ? Store.text(release, "desc") : "");
        answer.addProperty("url", newer ? Store.text(release, "url") : "");
        return answer;
    }

    /** UpdateChecker: code 200 and the newest version there is, which is the one the app runs. */
    private JsonElement versionCheck(Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("version", intOf(p.get("ver")));
        data.addProperty("isforce", 0);
        data.addProperty("content", "");
        data.addProperty("url", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "");
        answer.add("data", data);
        return answer;
    }

    /** The search bar's hot words: the most played song names. */
    private JsonElement hotWords() {
        List<JsonObject> byPlays = new java.util.ArrayList<JsonObject>(store.songs.values());
        java.util.Collections.sort(byPlays, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("plays").getAsInt(), a.get("plays").getAsInt());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject song : byPlays) {
            JsonObject word = new JsonObject();
            word.addProperty("key", Store.text(song, "name"));
            word.addProperty("type", "");
            list.add(word);
        }
        return ok(list);
    }

    /** The poll's counters (PollData): new fans and comments on the user's songs by others. */
    private JsonElement tips(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        int comments = 0;
        for (JsonObject song : store.songs.values()) {
            if (song.get("userId").getAsInt() == me) {
                for (JsonObject comment : store.comments(Store.text(song, "kind"), Store.text(song, "id"))) {
                    if (comment.get("userId").getAsInt() != me) {
                        comments++;
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("unreadFollow", store.fans(me).size());
        data.addProperty("unreadComment", comments);
        data.addProperty("message", 0);
        data.addProperty("notice", 0);
        ActiveRoutes.of(store).addNews(data, me);
        return ok(data);
    }

    private JsonElement userInfo(Map<String, String> p) {
        JsonObject user = store.user(intOf(p.get("userid")));
        if (user == null) {
            return fail(1, "no such user");
        }
        // A signed-in user who opens someone else's page is one of that page's visitors.
        int me = signedIn(p);
        if (me != 0 && me != user.get("id").getAsInt()) {
            store.visit(user.get("id").getAsInt(), me);
        }
        return ok(userJson(user));
    }

    /** MyHomeApi.getVisitors: a page of the owner's visitors, the latest first, each with VT (the visit time, seconds). */
    private JsonElement visitors(Map<String, String> p) {
        List<long[]> visits = store.visitors(intOf(p.get("owneruserid")));
        int page = Math.max(1, intOf(p.get("pageindex")));
        int size = intOf(p.get("pagesize"));
        if (size <= 0) {
            size = 20;
        }
        JsonArray list = new JsonArray();
        for (long[] visit : page(visits, page, size)) {
            JsonObject visitor = store.user((int) visit[0]);
            if (visitor != null) {
                JsonObject json = userJson(visitor);
                json.addProperty("VT", visit[1]);
                list.add(json);
            }
        }
        JsonObject answer = ok(list);
        answer.addProperty("count", visits.size());
        return answer;
    }

    private JsonElement sendCode(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return fail(1, "请输入手机号");
        }
        store.makeSmsCode(phone.trim());
        return ok(new JsonObject());
    }

    private JsonObject signedInAnswer(JsonObject user) {
        int id = user.get("id").getAsInt();
        JsonObject data = userJson(user);
        data.addProperty("sign", store.signIn(id));
        data.addProperty("isBindMobile", 1);
        data.addProperty("is_register", 0);
        ApiServer.log("signed in user " + id);
        return ok(data);
    }

    private JsonElement captchaLogin(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!store.takeSmsCode(mobile, p.get("code"), true)) {
            return fail(1, "验证码错误");
        }
        JsonObject user = store.userByMobile(mobile);
        if (user != null) {
            return signedInAnswer(user);
        }
        // No account for this phone: an empty sign, and what MobileRegister needs to make one.
        String regPass = store.token();
        synchronized (pendingRegistrations) {
            pendingRegistrations.put(regPass, mobile);
        }
        JsonObject data = new JsonObject();
        data.addProperty("sign", "");
        data.addProperty("m_no", mobile);
        data.addProperty("m_no_fp", mobile);
        data.addProperty("reg_pass", regPass);
        data.addProperty("check", 1);
        return ok(data);
    }

    private JsonElement mobileRegister(Map<String, String> p) {
        String mobile;
        synchronized (pendingRegistrations) {
            mobile = pendingRegistrations.remove(p.get("regPass"));
        }
        if (mobile == null || !mobile.equals(p.get("mobileEnc"))) {
            return fail(1, "注册信息已失效");
        }
        JsonObject user = store.userByMobile(mobile);
        if (user == null) {
            user = store.addUser(mobile, "", p.get("nickname"));
        }
        return signedInAnswer(user);
    }

    private JsonElement phoneCreate(Map<String, String> p) {
        String phone = p.get("no");
        if (!store.takeSmsCode(phone, p.get("code"), true)) {
            return fail(1, "验证码错误");
        }
        if (store.userByMobile(phone) != null) {
            return fail(2, "该手机号已注册");
        }
        return signedInAnswer(store.addUser(phone, p.get("passwd"), null));
    }

    private JsonElement passwordLogin(Map<String, String> p) {
        String account = p.get("username") != null ? p.get("username") : p.get("user_name");
        JsonObject user = store.userByAccount(account);
        if (user == null || !Store.text(user, "password").equals(p.get("password"))) {
            return fail(1, "用户名或密码错误");
        }
        return signedInAnswer(user);
    }

    /**
     * LoginApi.safeLogin (https://api.example/user/safely_login): user_name comes plain; the
     * password is AES-sealed under a key sealed with the product server's RSA key, which no
     * stand-in holds, so the account alone is checked. LoginLogic reads data.user_id and data.sign.
     */
    private JsonElement safeLogin(Map<String, String> p) {
        JsonObject user = store.userByAccount(p.get("user_name"));
        if (user == null) {
            user = store.userByMobile(p.get("user_name"));
        }
        if (user == null) {
            return fail(1, "用户名或密码错误");
        }
        JsonObject answer = (JsonObject) signedInAnswer(user);
        answer.getAsJsonObject("data").addProperty("user_id", user.get("id").getAsInt());
        return answer;
    }

    /**
     * other/Pop (AppConfigLogic, read as MainPopEntity): the catalogue's home popup, with each
     * listed song filled in from the store, for whoever asks (userId when signed in); none when
     * the catalogue has none.
     */
    private JsonElement homePopup(Map<String, String> p) {
        JsonObject pop = ApiServer.catalogue().getAsJsonObject("homePopup");
        if (pop == null) {
            return ok(new JsonObject());
        }
        JsonArray list = new JsonArray();
        for (JsonElement row : pop.getAsJsonArray("list")) {
            JsonObject item = row.getAsJsonObject().deepCopy();
            JsonObject song = item.has("songId") ? store.songs.get(item.get("songId").getAsInt()) : null;
            if (song != null) {
                // a song entry (type 2) names it as "id|kind"
                item.addProperty("cid", song.get("id").getAsInt() + "|" + Store.text(song, "kind"));
                item.addProperty("title", Store.text(song, "name"));
                item.addProperty("pic", Store.text(song, "cover"));
                int me = intOf(p.get("userId"));
                item.addProperty("is_follow", me != 0 && store.followed(me).contains(song.get("userId").getAsInt()) ? 1 : 0);
            }
            list.add(item);
        }
        JsonObject data = pop.deepCopy();
        data.add("list", list);
        return ok(data);
    }

    /** The catalogue's launch ads whose window (begin/end, seconds) holds now, as SplashImageManager reads them. */
    private JsonElement launchAds() {
        long now = System.currentTimeMillis() / 1000;
        JsonArray ads = new JsonArray();
        JsonObject catalogue = ApiServer.catalogue();
        if (catalogue.has("launchAds")) {
            for (JsonElement ad : catalogue.getAsJsonArray("launchAds")) {
                JsonObject row = ad.getAsJsonObject();
                if (row.get("begin").getAsLong() <= now && now <= row.get("end").getAsLong()) {
                    ads.add(row);
                }
            }
        }
        return ads;
    }

    private JsonElement follow(Map<String, String> p, boolean on) {
        int me = signedIn(p);
        int other = intOf(p.get("followuserid"));
        if (me == 0) {
            return fail(401, "请先登录");
        }
        if (store.user(other) == null) {
            return fail(1, "no such user");
        }
        store.follow(me, other, on);
        // the followed user, and the follow flag only while followed (the clients read its absence as unfollowed)
        JsonObject data = new JsonObject();
        data.addProperty("userid", other);
        if (on) {
            data.addProperty("follow", 1);
        }
        return ok(data);
    }

    private JsonElement followCheck(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("follow", store.followed(me).contains(intOf(p.get("followuserid"))) ? 1 : 0);
        return ok(data);
    }

    private JsonElement userList(List<Integer> ids, Map<String, String> p) {
        int page = Math.max(1, intOf(p.get("pageindex")));
        int size = intOf(p.get("pagesize"));
        if (size <= 0) {
            size = 20;
        }
        JsonArray list = new JsonArray();
        for (int id : page(ids, page, size)) {
            JsonObject user = store.user(id);
            if (user != null) {
                list.add(userJson(user));
            }
        }
        JsonObject answer = ok(list);
        answer.addProperty("count", ids.size());
        return answer;
    }

    /** SubjectListApi: a page (pageIndex from 1, pageSize) of topics in SubjectDetail's keys (ID, Title, Img, ...). */
    private JsonElement topicPage(Map<String, String> p) {
        int page = Math.max(1, intOf(p.get("pageIndex")));
        int size = intOf(p.get("pageSize"));
        if (size <= 0) {
            size = 20;
        }
        JsonObject answer = ok(page(store.topics, page, size));
        answer.addProperty("count", store.topics.size());
        return answer;
    }

    /** NotifyStatusLoader reads comment, letter, at, collect, like, starFind and share: 1 on, 2 off. */
    private JsonElement noticeSettings(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<Integer, String> type : Store.NOTICE_TYPES.entrySet()) {
            data.addProperty(type.getValue(), store.noticeSetting(me, type.getKey()));
        }
        return ok(data);
    }

    /** One switch: type (1 comment, 2 letter, 4 at, 5 like, 6 collect, 7 starFind, 8 share), set 1 on or 2 off. */
    private JsonElement noticeSet(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        int type = intOf(p.get("type"));
        int set = intOf(p.get("set"));
        if (!Store.NOTICE_TYPES.containsKey(type) || (set != 1 && set != 2)) {
            return fail(1, "参数错误");
        }
        store.setNoticeSetting(me, type, set);
        return ok(new JsonObject());
    }

    private JsonElement commentCreate(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) {
            return fail(1, "评论内容不能为空");
        }
        if (content.contains("%")) {
            // The app URL-encodes the text before its form encoding.
            content = ApiServer.decode(content);
        }
        JsonObject comment = store.addComment(p.get("rootKind"), p.get("rootId"), me, content, p.get("commentId"));
        JsonObject answer = ok(new JsonObject());
        answer.addProperty("id", Store.text(comment, "id"));
        return answer;
    }

    /** CommentApi.fetchComments: data is an array of objects, each with a "comments" array. */
    private JsonElement commentList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        int me = signedIn(p);
        // a dynamic made for a musician (userSupport) is asked for as supportdynamic; the app posts its comments as dynamicWord
        String kind = "supportdynamic".equals(p.get("rootKind")) ? "dynamicWord" : p.get("rootKind");
        for (JsonObject comment : store.comments(kind, p.get("rootId"))) {
            JsonObject json = commentJson(comment, me);
            JsonArray replies = new JsonArray();
            for (JsonElement reply : comment.getAsJsonArray("replies")) {
                JsonObject replyJson = commentJson(reply.getAsJsonObject(), me);
                replyJson.add("replyUser", json.get("user"));
                replies.add(replyJson);
            }
            json.add("replys", replies);
            json.addProperty("repliesCount", replies.size());
            list.add(json);
        }
        JsonObject page = new JsonObject();
        page.add("comments", list);
        JsonArray data = new JsonArray();
        data.add(page);
        JsonObject answer = ok(data);
        answer.addProperty("count", list.size());
        return answer;
    }

    /** A comment's time (stored in ms) as the comment rows show it, as it comes (CommentViewHolder, MsgFragment). */
    static String shownTime(JsonObject comment) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Long.parseLong(Store.text(comment, "createTime"))));
    }

    /** A comment with its likes ("like") and, liked by the user asking, that user's id ("userId", as the parsers read a like). */
    private JsonObject commentJson(JsonObject comment, int me) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Store.text(comment, "id"));
        java.util.Set<Integer> likers = store.likers("comment:" + Store.text(comment, "id"));
        json.addProperty("like", likers.size());
        if (me != 0 && likers.contains(me)) {
            json.addProperty("userId", String.valueOf(me));
        }
        json.addProperty("content", Store.text(comment, "content"));
        json.addProperty("createTime", shownTime(comment));
        JsonObject user = store.user(comment.get("userId").getAsInt());
        json.add("user", user == null ? new JsonObject() : userJson(user));
        return json;
    }

    private JsonElement commentDelete(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        String id = p.get("replyId") != null ? p.get("replyId") : p.get("commentId");
        return store.deleteComment(String.valueOf(id), me) ? ok(new JsonObject()) : fail(1, "评论不存在");
    }

    /** The signed-in user's addresses, oldest first, as the app's Address (Gson, capitalised names). */
    private JsonElement addressList(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        JsonArray list = new JsonArray();
        for (JsonObject address : store.addresses(me)) {
            list.add(address);
        }
        JsonObject answer = ok(list);
        answer.addProperty("count", list.size());
        return answer;
    }

    /** saveaddress adds one; updateaddress rewrites the one with that id (the user's own only). */
    private JsonElement addressSave(Map<String, String> p, boolean update) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        for (String field : new String[] {"consignee", "location", "streetAddress", "mobile"}) {
            String value = p.get(field);
            if (value == null || value.trim().isEmpty()) {
                return fail(1, "收货地址信息不完整");
            }
        }
        JsonObject address = store.saveAddress(me, update ? p.get("id") : null, p.get("consignee"),
                p.get("location"), p.get("streetAddress"), p.get("mobile"));
        return address == null ? fail(1, "地址不存在") : ok(address);
    }

    private JsonElement addressDelete(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        return store.deleteAddress(me, String.valueOf(p.get("id"))) ? ok(new JsonObject()) : fail(1, "地址不存在");
    }

    /** A signed-in user's report of a song, video or comment; written to the server's log. */
    private JsonElement report(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        String reason = p.get("reason");
        if (reason == null || reason.trim().isEmpty()) {
            return fail(1, "请输入举报原因");
        }
        ApiServer.log("report type " + p.get("type") + " id " + p.get("id") + " vid " + p.get("vid")
                + " cid " + p.get("cid") + " from user " + me + ": " + reason);
        return ok(new JsonObject());
    }

    // ---- music: charts, my song lists, new-song grading (musicbox, dj, rank) ----

    /** The catalogue's "ranks" (id, name, photo, photoBig, song ids in rank order), read once. */
    private JsonArray musicRanks;
    /** "userId:songId:songType" to the score (1 to 5) that user gave the song. */
    private final Map<String, Integer> musicScores = new LinkedHashMap<String, Integer>();
    private int musicNextSongListId = 7101;

    private synchronized JsonArray musicRanks() {
        if (musicRanks == null) {
            JsonObject catalogue = ApiServer.catalogue();
            musicRanks = catalogue.has("ranks") ? catalogue.getAsJsonArray("ranks") : new JsonArray();
        }
        return musicRanks;
    }

    private JsonObject musicRank(String id) {
        for (JsonElement rank : musicRanks()) {
            if (Store.text(rank.getAsJsonObject(), "id").equals(id)) {
                return rank.getAsJsonObject();
            }
        }
        return null;
    }

    /** A song in the short keys of SongParser.parseSongWithUser (ID, SN, SK, FN, user). */
    private JsonObject musicSong(JsonObject song) {
        JsonObject json = new JsonObject();
        json.addProperty("ID", song.get("id").getAsInt());
        json.addProperty("SN", Store.text(song, "name"));
        json.addProperty("SK", Store.text(song, "kind"));
        json.addProperty("FN", Store.text(song, "url"));
        JsonObject owner = store.user(song.get("userId").getAsInt());
        json.addProperty("S", owner == null ? "" : Store.text(owner, "nickname"));
        json.add("user", owner == null ? new JsonObject() : userJson(owner));
        return json;
    }

    /** RankListParser: each rank with the names of its first three songs. */
    private JsonElement musicRankList() {
        JsonArray list = new JsonArray();
        for (JsonElement element : musicRanks()) {
            JsonObject rank = element.getAsJsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("id", Store.text(rank, "id"));
            json.addProperty("name", Store.text(rank, "name"));
            json.addProperty("photo", Store.text(rank, "photo"));
            json.addProperty("photoBig", Store.text(rank, "photoBig"));
            JsonArray names = new JsonArray();
            for (JsonElement songId : rank.getAsJsonArray("songs")) {
                JsonObject song = store.songs.get(songId.getAsInt());
                if (song != null && names.size() < 3) {
                    names.add(Store.text(song, "name"));
                }
            }
            json.add("songs", names);
            list.add(json);
        }
        return ok(list);
    }

    /** musicbox RankApi.getRank: one page (pageindex from 1, pagesize) of a rank's songs. */
    private JsonElement musicRankDetail(Map<String, String> p) {
        JsonObject rank = musicRank(p.get("id"));
        if (rank == null) {
            return fail(1, "排行榜不存在");
        }
        int page = Math.max(1, intOf(p.get("pageindex")));
        int size = intOf(p.get("pagesize")) > 0 ? intOf(p.get("pagesize")) : 20;
        JsonArray songs = new JsonArray();
        JsonArray ids = rank.getAsJsonArray("songs");
        for (JsonElement id : page(ids, page, size)) {
            JsonObject song = store.songs.get(id.getAsInt());
            if (song != null) {
                songs.add(musicSong(song));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", Store.text(rank, "id"));
        json.addProperty("name", Store.text(rank, "name"));
        json.addProperty("photo", Store.text(rank, "photo"));
        json.addProperty("photoBig", Store.text(rank, "photoBig"));
        json.add("songs", songs);
        JsonObject answer = ok(json);
        answer.addProperty("count", ids.size());
        return answer;
    }

    /** One page (pageindex from 1, pagesize) of the song lists a user made, newest last. */
    private JsonElement musicSongLists(Map<String, String> p) {
        int userId = intOf(p.get("userid"));
        int page = Math.max(1, intOf(p.get("pageindex")));
        int size = intOf(p.get("pagesize")) > 0 ? intOf(p.get("pagesize")) : 20;
        List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject list : store.songLists) {
                if (list.get("userId").getAsInt() == userId) {
                    mine.add(list);
                }
            }
        }
        JsonArray lists = new JsonArray();
        for (JsonObject list : page(mine, page, size)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", list.get("id").getAsInt());
            json.addProperty("title", Store.text(list, "title"));
            json.addProperty("cover", Store.text(list, "cover"));
            json.addProperty("songCount", list.getAsJsonArray("songs").size());
            JsonObject owner = store.user(userId);
            json.add("user", owner == null ? new JsonObject() : userJson(owner));
            lists.add(json);
        }
        JsonObject answer = ok(lists);
        answer.addProperty("count", mine.size());
        return answer;
    }

    /** A signed-in user's new, empty song list (title sent URL-encoded); the data is its id. */
    private JsonElement musicCreateSongList(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        String title = p.get("title") == null ? "" : ApiServer.decode(p.get("title")).trim();
        if (title.isEmpty()) {
            return fail(1, "歌单名不能为空");
        }
        JsonObject list = new JsonObject();
        synchronized (store) {
            list.addProperty("id", musicNextSongListId++);
            list.addProperty("title", title);
            list.addProperty("userId", me);
            list.addProperty("cover", "");
            list.add("songs", new JsonArray());
            store.songLists.add(list);
        }
        ApiServer.log("song list " + list.get("id").getAsInt() + " \"" + title + "\" made by user " + me);
        return ok(new JsonPrimitive(String.valueOf(list.get("id").getAsInt())));
    }

    /** The song rating page's batch: up to pagesize songs of a kind, those the caller has not scored first. */
    private JsonElement musicGradeSongs(Map<String, String> p) {
        int me = signedIn(p);
        String kind = p.get("songtype") == null ? "yc" : p.get("songtype");
        int size = intOf(p.get("pagesize")) > 0 ? intOf(p.get("pagesize")) : 20;
        JsonArray songs = new JsonArray();
        for (JsonObject song : store.songs.values()) {
            String key = me + ":" + song.get("id").getAsInt() + ":" + Store.text(song, "kind");
            if (Store.text(song, "kind").equals(kind) && !musicScores.containsKey(key) && songs.size() < size) {
                songs.add(musicSong(song));
            }
        }
        return ok(songs);
    }

    /** A signed-in user's score (1 to 5) of a song; one score per user and song. */
    private JsonElement musicScore(Map<String, String> p) {
        int me = signedIn(p);
        if (me == 0) {
            return fail(401, "请先登录");
        }
        int score = intOf(p.get("score"));
        JsonObject song = store.songs.get(intOf(p.get("songid")));
        if (song == null) {
            return fail(1, "歌曲不存在");
        }
        if (score < 1 || score > 5) {
            return fail(1, "评分只能是1到5分");
        }
        String key = me + ":" + song.get("id").getAsInt() + ":" + Store.text(song, "kind");
        synchronized (musicScores) {
            if (musicScores.containsKey(key)) {
                return fail(1, "已经评过分了");
            }
            musicScores.put(key, score);
        }
        ApiServer.log("song " + song.get("id").getAsInt() + " scored " + score + " by user " + me);
        return ok(new JsonObject());
    }
}
