// Stands in for the app's social server paths (circles, people search, friends, channels): read from the catalogue's "social" key, in the shapes the social screens' parsers read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The social part of the server, read from the catalogue's "social" key at first use: circle
 * groups and circles (circle/circlemain?action=circle/...), circle posts, and the people search
 * (go/searchmusician) over the store's users with the store's follows.
 */
public final class SocialRoutes {

    private static final Map<Store, SocialRoutes> OF_STORE = new java.util.IdentityHashMap<Store, SocialRoutes>();

    private final Store store;
    private final JsonArray groups;
    private final List<JsonObject> circles = new ArrayList<JsonObject>();
    private final List<JsonObject> posts = new ArrayList<JsonObject>();
    /** the circles' works: block_id, audio_type (2 music, 1 recording), the post_id they were posted in, and the song. */
    private final JsonArray works;
    /** each member's repute in a circle: block_id, user_id, day, week, total. */
    private final List<JsonObject> members = new ArrayList<JsonObject>();
    /** the channels (频道) in the keys ChannelListTask reads (ID, NA, SN, ...), and their songs by channel id. */
    private final JsonArray channels;
    private final JsonObject channelSongs;
    /** the circles' events (活动: id, block_id, title, memo, img, user_id, status) and the live rooms' trailers. */
    private final JsonArray activities;
    private final JsonArray trailerList;
    /** the music categories (style name to its song, pick, song list and musician ids). */
    private final JsonObject styles;
    /** user id to the ids of the channels they follow. */
    private final Map<Integer, java.util.Set<String>> channelFollows = new java.util.LinkedHashMap<Integer, java.util.Set<String>>();
    /** the ids of the users listed as musicians (音乐人, FriendsChain/GetMusician). */
    private final List<Integer> musicians = new ArrayList<Integer>();
    /** the beans a user can still get today for inviting friends (FriendsChain/InviteReward). */
    private final int inviteReward;
    /** user id to their open application to create a circle (circle/create_block). */
    private final Map<Integer, JsonObject> applications = new java.util.LinkedHashMap<Integer, JsonObject>();
    /** block id to its application to become a support circle (circle/apply_support_circle). */
    private final Map<String, JsonObject> supportApplications = new java.util.LinkedHashMap<String, JsonObject>();
    /** user id to the contacts they uploaded (FriendsChain/SaveFriends): number to name. */
    private final Map<Integer, Map<String, String>> contacts = new java.util.LinkedHashMap<Integer, Map<String, String>>();
    private int nextApplyId = 801;

    private SocialRoutes(Store store, JsonObject social) {
        this.store = store;
        groups = array(social, "groups");
        works = array(social, "works");
        for (JsonElement id : array(social, "musicians")) {
            musicians.add(id.getAsInt());
        }
        inviteReward = social.has("inviteReward") ? social.get("inviteReward").getAsInt() : 0;
        channels = array(social, "channels");
        styles = social.has("styles") ? social.getAsJsonObject("styles") : new JsonObject();
        activities = array(social, "activities");
        trailerList = array(social, "trailers");
        channelSongs = social.has("channelSongs") ? social.getAsJsonObject("channelSongs") : new JsonObject();
        for (JsonElement member : array(social, "members")) {
            members.add(member.getAsJsonObject());
        }
        for (JsonElement circle : array(social, "circles")) {
            circles.add(circle.getAsJsonObject());
        }
        for (JsonElement post : array(social, "posts")) {
            posts.add(post.getAsJsonObject());
        }
    }

    /** The social part of the store's server, read from the catalogue at first use. */
    public static synchronized SocialRoutes of(Store store) {
        SocialRoutes social = OF_STORE.get(store);
        if (social == null) {
            JsonObject catalogue = ApiServer.catalogue();
            social = new SocialRoutes(store, catalogue.has("social") ? catalogue.getAsJsonObject("social") : new JsonObject());
            OF_STORE.put(store, social);
        }
        return social;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }


    private static String textOf(String text) {
        if (text == null) {
            return "";
        }
        return text.contains("%") ? ApiServer.decode(text) : text;
    }

    /** The answer for a social path, or null when it is none of these. */
    synchronized JsonElement answer(String api, Map<String, String> p, int user) {
        if (api.equalsIgnoreCase("circle/circlemain")) {
            String action = p.get("action") == null ? "" : p.get("action");
            if (action.startsWith("song/")) {
                return MyhomeRoutes.of(store).leadAction(action, p, user);  // the lead-song set
            }
            if (action.startsWith("musician_center/")) {
                return MyhomeRoutes.of(store).taskAction(action, p, user);  // the musician tasks
            }
            return circle(action.startsWith("circle/") ? action.substring("circle/".length()) : action, p, user);
        }
        switch (api) {
            case "go/searchmusician":
                return searchPeople(p, user);
            case "FriendsChain/RecommendNew":
                return people(p, user, "pageSize", false, false);
            case "FriendsChain/GetMusician":
                return people(p, user, "pagesize", true, false);
            case "FriendsChain/GetNewFriends":
                return people(p, user, "pageSize", false, true);
            case "FriendsChain/GetMsg":
                return bindings(user);
            case "FriendsChain/InviteReward":
                return inviteRewardLeft(user);
            case "FriendsChain/SaveFriends":
                return saveContacts(p, user);
            case "FriendsChain/list":
                return contactLists(user);
            case "FriendsChain/MutiAttent":
                return followAll(textOf(p.get("userids")), user);
            case "channel/channel":
                // only the followed list (CachedChannelListTask) sends the sign as a parameter
                return channelPage(p, p.containsKey("sign.header") ? 0 : user);
            case "channel/findchannelbyid":
                return channelById(textOf(p.get("id")));
            case "channel/song":
                return channelSongPage(p);
            case "channel/like":
            case "channel/likecancel":
                return channelFollow(textOf(p.get("cid")), user, api.equals("channel/like"));
            case "channel/islike":
                return channelIsFollowed(textOf(p.get("cid")), user);
            case "circle/signin":
                return circle("signin", p, user);
            case "message/dynamic":
                return followFeed(Routes.intOf(p.get("pageindex")), user);
            case "FriendsChain/NewUserRcm":
                return people(p, user, "pageSize", false, false);
            case "message/dynamicdetail":
                return dynamicDetail(textOf(p.get("id")), user);
            case "message/operateLike":
                return likeDynamic(textOf(p.get("id")), Routes.intOf(p.get("clientliked")) == 0, user);
            case "message/SupportOperate":
                return setEssence(textOf(p.get("dynamicId")), Routes.intOf(p.get("type")) == 1, user);
            case "recent/delete":
                return deleteDynamic(textOf(p.get("id")), user);
            case "comments/DynamicCommentLike":
            case "comments/DynamicCommentLikeCancel":
                return likeComment(textOf(p.get("cid")), api.endsWith("Like"), user);
            case "song/songcommentlike":
            case "song/songcommentlikecancel":
                // the comment's id rides under the blank key, the last value the app puts there
                return likeComment(textOf(p.get("")), api.endsWith("like"), user);
            case "song/songlistcommentlike":
            case "song/songlistcommentlikecancel":
                return likeComment(textOf(p.get("commentId")), api.endsWith("like"), user);
            case "song/getsongs":
                return styleSongs(textOf(p.get("style")), "songs", 1, true);
            case "songlist/webrecommendnew":
                return styleSongs(textOf(p.get("s")), "picks", Routes.intOf(p.get("p")), false);
            case "rank/stylerank":
                return styleSongs(textOf(p.get("style")), "songs", 1, true);
            case "songlist/stylesonglists":
                return styleSongLists(textOf(p.get("style")));
            case "musician/stylemusicians":
                return styleMusicians(textOf(p.get("style")), Routes.intOf(p.get("page")), user);
            case "comments/FindComment":
                return findComment(textOf(p.get("commentId")), user);
            case "recent/TopicDetail":
                return topicDetail(p);
            case "song_search_v2":
                return songBook(textOf(p.get("keyword")), Routes.intOf(p.get("page")), Routes.intOf(p.get("pagesize")));
            default:
                return null;
        }
    }

    private JsonElement circle(String action, Map<String, String> p, int user) {
        switch (action) {
            case "list_block":
            case "list_block_group":
                return Routes.ok(groupsWithCircles());
            case "list_hot_block":
                return Routes.ok(page(sortedCircles("popularity"), p));
            case "list_new_block":
                return Routes.ok(page(sortedCircles("block_id"), p));
            case "search_block":
                return Routes.ok(page(searchCircles(textOf(p.get("content")), p.get("group_id")), p));
            case "get_block_apply":
                return blockApply(Routes.intOf(p.get("apply_id")), user);
            case "create_block":
                return createBlock(p, user);
            case "cancel_block_apply":
                return cancelBlockApply(Routes.intOf(p.get("apply_id")), user);
            case "get_ranking_list":
                return rankingList(textOf(p.get("block_id")), Routes.intOf(p.get("type")), user);
            case "apply_support_circle":
                return applySupportCircle(p, user);
            case "list_block_audio_post":
                return Routes.ok(page(circleWorks(textOf(p.get("block_id")), Routes.intOf(p.get("audio_type"))), p));
            case "list_rec_post":
                return Routes.ok(page(recommendedPosts(), p));
            case "del_post":
                return deletePost(Routes.intOf(p.get("post_id")), user);
            case "my_post":
                return Routes.ok(page(postsOf(Routes.intOf(p.get("user_id")) == 0 ? user : Routes.intOf(p.get("user_id"))), p));
            case "block_detail":
                return blockDetail(textOf(p.get("block_id")), user);
            case "list_block_post":
                return Routes.ok(page(blockPosts(textOf(p.get("block_id")), Routes.intOf(p.get("tab_type"))), p));
            case "get_block_top_fine":
                return Routes.ok(topFine(textOf(p.get("block_id"))));
            case "attend_block":
                return attendBlock(textOf(p.get("block_id")), Routes.intOf(p.get("attend_status")) == 1, user);
            case "signin":
                return signInCircle(textOf(p.get("block_id")), user);
            case "post_detail":
                return postDetail(Routes.intOf(p.get("post_id")), user);
            case "list_reply":
                return Routes.ok(repliesOf(Routes.intOf(p.get("post_id")), Routes.intOf(p.get("level")), Routes.intOf(p.get("page_size"))));
            case "send_reply":
                return sendReply(Routes.intOf(p.get("post_id")), textOf(p.get("content")), user);
            case "send_comment":
                return sendComment(Routes.intOf(p.get("reply_id")), Routes.intOf(p.get("comment_id")), textOf(p.get("content")), user);
            case "reply_detail":
                return replyDetail(Routes.intOf(p.get("reply_id")));
            case "audio_url":
                return audioUrl(Routes.intOf(p.get("post_id")), Routes.intOf(p.get("reply_id")), textOf(p.get("hash")), Routes.intOf(p.get("type")));
            case "list_comment":
                return listComments(Routes.intOf(p.get("reply_id")), Routes.intOf(p.get("comment_id")), Routes.intOf(p.get("page_size")));
            case "manage_post":
                return managePost(Routes.intOf(p.get("post_id")), Routes.intOf(p.get("manage_kind")), user);
            case "get_block_manager":
                return blockManagers(textOf(p.get("block_id")));
            case "block_manager_list":
                return blockManagerList(textOf(p.get("block_id")));
            case "get_user_fans_level":
                return fansLevel(textOf(p.get("block_id")), user);
            case "operate_manager":
                return operateManager(p, user);
            case "send_post":
                return sendPost(p, user);
            case "activity_detail":
                return activityDetail(Routes.intOf(p.get("activity_id")), user);
            case "activity_detail_list":
                return activityPosts(Routes.intOf(p.get("activity_id")), Routes.intOf(p.get("sort_type")), p);
            case "circle_fans_list":
                return Routes.ok(page(circleFans(textOf(p.get("block_id"))), p));
            case "send_ugc_song":
                return sendUgcSong(p, user);
            default:
                return null;
        }
    }

    // ---- the 动态 tab's follow feed and a dynamic's detail (message/dynamic, message/dynamicdetail) ----

    /** One page (pageindex from 1, 20 a page) of the dynamics of the users the signed-in user follows, newest first. */
    private JsonElement followFeed(int page, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        List<Integer> followed = store.followed(user);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonElement row : store.dynamics) {
                JsonObject dynamic = row.getAsJsonObject();
                if (followed.contains(dynamic.getAsJsonObject("user").get("ID").getAsInt())) {
                    rows.add(dynamic);
                }
            }
        }
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createtime").getAsLong(), a.get("createtime").getAsLong());
            }
        });
        JsonArray answer = new JsonArray();
        for (JsonObject dynamic : Routes.page(rows, Math.max(1, page), 20)) {
            answer.add(shown(dynamic, user));
        }
        return Routes.ok(answer);
    }

    /** One dynamic by id, in the shape Dynamic.fromJson reads. */
    private JsonElement dynamicDetail(String id, int user) {
        JsonObject dynamic = dynamic(id);
        return dynamic == null ? Routes.fail(1, "动态不存在") : Routes.ok(shown(dynamic, user));
    }

    /** The stored dynamic of this id (or, for a song's or list's dynamic, of this belong id), or null. */
    private JsonObject dynamic(String id) {
        synchronized (store) {
            for (JsonElement row : store.dynamics) {
                JsonObject dynamic = row.getAsJsonObject();
                if (Store.text(dynamic, "id").equals(id) || Store.text(dynamic, "belongId").equals(id)) {
                    return dynamic;
                }
            }
        }
        return null;
    }

    /** A copy of the dynamic as the user sees it: liked (1) or not (0). */
    JsonObject shown(JsonObject dynamic, int user) {
        JsonObject copy = dynamic.deepCopy();
        copy.addProperty("liked", store.likers("dynamic:" + Store.text(dynamic, "id")).contains(user) ? 1 : 0);
        return copy;
    }

    /** message/operateLike: clientliked 0 likes, 1 takes the like back; the count follows. */
    private JsonElement likeDynamic(String id, boolean on, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject dynamic = dynamic(id);
        if (dynamic == null) {
            return Routes.fail(1, "动态不存在");
        }
        synchronized (store) {
            if (store.like("dynamic:" + Store.text(dynamic, "id"), user, on)) {
                dynamic.addProperty("likes", Math.max(0, dynamic.get("likes").getAsInt() + (on ? 1 : -1)));
            }
        }
        return Routes.ok(new JsonObject());
    }

    /** message/SupportOperate: type 1 makes the dynamic essence (精华), 2 takes it back. */
    private JsonElement setEssence(String id, boolean on, int user) {
        JsonObject dynamic = dynamic(id);
        if (user == 0 || dynamic == null) {
            return user == 0 ? Routes.fail(401, "请先登录") : Routes.fail(1, "动态不存在");
        }
        synchronized (store) {
            dynamic.addProperty("isRecommend", on);
        }
        return Routes.ok(new JsonObject());
    }

    /** recent/delete: the signed-in user's own dynamic leaves the store. */
    private JsonElement deleteDynamic(String id, int user) {
        JsonObject dynamic = dynamic(id);
        if (dynamic == null || dynamic.getAsJsonObject("user").get("ID").getAsInt() != user) {
            return user == 0 ? Routes.fail(401, "请先登录") : Routes.fail(1, "动态不存在");
        }
        synchronized (store) {
            store.dynamics.remove(dynamic);
        }
        return Routes.ok(new JsonObject());
    }

    /** A like (or its cancel) of a comment or reply of any root; comments/list reports it. */
    private JsonElement likeComment(String id, boolean on, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if (store.comment(id) == null) {
            return Routes.fail(1, "评论不存在");
        }
        store.like("comment:" + id, user, on);
        return Routes.ok(new JsonObject());
    }

    // ---- music categories (分区) and their rank: the catalogue's "styles", each song, list and musician ids ----

    private JsonArray styleIds(String style, String kind) {
        JsonObject entry = styles.has(style.toLowerCase()) ? styles.getAsJsonObject(style.toLowerCase()) : new JsonObject();
        return array(entry, kind);
    }

    /**
     * The category's songs (or its editor's picks), one page of 20 (page from 1): byPlays the most
     * played first (热门 and the rank, in the keys of BannerRequest / RecommendSongList), else as
     * listed with SK and a short-key user (RankedSongList).
     */
    private JsonElement styleSongs(String style, String kind, int page, boolean byPlays) {
        List<JsonObject> songs = new ArrayList<JsonObject>();
        for (JsonElement id : styleIds(style, kind)) {
            if (store.songs.containsKey(id.getAsInt())) {
                songs.add(store.songs.get(id.getAsInt()));
            }
        }
        if (byPlays) {
            java.util.Collections.sort(songs, new java.util.Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(b.get("plays").getAsLong(), a.get("plays").getAsLong());
                }
            });
        }
        JsonArray rows = new JsonArray();
        for (JsonObject song : Routes.page(songs, Math.max(1, page), 20)) {
            JsonObject owner = store.user(song.get("userId").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("songId", song.get("id").getAsInt());
            row.addProperty("songName", Store.text(song, "name"));
            row.addProperty("songKind", Store.text(song, "kind"));
            row.addProperty("SK", song.get("type").getAsInt());
            row.addProperty("playTotal", song.get("plays").getAsLong());
            row.addProperty("popularity", song.get("plays").getAsLong());
            row.addProperty("userId", song.get("userId").getAsInt());
            row.addProperty("nickname", owner == null ? "" : Store.text(owner, "nickname"));
            row.addProperty("image", owner == null ? "" : Store.text(owner, "image"));
            JsonObject shortUser = new JsonObject();
            shortUser.addProperty("ID", song.get("userId").getAsInt());
            shortUser.addProperty("NN", owner == null ? "" : Store.text(owner, "nickname"));
            shortUser.addProperty("I", owner == null ? "" : Store.text(owner, "image"));
            row.add("user", shortUser);
            rows.add(row);
        }
        return Routes.ok(rows);
    }

    /** The category's song lists in DjPlaylistList's keys (songListId, title, image, userId, nickName). */
    private JsonElement styleSongLists(String style) {
        JsonArray rows = new JsonArray();
        for (JsonElement id : styleIds(style, "songLists")) {
            for (JsonObject list : store.songLists) {
                if (list.get("id").getAsInt() == id.getAsInt()) {
                    JsonObject owner = store.user(list.get("userId").getAsInt());
                    JsonObject row = new JsonObject();
                    row.addProperty("songListId", String.valueOf(id.getAsInt()));
                    row.addProperty("title", Store.text(list, "title"));
                    row.addProperty("image", Store.text(list, "cover"));
                    row.addProperty("playTotal", 0);
                    row.addProperty("collect", 0);
                    row.addProperty("userId", list.get("userId").getAsInt());
                    row.addProperty("nickName", owner == null ? "" : Store.text(owner, "nickname"));
                    rows.add(row);
                }
            }
        }
        return Routes.ok(rows);
    }

    /** The category's musicians (Musician: userId, nickName, image, memo, follow 1 when the caller follows), 20 a page. */
    private JsonElement styleMusicians(String style, int page, int user) {
        List<Integer> followed = user == 0 ? new ArrayList<Integer>() : store.followed(user);
        JsonArray ids = styleIds(style, "musicians");
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, page - 1) * 20; i < ids.size() && rows.size() < 20; i++) {
            JsonObject person = store.user(ids.get(i).getAsInt());
            if (person != null) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", ids.get(i).getAsInt());
                row.addProperty("nickName", Store.text(person, "nickname"));
                row.addProperty("image", Store.text(person, "image"));
                row.addProperty("memo", Store.text(person, "memo"));
                row.addProperty("Bigv", 1);
                row.addProperty("follow", followed.contains(ids.get(i).getAsInt()) ? 1 : 0);
                rows.add(row);
            }
        }
        return Routes.ok(rows);
    }

    // ---- a comment with its replies, a topic with its dynamics (comments/FindComment, recent/TopicDetail) ----

    /** One comment of any root by id, with its replies (CommentLoader: commentId, content, createtime, likes, liked 1 when the caller likes it, user, replys). */
    private JsonElement findComment(String id, int user) {
        JsonObject comment = store.comment(id);
        if (comment == null) {
            return Routes.fail(1, "评论不存在");
        }
        JsonObject author = store.user(comment.get("userId").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("commentId", id);
        data.addProperty("content", Store.text(comment, "content"));
        data.addProperty("createtime", Store.text(comment, "createTime"));
        java.util.Set<Integer> likers = store.likers("comment:" + id);
        data.addProperty("likes", likers.size());
        data.addProperty("liked", likers.contains(user) ? 1 : 0);
        data.add("user", author == null ? new JsonObject() : replyUser(author.get("id").getAsInt()));
        JsonArray replys = new JsonArray();
        for (JsonElement element : comment.getAsJsonArray("replies")) {
            JsonObject reply = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.text(reply, "id"));
            row.addProperty("content", Store.text(reply, "content"));
            row.addProperty("createTime", Store.text(reply, "createTime"));
            row.add("user", replyUser(reply.get("userId").getAsInt()));
            row.add("replyUser", data.get("user"));
            replys.add(row);
        }
        data.add("replys", replys);
        return Routes.ok(data);
    }

    /**
     * recent/TopicDetail: the topic (SubjectDetail) at the top level under "Topic", and one page
     * (pageIndex from 1, pageSize) of the dynamics that name it (#title#) in data: sortType 1 the
     * newest first (the page's 最新 tab), else the most liked (最热, sortType 0).
     */
    private JsonElement topicDetail(Map<String, String> p) {
        JsonObject topic = null;
        for (JsonElement element : store.topics) {
            if (element.getAsJsonObject().get("ID").getAsInt() == Routes.intOf(p.get("id"))) {
                topic = element.getAsJsonObject();
            }
        }
        if (topic == null) {
            return Routes.fail(1, "话题不存在");
        }
        final String key = Routes.intOf(p.get("sortType")) == 1 ? "createtime" : "likes";
        String tag = "#" + Store.text(topic, "Title") + "#";
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonElement row : store.dynamics) {
                if (Store.text(row.getAsJsonObject(), "content").contains(tag)) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
            }
        });
        int size = Routes.intOf(p.get("pageSize")) > 0 ? Routes.intOf(p.get("pageSize")) : 20;
        JsonArray page = new JsonArray();
        for (JsonObject row : Routes.page(rows, Math.max(1, Routes.intOf(p.get("pageIndex"))), size)) {
            page.add(row.deepCopy());
        }
        JsonObject answer = Routes.ok(page);
        JsonObject shown = topic.deepCopy();
        shown.addProperty("TotalDynamic", rows.size());
        answer.add("Topic", shown);
        return answer;
    }

    // ---- songs to a circle: the song book search and original songs (song_search_v2, send_ugc_song) ----

    /** The song book (KuGouSongBookEntity): songs whose name or singer holds the keyword, page from 1; status 1 and error_code 0 on success. */
    private JsonElement songBook(String keyword, int page, int size) {
        String key = keyword.trim().toLowerCase();
        if (size <= 0) {
            size = 20;
        }
        JsonArray found = new JsonArray();
        for (JsonObject song : store.songs.values()) {
            JsonObject singer = store.user(song.get("userId").getAsInt());
            String singerName = singer == null ? "" : Store.text(singer, "nickname");
            if (!key.isEmpty() && (Store.text(song, "name").toLowerCase().contains(key) || singerName.toLowerCase().contains(key))) {
                JsonObject row = new JsonObject();
                row.addProperty("AlbumID", song.get("id").getAsInt());
                row.addProperty("Audioid", song.get("id").getAsInt());
                row.addProperty("FileHash", Integer.toHexString(Store.text(song, "url").hashCode()));
                row.addProperty("FileName", singerName + " - " + Store.text(song, "name"));
                row.addProperty("SingerName", singerName);
                row.addProperty("SongName", Store.text(song, "name"));
                row.addProperty("Privilege", 0);
                found.add(row);
            }
        }
        JsonArray lists = Routes.page(found, Math.max(1, page), size);
        JsonObject data = new JsonObject();
        data.add("lists", lists);
        data.addProperty("total", found.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("error_code", 0);
        answer.add("data", data);
        return answer;
    }

    /**
     * The song book's pick: the singer of the picked song (image-service's container/v1/image, by
     * the album_audio_id among the body's data) or the song's share page (share-service's app/, from
     * the share address the app built).
     */
    JsonElement songBookPick(String api, Map<String, String> p) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("error_code", 0);
        if (api.equals("app/")) {
            answer.addProperty("data", "http://share-service.example/song" + (p.get("url") == null ? "" : p.get("url")));
            return answer;
        }
        JsonArray data = new JsonArray();
        for (JsonElement item : com.google.gson.JsonParser.parseString(p.get("data") == null ? "[]" : p.get("data")).getAsJsonArray()) {
            JsonElement id = item.getAsJsonObject().get("album_audio_id");
            JsonObject song = id == null ? null : store.songs.get(id.getAsInt());
            JsonObject singer = song == null ? null : store.user(song.get("userId").getAsInt());
            if (singer != null) {
                JsonObject author = new JsonObject();
                author.addProperty("author_id", singer.get("id").getAsInt());
                author.addProperty("author_name", Store.text(singer, "nickname"));
                author.addProperty("sizable_avatar", Store.text(singer, "image"));
                JsonArray authors = new JsonArray();
                authors.add(author);
                JsonObject row = new JsonObject();
                row.add("author", authors);
                data.add(row);
            }
        }
        answer.add("data", data);
        return answer;
    }

    /** A signed-in user's original song (name, lyrics) added to the store's songs; data song_id. */
    private JsonElement sendUgcSong(Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        String name = textOf(p.get("ugc_song_name")).trim();
        if (name.isEmpty()) {
            return Routes.fail(1, "请填写歌名");
        }
        JsonObject song = new JsonObject();
        synchronized (store) {
            int id = 5001;
            for (int known : store.songs.keySet()) {
                id = Math.max(id, known + 1);
            }
            song.addProperty("id", id);
            song.addProperty("name", name);
            song.addProperty("kind", "yc");
            song.addProperty("type", 1);
            song.addProperty("userId", user);
            song.addProperty("url", "");
            song.addProperty("cover", textOf(p.get("ugc_song_img_url")));
            song.addProperty("plays", 0);
            song.addProperty("lyrics", textOf(p.get("ugc_song_lrc")));
            song.addProperty("style", textOf(p.get("ugc_song_style")));
            store.songs.put(id, song);
        }
        JsonObject data = new JsonObject();
        data.addProperty("song_id", song.get("id").getAsInt());
        return Routes.ok(data);
    }

    // ---- circle events (活动) and a circle's fans ----

    private JsonObject circleActivity(int id) {
        for (JsonElement activity : activities) {
            if (activity.getAsJsonObject().get("id").getAsInt() == id) {
                return activity.getAsJsonObject();
            }
        }
        return null;
    }

    /** The posts sent to the event (their activity_ids name it). */
    private List<JsonObject> activityPostsOf(int id) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject post : posts) {
            if (java.util.Arrays.asList(textOf(Store.text(post, "activity_ids")).split(",")).contains(String.valueOf(id))) {
                found.add(post);
            }
        }
        return found;
    }

    /** CircleActive: the event with its post count, its circle, and whether the caller manages that circle. */
    private JsonElement activityDetail(int id, int user) {
        JsonObject activity = circleActivity(id);
        if (activity == null) {
            return Routes.fail(1, "活动不存在");
        }
        JsonObject detail = activity.deepCopy();
        String blockId = Store.text(activity, "block_id");
        detail.addProperty("post_num", activityPostsOf(id).size());
        detail.addProperty("is_manager", isManager(blockId, user));
        JsonObject circle = searchCircleById(blockId);
        if (circle != null) {
            JsonObject block = circle.deepCopy();
            for (JsonElement group : groups) {
                if (Store.text(group.getAsJsonObject(), "group_id").equals(Store.text(circle, "group_id"))) {
                    block.addProperty("group_name", Store.text(group.getAsJsonObject(), "group_name"));
                }
            }
            detail.add("source_block", block);
        }
        return Routes.ok(detail);
    }

    /** The event's posts: sort_type 1 the most liked first, else the newest; one page. */
    private JsonElement activityPosts(int id, int sortType, Map<String, String> p) {
        if (circleActivity(id) == null) {
            return Routes.fail(1, "活动不存在");
        }
        List<JsonObject> found = activityPostsOf(id);
        final String key = sortType == 1 ? "like_cnt" : "create_time";
        java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject post : found) {
            rows.add(post.deepCopy());
        }
        return Routes.ok(page(rows, p));
    }

    /** The circle's fans (User: uid, nickname, img): those who follow it, as many as its page counts (attend_cnt). */
    private JsonArray circleFans(String blockId) {
        java.util.Set<Integer> ids = new java.util.LinkedHashSet<Integer>();
        for (Map.Entry<Integer, java.util.Set<String>> follower : attended.entrySet()) {
            if (follower.getValue().contains(blockId)) {
                ids.add(follower.getKey());
            }
        }
        JsonArray rows = new JsonArray();
        for (int id : ids) {
            if (store.user(id) != null) {
                rows.add(replyUser(id));
            }
        }
        return rows;
    }

    // ---- the live host's trailers (api.php action Mobile, fun getTrailer; asked through LiveRoutes) ----

    /**
     * The rooms announced to go live (the catalogue's "trailers": roomId, start in seconds, memo)
     * that have not started yet, soonest first, each with its room's anchor and cover and the start
     * as "MM-dd HH:mm" in title.
     */
    synchronized JsonElement trailers(java.util.Collection<JsonObject> rooms) {
        List<JsonObject> coming = new ArrayList<JsonObject>();
        for (JsonElement trailer : trailerList) {
            if (trailer.getAsJsonObject().get("start").getAsLong() * 1000 > System.currentTimeMillis()) {
                coming.add(trailer.getAsJsonObject());
            }
        }
        java.util.Collections.sort(coming, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("start").getAsLong(), b.get("start").getAsLong());
            }
        });
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.US);
        time.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        JsonArray list = new JsonArray();
        for (JsonObject trailer : coming) {
            for (JsonObject room : rooms) {
                if (room.get("roomId").getAsInt() == trailer.get("roomId").getAsInt()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("roomId", room.get("roomId").getAsInt());
                    row.addProperty("userId", Store.text(room, "userId"));
                    row.addProperty("nickName", Store.text(room, "nickName"));
                    row.addProperty("imgPath", Store.text(room, "userLogo"));
                    row.addProperty("title", time.format(new java.util.Date(trailer.get("start").getAsLong() * 1000)));
                    row.addProperty("memo", Store.text(trailer, "memo"));
                    list.add(row);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Routes.ok(data);
    }

    // ---- a circle's page, its posts, floors and comments (circle/block_detail ... list_comment) ----

    /** user id to the ids of the circles they follow (attend_block). */
    private final Map<Integer, java.util.Set<String>> attended = new java.util.LinkedHashMap<Integer, java.util.Set<String>>();
    /** "user:block" to {days signed in, the day (epoch days) of the last sign-in}. */
    private final Map<String, long[]> circleSignIns = new java.util.LinkedHashMap<String, long[]>();
    /** the floors (回复) of posts: reply_id, post_id, level, content, user_id, create_time, comment (their comments). */
    private final List<JsonObject> replies = new ArrayList<JsonObject>();
    /** block id to the users who applied to help run it: user_id, manager_type (1 big, 2 small), content. */
    private final Map<String, List<JsonObject>> managerApplications = new java.util.LinkedHashMap<String, List<JsonObject>>();
    private int nextPostId = 901;
    private int nextReplyId = 1;
    private int nextCircleCommentId = 1;

    private JsonObject post(int postId) {
        for (JsonObject post : posts) {
            if (post.get("post_id").getAsInt() == postId) {
                return post;
            }
        }
        return null;
    }

    private boolean follows(int user, String blockId) {
        return attended.containsKey(user) && attended.get(user).contains(blockId);
    }

    private int followers(String blockId) {
        int count = 0;
        for (java.util.Set<String> blocks : attended.values()) {
            count += blocks.contains(blockId) ? 1 : 0;
        }
        return count;
    }

    private boolean isManager(String blockId, int user) {
        JsonObject circle = searchCircleById(blockId);
        return circle != null && circle.has("managers")
                && circle.getAsJsonArray("managers").contains(new com.google.gson.JsonPrimitive(user));
    }

    /** CmyInfoListDetailEntity: the circle with its counts, the caller's follow and sign-in state and its pinned posts. */
    private JsonElement blockDetail(String blockId, int user) {
        JsonObject circle = searchCircleById(blockId);
        if (circle == null) {
            return Routes.fail(100001, "圈子不存在");
        }
        JsonObject detail = circle.deepCopy();
        detail.addProperty("description", Store.text(circle, "block_desc"));
        detail.addProperty("member_name", circle.has("member_name") ? Store.text(circle, "member_name") : "粉丝");
        detail.addProperty("attend_cnt", followers(blockId));
        detail.addProperty("post_cnt", blockPosts(blockId, 0).size());
        detail.addProperty("is_attend", follows(user, blockId) ? 1 : 0);
        detail.addProperty("circle_apply_status", 0);
        long[] signed = circleSignIns.get(user + ":" + blockId);
        JsonObject signIn = new JsonObject();
        signIn.addProperty("is_sign", signed != null && signed[1] == today() ? 1 : 0);
        signIn.addProperty("days", signed == null ? 0 : signed[0]);
        detail.add("signIn", signIn);
        detail.add("top_fine_post", topFine(blockId));
        return Routes.ok(detail);
    }

    private static long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    /** The circle's posts: tab 3 (精华) those marked essence (manage_type 10), any other tab all of them; newest first. */
    private JsonArray blockPosts(String blockId, int tabType) {
        JsonArray found = new JsonArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject post = posts.get(i);
            if (Store.text(post, "block_id").equals(blockId) && (tabType != 3 || post.has("manage_type") && post.get("manage_type").getAsInt() == 10)) {
                found.add(post.deepCopy());
            }
        }
        return found;
    }

    /** The circle's posts a manager pinned or marked (manage_post), as CmyInfoHotEntity (post_id, title, manage_type). */
    private JsonArray topFine(String blockId) {
        JsonArray found = new JsonArray();
        for (JsonObject post : posts) {
            if (Store.text(post, "block_id").equals(blockId) && post.has("manage_type") && post.get("manage_type").getAsInt() > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("post_id", post.get("post_id").getAsInt());
                row.addProperty("title", Store.text(post, "title"));
                row.addProperty("manage_type", post.get("manage_type").getAsInt());
                found.add(row);
            }
        }
        return found;
    }

    private JsonElement attendBlock(String blockId, boolean on, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if (searchCircleById(blockId) == null) {
            return Routes.fail(1, "圈子不存在");
        }
        if (on && follows(user, blockId)) {
            return Routes.fail(100006, "已经关注过了");
        }
        if (!attended.containsKey(user)) {
            attended.put(user, new java.util.LinkedHashSet<String>());
        }
        if (on) {
            attended.get(user).add(blockId);
        } else {
            attended.get(user).remove(blockId);
        }
        JsonObject answer = Routes.ok(new JsonObject());
        answer.addProperty("message", on ? "关注成功" : "已取消关注");
        return answer;
    }

    /** A follower's daily sign-in: the days signed in so far; once a day (200103 after that). */
    private JsonElement signInCircle(String blockId, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if (!follows(user, blockId)) {
            return Routes.fail(1, "关注圈子后才能签到");
        }
        String key = user + ":" + blockId;
        long[] signed = circleSignIns.get(key);
        if (signed != null && signed[1] == today()) {
            return Routes.fail(200103, "今天已经签到过了");
        }
        signed = new long[] {signed == null ? 1 : signed[0] + 1, today()};
        circleSignIns.put(key, signed);
        JsonObject data = new JsonObject();
        data.addProperty("days", signed[0]);
        JsonObject answer = Routes.ok(data);
        answer.addProperty("message", "签到成功");
        return answer;
    }

    /** Post: the post with whether the caller follows its author (is_follow). */
    private JsonElement postDetail(int postId, int user) {
        JsonObject post = post(postId);
        if (post == null) {
            return Routes.fail(100001, "帖子不存在");
        }
        JsonObject detail = post.deepCopy();
        detail.addProperty("is_follow", user != 0 && store.followed(user).contains(post.get("user_id").getAsInt()) ? 1 : 0);
        detail.addProperty("reply_cnt", repliesOf(postId, 0, 0).size());
        return Routes.ok(detail);
    }

    /**
     * circle/audio_url: where a post's audio is, as a redirect (302, Location) the player follows
     * (SongUrlRequests.fetchCircleAudioUrl and SongUrlFetcher read only the Location; a 200 is a
     * refusal whose message they show). type 1, a post's song ("ugc", Post.SongBean): the post's
     * song row with that hash, at its catalogue song's address (the file VideoRoutes.songFile
     * serves). type 0, the post's recording (Post.RecordBean), and type 2, a floor's (reply_id,
     * CmyReplyEntity): the post or floor is looked up, but the store keeps no recordings.
     */
    private JsonElement audioUrl(int postId, int replyId, String hash, int type) {
        JsonObject post = post(postId);
        if (post == null) {
            return Routes.fail(100001, "帖子不存在");
        }
        if (type == 2) {
            JsonObject reply = reply(replyId);
            if (reply == null || reply.get("post_id").getAsInt() != postId) {
                return Routes.fail(100001, "回复不存在");
            }
        }
        if (type != 1) {
            return Routes.fail(100001, "录音不存在");
        }
        for (JsonElement row : array(post, "songs")) {
            if (Store.text(row.getAsJsonObject(), "hash").equals(hash)) {
                JsonObject song = store.songs.get(Routes.intOf(Store.text(row.getAsJsonObject(), "song_id")));
                String url = song == null ? "" : Store.text(song, "url");
                return url.isEmpty() ? Routes.fail(100001, "歌曲不存在") : Routes.moved(url);
            }
        }
        return Routes.fail(100001, "歌曲不存在");
    }

    private JsonObject replyUser(int id) {
        JsonObject person = store.user(id);
        JsonObject json = new JsonObject();
        json.addProperty("uid", id);
        json.addProperty("nickname", person == null ? "" : Store.text(person, "nickname"));
        json.addProperty("img", person == null ? "" : Store.text(person, "image"));
        return json;
    }

    /** CmyReplyEntity rows: the post's floors from the level asked (1 when 0), in floor order, page_size of them (all when 0). */
    private JsonArray repliesOf(int postId, int fromLevel, int size) {
        JsonArray found = new JsonArray();
        for (JsonObject reply : replies) {
            if (reply.get("post_id").getAsInt() == postId && reply.get("level").getAsInt() >= Math.max(1, fromLevel)
                    && (size <= 0 || found.size() < size)) {
                JsonObject row = reply.deepCopy();
                row.add("user", replyUser(reply.get("user_id").getAsInt()));
                row.addProperty("comment_cnt", reply.getAsJsonArray("comment").size());
                found.add(row);
            }
        }
        return found;
    }

    /** A new floor of the post by the signed-in user: data reply_id and level. */
    private JsonElement sendReply(int postId, String content, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject post = post(postId);
        if (post == null) {
            return Routes.fail(100001, "帖子不存在");
        }
        if (content.trim().isEmpty()) {
            return Routes.fail(1, "回复内容不能为空");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("reply_id", nextReplyId++);
        reply.addProperty("post_id", postId);
        reply.addProperty("block_id", post.get("block_id").getAsInt());
        reply.addProperty("post_user_id", post.get("user_id").getAsInt());
        reply.addProperty("level", repliesOf(postId, 0, 0).size() + 1);
        reply.addProperty("content", content);
        reply.addProperty("user_id", user);
        reply.addProperty("create_time", System.currentTimeMillis() / 1000);
        reply.add("comment", new JsonArray());
        replies.add(reply);
        post.addProperty("reply_cnt", repliesOf(postId, 0, 0).size());
        JsonObject data = new JsonObject();
        data.addProperty("reply_id", reply.get("reply_id").getAsInt());
        data.addProperty("level", reply.get("level").getAsInt());
        return Routes.ok(data);
    }

    private JsonObject reply(int replyId) {
        for (JsonObject reply : replies) {
            if (reply.get("reply_id").getAsInt() == replyId) {
                return reply;
            }
        }
        return null;
    }

    /** A comment on a floor, to the floor's author or, with comment_id, to that comment's author: data comment_id. */
    private JsonElement sendComment(int replyId, int toCommentId, String content, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject reply = reply(replyId);
        if (reply == null) {
            return Routes.fail(100001, "回复不存在");
        }
        if (content.trim().isEmpty()) {
            return Routes.fail(1, "评论内容不能为空");
        }
        int to = reply.get("user_id").getAsInt();
        for (JsonElement comment : reply.getAsJsonArray("comment")) {
            if (comment.getAsJsonObject().get("comment_id").getAsInt() == toCommentId) {
                to = comment.getAsJsonObject().get("from_user_id").getAsInt();
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", nextCircleCommentId++);
        comment.addProperty("content", content);
        comment.addProperty("from_user_id", user);
        comment.addProperty("from_nickname", Store.text(store.user(user), "nickname"));
        comment.addProperty("from_img", Store.text(store.user(user), "image"));
        comment.addProperty("to_user_id", to);
        comment.addProperty("to_nickname", store.user(to) == null ? "" : Store.text(store.user(to), "nickname"));
        comment.addProperty("is_post_user", user == reply.get("post_user_id").getAsInt() ? 1 : 0);
        comment.addProperty("timestamp", System.currentTimeMillis() / 1000);
        reply.getAsJsonArray("comment").add(comment);
        JsonObject data = new JsonObject();
        data.addProperty("comment_id", comment.get("comment_id").getAsInt());
        return Routes.ok(data);
    }

    /** CmyReplyEntity: one floor with its comments. */
    private JsonElement replyDetail(int replyId) {
        JsonObject reply = reply(replyId);
        if (reply == null) {
            return Routes.fail(100001, "回复不存在");
        }
        JsonObject row = reply.deepCopy();
        row.add("user", replyUser(reply.get("user_id").getAsInt()));
        row.addProperty("comment_cnt", reply.getAsJsonArray("comment").size());
        return Routes.ok(row);
    }

    /** The floor's comments after comment_id (from the first when 0), page_size of them. */
    private JsonElement listComments(int replyId, int afterId, int size) {
        JsonObject reply = reply(replyId);
        if (reply == null) {
            return Routes.fail(100001, "回复不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement comment : reply.getAsJsonArray("comment")) {
            if (comment.getAsJsonObject().get("comment_id").getAsInt() > afterId && (size <= 0 || rows.size() < size)) {
                rows.add(comment.deepCopy());
            }
        }
        return Routes.ok(rows);
    }

    /**
     * A manager of the post's circle pins it (manage_kind 0: manage_type 20), unpins it (1), marks
     * it essence (2: manage_type 10) or clears the essence (3), as PostReportApi sends them.
     */
    private JsonElement managePost(int postId, int kind, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject post = post(postId);
        if (post == null) {
            return Routes.fail(100001, "帖子不存在");
        }
        if (!isManager(Store.text(post, "block_id"), user)) {
            return Routes.fail(1, "没有权限");
        }
        int type = post.has("manage_type") ? post.get("manage_type").getAsInt() : 0;
        if (kind == 0 || kind == 2) {
            type = kind == 0 ? 20 : 10;
        } else if (type == (kind == 1 ? 20 : 10)) {
            type = 0;
        }
        post.addProperty("manage_type", type);
        return Routes.ok(new JsonObject());
    }

    /** The circle's managers as users (User: uid, nickname, img). */
    private JsonElement blockManagers(String blockId) {
        JsonObject circle = searchCircleById(blockId);
        if (circle == null) {
            return Routes.fail(1, "圈子不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement id : circle.has("managers") ? circle.getAsJsonArray("managers") : new JsonArray()) {
            rows.add(replyUser(id.getAsInt()));
        }
        return Routes.ok(rows);
    }

    /**
     * The circle's moderators for its intro page (block_manager_list): data_list rows (user_id,
     * type 1 大版主 from "managers", 2 小版主 from "small_managers", user_info NickName/Img), the
     * seats of each kind (big_limit_num, small_limit_num) and their names (big_txt, small_txt).
     */
    private JsonElement blockManagerList(String blockId) {
        JsonObject circle = searchCircleById(blockId);
        if (circle == null) {
            return Routes.fail(1, "圈子不存在");
        }
        JsonArray rows = new JsonArray();
        String[] kinds = {"managers", "small_managers"};
        for (int type = 1; type <= 2; type++) {
            for (JsonElement id : array(circle, kinds[type - 1])) {
                JsonObject person = store.user(id.getAsInt());
                JsonObject info = new JsonObject();
                info.addProperty("NickName", person == null ? "" : Store.text(person, "nickname"));
                info.addProperty("Img", person == null ? "" : Store.text(person, "image"));
                JsonObject row = new JsonObject();
                row.addProperty("user_id", id.getAsInt());
                row.addProperty("type", type);
                row.add("user_info", info);
                rows.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("data_list", rows);
        data.addProperty("big_limit_num", circle.has("big_limit_num") ? circle.get("big_limit_num").getAsInt() : 2);
        data.addProperty("small_limit_num", circle.has("small_limit_num") ? circle.get("small_limit_num").getAsInt() : 6);
        data.addProperty("big_txt", "大版主");
        data.addProperty("small_txt", "小版主");
        return Routes.ok(data);
    }

    /**
     * Whether the user may apply to be the circle's 大版主 (big_manager 1) or 小版主 (small_manager 1):
     * a seat of that kind is free and the user's total repute in the circle reaches 500 (big) or 100
     * (small); otherwise the text says why (big_text, small_text). The rule texts tell both.
     */
    private JsonElement fansLevel(String blockId, int user) {
        JsonObject circle = searchCircleById(blockId);
        if (circle == null) {
            return Routes.fail(1, "圈子不存在");
        }
        long repute = 0;
        for (JsonObject member : members) {
            if (Store.text(member, "block_id").equals(blockId) && member.get("user_id").getAsInt() == user) {
                repute = member.get("total").getAsLong();
            }
        }
        boolean bigFree = array(circle, "managers").size() < (circle.has("big_limit_num") ? circle.get("big_limit_num").getAsInt() : 2);
        boolean smallFree = array(circle, "small_managers").size() < (circle.has("small_limit_num") ? circle.get("small_limit_num").getAsInt() : 6);
        JsonObject rule = new JsonObject();
        rule.addProperty("big_manager", bigFree && repute >= 500 ? 1 : 0);
        rule.addProperty("small_manager", smallFree && repute >= 100 ? 1 : 0);
        rule.addProperty("big_text", bigFree ? "圈内人气值达到500才能申请大版主" : "大版主已满");
        rule.addProperty("small_text", smallFree ? "圈内人气值达到100才能申请小版主" : "小版主已满");
        rule.addProperty("big_rule_text", "圈内人气值达到500可申请大版主，你的人气值" + repute);
        rule.addProperty("small_rule_text", "圈内人气值达到100可申请小版主，你的人气值" + repute);
        return Routes.ok(rule);
    }

    /** An application to help run the circle (manager_type 1 big, 2 small) with its reason; one a user and circle. */
    private JsonElement operateManager(Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        String blockId = textOf(p.get("block_id"));
        String reason = textOf(p.get("content")).trim();
        if (searchCircleById(blockId) == null) {
            return Routes.fail(1, "圈子不存在");
        }
        if (reason.isEmpty() || reason.equals("null")) {
            return Routes.fail(1, "请填写申请原因");
        }
        if (!managerApplications.containsKey(blockId)) {
            managerApplications.put(blockId, new ArrayList<JsonObject>());
        }
        for (JsonObject apply : managerApplications.get(blockId)) {
            if (apply.get("user_id").getAsInt() == user) {
                return Routes.fail(1, "你已经申请过了");
            }
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("user_id", user);
        apply.addProperty("manager_type", Routes.intOf(p.get("manager_type")));
        apply.addProperty("content", reason);
        managerApplications.get(blockId).add(apply);
        return Routes.ok(new JsonObject());
    }

    /** The applications to help run a circle: what tests may read. */
    public synchronized List<JsonObject> managerApplications(String blockId) {
        return managerApplications.containsKey(blockId) ? managerApplications.get(blockId) : new ArrayList<JsonObject>();
    }

    /** A new post of the signed-in user in the circle (title, content, images and songs as JSON text, post_type): data is the post. */
    private JsonElement sendPost(Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject circle = searchCircleById(textOf(p.get("block_id")));
        if (circle == null) {
            return Routes.fail(1, "圈子不存在");
        }
        String title = textOf(p.get("title")).trim();
        String content = textOf(p.get("content")).trim();
        if (title.isEmpty() && content.isEmpty() && textOf(p.get("songs")).isEmpty()) {
            return Routes.fail(1, "内容不能为空");
        }
        JsonObject post = new JsonObject();
        post.addProperty("post_id", nextPostId++);
        post.addProperty("user_id", user);
        post.addProperty("title", title);
        post.addProperty("content", content);
        post.addProperty("block_id", circle.get("block_id").getAsInt());
        post.addProperty("block_name", Store.text(circle, "name"));
        post.addProperty("create_time", System.currentTimeMillis() / 1000);
        post.addProperty("like_cnt", 0);
        post.addProperty("reply_cnt", 0);
        post.addProperty("share_cnt", 0);
        post.add("user", replyUser(user));
        JsonArray images = new JsonArray();
        try {
            images = com.google.gson.JsonParser.parseString(textOf(p.get("images"))).getAsJsonArray();
        } catch (RuntimeException none) {
            // no images, or "" for none
        }
        post.add("images", images);
        post.add("songs", postSongs(textOf(p.get("songs"))));
        post.addProperty("type", Routes.intOf(p.get("post_type")));
        post.addProperty("activity_ids", textOf(p.get("activity_ids")));
        posts.add(post);
        return Routes.ok(post.deepCopy());
    }

    /**
     * The songs a post sends (type, id, alias, and a 淘歌's own fields) as the post's song rows
     * (Post.SongBean: song_id, song_type, and for a catalogue song of that id and type its name,
     * singer, singer_id, SongImg, UserImg).
     */
    private JsonArray postSongs(String sent) {
        JsonArray rows = new JsonArray();
        try {
            for (JsonElement element : com.google.gson.JsonParser.parseString(sent).getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject().deepCopy();
                row.addProperty("song_id", Routes.intOf(Store.text(row, "id")));
                row.addProperty("song_type", Routes.intOf(Store.text(row, "type")));
                JsonObject song = store.songs.get(Routes.intOf(Store.text(row, "id")));
                if (song != null && song.has("type") && song.get("type").getAsInt() == row.get("song_type").getAsInt()) {
                    JsonObject singer = store.user(song.get("userId").getAsInt());
                    row.addProperty("name", Store.text(song, "name"));
                    row.addProperty("singer", singer == null ? "" : Store.text(singer, "nickname"));
                    row.addProperty("singer_id", song.get("userId").getAsInt());
                    row.addProperty("SongImg", Store.text(song, "cover"));
                    row.addProperty("UserImg", singer == null ? "" : Store.text(singer, "image"));
                }
                rows.add(row);
            }
        } catch (RuntimeException none) {
            // no songs, or "" for none
        }
        return rows;
    }

    // ---- circles ----

    /** The circle groups, each with its circles under "list" (Part). */
    private JsonArray groupsWithCircles() {
        JsonArray answer = new JsonArray();
        for (JsonElement group : groups) {
            JsonObject part = group.getAsJsonObject().deepCopy();
            part.add("list", searchCircles("", part.get("group_id").getAsString()));
            answer.add(part);
        }
        return answer;
    }

    /** The circles whose name holds the keyword (any case), of one group when a group is given (Plate). */
    private JsonArray searchCircles(String keyword, String groupId) {
        String key = keyword.trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonObject circle : circles) {
            if (Store.text(circle, "name").toLowerCase().contains(key)
                    && (groupId == null || groupId.isEmpty() || groupId.equals(Store.text(circle, "group_id")))) {
                found.add(circle.deepCopy());
            }
        }
        return found;
    }

    /** Every circle, the highest value of the field first (popularity: hottest; block_id: newest). */
    private JsonArray sortedCircles(final String field) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(circles);
        java.util.Collections.sort(sorted, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong());
            }
        });
        JsonArray answer = new JsonArray();
        for (JsonObject circle : sorted) {
            answer.add(circle.deepCopy());
        }
        return answer;
    }

    /** One page (page_index from 1, page_size) of the rows. */
    private static JsonArray page(JsonArray rows, Map<String, String> p) {
        int size = Routes.intOf(p.get("page_size"));
        if (size <= 0) {
            size = 20;
        }
        return Routes.page(rows, Math.max(1, Routes.intOf(p.get("page_index"))), size);
    }

    /** The circle posts of the user, newest first. */
    private JsonArray postsOf(int userId) {
        JsonArray found = new JsonArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject post = posts.get(i);
            if (post.has("user_id") && post.get("user_id").getAsInt() == userId) {
                found.add(post.deepCopy());
            }
        }
        return found;
    }

    // ---- people ----

    /** go/searchmusician (MusicianSearchApi): users whose nickname holds k, with 1 in status for those the signed-in user follows. */
    private JsonElement searchPeople(Map<String, String> p, int user) {
        String key = textOf(p.get("k")).trim().toLowerCase();
        int size = Math.max(1, Routes.intOf(p.get("ps")));
        int from = Math.max(0, Routes.intOf(p.get("pn")) - 1) * size;
        List<Integer> followed = user == 0 ? new ArrayList<Integer>() : store.followed(user);
        JsonArray found = new JsonArray();
        int index = 0;
        for (JsonObject person : store.users.values()) {
            if (!key.isEmpty() && Store.text(person, "nickname").toLowerCase().contains(key)) {
                if (index >= from && index < from + size) {
                    JsonObject row = new JsonObject();
                    int id = person.get("id").getAsInt();
                    row.addProperty("userId", id);
                    row.addProperty("nickName", Store.text(person, "nickname"));
                    row.addProperty("url", Store.text(person, "image"));
                    row.addProperty("popularity", 0);
                    row.addProperty("status", followed.contains(id) ? 1 : 0);
                    row.addProperty("Bigv", 0);
                    found.add(row);
                }
                index++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("user", found);
        return Routes.ok(data);
    }

    // ---- certification and circle applications ----

    /** The application applyId, or with none given the signed-in user's own (apply_id 0 when there is none). */
    private JsonElement blockApply(int applyId, int user) {
        JsonObject found = null;
        if (applyId > 0) {
            for (JsonObject apply : applications.values()) {
                if (apply.get("apply_id").getAsInt() == applyId) {
                    found = apply;
                }
            }
            if (found == null) {
                return Routes.fail(1, "申请不存在");
            }
        } else if (user == 0) {
            return Routes.fail(401, "请先登录");
        } else {
            found = applications.get(user);
        }
        if (found == null) {
            JsonObject none = new JsonObject();
            none.addProperty("apply_id", 0);
            return Routes.ok(none);
        }
        return Routes.ok(found.deepCopy());
    }

    /** A new application of the signed-in user (status 1, waiting for supporters); one at a time. */
    private JsonElement createBlock(Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if (applications.containsKey(user)) {
            return Routes.fail(1, "你已有正在申请的圈子");
        }
        String name = textOf(p.get("name")).trim();
        if (name.isEmpty() || textOf(p.get("img_url")).isEmpty() || textOf(p.get("group_id")).isEmpty()) {
            return Routes.fail(1, "参数错误");
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("apply_id", nextApplyId++);
        apply.addProperty("block_id", 0);
        apply.addProperty("group_id", Routes.intOf(p.get("group_id")));
        apply.addProperty("status", 1);
        apply.addProperty("name", name);
        apply.addProperty("description", textOf(p.get("description")));
        apply.addProperty("img_url", textOf(p.get("img_url")));
        apply.addProperty("member_name", textOf(p.get("member_name")));
        apply.addProperty("user_id", user);
        applications.put(user, apply);
        JsonObject data = new JsonObject();
        data.addProperty("apply_id", String.valueOf(apply.get("apply_id").getAsInt()));
        return Routes.ok(data);
    }

    /** Withdraws the signed-in user's application. */
    private JsonElement cancelBlockApply(int applyId, int user) {
        JsonObject apply = applications.get(user);
        if (user == 0 || apply == null || apply.get("apply_id").getAsInt() != applyId) {
            return Routes.fail(1, "申请不存在");
        }
        applications.remove(user);
        return Routes.ok(new JsonObject());
    }

    /** The signed-in user's open application to create a circle, or null: what tests may read. */
    public synchronized JsonObject application(int user) {
        JsonObject apply = applications.get(user);
        return apply == null ? null : apply.deepCopy();
    }

    // ---- support circles ----

    /** An application to make a circle a support circle for a musician, with the reason; one open one a circle. */
    private JsonElement applySupportCircle(Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        String blockId = textOf(p.get("block_id"));
        if (searchCircleById(blockId) == null || store.user(Routes.intOf(p.get("musician_id"))) == null) {
            return Routes.fail(1, "参数错误");
        }
        if (supportApplications.containsKey(blockId)) {
            return Routes.fail(1, "应援圈子已经在审核中了~");
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("block_id", blockId);
        apply.addProperty("musician_id", Routes.intOf(p.get("musician_id")));
        apply.addProperty("apply_reason", textOf(p.get("apply_reason")));
        apply.addProperty("user_id", user);
        supportApplications.put(blockId, apply);
        return Routes.ok(new JsonObject());
    }

    private JsonObject searchCircleById(String blockId) {
        for (JsonObject circle : circles) {
            if (Store.text(circle, "block_id").equals(blockId)) {
                return circle;
            }
        }
        return null;
    }

    /** The open support application of the circle, or null: what tests may read. */
    public synchronized JsonObject supportApplication(String blockId) {
        JsonObject apply = supportApplications.get(blockId);
        return apply == null ? null : apply.deepCopy();
    }

    // ---- hot-people rank ----

    /** The circle's members by repute of the day (type 1), week (2) or all time (3), as data_list, with the signed-in user's place. */
    private JsonElement rankingList(String blockId, int type, int user) {
        final String field = type == 1 ? "day" : type == 2 ? "week" : "total";
        List<JsonObject> ranked = new ArrayList<JsonObject>();
        for (JsonObject member : members) {
            if (Store.text(member, "block_id").equals(blockId) && member.get(field).getAsLong() > 0) {
                ranked.add(member);
            }
        }
        java.util.Collections.sort(ranked, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong());
            }
        });
        JsonArray rows = new JsonArray();
        JsonObject mine = new JsonObject();
        for (int i = 0; i < ranked.size(); i++) {
            int id = ranked.get(i).get("user_id").getAsInt();
            JsonObject person = store.user(id);
            JsonObject info = new JsonObject();
            info.addProperty("uid", id);
            info.addProperty("nickname", person == null ? "" : Store.text(person, "nickname"));
            info.addProperty("img", person == null ? "" : Store.text(person, "image"));
            JsonObject row = new JsonObject();
            row.add("user_info", info);
            row.addProperty("user_id", id);
            row.addProperty("repute_value", ranked.get(i).get(field).getAsLong());
            row.addProperty("red_icon", 0);
            rows.add(row);
            if (id == user) {
                mine.addProperty("repute_value", ranked.get(i).get(field).getAsLong());
                mine.addProperty("curr_pos", i + 1);
            }
        }
        JsonObject data = new JsonObject();
        data.add("data_list", rows);
        data.add("curr_user_info", mine);
        return Routes.ok(data);
    }

    // ---- channels ----

    private JsonObject channel(String id) {
        for (JsonElement channel : channels) {
            if (Store.text(channel.getAsJsonObject(), "ID").equals(id)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A page of the channels: limit a page, offset the page number from 1 (as the channel lists
     * send it). Asked with a user's sign (关注的频道, CachedChannelListTask), the channels that user follows.
     */
    private JsonElement channelPage(Map<String, String> p, int user) {
        JsonArray listed = new JsonArray();
        for (JsonElement channel : channels) {
            if (user == 0 || (channelFollows.containsKey(user)
                    && channelFollows.get(user).contains(Store.text(channel.getAsJsonObject(), "ID")))) {
                listed.add(channel);
            }
        }
        int size = Routes.intOf(p.get("limit")) > 0 ? Routes.intOf(p.get("limit")) : 20;
        JsonArray rows = new JsonArray();
        for (JsonElement channel : Routes.page(listed, Math.max(1, Routes.intOf(p.get("offset"))), size)) {
            rows.add(channel.deepCopy());
        }
        return Routes.ok(rows);
    }

    /** One channel, as the text of data (ChannelFollowTask parses data's string). */
    private JsonElement channelById(String id) {
        JsonObject channel = channel(id);
        return channel == null ? Routes.fail(1, "频道不存在") : Routes.ok(new com.google.gson.JsonPrimitive(channel.toString()));
    }

    /** A page of the channel's songs: limit a page, offset the songs already loaded. */
    private JsonElement channelSongPage(Map<String, String> p) {
        String id = textOf(p.get("cid"));
        if (channel(id) == null) {
            return Routes.fail(1, "频道不存在");
        }
        JsonArray all = channelSongs.has(id) ? channelSongs.getAsJsonArray(id) : new JsonArray();
        int size = Routes.intOf(p.get("limit")) > 0 ? Routes.intOf(p.get("limit")) : 20;
        int from = Math.max(0, Routes.intOf(p.get("offset")));
        JsonArray rows = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            rows.add(all.get(i).deepCopy());
        }
        return Routes.ok(rows);
    }

    private JsonElement channelFollow(String id, int user, boolean on) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if (channel(id) == null) {
            return Routes.fail(1, "频道不存在");
        }
        java.util.Set<String> followed = channelFollows.get(user);
        if (followed == null) {
            followed = new java.util.LinkedHashSet<String>();
            channelFollows.put(user, followed);
        }
        if (on) {
            followed.add(id);
        } else {
            followed.remove(id);
        }
        return Routes.ok(new JsonObject());
    }

    /** Whether the user follows the channel: code 0 yes, code 10001 no (ChannelFollowTask's check). */
    private JsonElement channelIsFollowed(String id, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        if (channelFollows.containsKey(user) && channelFollows.get(user).contains(id)) {
            return Routes.ok(new JsonObject());
        }
        JsonObject answer = Routes.ok(new JsonObject());
        answer.addProperty("code", 10001);
        return answer;
    }

    /** Whether the user has a dynamic about the song with this text: what tests may read. */
    public boolean postedSong(int user, String songId, String content) {
        synchronized (store) {
            for (JsonElement row : store.dynamics) {
                JsonObject dynamic = row.getAsJsonObject();
                if (dynamic.getAsJsonObject("user").get("ID").getAsInt() == user
                        && Store.text(dynamic, "belongId").equals(songId) && Store.text(dynamic, "content").equals(content)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the user follows the channel now: what tests may read. */
    public synchronized boolean followsChannel(int user, String id) {
        return channelFollows.containsKey(user) && channelFollows.get(user).contains(id);
    }

    // ---- people to follow ----

    /**
     * One page (pageindex from 1) of users for the signed-in user to follow, in the keys of
     * RecommendInfo / MusicianInfo / NewFriendsInfo (uid, nickname, img, realname, intro, status 1
     * when followed): everyone else (RecommendNew), the musicians (GetMusician), or those who
     * signed up here (GetNewFriends: ids the store gave out at registration).
     */
    private JsonElement people(Map<String, String> p, int user, String sizeKey, boolean onlyMusicians, boolean onlyNew) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        int size = Routes.intOf(p.get(sizeKey)) > 0 ? Routes.intOf(p.get(sizeKey)) : 20;
        int from = Math.max(0, Routes.intOf(p.get("pageindex")) - 1) * size;
        List<Integer> followed = store.followed(user);
        JsonArray rows = new JsonArray();
        int index = 0;
        for (JsonObject person : store.users.values()) {
            int id = person.get("id").getAsInt();
            if (id == user || (onlyMusicians && !musicians.contains(id)) || (onlyNew && id < 2001)) {
                continue;
            }
            if (index >= from && index < from + size) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", String.valueOf(id));
                row.addProperty("nickname", Store.text(person, "nickname"));
                row.addProperty("img", Store.text(person, "image"));
                row.addProperty("realname", "");
                row.addProperty("intro", Store.text(person, "memo"));
                row.addProperty("bigv", musicians.contains(id) ? 1 : 0);
                row.addProperty("source", "");
                row.addProperty("status", followed.contains(id) ? 1 : 0);
                rows.add(row);
            }
            index++;
        }
        return Routes.ok(rows);
    }

    /** FriendsChain/GetMsg: the phone binding (bound when the user has a mobile) and the Weibo binding (none here). */
    private JsonElement bindings(int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject mobile = new JsonObject();
        mobile.addProperty("status", Store.text(store.user(user), "mobile").isEmpty() ? 0 : 1);
        mobile.addProperty("friend", "");
        mobile.addProperty("total", 0);
        JsonObject weibo = new JsonObject();
        weibo.addProperty("status", 0);
        weibo.addProperty("friend", "");
        weibo.addProperty("total", 0);
        JsonObject data = new JsonObject();
        data.add("mobile", mobile);
        data.add("weibo", weibo);
        return Routes.ok(data);
    }

    private JsonElement inviteRewardLeft(int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", inviteReward);
        return Routes.ok(data);
    }

    // ---- posts ----

    /** Deletes a post: its author may, and so may a manager of its circle (the circle's "managers"). */
    private JsonElement deletePost(int postId, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        for (JsonObject post : posts) {
            if (post.get("post_id").getAsInt() == postId) {
                JsonObject circle = searchCircleById(Store.text(post, "block_id"));
                boolean manager = circle != null && circle.has("managers")
                        && circle.getAsJsonArray("managers").contains(new com.google.gson.JsonPrimitive(user));
                if (post.get("user_id").getAsInt() != user && !manager) {
                    return Routes.fail(1, "没有权限");
                }
                posts.remove(post);
                return Routes.ok(new JsonObject());
            }
        }
        return Routes.fail(1, "帖子不存在");
    }

    /** The works of one kind in the circle, each with its post and song (CmyWorksEntity). */
    private JsonArray circleWorks(String blockId, int audioType) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : works) {
            JsonObject work = element.getAsJsonObject();
            if (!Store.text(work, "block_id").equals(blockId) || work.get("audio_type").getAsInt() != audioType) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (JsonObject post : posts) {
                if (post.get("post_id").getAsInt() == work.get("post_id").getAsInt()) {
                    row.add("post", post.deepCopy());
                }
            }
            row.add("song", work.get("song").deepCopy());
            rows.add(row);
        }
        return rows;
    }

    /** Every circle's posts, the most liked first (the community's recommended posts). */
    private JsonArray recommendedPosts() {
        List<JsonObject> sorted = new ArrayList<JsonObject>(posts);
        java.util.Collections.sort(sorted, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("like_cnt").getAsInt(), a.get("like_cnt").getAsInt());
            }
        });
        JsonArray answer = new JsonArray();
        for (JsonObject post : sorted) {
            answer.add(post.deepCopy());
        }
        return answer;
    }

    /** Whether the post is still there: what tests may read. */
    public synchronized boolean hasPost(int postId) {
        for (JsonObject post : posts) {
            if (post.get("post_id").getAsInt() == postId) {
                return true;
            }
        }
        return false;
    }

    /** The comments on rootKind:rootId, newest first, each with its replies: what tests may read. */
    public List<JsonObject> comments(String rootKind, String rootId) {
        return store.comments(rootKind, rootId);
    }

    // ---- phone contacts ----

    /** FriendsChain/SaveFriends: friends is "number_name,number_name,..." (phone contacts, type 2). */
    private JsonElement saveContacts(Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        Map<String, String> saved = contacts.get(user);
        if (saved == null) {
            saved = new java.util.LinkedHashMap<String, String>();
            contacts.put(user, saved);
        }
        for (String entry : textOf(p.get("friends")).split(",")) {
            int cut = entry.indexOf('_');
            if (cut > 0) {
                saved.put(entry.substring(0, cut), entry.substring(cut + 1));
            }
        }
        return Routes.ok(new JsonObject());
    }

    /**
     * FriendsChain/list: the uploaded contacts split into those who are users here and followed
     * (friendsList), users not followed yet (attenList), and numbers no user has (invite), with
     * their counts.
     */
    private JsonElement contactLists(int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonArray followedRows = new JsonArray();
        JsonArray toFollow = new JsonArray();
        JsonArray invite = new JsonArray();
        Map<String, String> saved = contacts.containsKey(user) ? contacts.get(user) : new java.util.LinkedHashMap<String, String>();
        List<Integer> followed = store.followed(user);
        for (Map.Entry<String, String> contact : saved.entrySet()) {
            JsonObject person = store.userByMobile(contact.getKey());
            if (person == null) {
                JsonObject row = new JsonObject();
                row.addProperty("realname", contact.getValue());
                row.addProperty("thirdId", contact.getKey());
                row.addProperty("status", 0);
                invite.add(row);
                continue;
            }
            int id = person.get("id").getAsInt();
            if (id == user) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", String.valueOf(id));
            row.addProperty("nickname", Store.text(person, "nickname"));
            row.addProperty("realname", contact.getValue());
            row.addProperty("img", Store.text(person, "image"));
            row.addProperty("bigv", 0);
            (followed.contains(id) ? followedRows : toFollow).add(row);
        }
        JsonObject data = new JsonObject();
        data.add("attenList", toFollow);
        data.addProperty("attenListCount", toFollow.size());
        data.add("invite", invite);
        data.addProperty("inviteCount", invite.size());
        data.add("friendsList", followedRows);
        data.addProperty("friendsListCount", followedRows.size());
        return Routes.ok(data);
    }

    /** FriendsChain/MutiAttent (一键关注): follows every user of the comma-separated ids. */
    private JsonElement followAll(String ids, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        for (String id : ids.split(",")) {
            if (store.user(Routes.intOf(id)) != null && Routes.intOf(id) != user) {
                store.follow(user, Routes.intOf(id), true);
            }
        }
        return Routes.ok(new JsonObject());
    }
}
