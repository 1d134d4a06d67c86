// Stands in for the app's web server on the "me" area's paths (wealth, VIP, sign-in calendar, musician pages), in the shapes the myhome screens' parsers read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.IdentityHashMap;
import java.util.Map;

/** The myhome paths, over the catalogue's "myhome" key and the store's users. */
public final class MyhomeRoutes {

    private static final Map<Store, MyhomeRoutes> OF_STORE = new IdentityHashMap<Store, MyhomeRoutes>();

    private final Store store;
    private final JsonObject myhome;
    /** user id to their 淘歌达人 application status: 0 applying, 1 granted. */
    /** user id to the days they signed in on. */
    private final Map<Integer, java.util.Set<java.time.LocalDate>> signDays = new java.util.LinkedHashMap<Integer, java.util.Set<java.time.LocalDate>>();
    /** user id to the 金豆 records made here (props bought), oldest first. */
    private final Map<Integer, java.util.List<JsonObject>> goldRecords = new java.util.LinkedHashMap<Integer, java.util.List<JsonObject>>();

    /** "userId:propId" of the props bought. */
    private final java.util.Set<String> ownedProps = new java.util.LinkedHashSet<String>();
    /** user id to their lead-song set: {title, cover_img, memo, tag, songs ["kind-id"], collectors [user ids], share_num}. */
    private final Map<Integer, JsonObject> leads = new java.util.LinkedHashMap<Integer, JsonObject>();
    /** the gifts sent on gift walls, oldest first: {from, to, giftId, num, gold, beans, time (seconds)}. */
    private final java.util.List<JsonObject> wallGifts = new java.util.ArrayList<JsonObject>();
    private final Map<Integer, Integer> djStatus = new java.util.LinkedHashMap<Integer, Integer>();

    private MyhomeRoutes(Store store, JsonObject myhome) {
        this.store = store;
        this.myhome = myhome;
        for (Map.Entry<String, JsonElement> each : object(myhome, "musicianProfiles").entrySet()) {
            musicianProfiles.put(Integer.parseInt(each.getKey()), each.getValue().getAsJsonObject().deepCopy());
        }
    }

    /** The myhome part of the store's server, read from the catalogue at first use. */
    public static synchronized MyhomeRoutes of(Store store) {
        MyhomeRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            JsonObject catalogue = ApiServer.catalogue();
            routes = new MyhomeRoutes(store, catalogue.has("myhome") ? catalogue.getAsJsonObject("myhome") : new JsonObject());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for the api path, or null for a path this part does not know. */
    JsonElement answer(String api, Map<String, String> p, int user) {
        if (user == 0 && p.get("wsingSign") != null) {
            // the bank paths (WealthBankApi) send the sign as wsingSign
            user = store.userOf(p.get("wsingSign"));
            user = user != 0 ? user : store.userOf(ApiServer.decode(p.get("wsingSign")));
        }
        switch (api) {
            case "wealth/intro":
                // MoneyLoader joins data's lines into the wealth centre's rule text
                return Routes.ok(array(myhome, "wealthIntro"));
            case "songlist/copy":
                // SongListCopyApi: a text page (文案) of the catalogue by id; id 4 is the VIP centre's terms and prices
                return copy(p.get("id"));
            case "user/getcert":
                // CertStatusInfoLogic reads data.Status: 1 certified, 0 under review, -1 rejected, 2 (any other) never applied
                return user == 0 ? Routes.fail(401, "请先登录") : Routes.ok(certJson(user));
            case "bank/settleTips":
                // WalletLoader reads the withdrawal terms at the top level; hasAuth 1 once real-name certified
                return user == 0 ? Routes.fail(401, "请先登录") : settleTips(user);
            case "space/getSystemBackground":
                // BackgroundListTask: the preset page backgrounds (id, name, picture, vip), one page of them
                return user == 0 ? Routes.fail(401, "请先登录") : backgroundPage(p);
            case "space/setUserBackground":
                return user == 0 ? Routes.fail(401, "请先登录") : setBackground(user, p.get("pictureId"));
            case "user/CheckMusicianSettleLimit":
                // CertStatusInfoLogic.checkSettleLimit: data.allow_settle 1 lets the user apply; a musician already settled may not
                return settleLimit(Routes.intOf(p.get("userid")));
            case "user/dj":
                // DjApi.loadDjInfo (RuleListRequest): the 淘歌达人 rules and the user's application status (-1 none, 0 applying, 1 granted)
                return user == 0 ? Routes.fail(401, "请先登录") : djInfo(user);
            case "user/djpost":
                return user == 0 ? Routes.fail(401, "请先登录") : djApply(user);
            case "song/collection":
                // SongCollectionApi.getSongCollection (SongCollectionLoader): the user's collected songs, each with its uploader
                return collection(Routes.intOf(p.get("userid")));
            case "message/BlockMessageList":
                // CircleRequests.listBlockMessages (BlockMessageList): the user's circle (10) or admin (11) messages, newest first, 20 a page
                return user == 0 ? Routes.fail(401, "请先登录") : blockMessages(user, Routes.intOf(p.get("category")), Math.max(1, Routes.intOf(p.get("page"))));
            case "user/sign":
                // MyHomeApi.signIn (VisitorPresenter 10060): today's sign-in; data.days carries the streak
                return user == 0 ? Routes.fail(401, "请先登录") : signToday(user);
            case "Sign/GetsignList":
                // MyHomeApi.getSignList (VisitorPresenter 9): this and last month's days as CallBackMode reads them
                return user == 0 ? Routes.fail(401, "请先登录") : Routes.ok(signCalendar(user));
            case "OwnerPage/Receive":
                // GiftWallApi.requestReceiveGift (GiftWallCountLoader): how many gifts the owner got and from how many people
                return giftCount(Routes.intOf(p.get("userId")));
            case "songlist/AlbumBuy":
                // AlbumApi.buyAlbum: what the user bought, type 2 the songs (SongListLoader), type 1 the albums; 20 a page
                return bought(Routes.intOf(p.get("userId")), Routes.intOf(p.get("type")), Math.max(1, Routes.intOf(p.get("page"))));
            case "props/detail":
                // PropsPresenter.loadPropDetails: the prop (own 1 once bought), its price options and the user's 金豆 as jd
                return user == 0 ? Routes.fail(401, "请先登录") : propDetail(user, Routes.intOf(p.get("propId")));
            case "props/buy":
                // PropsPresenter.buyProp: paid in 金豆 from the user's wallet
                return user == 0 ? Routes.fail(401, "请先登录") : buyProp(user, Routes.intOf(p.get("propId")), Routes.intOf(p.get("priceId")));
            case "musician/GoodLists":
                // MusicianTaskApi.fetchGoodLists (MusicianGoodsLoader): the welfare club's goods, a page of them
                return goodsPage(Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")));
            case "musician/UserBillInfo":
                // FollowApi.queryUserBill (UserBeanCountLoader): the musician's 音豆 as data.number
                return user == 0 ? Routes.fail(401, "请先登录") : musicBeans(user);
            case "musician/sign":
                // MusicianTaskApi.signIn (MusicianSignInApi, the task row's 打卡): today's musician check-in, once a day
                return user == 0 ? Routes.fail(401, "请先登录") : musicianSign(user);
            case "song/ListSongs":
                // SongOwnerApi.listSongsByKind (MusicListActivity's 原创/翻唱 rows): the signed-in user's songs of kind 1 yc, 2 fc, 3 bz
                return user == 0 ? Routes.fail(401, "请先登录") : songsOfKind(user, Routes.intOf(p.get("kind")));
            case "songlist/AlbumSongs":
                // AlbumApi.requestSongs (MusicListActivity for an album picked in the club): the songs of album id (or albumId)
                return albumSongs(Routes.intOf(p.get("id") != null ? p.get("id") : p.get("albumId")), Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")));
            case "musician/GoodsChange":
                // MusicianTaskApi.changeGoods: good id for one of the user's songs (songId, songType as ListSongs' kind), paid in 音豆
                return user == 0 ? Routes.fail(401, "请先登录") : changeGoods(user, Routes.intOf(p.get("id")), Routes.intOf(p.get("songId")), Routes.intOf(p.get("songType")), p.get("send"));
            case "musician/GoodsChangeLog":
                // ExchangeLogListLoader: the user's exchanges, newest first
                return user == 0 ? Routes.fail(401, "请先登录") : exchangeLog(user, Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")));
            case "musician/GoodsChangeLogDetail":
                // ExchangeLogListLoader.requestExchangeLogDetail: one of the user's exchanges by its id (the log row's pid)
                return user == 0 ? Routes.fail(401, "请先登录") : exchangeDetail(user, Routes.intOf(p.get("id")));
            case "musician/ydlog":
                // YdlogLoader: the user's 音豆 records, newest first, under data.data, with the rule text as data.rule
                return user == 0 ? Routes.fail(401, "请先登录") : beanLog(user, Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")));
            case "Musician/GetRemaining":
                // MusicianApi.getRemaining (MusicReviewRequest): how many applicants the signed-in judge has left to review
                return user == 0 ? Routes.fail(401, "请先登录") : remaining(user);
            case "wealth/gdlog":
                // WealthBankApi.getGdLog (AccountRecordList type 0): the user's 金豆 records, newest first, under data.data
                return user == 0 ? Routes.fail(401, "请先登录") : goldLog(user, Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")));
            case "song/owner":
                // SongOwnerApi.listOwnedSongs: the signed-in user's own songs of one kind (yc, fc), a page of them
                return user == 0 ? Routes.fail(401, "请先登录") : ownSongs(user, p.get("songtype"), Math.max(1, Routes.intOf(p.get("pageindex"))), Routes.intOf(p.get("pagesize")));
            case "song/RecommandSongByCard":
                // RecommendApi: type 1 asks whether the song may be promoted, type 0 spends a VIP promotion card on it
                return user == 0 ? Routes.fail(401, "请先登录") : promote(user, Routes.intOf(p.get("songId")), Routes.intOf(p.get("type")) == 0);
            case "user/StarFind":
                // StarFindApi.getStarFind (StartLinkLoader): the user's scout (星探) level as data.nowLevel
                return user == 0 ? Routes.fail(401, "请先登录") : scoutLevel(user);
            case "Sign/ReSign":
                // SignApi.reSign (WalletInfoLoader): a make-up sign-in of date "y-m-d" (unpadded), a past unsigned day of this or last month
                return user == 0 ? Routes.fail(401, "请先登录") : reSign(user, p.get("date"));
            case "user/addvisit":
                // MyHomeApi.addVisit (VisitorPresenter 10073): the signed-in user visits owneruserid's page; their own page is no visit
                return user == 0 ? Routes.fail(401, "请先登录") : addVisit(user, Routes.intOf(p.get("owneruserid")));
            case "song/songdelete":
            case "song/hidesongs":
            case "song/publicsong":
                // MyHomeApi / MyWorkRequest: songsIds "type$id,..." of the signed-in user's own songs
                return user == 0 ? Routes.fail(401, "请先登录") : changeSongs(user, api, p.get("songsIds"));
            case "user/MyStarFindCards":
                // StarFindApi.getMyStarFindCards (RecommendCarLoader): the VIP's promotion cards left this month and the songs promoted with them
                return user == 0 ? Routes.fail(401, "请先登录") : promotionCards(user);
            case "user/UserProduction":
                // MyHomeApi.getUserProduction (VisitorPresenter 1008): the user's most played public songs, song lists, albums and videos
                return production(Routes.intOf(p.get("userId")));
            case "complex/allworks":
                // MyHomeApi.getAllWorks (VisitorPresenter 1032): the competitions (catalogue activities) the user's works joined
                return joinedActivities(Routes.intOf(p.get("userid")));
            case "wealth/change":
                // UserApi.changeWealth (GetDDActivity): gd 金豆 exchanged for 豆豆, 1000 each; data has the new dd and gd
                return user == 0 ? Routes.fail(401, "请先登录") : exchange(user, Routes.intOf(p.get("gd")));
            case "bank/beanlist":
                // WealthBankApi.getBeanList (AccountRecordList type 1): the user's 乐豆 records (withdrawals), newest first, under list
                // its form's sign is a checksum: the user is the header sign's
                user = p.get("sign.ofHeader") == null ? 0 : Math.max(store.userOf(p.get("sign.ofHeader")), store.userOf(ApiServer.decode(p.get("sign.ofHeader"))));
                return user == 0 ? Routes.fail(401, "请先登录") : beanRecords(user, Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")));
            case "bank/settle_v2":
                // WealthBankApi.settleBankV2 / settleBankCard: withdraw bean 乐豆 of the income, real-name certified users only
                return user == 0 ? Routes.fail(401, "请先登录") : settle(user, p.get("bean"));
            case "song/mainsong":
                // LeadDetailLoader.loadSongsById: the user's lead songs (主打歌), a page of them, in the short keys with the uploader
                return leadSongs(Routes.intOf(p.get("userId")), Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")));
            case "user/getMusicianInfo":
                // MusicianCenterLoader (NewMusician): the signed-in musician's name, avatar, works and settle status (-1 refused, 0 in review, 1 trainee, 2 settled)
                return user == 0 ? Routes.fail(401, "请先登录") : Routes.ok(musicianInfo(user));
            case "message/sysnotice":
                // MusicianCenterLoader (WebMsgBean.DataEntity keys) and MsgSysActivity (MsgJsonParser keys): the user's system notices, newest first
                return user == 0 ? Routes.fail(25000, "请先登录") : sysNotices(user, Math.max(1, Routes.intOf(p.get("pageindex"))), Routes.intOf(p.get("pagesize")));
            case "user/getMusicianEnum":
                // MusicianApplyRequest (InductedFilterMaps): the areas, identities, types and genres a musician picks from, code to name
                return Routes.ok(object(myhome, "musicianEnum"));
            case "user/applySettleMusician":
                // MusicianApplyRequest.applyMusician: the application, in review (status 0) until audited; data.apply_id
                return user == 0 ? Routes.fail(401, "请先登录") : applySettle(user, p);
            case "user/updateMusicianInfo":
                // ModifyActivity: the musician's (or applicant's) profile saved in one update; data.apply_id as the application's
                return user == 0 ? Routes.fail(401, "请先登录") : updateMusician(user, p);
            case "Musician/GetCandidateId":
                // ExamineRequest.fetchCandidateId: the next applicant the signed-in judge has not reviewed (candidate_id 0 when none is left)
                return user == 0 ? Routes.fail(401, "请先登录") : candidate(user);
            case "Musician/AuditCandidate":
                // ExamineRequest.submit…: the judge's verdict on an applicant (actType 1 pass, -1 a score in rejectReason, 2 reject); data.status 1 once taken
                return user == 0 ? Routes.fail(401, "请先登录") : audit(user, Routes.intOf(p.get("candidateID")), Routes.intOf(p.get("actType")), Routes.intOf(p.get("rejectReason")));
            case "songlist/AlbumList":
                // AlbumSaleListLoader.requestSales: the user's albums on sale, 20 a page, newest first
                return albums(Routes.intOf(p.get("userId")), Math.max(1, Routes.intOf(p.get("page"))));
            case "songlist/AlbumHot":
                // AlbumSaleListLoader.loadSales (AlbumSaleEntity): the albums the most bought (catalogue purchases), the first four
                return albums(0, 1);
            case "OwnerPage/GetGiftList":
                // GiftWallRequest (GiftWallActivity): the gift store by tab, each gift with how many the owner got, and the viewer's 金豆/豆豆
                return giftShelf(Routes.intOf(p.get("ownerId")), user);
            case "OwnerPage/SendGift":
                // GiftApi.sendGift: num of a gift to the owner, paid in 金豆 (type 1 gifts) or 豆豆, token md5(user owner gift time num type "BuyGift")
                return user == 0 ? Routes.fail(401, "请先登录") : sendWallGift(user, p);
            case "OwnerPage/GetRankList":
                // GiftWallFansListLoader: the owner's givers ranked by value (kind 1) or count (kind 2) over a week (type 1), month (2) or all (3), and the viewer's own row
                return giftRank(Routes.intOf(p.get("ownerId")), user, Routes.intOf(p.get("type")), Routes.intOf(p.get("kind")),
                        Math.max(1, Routes.intOf(p.get("pageindex"))), Routes.intOf(p.get("pageSize")));
            case "message/related":
                // NoticeApi.getRelatedMessages (RelatedMessageList): others' comments on the user's guest book and songs, newest first, ids below maxId
                return user == 0 ? Routes.fail(401, "请先登录") : related(user, p.get("maxId"), Routes.intOf(p.get("limit")));
            case "user/login_info":
                // MyHomeApi.getLoginInfo (VisitorPresenter 16, the user page's IP line): the region the user (who) last signed in from, none when unknown
                JsonObject login = new JsonObject();
                login.addProperty("ip_region", Store.text(object(myhome, "ipRegions"), String.valueOf(Routes.intOf(p.get("who")))));
                return Routes.ok(login);
            case "message/listnotices":
                // MsgFragment (the message centre's 与我相关): the same messages, paged by maxid and pagesize
                return user == 0 ? Routes.fail(401, "请先登录") : related(user, p.get("maxid"), Routes.intOf(p.get("pagesize")));
            default:
                return null;
        }
    }

    /**
     * web.example api.php?action=Auth (CertifyApi, read by CertifyLogic with parsePhpApi): fun=getAuthCode
     * sends the signed-in user (wsingSign) a code to the mobile; fun=checkAuthCode takes that code back once.
     */
    JsonElement answerCertCode(Map<String, String> p) {
        String sign = p.get("wsingSign");
        int user = sign == null ? 0 : store.userOf(sign) != 0 ? store.userOf(sign) : store.userOf(ApiServer.decode(sign));
        String mobile = p.get("mobile") == null ? "" : p.get("mobile").trim();
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if (!mobile.matches("1\\d{10}")) {
            return Routes.fail(1, "请输入正确的手机号");
        }
        if ("getAuthCode".equals(p.get("fun"))) {
            store.makeSmsCode(mobile);
            return Routes.ok(new JsonObject());
        }
        if ("checkAuthCode".equals(p.get("fun"))) {
            return store.takeSmsCode(mobile, p.get("code"), true) ? Routes.ok(new JsonObject()) : Routes.fail(1, "验证码错误");
        }
        return null;
    }

    /**
     * partner.example api.php?m=WsingApi (SongListApi, read by UserSongListLoader): f=getSongList, a page
     * (page, page_size) of the signed-in user's own works, newest first, of one kind (songtype yc, fc, bz;
     * any other value all of them), with their count as sum; f=delRecord, one of those works (id) taken off.
     */
    synchronized JsonElement answerPartner(Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        String kind = p.get("songtype") == null ? "" : p.get("songtype");
        if ("delRecord".equals(p.get("f"))) {
            JsonObject song = store.songs.get(Routes.intOf(p.get("id")));
            if (song == null || song.get("userId").getAsInt() != user) {
                return Routes.fail(1, "不是你的作品");
            }
            store.songs.remove(song.get("id").getAsInt());
            JsonObject answer = Routes.ok(new JsonObject());
            answer.addProperty("message", "删除成功");
            return answer;
        }
        if (!"getSongList".equals(p.get("f"))) {
            return null;
        }
        java.util.List<JsonObject> works = new java.util.ArrayList<JsonObject>();
        for (JsonObject song : store.songs.values()) {
            if (song.get("userId").getAsInt() == user && (!kind.matches("yc|fc|bz") || kind.equals(Store.text(song, "kind")))) {
                works.add(song);
            }
        }
        works.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        int page = Math.max(1, Routes.intOf(p.get("page")));
        int size = Routes.intOf(p.get("page_size")) > 0 ? Routes.intOf(p.get("page_size")) : 20;
        JsonObject owner = store.user(user);
        JsonArray list = new JsonArray();
        for (JsonObject song : Routes.page(works, page, size)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", song.get("id").getAsInt());
            row.addProperty("song_name", Store.text(song, "name"));
            row.addProperty("type", Store.text(song, "kind"));
            row.addProperty("incr_id", song.get("id").getAsInt());
            row.addProperty("uid", user);
            row.addProperty("singer", owner == null ? "" : Store.text(owner, "nickname"));
            row.addProperty("avatar", owner == null ? "" : Store.text(owner, "image"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("sum", works.size());
        return Routes.ok(data);
    }

    private JsonElement related(int user, String maxId, int limit) {
        long below = maxId == null || maxId.isEmpty() ? Long.MAX_VALUE : Math.max(0, Routes.intOf(maxId));
        below = below == 0 ? Long.MAX_VALUE : below;
        java.util.List<JsonObject> all = store.allComments();
        java.util.Collections.reverse(all);
        JsonArray rows = new JsonArray();
        for (JsonObject comment : all) {
            String kind = Store.text(comment, "rootKind");
            JsonObject song = store.songs.get(Routes.intOf(Store.text(comment, "rootId")));
            int owner = "guestBook".equals(kind) ? Routes.intOf(Store.text(comment, "rootId"))
                    : song != null && ("yc".equals(kind) || "fc".equals(kind) || "bz".equals(kind)) ? song.get("userId").getAsInt() : 0;
            long id = Long.parseLong(Store.text(comment, "id"));
            if (owner != user || comment.get("userId").getAsInt() == user || id >= below) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(id));
            row.addProperty("commentId", String.valueOf(id));
            row.addProperty("content", Store.text(comment, "content"));
            row.addProperty("createtime", String.valueOf(Long.parseLong(Store.text(comment, "createTime")) / 1000));
            row.addProperty("createTime", Routes.shownTime(comment));
            row.add("user", shortUser(comment.get("userId").getAsInt()));
            row.add("BelongUser", shortUser(user));
            row.addProperty("belongId", Store.text(comment, "rootId"));
            row.addProperty("belongName", song != null && !"guestBook".equals(kind) ? Store.text(song, "name") : "留言板");
            row.addProperty("belongCategory", kind);
            row.add("replys", new JsonArray());
            rows.add(row);
            if (rows.size() >= (limit > 0 ? limit : 20)) {
                break;
            }
        }
        return Routes.ok(rows);
    }

    private JsonObject shortUser(int id) {
        JsonObject user = store.user(id);
        JsonObject json = new JsonObject();
        json.addProperty("ID", id);
        json.addProperty("NN", user == null ? "" : Store.text(user, "nickname"));
        json.addProperty("I", user == null ? "" : Store.text(user, "image"));
        return json;
    }

    private JsonElement exchange(int user, int gold) {
        if (!LiveRoutes.of(store).goldToBeans(user, gold)) {
            return Routes.fail(1, gold <= 0 ? "请输入兑换数量" : "金豆余额不足");
        }
        JsonObject data = new JsonObject();
        data.addProperty("dd", String.valueOf(LiveRoutes.of(store).beans(user)));
        data.addProperty("gd", String.valueOf(LiveRoutes.of(store).gold(user)));
        return Routes.ok(data);
    }

    /** user id to their withdrawals of 乐豆 (remark, addTime in seconds, bean as "-n"), oldest first. */
    private final Map<Integer, java.util.List<JsonObject>> withdrawals = new java.util.LinkedHashMap<Integer, java.util.List<JsonObject>>();

    private synchronized double withdrawn(int user) {
        double sum = 0;
        for (JsonObject record : withdrawals.getOrDefault(user, java.util.Collections.<JsonObject>emptyList())) {
            sum -= record.get("bean").getAsDouble();
        }
        return sum;
    }

    private synchronized JsonElement settle(int user, String bean) {
        double amount;
        try {
            amount = Double.parseDouble(bean);
        } catch (RuntimeException e) {
            return Routes.fail(1, "请输入提现数量");
        }
        if (certStatus(user) != 1) {
            return Routes.fail(1, "需实名认证才可以提现");
        }
        if (amount <= 0 || amount > income(user)) {
            return Routes.fail(1, "乐豆不足");
        }
        java.util.List<JsonObject> mine = withdrawals.get(user);
        if (mine == null) {
            mine = new java.util.ArrayList<JsonObject>();
            withdrawals.put(user, mine);
        }
        JsonObject record = new JsonObject();
        record.addProperty("remark", "提现");
        record.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
        record.addProperty("bean", String.valueOf(-amount));
        record.addProperty("orderId", user + "-" + (mine.size() + 1));
        record.addProperty("wsingId", String.valueOf(user));
        record.addProperty("status", "0");
        record.addProperty("type", 2);
        mine.add(record);
        return Routes.ok(new JsonObject());
    }

    private synchronized JsonElement beanRecords(int user, int page, int size) {
        size = size > 0 ? size : 20;
        java.util.List<JsonObject> mine = new java.util.ArrayList<JsonObject>(withdrawals.getOrDefault(user, java.util.Collections.<JsonObject>emptyList()));
        java.util.Collections.reverse(mine);
        JsonArray list = new JsonArray();
        for (JsonObject record : Routes.page(mine, page, size)) {
            list.add(record);
        }
        JsonObject answer = Routes.ok(new JsonObject());
        answer.add("list", list);
        answer.addProperty("count", mine.size());
        return answer;
    }

    private synchronized JsonElement promotionCards(int user) {
        JsonObject vip = object(object(myhome, "vips"), String.valueOf(user));
        int cards = vip.has("cards") ? vip.get("cards").getAsInt() : 0;
        int spent = cardsSpent.containsKey(user) ? cardsSpent.get(user) : 0;
        long monthEnd = java.time.LocalDate.now().withDayOfMonth(1).plusMonths(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        JsonObject unused = new JsonObject();
        unused.addProperty("number", Math.max(0, cards - spent));
        unused.addProperty("endTime", monthEnd);
        JsonArray list = new JsonArray();
        for (String entry : promoted) {
            if (entry.startsWith(user + ":")) {
                JsonObject card = new JsonObject();
                JsonObject song = store.songs.get(Routes.intOf(entry.substring(entry.indexOf(':') + 1)));
                card.addProperty("type", song == null ? "" : Store.text(song, "name"));
                card.addProperty("endTime", monthEnd);
                card.addProperty("number", 1);
                list.add(card);
            }
        }
        // the cards left, each by its number (the release page's DynamicTask reads recCardNo)
        JsonArray unusedList = new JsonArray();
        for (int n = spent; n < cards; n++) {
            JsonObject card = new JsonObject();
            card.addProperty("recCardNo", user + "-" + (n + 1));
            unusedList.add(card);
        }
        JsonObject data = new JsonObject();
        data.add("unused", unused);
        data.add("unusedList", unusedList);
        data.add("rule", new JsonArray());
        data.add("list", list);
        return Routes.ok(data);
    }

    private JsonElement production(int user) {
        java.util.List<JsonObject> songs = new java.util.ArrayList<JsonObject>();
        for (JsonObject song : store.songs.values()) {
            if (song.get("userId").getAsInt() == user && MusicRoutes.state(song) != -2) {
                songs.add(song);
            }
        }
        songs.sort((a, b) -> Long.compare(b.has("plays") ? b.get("plays").getAsLong() : 0, a.has("plays") ? a.get("plays").getAsLong() : 0));
        JsonArray hot = new JsonArray();
        for (int i = 0; i < songs.size() && i < 3; i++) {
            hot.add(songJson(songs.get(i)));
        }
        JsonArray lists = new JsonArray();
        for (JsonObject list : store.songLists) {
            if (list.get("userId").getAsInt() == user) {
                JsonObject json = new JsonObject();
                json.addProperty("id", list.get("id").getAsInt());
                json.addProperty("title", Store.text(list, "title"));
                json.addProperty("cover", Store.text(list, "cover"));
                json.addProperty("songCount", list.getAsJsonArray("songs").size());
                lists.add(json);
            }
        }
        JsonObject data = new JsonObject();
        data.add("hotSongs", hot);
        data.add("songList", lists);
        data.addProperty("songListCount", lists.size());
        data.add("albumList", new JsonArray());
        data.addProperty("albumListCount", 0);
        data.add("videoList", new JsonArray());
        data.addProperty("videoListCount", 0);
        return Routes.ok(data);
    }

    /** The catalogue's activities that list the user among their entrants ("userIds"). */
    private JsonElement joinedActivities(int user) {
        JsonArray joined = new JsonArray();
        for (JsonElement element : store.activities) {
            JsonObject activity = element.getAsJsonObject();
            if (activity.has("userIds") && activity.getAsJsonArray("userIds").contains(new com.google.gson.JsonPrimitive(user))) {
                joined.add(activity);
            }
        }
        return Routes.ok(joined);
    }

    private JsonElement addVisit(int user, int owner) {
        if (store.user(owner) == null) {
            return Routes.fail(1, "no such user");
        }
        if (owner != user) {
            store.visit(owner, user);
        }
        return Routes.ok(new JsonObject());
    }

    /** Deletes, hides or makes public again the listed songs ("type$id"); every one must be the user's own (or, deleted, one bought). */
    private synchronized JsonElement changeSongs(int user, String api, String ids) {
        java.util.List<JsonObject> songs = new java.util.ArrayList<JsonObject>();
        for (String typed : (ids == null ? "" : ids).split(",")) {
            int id = Routes.intOf(typed.substring(typed.indexOf('$') + 1));
            JsonObject song = store.songs.get(id);
            if (song == null || song.get("userId").getAsInt() != user) {
                // a bought song deleted from the purchased list (BuyAlbumSongListFragment) leaves the user's purchases
                if (api.equals("song/songdelete") && array(object(object(myhome, "purchases"), String.valueOf(user)), "songs").remove(new com.google.gson.JsonPrimitive(id))) {
                    continue;
                }
                return Routes.fail(1, "不是你的作品");
            }
            songs.add(song);
        }
        for (JsonObject song : songs) {
            if (api.equals("song/songdelete")) {
                store.songs.remove(song.get("id").getAsInt());
            } else {
                song.addProperty("status", api.equals("song/hidesongs") ? -2 : 1);
            }
        }
        return Routes.ok(new JsonObject());
    }

    /** "userId:text" to the times (ms) the user posted that comment text, newest last: what the risk check counts. */
    private final Map<String, java.util.Deque<Long>> commentTimes = new java.util.LinkedHashMap<String, java.util.Deque<Long>>();

    /**
     * The risk-control check (the answer the app's VerificationInterceptor reads under the header
     * SSA-CODE), or null when the request passes: a signed-in user's third comment of the same text
     * within a minute is held back and the user is asked to pass the slider check (data.code 1, an event id).
     */
    synchronized JsonObject riskCheck(String api, Map<String, String> p, int user) {
        if (user == 0 || !(api.equals("comments/create") || api.equals("comments/createv2"))) {
            return null;
        }
        long now = System.currentTimeMillis();
        String key = user + ":" + p.get("content");
        java.util.Deque<Long> times = commentTimes.get(key);
        if (times == null) {
            times = new java.util.ArrayDeque<Long>();
            commentTimes.put(key, times);
        }
        while (!times.isEmpty() && now - times.peekFirst() > 60000) {
            times.removeFirst();
        }
        if (times.size() >= 2) {
            JsonObject status = new JsonObject();
            status.addProperty("mobile", store.user(user) != null && !Store.text(store.user(user), "mobile").isEmpty() ? 1 : 0);
            JsonObject data = new JsonObject();
            data.addProperty("code", 1);
            data.addProperty("eventid", "comment-" + user + "-" + now);
            data.addProperty("message", "操作过于频繁，请先完成验证");
            data.add("status", status);
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "操作过于频繁，请先完成验证");
            answer.add("data", data);
            return answer;
        }
        times.addLast(now);
        return null;
    }

    /** The musician income (乐豆) of the user, which the wealth answer carries as ld. */
    double income(int user) {
        JsonObject incomes = object(myhome, "incomes");
        return (incomes.has(String.valueOf(user)) ? incomes.get(String.valueOf(user)).getAsDouble() : 0) - withdrawn(user);
    }

    private int certStatus(int user) {
        JsonObject certs = object(myhome, "certs");
        return certs.has(String.valueOf(user)) ? certs.get(String.valueOf(user)).getAsInt() : 2;
    }

    private JsonObject certJson(int user) {
        JsonObject cert = new JsonObject();
        cert.addProperty("Status", certStatus(user));
        return cert;
    }

    private JsonElement settleTips(int user) {
        JsonObject answer = Routes.ok(new JsonObject());
        answer.addProperty("tips", "每月5日前申请，当月结算");
        answer.addProperty("rate", 0.1);
        answer.addProperty("minMoney", 100);
        answer.addProperty("hasAuth", certStatus(user) == 1 ? 1 : 0);
        answer.addProperty("truename", certStatus(user) == 1 ? Store.text(store.user(user), "nickname") : "");
        answer.addProperty("systemtime", System.currentTimeMillis() / 1000);
        return answer;
    }

    private JsonElement backgroundPage(Map<String, String> p) {
        JsonArray all = array(myhome, "backgrounds");
        int page = Math.max(1, Routes.intOf(p.get("page")));
        int size = Routes.intOf(p.get("pagesize")) > 0 ? Routes.intOf(p.get("pagesize")) : 20;
        JsonObject answer = Routes.ok(Routes.page(all, page, size));
        answer.addProperty("count", all.size());
        return answer;
    }

    /** Sets a preset as the user's page background (kept as the user's UBG); a VIP preset needs VIP (the user's VG above 1). */
    private JsonElement setBackground(int user, String pictureId) {
        for (JsonElement element : array(myhome, "backgrounds")) {
            JsonObject background = element.getAsJsonObject();
            if (background.get("id").getAsString().equals(pictureId)) {
                JsonObject owner = store.user(user);
                int grade = owner.has("VG") ? owner.get("VG").getAsInt() : 0;
                if (background.get("vip").getAsInt() > 0 && grade <= 1) {
                    return Routes.fail(1, "开通VIP才能使用该背景");
                }
                synchronized (store) {
                    owner.addProperty("UBG", background.get("picture").getAsString());
                }
                return Routes.ok(new JsonObject());
            }
        }
        return Routes.fail(1, "背景不存在");
    }

    private JsonElement blockMessages(int user, int category, int page) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
        for (JsonElement element : array(myhome, "blockMessages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("userId").getAsInt() == user && message.get("category").getAsInt() == category) {
                mine.add(message);
            }
        }
        java.util.Collections.sort(mine, (a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject message : Routes.page(mine, page, 20)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", message.get("id").getAsString());
            json.addProperty("kind", message.get("kind").getAsInt());
            json.addProperty("targetId", message.has("targetId") ? message.get("targetId").getAsString() : "");
            json.addProperty("createTime", message.get("createTime").getAsLong());
            json.addProperty("content", message.get("content").getAsString());
            JsonObject sender = new JsonObject();
            JsonObject from = store.user(message.get("fromUserId").getAsInt());
            sender.addProperty("photo", from == null ? "" : Store.text(from, "image"));
            json.add("senduser", sender);
            list.add(json);
        }
        return Routes.ok(list);
    }

    private JsonElement bought(int userId, int type, int page) {
        JsonObject purchases = object(object(myhome, "purchases"), String.valueOf(userId));
        JsonArray all = array(purchases, type == 2 ? "songs" : "albums");
        JsonArray list = new JsonArray();
        for (JsonElement id : Routes.page(all, page, 20)) {
            JsonObject song = type == 2 ? store.songs.get(id.getAsInt()) : null;
            if (type != 2) {
                // the bought albums, read by AlbumSaleListLoader as AlbumInfo rows (which need the maker as "user")
                for (JsonElement album : array(myhome, "albums")) {
                    if (album.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                        list.add(albumJson(album.getAsJsonObject()));
                    }
                }
            } else if (song != null) {
                JsonObject json = new JsonObject();
                json.addProperty("songId", song.get("id").getAsInt());
                json.addProperty("songName", Store.text(song, "name"));
                json.addProperty("songKind", Store.text(song, "kind"));
                JsonObject owner = store.user(song.get("userId").getAsInt());
                json.addProperty("ID", owner == null ? 0 : owner.get("id").getAsInt());
                json.addProperty("NN", owner == null ? "" : Store.text(owner, "nickname"));
                json.addProperty("I", owner == null ? "" : Store.text(owner, "image"));
                list.add(json);
            }
        }
        return Routes.ok(list);
    }

    /** The catalogue's myhome.albums of the owner, newest first, or (owner 0) the first four by how many users bought them. */
    private JsonElement albums(int owner, int page) {
        java.util.List<JsonObject> chosen = new java.util.ArrayList<JsonObject>();
        for (JsonElement album : array(myhome, "albums")) {
            if (owner == 0 || album.getAsJsonObject().get("userId").getAsInt() == owner) {
                chosen.add(album.getAsJsonObject());
            }
        }
        java.util.Map<Integer, Integer> sales = new java.util.HashMap<Integer, Integer>();
        for (Map.Entry<String, JsonElement> buyer : object(myhome, "purchases").entrySet()) {
            for (JsonElement id : array(buyer.getValue().getAsJsonObject(), "albums")) {
                sales.merge(id.getAsInt(), 1, Integer::sum);
            }
        }
        if (owner == 0) {
            chosen.sort((a, b) -> sales.getOrDefault(b.get("id").getAsInt(), 0) - sales.getOrDefault(a.get("id").getAsInt(), 0));
        } else {
            chosen.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        }
        int size = owner == 0 ? 4 : 20;
        JsonArray list = new JsonArray();
        for (JsonObject album : Routes.page(chosen, page, size)) {
            list.add(albumJson(album));
        }
        return Routes.ok(list);
    }

    /** A catalogue album in AlbumInfo.parseJson's keys (AlbumSaleEntity reads the same id, albumId, title, cover, price, user). */
    private JsonObject albumJson(JsonObject album) {
        JsonObject json = new JsonObject();
        json.addProperty("id", album.get("id").getAsString());
        json.addProperty("albumId", album.get("id").getAsInt());
        json.addProperty("title", Store.text(album, "title"));
        json.addProperty("cover", Store.text(album, "cover"));
        json.addProperty("price", album.get("price").getAsString());
        json.addProperty("memo", Store.text(album, "memo"));
        json.addProperty("total", array(album, "songs").size());
        JsonObject maker = store.user(album.get("userId").getAsInt());
        JsonObject user = new JsonObject();
        user.addProperty("ID", album.get("userId").getAsInt());
        user.addProperty("NN", maker == null ? "" : Store.text(maker, "nickname"));
        user.addProperty("I", maker == null ? "" : Store.text(maker, "image"));
        json.add("user", user);
        return json;
    }

    private JsonObject prop(int propId) {
        for (JsonElement element : array(myhome, "props")) {
            if (element.getAsJsonObject().get("id").getAsInt() == propId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized JsonElement propDetail(int user, int propId) {
        JsonObject prop = prop(propId);
        if (prop == null) {
            return Routes.fail(1, "道具不存在");
        }
        JsonObject data = prop.deepCopy();
        data.addProperty("own", ownedProps.contains(user + ":" + propId) ? 1 : 0);
        data.addProperty("jd", String.valueOf((long) LiveRoutes.of(store).gold(user)));
        return Routes.ok(data);
    }

    private synchronized JsonElement buyProp(int user, int propId, int priceId) {
        JsonObject prop = prop(propId);
        if (prop == null) {
            return Routes.fail(1, "道具不存在");
        }
        for (JsonElement element : array(prop, "prices")) {
            JsonObject price = element.getAsJsonObject();
            if (price.get("id").getAsInt() == priceId) {
                if (!LiveRoutes.of(store).spendGold(user, price.get("price").getAsDouble())) {
                    return Routes.fail(1, "金豆不足，请先充值");
                }
                ownedProps.add(user + ":" + propId);
                recordGold(user, "购买道具：" + prop.get("name").getAsString(), -price.get("price").getAsDouble());
                JsonObject answer = Routes.ok(new JsonObject());
                answer.addProperty("message", "购买成功");
                return answer;
            }
        }
        return Routes.fail(1, "价格不存在");
    }

    /** "userId:songId" of the songs published to the partner platforms. */
    private final java.util.Set<String> issued = new java.util.LinkedHashSet<String>();

    /** The api/business actions of the musician centre (MusicianTaskApi), or null for another action. */
    synchronized JsonElement business(String action, Map<String, String> p, int user) {
        if ("musician_center/get_musician_right_imgs".equals(action)) {
            // MusicianCenterLoader.loadPrivileges: the musicians' privileges (img, sub_title) under list
            JsonObject data = new JsonObject();
            data.add("list", array(myhome, "musicianRights"));
            return Routes.ok(data);
        }
        if ("song/get_songs_issue_need".equals(action)) {
            // the user's own songs not yet published to the partner platforms
            if (user == 0) {
                return Routes.fail(401, "请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonObject song : store.songs.values()) {
                if (song.get("userId").getAsInt() == user && !issued.contains(user + ":" + song.get("id").getAsInt())) {
                    list.add(songJson(song));
                }
            }
            return Routes.ok(list);
        }
        if ("song/issue_songs_to_other_platform".equals(action)) {
            // selected_songs: "kind:id,kind:id"
            if (user == 0) {
                return Routes.fail(401, "请先登录");
            }
            String selected = p.get("selected_songs") == null ? "" : ApiServer.decode(p.get("selected_songs"));
            if (selected.trim().isEmpty()) {
                return Routes.fail(1, "请选择歌曲");
            }
            for (String entry : selected.split(",")) {
                int id = Routes.intOf(entry.substring(entry.indexOf(':') + 1));
                JsonObject song = store.songs.get(id);
                if (song == null || song.get("userId").getAsInt() != user) {
                    return Routes.fail(1, "只能发布自己的作品");
                }
            }
            for (String entry : selected.split(",")) {
                issued.add(user + ":" + Routes.intOf(entry.substring(entry.indexOf(':') + 1)));
            }
            return Routes.ok(new JsonObject());
        }
        return null;
    }

    /** judge id to the applicants they reviewed. */
    private final Map<Integer, java.util.Set<Integer>> reviewed = new java.util.LinkedHashMap<Integer, java.util.Set<Integer>>();

    /** the judges the review window (MusicianExamineDialog) was offered to */
    private final java.util.Set<Integer> windowOffered = new java.util.HashSet<Integer>();

    /** Musician/AuditorWindow (AppConfigLogic.requestCheckInfo): is_pass 1 offers a signed-in judge the review once, then 0 (the app checks again after each answer) */
    synchronized JsonElement auditorWindow(JsonObject config, int user) {
        JsonObject data = config.deepCopy();
        data.addProperty("is_pass", isJudge(user) && windowOffered.add(user) ? 1 : 0);
        return Routes.ok(data);
    }

    private boolean isJudge(int user) {
        for (JsonElement id : array(myhome, "judges")) {
            if (id.getAsInt() == user) {
                return true;
            }
        }
        return false;
    }

    /** The applicants the judge may still review: the catalogue's and those applying here (user/applySettleMusician), never the judge. */
    private synchronized java.util.List<Integer> toReview(int judge) {
        java.util.Set<Integer> all = new java.util.LinkedHashSet<Integer>();
        for (JsonElement applicant : array(myhome, "applicants")) {
            all.add(applicant.getAsInt());
        }
        for (Map.Entry<Integer, Integer> status : settleStatus.entrySet()) {
            if (status.getValue() == 0) {
                all.add(status.getKey());
            }
        }
        java.util.Set<Integer> done = reviewed.containsKey(judge) ? reviewed.get(judge) : java.util.Collections.<Integer>emptySet();
        java.util.List<Integer> left = new java.util.ArrayList<Integer>();
        for (Integer applicant : all) {
            if (applicant != judge && !done.contains(applicant)) {
                left.add(applicant);
            }
        }
        return left;
    }

    private synchronized JsonElement candidate(int judge) {
        if (!isJudge(judge)) {
            return Routes.fail(403, "你还不是评审");
        }
        java.util.List<Integer> left = toReview(judge);
        JsonObject data = new JsonObject();
        data.addProperty("candidate_id", left.isEmpty() ? 0 : left.get(0));
        if (!left.isEmpty()) {
            JsonObject who = store.user(left.get(0));
            data.addProperty("nickname", who == null ? "" : Store.text(who, "nickname"));
            data.addProperty("img", who == null ? "" : Store.text(who, "image"));
            data.addProperty("Bigv", 0);
        }
        return Routes.ok(data);
    }

    /** user id to the verdicts of the judges: {judge, actType, score}. */
    private final Map<Integer, java.util.List<JsonObject>> verdicts = new java.util.LinkedHashMap<Integer, java.util.List<JsonObject>>();

    private synchronized JsonElement audit(int judge, int candidate, int actType, int score) {
        if (!isJudge(judge)) {
            return Routes.fail(403, "你还不是评审");
        }
        if (!toReview(judge).contains(candidate) || (actType != 1 && actType != 2 && actType != -1)) {
            JsonObject data = new JsonObject();
            data.addProperty("status", 0);
            JsonObject answer = Routes.ok(data);
            answer.addProperty("message", "该申请已评审");
            return answer;
        }
        JsonObject verdict = new JsonObject();
        verdict.addProperty("judge", judge);
        verdict.addProperty("actType", actType);
        verdict.addProperty("score", actType == -1 ? score : 0);
        verdicts.computeIfAbsent(candidate, k -> new java.util.ArrayList<JsonObject>()).add(verdict);
        reviewed.computeIfAbsent(judge, k -> new java.util.LinkedHashSet<Integer>()).add(candidate);
        if (settleStatus.containsKey(candidate) && settleStatus.get(candidate) == 0) {
            settleStatus.put(candidate, actType == 2 ? -1 : 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        return Routes.ok(data);
    }

    private synchronized JsonElement remaining(int judge) {
        int left = 0;
        boolean isJudge = false;
        for (JsonElement id : array(myhome, "judges")) {
            isJudge |= id.getAsInt() == judge;
        }
        if (isJudge) {
            for (JsonElement applicant : array(myhome, "applicants")) {
                java.util.Set<Integer> done = reviewed.get(judge);
                if (applicant.getAsInt() != judge && (done == null || !done.contains(applicant.getAsInt()))) {
                    left++;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("left_num", left);
        data.addProperty("score_is_updated", 0);
        return Routes.ok(data);
    }

    private JsonElement ownSongs(int user, String kind, int page, int size) {
        size = size > 0 ? size : 20;
        java.util.List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
        for (JsonObject song : store.songs.values()) {
            if (song.get("userId").getAsInt() == user && (kind == null || kind.equals(Store.text(song, "kind")))) {
                mine.add(song);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject song : Routes.page(mine, page, size)) {
            list.add(songJson(song));
        }
        JsonObject answer = Routes.ok(list);
        answer.addProperty("count", mine.size());
        return answer;
    }

    /** "userId:songId" of the songs promoted with a card this month. */
    private final java.util.Set<String> promoted = new java.util.LinkedHashSet<String>();
    /** user id to the promotion cards spent. */
    private final Map<Integer, Integer> cardsSpent = new java.util.LinkedHashMap<Integer, Integer>();

    /** A VIP (catalogue vips: grade and monthly cards) may promote each of their songs once, a card each. */
    private synchronized JsonElement promote(int user, int songId, boolean spend) {
        JsonObject vip = object(object(myhome, "vips"), String.valueOf(user));
        if (!vip.has("grade") || vip.get("grade").getAsInt() < 2) {
            return Routes.fail(200508, "你还不是VIP");
        }
        if (promoted.contains(user + ":" + songId)) {
            return Routes.fail(200304, "该作品本月已推广");
        }
        int spent = cardsSpent.containsKey(user) ? cardsSpent.get(user) : 0;
        if (spent >= vip.get("cards").getAsInt()) {
            return Routes.fail(200305, "本月推广卡已用完");
        }
        if (spend) {
            promoted.add(user + ":" + songId);
            cardsSpent.put(user, spent + 1);
        }
        return Routes.ok(new JsonObject());
    }

    private JsonElement scoutLevel(int user) {
        JsonObject levels = object(myhome, "scoutLevels");
        JsonObject data = new JsonObject();
        data.addProperty("nowLevel", levels.has(String.valueOf(user)) ? levels.get(String.valueOf(user)).getAsString() : "见习星探");
        return Routes.ok(data);
    }

    private synchronized JsonElement goodsPage(int page, int size) {
        size = size > 0 ? size : 20;
        JsonArray all = array(myhome, "goods");
        JsonArray list = new JsonArray();
        for (JsonElement row : Routes.page(all, page, size)) {
            JsonObject good = row.getAsJsonObject().deepCopy();
            good.addProperty("store", stockOf(good));
            list.add(good);
        }
        JsonObject answer = Routes.ok(list);
        answer.addProperty("count", all.size());
        return answer;
    }

    private JsonElement musicBeans(int user) {
        JsonObject data = new JsonObject();
        data.addProperty("number", beansOf(user));
        return Routes.ok(data);
    }

    /** The exchanges made in the welfare club, oldest first: {id, user, good, song, send, price, balance, time}. */
    private final java.util.List<JsonObject> exchanges = new java.util.ArrayList<JsonObject>();

    /** The user's 音豆: the catalogue's musicBeans and the task rewards claimed, less what their exchanges cost. */
    private synchronized int beansOf(int user) {
        JsonObject beans = object(myhome, "musicBeans");
        int left = beans.has(String.valueOf(user)) ? beans.get(String.valueOf(user)).getAsInt() : 0;
        for (JsonObject claim : claims) {
            if (claim.get("user").getAsInt() == user) {
                left += claim.get("beans").getAsInt();
            }
        }
        for (JsonObject exchange : exchanges) {
            if (exchange.get("user").getAsInt() == user) {
                left -= exchange.get("price").getAsInt();
            }
        }
        return left;
    }

    // ---- musician tasks: circle/circlemain?action=musician_center/…, musician/sign ----

    /** The task rewards claimed, oldest first: {user, task, period, beans}. */
    private final java.util.List<JsonObject> claims = new java.util.ArrayList<JsonObject>();
    /** "user:day" of each musician check-in (musician/sign). */
    private final java.util.Set<String> musicianSigns = new java.util.HashSet<String>();

    private synchronized JsonElement musicianSign(int user) {
        if (!musicianSigns.add(user + ":" + java.time.LocalDate.now())) {
            return Routes.fail(1, "今天已经打过卡了");
        }
        JsonObject answer = Routes.ok(new JsonObject());
        answer.addProperty("message", "打卡成功");
        return answer;
    }

    /** The period a task of the group type counts in: 1 the day, 2 the week, 3 the month. */
    private static String period(int type) {
        java.time.LocalDate today = java.time.LocalDate.now();
        return type == 1 ? today.toString()
                : type == 2 ? today.getYear() + "W" + today.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                : today.getYear() + "M" + today.getMonthValue();
    }

    /** How far the user is in a catalogue task, from what its count names: sign (today's check-in), yc/fc (own songs of the kind), fans; 0 for what the stand-in does not record. */
    private int finished(int user, JsonObject task) {
        String count = Store.text(task, "count");
        if (count.equals("sign")) {
            return musicianSigns.contains(user + ":" + java.time.LocalDate.now()) ? 1 : 0;
        }
        if (count.equals("fans")) {
            return store.fans(user).size();
        }
        int songs = 0;
        for (JsonObject song : store.songs.values()) {
            if (!count.isEmpty() && song.get("userId").getAsInt() == user && count.equals(Store.text(song, "kind"))) {
                songs++;
            }
        }
        return songs;
    }

    private boolean claimed(int user, int type, int taskId) {
        for (JsonObject claim : claims) {
            if (claim.get("user").getAsInt() == user && claim.get("task").getAsInt() == taskId && claim.get("period").getAsString().equals(period(type))) {
                return true;
            }
        }
        return false;
    }

    /** A task in MusicianTask's keys; status 0 to do, 1 finished and not claimed this period, 2 claimed. */
    private JsonObject taskRow(int user, int type, JsonObject task) {
        int need = task.get("need").getAsInt();
        int done = Math.min(need, finished(user, task));
        JsonObject row = new JsonObject();
        row.addProperty("task_id", task.get("task_id").getAsInt());
        row.addProperty("task_name", Store.text(task, "task_name"));
        row.addProperty("task_num", task.get("task_num").getAsInt());
        row.addProperty("need_finish_task_num", need);
        row.addProperty("curr_finish_task_num", done);
        row.addProperty("text", Store.text(task, "text"));
        row.addProperty("status", claimed(user, type, task.get("task_id").getAsInt()) ? 2 : (done >= need ? 1 : 0));
        return row;
    }

    /** circle/circlemain's musician_center actions: the task groups (daily, weekly, monthly) and the claim of a task's 音豆. */
    synchronized JsonElement taskAction(String action, Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if ("musician_center/get_musician_task_info".equals(action)) {
            JsonArray groups = new JsonArray();
            for (JsonElement each : array(myhome, "musicianTasks")) {
                JsonObject group = each.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("task_type", group.get("task_type").getAsInt());
                row.addProperty("task_type_name", Store.text(group, "task_type_name"));
                row.addProperty("task_memo", Store.text(group, "task_memo"));
                JsonArray tasks = new JsonArray();
                for (JsonElement task : array(group, "tasks")) {
                    tasks.add(taskRow(user, group.get("task_type").getAsInt(), task.getAsJsonObject()));
                }
                row.add("task_list", tasks);
                groups.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("data_list", groups);
            return Routes.ok(data);
        }
        if ("musician_center/draw_musician_bean".equals(action)) {
            int taskId = Routes.intOf(p.get("task_id"));
            for (JsonElement each : array(myhome, "musicianTasks")) {
                int type = each.getAsJsonObject().get("task_type").getAsInt();
                for (JsonElement task : array(each.getAsJsonObject(), "tasks")) {
                    if (task.getAsJsonObject().get("task_id").getAsInt() == taskId) {
                        int status = taskRow(user, type, task.getAsJsonObject()).get("status").getAsInt();
                        if (status != 1) {
                            return Routes.fail(2, status == 2 ? "奖励已领取" : "任务还未完成");
                        }
                        JsonObject claim = new JsonObject();
                        claim.addProperty("user", user);
                        claim.addProperty("task", taskId);
                        claim.addProperty("period", period(type));
                        claim.addProperty("beans", task.getAsJsonObject().get("task_num").getAsInt());
                        claims.add(claim);
                        // MusicianTaskUpdateApi reads data as the new 音豆 balance
                        JsonObject answer = Routes.ok(new JsonPrimitive(beansOf(user)));
                        answer.addProperty("message", "领取成功");
                        return answer;
                    }
                }
            }
            return Routes.fail(1, "任务不存在");
        }
        return null;
    }

    /** A good's stock: the catalogue's store less the exchanges of it. */
    private int stockOf(JsonObject good) {
        int left = good.get("store").getAsInt();
        for (JsonObject exchange : exchanges) {
            if (exchange.get("good").getAsInt() == good.get("pid").getAsInt()) {
                left--;
            }
        }
        return left;
    }

    private static final String[] SONG_KINDS = {null, "yc", "fc", "bz"};

    /** The user's songs of a kind in the keys MusicianTaskSongListLoader reads; a hidden song has status -2. */
    private JsonElement songsOfKind(int user, int kind) {
        JsonArray list = new JsonArray();
        for (JsonObject song : store.songs.values()) {
            if (kind > 0 && kind < SONG_KINDS.length && song.get("userId").getAsInt() == user && SONG_KINDS[kind].equals(Store.text(song, "kind"))) {
                JsonObject row = new JsonObject();
                row.addProperty("ID", song.get("id").getAsInt());
                row.addProperty("SongName", Store.text(song, "name"));
                row.addProperty("SongKind", kind);
                row.addProperty("status", MusicRoutes.state(song));
                list.add(row);
            }
        }
        return Routes.ok(list);
    }

    /** An album's (the sale albums' or the music pages' musicAlbums) songs in AlbumSongsRequest.parseSong's keys, each with its maker. */
    private JsonElement albumSongs(int albumId, int page, int size) {
        size = size > 0 ? size : 20;
        JsonArray songs = new JsonArray();
        JsonArray albums = array(myhome, "albums").deepCopy();
        albums.addAll(array(ApiServer.catalogue(), "musicAlbums"));
        for (JsonElement album : albums) {
            if (album.getAsJsonObject().get("id").getAsInt() == albumId) {
                songs = array(album.getAsJsonObject(), "songs");
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : Routes.page(songs, page, size)) {
            JsonObject song = store.songs.get(id.getAsInt());
            if (song != null) {
                JsonObject row = new JsonObject();
                row.addProperty("songId", song.get("id").getAsInt());
                row.addProperty("songKind", Store.text(song, "kind"));
                row.addProperty("songName", Store.text(song, "name"));
                JsonObject maker = store.user(song.get("userId").getAsInt());
                JsonObject user = new JsonObject();
                user.addProperty("ID", song.get("userId").getAsInt());
                user.addProperty("NN", maker == null ? "" : Store.text(maker, "nickname"));
                user.addProperty("I", maker == null ? "" : Store.text(maker, "image"));
                row.add("user", user);
                list.add(row);
            }
        }
        return Routes.ok(list);
    }

    /**
     * Exchanges good id for the user's song: the song must be the user's own of the kind songType names (as ListSongs'
     * kind), a good of pid 2 (a message to the fans) needs the message, the 音豆 must cover the price (the discount
     * price while the good's start is on) and the good must be in stock.
     */
    private synchronized JsonElement changeGoods(int user, int goodId, int songId, int songType, String send) {
        JsonObject good = good(goodId);
        if (good == null) {
            return Routes.fail(1, "商品不存在");
        }
        JsonObject song = store.songs.get(songId);
        if (song == null || song.get("userId").getAsInt() != user || songType <= 0 || songType >= SONG_KINDS.length
                || !SONG_KINDS[songType].equals(Store.text(song, "kind"))) {
            return Routes.fail(2, "作品不存在");
        }
        if (goodId == 2 && (send == null || send.isEmpty())) {
            return Routes.fail(3, "请选择你想对粉丝说的话");
        }
        int price = good.get("start").getAsBoolean() ? (int) Math.ceil(good.get("discountNumber").getAsDouble()) : good.get("number").getAsInt();
        if (beansOf(user) < price) {
            return Routes.fail(4, "音豆不足");
        }
        if (stockOf(good) <= 0) {
            return Routes.fail(5, "库存不足");
        }
        JsonObject exchange = new JsonObject();
        exchange.addProperty("id", exchanges.size() + 1);
        exchange.addProperty("user", user);
        exchange.addProperty("good", goodId);
        exchange.addProperty("song", songId);
        exchange.addProperty("send", send == null ? "" : send);
        exchange.addProperty("price", price);
        exchange.addProperty("balance", beansOf(user) - price);
        exchange.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        exchanges.add(exchange);
        JsonObject answer = Routes.ok(new JsonObject());
        answer.addProperty("message", "兑换成功");
        return answer;
    }

    /** The catalogue's good of the pid, or null. */
    private JsonObject good(int pid) {
        for (JsonElement each : array(myhome, "goods")) {
            if (each.getAsJsonObject().get("pid").getAsInt() == pid) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject goodOf(JsonObject exchange) {
        JsonObject good = good(exchange.get("good").getAsInt());
        return good == null ? new JsonObject() : good;
    }

    /** The user's exchanges, newest first; the stand-in starts no promotion, so each waits (status_int 0). */
    private synchronized java.util.List<JsonObject> exchangesOf(int user) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
        for (JsonObject exchange : exchanges) {
            if (exchange.get("user").getAsInt() == user) {
                mine.add(0, exchange);
            }
        }
        return mine;
    }

    private JsonElement exchangeLog(int user, int page, int size) {
        size = size > 0 ? size : 20;
        java.util.List<JsonObject> mine = exchangesOf(user);
        JsonArray list = new JsonArray();
        for (JsonObject exchange : Routes.page(mine, page, size)) {
            JsonObject row = new JsonObject();
            row.addProperty("pid", exchange.get("id").getAsInt());
            row.addProperty("good_id", exchange.get("good").getAsInt());
            row.addProperty("title", Store.text(goodOf(exchange), "title"));
            row.addProperty("create_time", exchange.get("time").getAsString());
            row.addProperty("status", "等待推广");
            row.addProperty("status_int", 0);
            list.add(row);
        }
        return Routes.ok(list);
    }

    private JsonElement exchangeDetail(int user, int id) {
        for (JsonObject exchange : exchangesOf(user)) {
            if (exchange.get("id").getAsInt() == id) {
                JsonObject detail = new JsonObject();
                detail.addProperty("pid", id);
                detail.addProperty("good_id", exchange.get("good").getAsInt());
                detail.add("goods", goodOf(exchange));
                JsonObject song = store.songs.get(exchange.get("song").getAsInt());
                detail.addProperty("song_name", song == null ? "" : Store.text(song, "name"));
                detail.addProperty("status_int", 0);
                detail.addProperty("start_time", "");
                detail.addProperty("end_time", "");
                detail.addProperty("rule", Store.text(myhome, "beanRule"));
                return Routes.ok(detail);
            }
        }
        return Routes.fail(1, "记录不存在");
    }

    /** Each exchange is an expense (change_type 2) of its price, with the balance it left. */
    private JsonElement beanLog(int user, int page, int size) {
        size = size > 0 ? size : 20;
        java.util.List<JsonObject> mine = exchangesOf(user);
        JsonArray list = new JsonArray();
        for (JsonObject exchange : Routes.page(mine, page, size)) {
            JsonObject row = new JsonObject();
            row.addProperty("pid", exchange.get("id").getAsString());
            row.addProperty("title", "兑换" + Store.text(goodOf(exchange), "title"));
            row.addProperty("musician_bean_change", exchange.get("price").getAsString());
            row.addProperty("musician_bean_balance", exchange.get("balance").getAsString());
            row.addProperty("change_type", 2);
            row.addProperty("purchase_item_id", exchange.get("good").getAsString());
            row.addProperty("purchase_num", "1");
            row.addProperty("create_time", exchange.get("time").getAsString());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("rule", Store.text(myhome, "beanRule"));
        data.add("data", list);
        return Routes.ok(data);
    }

    private synchronized void recordGold(int user, String subject, double change) {
        java.util.List<JsonObject> records = goldRecords.get(user);
        if (records == null) {
            records = new java.util.ArrayList<JsonObject>();
            goldRecords.put(user, records);
        }
        double balance = LiveRoutes.of(store).gold(user);
        JsonObject record = new JsonObject();
        record.addProperty("subject", subject);
        record.addProperty("gd_before_num", String.valueOf((long) (balance - change)));
        record.addProperty("balance", String.valueOf((long) balance));
        record.addProperty("add_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        record.addProperty("change_num", String.valueOf((long) change));
        records.add(record);
    }

    private synchronized JsonElement goldLog(int user, int page, int size) {
        size = size > 0 ? size : 20;
        java.util.List<JsonObject> all = new java.util.ArrayList<JsonObject>();
        if (goldRecords.containsKey(user)) {
            all.addAll(goldRecords.get(user));
        }
        for (JsonElement record : array(object(myhome, "goldLog"), String.valueOf(user))) {
            all.add(0, record.getAsJsonObject());
        }
        java.util.Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (JsonObject record : Routes.page(all, page, size)) {
            list.add(record);
        }
        JsonObject data = new JsonObject();
        data.add("data", list);
        JsonObject answer = Routes.ok(data);
        answer.addProperty("count", all.size());
        return answer;
    }

    private JsonElement giftCount(int owner) {
        int[] received = LiveRoutes.of(store).received(owner);
        JsonObject count = new JsonObject();
        count.addProperty("giftNumber", received[0]);
        count.addProperty("peopleNumber", received[1]);
        count.addProperty("send", 0);
        count.add("numberList", new JsonArray());
        count.add("valueList", new JsonArray());
        return Routes.ok(count);
    }

    private JsonElement collection(int userId) {
        JsonArray list = new JsonArray();
        for (JsonElement id : array(object(myhome, "collections"), String.valueOf(userId))) {
            JsonObject song = store.songs.get(id.getAsInt());
            if (song != null) {
                list.add(songJson(song));
            }
        }
        return Routes.ok(list);
    }

    /**
     * go/postLocalMusicbox (MusicRoutes): the songs of add (DataAdd rows, ID) put in the user's collection and those
     * of del (DataDel) taken out, as song/collection then answers it.
     */
    synchronized void changeCollection(int userId, JsonArray add, JsonArray del) {
        JsonObject all = object(myhome, "collections");
        if (!myhome.has("collections")) {
            myhome.add("collections", all);
        }
        JsonArray ids = array(all, String.valueOf(userId));
        all.add(String.valueOf(userId), ids);
        for (JsonElement row : del) {
            ids.remove(row.getAsJsonObject().get("ID"));
        }
        for (JsonElement row : add) {
            if (!ids.contains(row.getAsJsonObject().get("ID"))) {
                ids.add(row.getAsJsonObject().get("ID").getAsInt());
            }
        }
    }

    /** The ids of the songs the user collected, as song/collection lists them. */
    public synchronized java.util.List<Integer> collected(int userId) {
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        for (JsonElement id : array(object(myhome, "collections"), String.valueOf(userId))) {
            ids.add(id.getAsInt());
        }
        return ids;
    }

    /** A song in the short keys the collection asks for (songfields ID,SN,SK,UID,CT; userfields ID,NN,I). */
    private JsonObject songJson(JsonObject song) {
        JsonObject json = new JsonObject();
        json.addProperty("ID", song.get("id").getAsInt());
        json.addProperty("SN", Store.text(song, "name"));
        json.addProperty("SK", song.has("type") ? song.get("type").getAsInt() : 1);
        json.addProperty("UID", song.get("userId").getAsInt());
        JsonObject owner = store.user(song.get("userId").getAsInt());
        JsonObject user = new JsonObject();
        if (owner != null) {
            user.addProperty("ID", owner.get("id").getAsInt());
            user.addProperty("NN", Store.text(owner, "nickname"));
            user.addProperty("I", Store.text(owner, "image"));
        }
        json.add("user", user);
        return json;
    }

    /** A make-up sign-in of a past day costs this many beans (豆豆) when no make-up card is left. */
    private static final int MAKE_UP_BEANS = 10;

    private synchronized java.util.Set<java.time.LocalDate> signedDays(int user) {
        java.util.Set<java.time.LocalDate> days = signDays.get(user);
        if (days == null) {
            days = new java.util.TreeSet<java.time.LocalDate>();
            signDays.put(user, days);
        }
        return days;
    }

    private synchronized int streak(int user) {
        int streak = 0;
        for (java.time.LocalDate day = java.time.LocalDate.now(); signedDays(user).contains(day); day = day.minusDays(1)) {
            streak++;
        }
        return streak;
    }

    /** user/checksign (Routes): today's sign-in as user/sign answered it ({"days":{"days":streak}}), or null when not signed in today. */
    synchronized JsonObject signedToday(int user) {
        if (!signedDays(user).contains(java.time.LocalDate.now())) {
            return null;
        }
        JsonObject streak = new JsonObject();
        streak.addProperty("days", streak(user));
        JsonObject data = new JsonObject();
        data.add("days", streak);
        return data;
    }

    private synchronized JsonElement signToday(int user) {
        if (!signedDays(user).add(java.time.LocalDate.now())) {
            return Routes.fail(1, "今天已经签到过了");
        }
        JsonObject streak = new JsonObject();
        streak.addProperty("days", streak(user));
        JsonObject data = new JsonObject();
        data.add("days", streak);
        JsonObject answer = Routes.ok(data);
        answer.addProperty("message", "签到成功");
        return answer;
    }

    /** The calendar offers no make-up cards (card 0), so the day is paid with MAKE_UP_BEANS beans. */
    private synchronized JsonElement reSign(int user, String date) {
        java.time.LocalDate day;
        try {
            String[] parts = date.split("-");
            day = java.time.LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return Routes.fail(1, "日期不对");
        }
        java.time.LocalDate today = java.time.LocalDate.now();
        if (!day.isBefore(today) || day.isBefore(today.withDayOfMonth(1).minusMonths(1)) || signedDays(user).contains(day)) {
            return Routes.fail(1, "这一天不能补签");
        }
        if (!LiveRoutes.of(store).spendBeans(user, MAKE_UP_BEANS)) {
            return Routes.fail(1, "豆豆不足");
        }
        signedDays(user).add(day);
        return Routes.ok(new JsonObject());
    }

    private synchronized JsonObject signCalendar(int user) {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate lastMonth = today.withDayOfMonth(1).minusMonths(1);
        JsonObject mode = new JsonObject();
        mode.add("curentTime", time(today));
        mode.add("lastTime", time(lastMonth));
        mode.add("thisMonth", month(user, today.withDayOfMonth(1), today));
        mode.add("lastMonth", month(user, lastMonth, today));
        mode.addProperty("days", String.valueOf(streak(user)));
        mode.addProperty("rate", "0");
        mode.addProperty("doudou", MAKE_UP_BEANS);
        mode.addProperty("introduce", "");
        mode.addProperty("card", 0);
        mode.addProperty("myDouDou", LiveRoutes.of(store).beans(user));
        return mode;
    }

    private static JsonObject time(java.time.LocalDate day) {
        JsonObject time = new JsonObject();
        time.addProperty("year", String.valueOf(day.getYear()));
        time.addProperty("month", String.valueOf(day.getMonthValue()));
        time.addProperty("day", String.valueOf(day.getDayOfMonth()));
        return time;
    }

    /** One entry a day of the month: status 1 signed; an unsigned past day can be made up for doudou beans. */
    private JsonArray month(int user, java.time.LocalDate first, java.time.LocalDate today) {
        JsonArray days = new JsonArray();
        for (java.time.LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
            JsonObject entry = new JsonObject();
            boolean signed = signedDays(user).contains(day);
            entry.addProperty("status", signed ? 1 : 0);
            entry.addProperty("doudou", !signed && day.isBefore(today) ? MAKE_UP_BEANS : 0);
            days.add(entry);
        }
        return days;
    }

    private synchronized JsonElement djInfo(int user) {
        JsonObject data = new JsonObject();
        data.addProperty("status", djStatus.containsKey(user) ? djStatus.get(user) : -1);
        data.add("rule", array(myhome, "djRules"));
        return Routes.ok(data);
    }

    private synchronized JsonElement djApply(int user) {
        if (djStatus.containsKey(user)) {
            return Routes.fail(1, djStatus.get(user) == 1 ? "你已经是淘歌达人了" : "申请正在审核中");
        }
        djStatus.put(user, 0);
        JsonObject data = new JsonObject();
        data.addProperty("status", 0);
        JsonObject answer = Routes.ok(data);
        answer.addProperty("message", "申请已提交");
        return answer;
    }

    private JsonElement settleLimit(int userId) {
        for (JsonElement musician : array(myhome, "musicians")) {
            if (musician.getAsInt() == userId) {
                JsonObject refused = Routes.fail(1, "你已经是入驻音乐人了");
                JsonObject data = new JsonObject();
                data.addProperty("allow_settle", 0);
                refused.add("data", data);
                return refused;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("allow_settle", store.user(userId) == null ? 0 : 1);
        return Routes.ok(data);
    }


    private static JsonObject object(JsonObject parent, String name) {
        return parent.has(name) ? parent.getAsJsonObject(name) : new JsonObject();
    }

    /** The user's lead-song set, first read from the catalogue's myhome.leads (kept as the user's pid, which is the user id). */
    private synchronized JsonObject lead(int owner) {
        JsonObject lead = leads.get(owner);
        if (lead == null) {
            JsonObject given = object(object(myhome, "leads"), String.valueOf(owner));
            lead = given.deepCopy();
            if (!lead.has("title")) {
                lead.addProperty("title", "主打歌");
            }
            if (!lead.has("songs")) {
                lead.add("songs", new JsonArray());
            }
            lead.add("collectors", new JsonArray());
            lead.addProperty("share_num", 0);
            leads.put(owner, lead);
        }
        return lead;
    }

    private synchronized JsonElement leadSongs(int owner, int page, int size) {
        size = size > 0 ? size : 20;
        JsonArray list = new JsonArray();
        JsonArray songs = lead(owner).getAsJsonArray("songs");
        for (JsonElement id : Routes.page(songs, page, size)) {
            JsonObject song = store.songs.get(Routes.intOf(id.getAsString().replaceAll("^.*-", "")));
            if (song != null) {
                JsonObject json = songJson(song);
                json.addProperty("IsMain", 1);
                list.add(json);
            }
        }
        JsonObject answer = Routes.ok(list);
        answer.addProperty("count", songs.size());
        return answer;
    }

    /** circle/circlemain?action=song/…: the lead-song set (MyHomeApi's main_song actions), its songs, collects and shares. */
    synchronized JsonElement leadAction(String action, Map<String, String> p, int user) {
        switch (action) {
            case "song/get_main_song_union":
                return Routes.ok(leadJson(Routes.intOf(p.get("user_id")), user));
            case "song/main_song_union_share": {
                JsonObject lead = lead(Routes.intOf(p.get("pid")));
                lead.addProperty("share_num", lead.get("share_num").getAsInt() + 1);
                return Routes.ok(new JsonObject());
            }
        }
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        switch (action) {
            case "song/edit_main_song_union": {
                if (Routes.intOf(p.get("id")) != user) {
                    return Routes.fail(403, "只能编辑自己的主打歌");
                }
                JsonObject lead = lead(user);
                for (String key : new String[]{"title", "cover_img", "tag", "memo"}) {
                    if (p.get(key) != null) {
                        lead.addProperty(key, p.get(key));
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("cover_img", Store.text(lead, "cover_img"));
                return Routes.ok(data);
            }
            case "song/operate_main_song":
            case "song/operate_main_song_batch": {
                JsonArray songs = lead(user).getAsJsonArray("songs");
                String ids = p.get("song_ids") != null ? p.get("song_ids") : p.get("song_kind") + "-" + p.get("song_id");
                for (String id : ids.split(",")) {
                    JsonObject song = store.songs.get(Routes.intOf(id.replaceAll("^.*-", "")));
                    if (id.isEmpty() || song == null || song.get("userId").getAsInt() != user) {
                        continue;
                    }
                    songs.remove(new com.google.gson.JsonPrimitive(id));
                    if (Routes.intOf(p.get("operateKind")) == 1) {
                        songs.add(id);
                    }
                }
                return Routes.ok(new JsonObject());
            }
            case "song/collect_main_song_union": {
                JsonArray collectors = lead(Routes.intOf(p.get("pid"))).getAsJsonArray("collectors");
                collectors.remove(new com.google.gson.JsonPrimitive(user));
                if (Routes.intOf(p.get("operateKind")) == 1) {
                    collectors.add(user);
                }
                return Routes.ok(new JsonObject());
            }
            case "song/main_song_union_collects": {
                int page = Math.max(1, Routes.intOf(p.get("page_index")));
                int size = Routes.intOf(p.get("page_size")) > 0 ? Routes.intOf(p.get("page_size")) : 20;
                JsonArray list = new JsonArray();
                int at = 0;
                for (Integer owner : new java.util.ArrayList<Integer>(leads.keySet())) {
                    if (leads.get(owner).getAsJsonArray("collectors").contains(new com.google.gson.JsonPrimitive(user))) {
                        if (at >= (page - 1) * size && at < page * size) {
                            list.add(leadJson(owner, user));
                        }
                        at++;
                    }
                }
                return Routes.ok(list);
            }
            default:
                return Routes.fail(404, "no such action");
        }
    }

    /** The set as LeadEntity reads it; collect 1 when the viewer collected it. */
    private JsonObject leadJson(int owner, int viewer) {
        JsonObject lead = lead(owner);
        JsonObject user = store.user(owner);
        JsonObject json = new JsonObject();
        json.addProperty("pid", owner);
        json.addProperty("title", Store.text(lead, "title"));
        json.addProperty("cover_img", Store.text(lead, "cover_img"));
        json.addProperty("memo", Store.text(lead, "memo"));
        json.addProperty("tag", Store.text(lead, "tag"));
        json.addProperty("song_num", lead.getAsJsonArray("songs").size());
        json.addProperty("max_set_num", 10);
        json.addProperty("collect", lead.getAsJsonArray("collectors").contains(new com.google.gson.JsonPrimitive(viewer)) ? 1 : 0);
        json.addProperty("collect_num", lead.getAsJsonArray("collectors").size());
        json.addProperty("share_num", lead.get("share_num").getAsInt());
        json.addProperty("user_id", owner);
        json.addProperty("nick_name", user == null ? "" : Store.text(user, "nickname"));
        json.addProperty("img", user == null ? "" : Store.text(user, "image"));
        return json;
    }

    /** user id to their musician settle status once they applied (user/applySettleMusician): 0 in review, 1 trainee, -1 refused. */
    private final Map<Integer, Integer> settleStatus = new java.util.LinkedHashMap<Integer, Integer>();

    /** user id to their musician profile (name, avatar, identity, area, musician_type, genre, intro, email, apply_id): the catalogue's musicianProfiles, then those saved here. */
    private final Map<Integer, JsonObject> musicianProfiles = new java.util.LinkedHashMap<Integer, JsonObject>();

    private static final String[] PROFILE_KEYS = {"name", "avatar", "identity", "area", "musician_type", "genre", "intro", "email", "claimed_song_type", "claimed_song_id", "proved_att"};

    /** Whether the code is one of the enum's (musician_area, musician_type…), or no code was sent. */
    private boolean inEnum(String group, String code) {
        return code == null || code.isEmpty() || object(object(myhome, "musicianEnum"), group).has(code);
    }

    private synchronized JsonElement applySettle(int user, Map<String, String> p) {
        if (settleLimit(user).getAsJsonObject().get("success").getAsBoolean() && settleStatus.containsKey(user) && settleStatus.get(user) >= 0) {
            return Routes.fail(2, "入驻申请审核中");
        }
        if (!settleLimit(user).getAsJsonObject().get("success").getAsBoolean()) {
            return settleLimit(user);
        }
        if (p.get("name") == null || p.get("name").trim().isEmpty() || p.get("intro") == null || p.get("intro").trim().isEmpty()) {
            return Routes.fail(1, "请填写艺人名和个人简介");
        }
        if (!inEnum("musician_identity", p.get("identity")) || !inEnum("musician_area", p.get("area"))
                || !inEnum("musician_type", p.get("musician_type")) || !inEnum("musician_genre", p.get("genre"))) {
            return Routes.fail(1, "资料选项有误");
        }
        JsonObject profile = new JsonObject();
        for (String key : PROFILE_KEYS) {
            if (p.get(key) != null) {
                profile.addProperty(key, p.get(key));
            }
        }
        int applyId = musicianProfiles.size() + 1;
        profile.addProperty("apply_id", applyId);
        musicianProfiles.put(user, profile);
        settleStatus.put(user, 0);
        JsonObject data = new JsonObject();
        data.addProperty("apply_id", applyId);
        return Routes.ok(data);
    }

    private synchronized JsonElement updateMusician(int user, Map<String, String> p) {
        boolean settled = !settleLimit(user).getAsJsonObject().get("success").getAsBoolean();
        if (!settled && !musicianProfiles.containsKey(user)) {
            return Routes.fail(1, "你还不是音乐人");
        }
        if (!inEnum("musician_area", p.get("area")) || !inEnum("musician_type", p.get("musician_type")) || !inEnum("musician_genre", p.get("genre"))) {
            return Routes.fail(1, "资料选项有误");
        }
        JsonObject profile = musicianProfiles.containsKey(user) ? musicianProfiles.get(user) : new JsonObject();
        for (String key : new String[]{"name", "avatar", "area", "musician_type", "genre", "intro", "email"}) {
            if (p.get(key) != null) {
                profile.addProperty(key, p.get(key));
            }
        }
        if (!profile.has("apply_id")) {
            profile.addProperty("apply_id", 0);
        }
        musicianProfiles.put(user, profile);
        JsonObject data = new JsonObject();
        data.addProperty("apply_id", profile.get("apply_id").getAsInt());
        return Routes.ok(data);
    }

    private synchronized JsonObject musicianInfo(int user) {
        JsonObject who = store.user(user);
        int works = 0;
        for (JsonObject song : store.songs.values()) {
            works += song.get("userId").getAsInt() == user ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user);
        JsonObject profile = musicianProfiles.containsKey(user) ? musicianProfiles.get(user) : new JsonObject();
        data.addProperty("name", profile.has("name") ? Store.text(profile, "name") : who == null ? "" : Store.text(who, "nickname"));
        data.addProperty("avatar", profile.has("avatar") ? Store.text(profile, "avatar") : who == null ? "" : Store.text(who, "image"));
        data.addProperty("total_works", works);
        // the store keeps no daily counts: yesterday's plays and new fans stand at 0
        data.addProperty("yesterday_play_num", 0);
        data.addProperty("yesterday_fans_inc", 0);
        data.addProperty("musician_settle_status", settleStatusOf(user));
        data.addProperty("owner_block_id", 0);
        return data;
    }

    /**
     * The user's musician profile under User.MusicianSttleInfo's names (user/get's musicianSttleInfo, which ModifyActivity
     * fills its form from), each option as [{name, code}]; null for a user with no profile.
     */
    synchronized JsonObject settleInfoOf(int user) {
        if (!musicianProfiles.containsKey(user)) {
            return null;
        }
        JsonObject musician = musicianInfo(user);
        JsonObject profile = musicianProfiles.get(user);
        JsonObject info = new JsonObject();
        info.addProperty("userId", user);
        info.add("name", musician.get("name"));
        info.add("avatar", musician.get("avatar"));
        info.addProperty("intro", Store.text(profile, "intro"));
        info.addProperty("email", Store.text(profile, "email"));
        info.add("identity", options("musician_identity", Store.text(profile, "identity")));
        info.add("area", options("musician_area", Store.text(profile, "area")));
        info.add("musicianType", options("musician_type", Store.text(profile, "musician_type")));
        info.add("genre", options("musician_genre", Store.text(profile, "genre")));
        return info;
    }

    /** The enum group's options of the comma-separated codes, as {name, code}. */
    private JsonArray options(String group, String codes) {
        JsonObject names = object(object(myhome, "musicianEnum"), group);
        JsonArray list = new JsonArray();
        for (String code : codes.split(",")) {
            if (names.has(code.trim())) {
                JsonObject option = new JsonObject();
                option.addProperty("name", Store.text(names, code.trim()));
                option.addProperty("code", Integer.parseInt(code.trim()));
                list.add(option);
            }
        }
        return list;
    }

    /**
     * The user's musician settle status: 2 for the catalogue's musicians, else their application's
     * (user/applySettleMusician, audited), -2 when they never applied (a value none of the screens' cases name).
     */
    synchronized int settleStatusOf(int user) {
        for (JsonElement musician : array(myhome, "musicians")) {
            if (musician.getAsInt() == user) {
                return 2;
            }
        }
        return settleStatus.containsKey(user) ? settleStatus.get(user) : -2;
    }

    /** The catalogue's myhome.sysNotices to everyone (to 0) or to the user, and a notice for each gift the user got on the gift wall. */
    private synchronized JsonElement sysNotices(int user, int page, int size) {
        size = size > 0 ? size : 20;
        java.util.List<JsonObject> notices = new java.util.ArrayList<JsonObject>();
        for (JsonElement each : array(myhome, "sysNotices")) {
            JsonObject notice = each.getAsJsonObject();
            int to = notice.has("to") ? notice.get("to").getAsInt() : 0;
            if (to == 0 || to == user) {
                notices.add(notice(notice.get("id").getAsInt(), Store.text(notice, "title"), Store.text(notice, "content"), Store.text(notice, "url"), notice.get("time").getAsLong()));
            }
        }
        for (int i = 0; i < wallGifts.size(); i++) {
            JsonObject gift = wallGifts.get(i);
            if (gift.get("to").getAsInt() == user) {
                JsonObject from = store.user(gift.get("from").getAsInt());
                notices.add(notice(100000 + i, "礼物通知", (from == null ? "" : Store.text(from, "nickname")) + " 送给你 " + gift.get("num").getAsInt() + " 个礼物",
                        "", gift.get("time").getAsLong()));
            }
        }
        notices.sort((a, b) -> Long.compare(b.get("CreateTime").getAsLong(), a.get("CreateTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject notice : Routes.page(notices, page, size)) {
            list.add(notice);
        }
        return Routes.ok(list);
    }

    private static JsonObject notice(int id, String title, String content, String url, long time) {
        JsonObject json = new JsonObject();
        json.addProperty("ID", id);
        json.addProperty("Title", title);
        json.addProperty("Content", content);
        json.addProperty("Url", url);
        json.addProperty("Target", url.isEmpty() ? "" : "h5");
        json.addProperty("Position", "");
        json.addProperty("CreateTime", time);
        json.addProperty("IsNull", false);
        json.addProperty("id", String.valueOf(id));
        json.addProperty("content", content);
        json.addProperty("createTime", java.time.Instant.ofEpochSecond(time).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' '));
        JsonObject from = new JsonObject();
        from.addProperty("ID", 0);
        from.addProperty("NN", "系统通知");
        json.add("user", from);
        return json;
    }

    /** The live gift store's gifts (the catalogue's live.giftTabs), tab by tab. */
    private static JsonArray giftTabs() {
        JsonObject catalogue = ApiServer.catalogue();
        return catalogue.has("live") ? array(catalogue.getAsJsonObject("live"), "giftTabs") : new JsonArray();
    }

    private synchronized JsonElement giftShelf(int owner, int viewer) {
        JsonArray groups = new JsonArray();
        for (JsonElement tab : giftTabs()) {
            JsonArray group = new JsonArray();
            for (JsonElement each : array(tab.getAsJsonObject(), "gifts")) {
                JsonObject gift = each.getAsJsonObject();
                int sum = 0;
                for (JsonObject record : wallGifts) {
                    if (record.get("to").getAsInt() == owner && record.get("giftId").getAsString().equals(gift.get("id").getAsString())) {
                        sum += record.get("num").getAsInt();
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", gift.get("id").getAsString());
                item.addProperty("name", Store.text(gift, "name"));
                item.addProperty("image1", Store.text(gift, "img"));
                item.addProperty("image2", Store.text(gift, "img"));
                item.addProperty("gif", "");
                item.addProperty("price", gift.get("price").getAsString());
                item.addProperty("type", "金豆".equals(Store.text(gift, "unit")) ? 1 : 2);
                item.addProperty("sum", sum);
                item.addProperty("style_id", tab.getAsJsonObject().get("id").getAsInt());
                item.addProperty("styleName", Store.text(tab.getAsJsonObject(), "title"));
                group.add(item);
            }
            groups.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("list", groups);
        data.addProperty("gd_num", viewer == 0 ? 0 : LiveRoutes.of(store).gold(viewer));
        data.addProperty("dd_num", viewer == 0 ? 0 : LiveRoutes.of(store).beans(viewer));
        return Routes.ok(data);
    }

    private synchronized JsonElement sendWallGift(int user, Map<String, String> p) {
        int owner = Routes.intOf(p.get("ownerId"));
        int num = Routes.intOf(p.get("num"));
        String giftId = p.get("giftId");
        String token = user + "" + owner + giftId + p.get("time") + p.get("num") + p.get("type") + "BuyGift";
        if (!md5(token).equals(p.get("token"))) {
            return Routes.fail(2, "校验失败");
        }
        JsonObject gift = null;
        for (JsonElement tab : giftTabs()) {
            for (JsonElement each : array(tab.getAsJsonObject(), "gifts")) {
                if (each.getAsJsonObject().get("id").getAsString().equals(giftId)) {
                    gift = each.getAsJsonObject();
                }
            }
        }
        if (gift == null || num <= 0 || store.user(owner) == null) {
            return Routes.fail(1, "礼物不存在");
        }
        long cost = Long.parseLong(gift.get("price").getAsString()) * num;
        boolean gold = "金豆".equals(Store.text(gift, "unit"));
        if (gold ? !LiveRoutes.of(store).spendGold(user, cost) : !LiveRoutes.of(store).spendBeans(user, cost)) {
            // the codes the gift panel offers recharging (金豆) or the exchange (豆豆) on
            return Routes.fail(gold ? 200020 : 200018, gold ? "金豆余额不足" : "豆豆余额不足");
        }
        JsonObject record = new JsonObject();
        record.addProperty("from", user);
        record.addProperty("to", owner);
        record.addProperty("giftId", giftId);
        record.addProperty("num", num);
        record.addProperty("gold", gold ? cost : 0);
        record.addProperty("beans", gold ? 0 : cost);
        record.addProperty("time", System.currentTimeMillis() / 1000);
        wallGifts.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("msg", "赠送成功");
        return Routes.ok(data);
    }

    private synchronized JsonElement giftRank(int owner, int viewer, int type, int kind, int page, int pageSize) {
        long since = type == 1 ? System.currentTimeMillis() / 1000 - 7 * 86400L : type == 2 ? System.currentTimeMillis() / 1000 - 30 * 86400L : 0;
        Map<Integer, JsonObject> rows = new java.util.LinkedHashMap<Integer, JsonObject>();
        for (JsonObject record : wallGifts) {
            if (record.get("to").getAsInt() != owner || record.get("time").getAsLong() < since) {
                continue;
            }
            int from = record.get("from").getAsInt();
            JsonObject row = rows.get(from);
            if (row == null) {
                JsonObject giver = store.user(from);
                row = new JsonObject();
                row.addProperty("uid", from);
                row.addProperty("nickname", giver == null ? "" : Store.text(giver, "nickname"));
                row.addProperty("img", giver == null ? "" : Store.text(giver, "image"));
                row.addProperty("Bigv", 0);
                row.addProperty("num", 0);
                row.addProperty("gd_sum", 0);
                row.addProperty("dd_sum", 0);
                rows.put(from, row);
            }
            row.addProperty("num", row.get("num").getAsInt() + record.get("num").getAsInt());
            row.addProperty("gd_sum", row.get("gd_sum").getAsDouble() + record.get("gold").getAsDouble());
            row.addProperty("dd_sum", row.get("dd_sum").getAsDouble() + record.get("beans").getAsDouble());
        }
        java.util.List<JsonObject> ranked = new java.util.ArrayList<JsonObject>(rows.values());
        ranked.sort((a, b) -> kind == 2 ? b.get("num").getAsInt() - a.get("num").getAsInt()
                : Double.compare(b.get("gd_sum").getAsDouble() * 1000 + b.get("dd_sum").getAsDouble(), a.get("gd_sum").getAsDouble() * 1000 + a.get("dd_sum").getAsDouble()));
        JsonArray list = new JsonArray();
        JsonObject mine = null;
        int size = pageSize > 0 ? pageSize : 20;
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).addProperty("rank", i + 1);
            if (i >= (page - 1) * size && i < page * size) {
                list.add(ranked.get(i));
            }
            if (ranked.get(i).get("uid").getAsInt() == viewer) {
                mine = ranked.get(i);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        if (viewer != 0) {
            if (mine == null) {
                JsonObject me = store.user(viewer);
                mine = new JsonObject();
                mine.addProperty("uid", viewer);
                mine.addProperty("nickname", me == null ? "" : Store.text(me, "nickname"));
                mine.addProperty("img", me == null ? "" : Store.text(me, "image"));
                mine.addProperty("rank", 0);
                mine.addProperty("num", 0);
                mine.addProperty("gd_sum", 0);
                mine.addProperty("dd_sum", 0);
            }
            data.add("user", mine);
        }
        data.addProperty("count", ranked.size());
        return Routes.ok(data);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement copy(String id) {
        JsonObject copies = object(myhome, "copies");
        return id != null && copies.has(id) ? Routes.ok(copies.get(id)) : Routes.fail(1, "no such copy");
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }
}
