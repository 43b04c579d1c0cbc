// Stand-in for the app's backend server: timelines with their comments and replies, daily dynamics,
// comment/praise notices, topic groups' topics, comments, replies and praises, meetings, quotes
// (bids), purchase lists by industry, industry news and the news module (industries, sites, news).
package stubserver;

import static stubserver.PeopleRoutes.str;
import static stubserver.StubServer.result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class TimelineRoutes {

    static void add(final StubServer s) {
        // ---- timeline: "timeline" rows {id, opcode, uid, uName, industry, content, ...}, comments in "timelineComments" ----
        s.route("getTimeline", c -> {
            long me = c.user().getLong("uid"), uid = c.p.optLong("userId");
            int type = c.p.optInt("type");
            String iu = str(c, "iuCode");
            List<Long> mine = new ArrayList<Long>(Collections.singletonList(me));
            for (JSONObject f : s.select("friends", f -> f.optLong("uid") == me)) mine.add(f.optLong("friendUid"));
            return result(new JSONObject().put("timelineArray", items(s, c, t -> type == 0 ? iu.isEmpty() || iu.equals(t.optString("industry"))
                    : type == 2 ? t.optLong("uid") == uid : mine.contains(t.optLong("uid")))));
        });
        s.route("getVisitingCardList", c -> {
            String ids = "," + str(c, "eventIdList").replaceAll("[\\[\\]\\s]", "") + ",";
            return result(new JSONObject().put("timelineArray", items(s, c, t -> ids.contains("," + t.optLong("id") + ","))));
        });
        s.route("sendComment", c -> {
            JSONObject u = c.user();
            if (str(c, "content").trim().isEmpty()) throw new StubServer.Failure(1, "评论内容不能为空");
            JSONObject row = s.put("timelineComments", new JSONObject().put("targetId", c.p.optLong("targetId")).put("uid", u.getLong("uid"))
                    .put("uName", u.optString("chineseName")).put("content", str(c, "content")).put("title", str(c, "title"))
                    .put("isIndustry", c.p.optInt("isIndustry")));
            notice(s, c.p.optLong("receiverUid"), 0, u, str(c, "content"), 2, c.p.optLong("targetId"));
            return result(new JSONObject().put("resultId", row.getLong("id")));
        });
        s.route("sendReply", c -> {
            JSONObject u = c.user(), to = s.find("users", "uid", c.p.optLong("toUserUid"));
            if (s.find("timelineComments", "id", c.p.optInt("replyId")) == null) throw new StubServer.Failure(404, "评论不存在");
            JSONObject row = s.put("timelineComments", new JSONObject().put("targetId", c.p.optLong("dynamicId")).put("uid", u.getLong("uid"))
                    .put("uName", u.optString("chineseName")).put("toUid", c.p.optLong("toUserUid")).put("toUName", to == null ? "" : to.optString("chineseName"))
                    .put("content", str(c, "content")).put("commentId", c.p.optInt("replyId")));
            notice(s, c.p.optLong("toUserUid"), 0, u, str(c, "content"), 4, c.p.optLong("toUserUid"));
            return result(new JSONObject().put("replyId", row.getLong("id")));
        });
        s.route("publishDailyDynamic", c -> {
            JSONObject u = c.user();
            JSONArray images = c.p.optJSONArray("images"), urls = new JSONArray();
            for (int i = 0; images != null && i < images.length(); i++) {
                urls.put(s.putFile(Base64.getMimeDecoder().decode(images.getString(i)), "jpg"));
            }
            JSONObject row = s.put("timeline", new JSONObject().put("opcode", 8).put("uid", u.getLong("uid")).put("uName", u.optString("chineseName"))
                    .put("company", u.optString("company")).put("job", u.optString("job")).put("industry", u.optString("personIUCode"))
                    .put("content", str(c, "content")).put("images", urls).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            u.put("signature", str(c, "content"));
            return result(new JSONObject().put("back", 1).put("url", urls.optString(0)).put("singnatureId", row.getLong("id")));
        });
        // "trendNotices" rows {toUid, type 0 comment / 1 praise, uid, uName, comment, typeOf, typeId}, newest first
        s.route("getTrendNotices", c -> {
            long me = c.user().getLong("uid");
            List<JSONObject> rows = ChatRoutes.read(s.select("trendNotices", n -> n.optLong("toUid") == me && n.optInt("type") == c.p.optInt("type")));
            Collections.reverse(rows);
            return result(new JSONObject().put("list", c.page(rows)));
        });

        // ---- topic groups ("topicGroups" {id, name, ownerUid, memberUids}): topics, comments, replies, praises ----
        s.route("getGroupTopics", c -> result(new JSONObject().put("topics", c.page(s.select("groupTopics",
                t -> t.optInt("groupId") == c.p.optInt("groupId"))))));
        s.route("getGroupTopicComments", c -> {
            JSONObject t = topic(s, c.p.optInt("topicId"));
            List<JSONObject> comments = new ArrayList<JSONObject>();
            for (JSONObject m : s.select("groupTopicComments", m -> m.optInt("topicId") == t.optInt("id"))) {
                comments.add(new JSONObject(m.toString()).put("replies", new JSONArray(s.select("groupTopicReplies",
                        r -> r.optInt("commentId") == m.optInt("id")))));
            }
            JSONObject info = new JSONObject(t.toString()).put("replyCount", comments.size())
                    .put("praiseCount", s.select("groupTopicPraises", p -> p.optInt("topicId") == t.optInt("id")).size());
            return result(new JSONObject().put("topic", info).put("comments", c.page(comments)).put("role", role(s, t.optInt("groupId"), c.uid)));
        });
        s.route("addGroupTopicComment", c -> {
            JSONObject u = member(s, c, topic(s, c.p.optInt("topicId")).optInt("groupId"));
            if (str(c, "content").trim().isEmpty()) throw new StubServer.Failure(1, "评论内容不能为空");
            JSONObject row = s.put("groupTopicComments", person(u, new JSONObject().put("topicId", c.p.optInt("topicId")).put("content", str(c, "content"))));
            cps(s, topic(s, c.p.optInt("topicId")).optLong("uid"), "comment", u, str(c, "content"), 3, c.p.optInt("topicId"));
            return result(new JSONObject().put("commentId", row.getLong("id")));
        });
        s.route("replyGroupTopicComment", c -> {
            JSONObject m = s.find("groupTopicComments", "id", c.p.optInt("commentId"));
            if (m == null) throw new StubServer.Failure(404, "评论不存在");
            JSONObject u = member(s, c, topic(s, m.getInt("topicId")).optInt("groupId"));
            JSONObject row = person(u, new JSONObject().put("commentId", m.getInt("id")).put("content", str(c, "content"))
                    .put("summary", str(c, "summary")).put("toUid", c.p.optLong("replyUid")));
            row = s.put("groupTopicReplies", row);
            return result(new JSONObject().put("replyId", row.put("replyId", row.getLong("id")).getLong("id")));
        });
        s.route("praiseGroupTopic", c -> {
            JSONObject t = topic(s, c.p.optInt("topicId"));
            long me = member(s, c, t.optInt("groupId")).getLong("uid");
            if (s.select("groupTopicPraises", p -> p.optInt("topicId") == t.optInt("id") && p.optLong("uid") == me).isEmpty()) {
                s.put("groupTopicPraises", new JSONObject().put("topicId", t.getInt("id")).put("uid", me));
                cps(s, t.optLong("uid"), "praise", c.user(), "", 3, t.getInt("id"));
            }
            return result(new JSONObject().put("praiseCount", s.select("groupTopicPraises", p -> p.optInt("topicId") == t.optInt("id")).size()));
        });
        s.route("recordContactAction", c -> result(s.put("contactActions", new JSONObject().put("uid", c.uid)
                .put("userId", c.p.optLong("userId")).put("purchaseId", c.p.optInt("purchaseId")).put("bidId", c.p.optInt("bidId")))));

        // ---- meetings: "meetings" {id, title, city, startTime, startAt (ms), industryId, cityId, countryId, hot};
        // "meetingFavorites" / "meetingJoins" {uid, meetingId}; "meetingCheckins" {meetingId, uid} ----
        s.route("filterMeetings", c -> {
            long now = System.currentTimeMillis(), days = c.p.optInt("dateType") == 1 ? 7 : c.p.optInt("dateType") == 2 ? 30 : 0;
            return result(new JSONObject().put("MeetingArray", c.page(s.select("meetings", m -> is(c, m, "industryId") && is(c, m, "cityId")
                    && is(c, m, "countryId") && (days == 0 || m.optLong("startAt") <= now + days * 86400000L)))));
        });
        s.route("getHotMeetingList", c -> result(new JSONObject().put("MeetingArray", c.page(s.select("meetings", m -> m.optBoolean("hot"))))));
        s.route("getMyFavoriteMeetingList", c -> {
            List<Object> ids = meetingIds(s, "meetingFavorites", c.user().getLong("uid"));
            String type = str(c, "filterType");
            return result(new JSONObject().put("myFavoriteList", c.page(s.select("meetings", m -> ids.contains(m.optLong("id"))
                    && (type.isEmpty() || type.equals("all") || type.equals(m.optString("type")))))));
        });
        s.route("getMoreTrendMeetingList", c -> {
            List<Object> mine = meetingIds(s, c.p.optInt("meetingType") == 1 ? "meetingFavorites" : "meetingJoins", c.p.optLong("userId"));
            String given = "," + String.valueOf(c.p.opt("meetingIds")).replaceAll("[\\[\\]\\s]", "") + ",";
            return result(new JSONObject().put("damicFavoriteList", new JSONArray(s.select("meetings", m -> given.contains("," + m.optLong("id") + ","))))
                    .put("otherFavoriteList", new JSONArray(s.select("meetings", m -> mine.contains(m.optLong("id")) && !given.contains("," + m.optLong("id") + ",")))));
        });
        s.route("getMeetingCheckinUsers", c -> {
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (JSONObject k : s.select("meetingCheckins", k -> k.optInt("meetingId") == c.p.optInt("meetingId"))) {
                users.add(AccountRoutes.profile(AccountRoutes.user(s, k.optLong("uid"))));
            }
            return result(new JSONObject().put("userArray", c.page(users)));
        });

        // ---- quotes and purchases: "bids" {id, purchaseId, uid, productName, bidPrice, unit, city, ...}; "purchases" (ShopRoutes) ----
        s.route("requestBidDetail", c -> {
            JSONObject b = s.find("bids", "id", c.p.optInt("bidId"));
            if (b == null) throw new StubServer.Failure(404, "报价不存在");
            JSONObject u = AccountRoutes.user(s, b.optLong("uid"));
            return result(new JSONObject().put("data", new JSONObject(b.toString()).put("userInfo", AccountRoutes.profile(u).putOpt("machAuth", u.opt("machAuth")))));
        });
        // my quote on another user's purchase, at my unit price in its unit; the purchase counts one more quote
        s.route("bidPurchase", c -> {
            JSONObject me = c.user(), p = s.find("purchases", "id", c.p.optInt("purchaseId"));
            if (p == null || p.optLong("uid") == me.getLong("uid")) throw new StubServer.Failure(404, "采购不存在");
            if (c.p.optDouble("price", 0) <= 0) throw new StubServer.Failure(400, "请输入报价单价");
            s.put("bids", new JSONObject().put("purchaseId", p.getInt("id")).put("uid", me.getLong("uid")).put("productName", p.optString("productName"))
                    .put("bidPrice", c.p.getDouble("price")).put("unit", p.optString("unit")).put("city", me.optString("city")));
            p.put("bidSum", p.optInt("bidSum") + 1);
            return result(new JSONObject().put("bidSum", p.getInt("bidSum")));
        });
        // my bids, newest first, each with the product name of its purchase
        s.route("getMyBids", c -> {
            long me = c.user().getLong("uid");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject b : s.select("bids", b -> b.optLong("uid") == me)) {
                JSONObject p = s.find("purchases", "id", b.optInt("purchaseId"));
                rows.add(0, new JSONObject(b.toString()).put("purchaseName", p == null ? "" : p.optString("productName")));
            }
            return result(new JSONObject().put("bidList", c.page(rows)));
        });
        s.route("getPurchaseList", c -> {
            String codes = String.valueOf(c.p.opt("iuCodes"));
            long cursor = c.p.optLong("cursor");
            // A refresh of my major business (or of all, without one) sees the purchases so far.
            JSONObject me = c.uid > 0 ? c.user() : null;
            if (me != null && cursor <= 0 && (me.optString("majorBusiness").length() < 3 || me.optString("majorBusiness").equals(codes))) {
                me.put("purchasesSeenTime", System.currentTimeMillis());
            }
            JSONArray page = StubServer.page(purchases(s, p -> (codes.length() < 5 || codes.contains("\"" + p.optString("category") + "\""))
                    && (cursor <= 0 || p.optLong("createTime") < cursor)), 1, 20);
            long last = page.length() == 0 ? 0 : page.getJSONObject(page.length() - 1).optLong("createTime");
            return result(new JSONObject().put("data", new JSONObject().put("purchaseList", page).put("currentTime", last)));
        });
        s.route("getIndustryPurchases", c -> {
            String iu = str(c, "iuCode"), city = str(c, "city");
            long before = c.p.optLong("lastCreateTime");
            return result(new JSONObject().put("PurchaseArray", StubServer.page(purchases(s, p -> p.optString("category").startsWith(iu)
                    && (city.isEmpty() || city.equals(p.optString("city"))) && (before <= 0 || p.optLong("createTime") < before)), 1, 20))
                    .put("CurrentTime", System.currentTimeMillis()));
        });
        s.route("updateMajorBusiness", c -> result(c.user().put("majorBusiness", str(c, "majorBusiness")).optString("majorBusiness")));

        // ---- industry people and news ----
        s.route("getIndustryNewContacts", c -> {
            String iu = str(c, "industry"), city = str(c, "city");
            List<JSONObject> rows = people(s, c, u -> (iu.isEmpty() || iu.equals(u.optString("personIUCode"))) && (city.isEmpty() || city.equals(u.optString("city"))));
            rows.sort((a, b) -> Long.compare(b.optLong("regTime"), a.optLong("regTime")));
            return result(new JSONObject().put("userArray", c.page(rows)));
        });
        s.route("getIndustryRecommendUsers", c -> result(new JSONObject().put("userArray",
                c.page(people(s, c, u -> u.optString("personIUCode").equals(str(c, "personIUCode")))))));
        // "industryNews" {id, iuCode ("" = all), newsType 1/2, viewType, title, url, time}
        s.route("getIndustryNews", c -> result(new JSONObject().put("newsArray", c.page(s.select("industryNews", n -> n.optInt("newsType") == c.p.optInt("newsType")
                && (n.optString("iuCode").isEmpty() || n.optString("iuCode").equals(str(c, "iuCode"))))))));
        // news module: "newsIndustries" [{id, name, websits: [{id, name}]}], "news" {id, industryId, siteId, plateId, title, url, time, top}
        s.route("doGetIndustryTree", c -> result(new JSONObject().put("industryTree", s.table("newsIndustries"))));
        s.route("doGetSiteNews", c -> {
            List<JSONObject> rows = s.select("news", n -> n.optInt("industryId") == c.p.optInt("industryId") && is(c, n, "siteId") && is(c, n, "plateId"));
            return result(new JSONObject().put("links", c.page(rows)).put("rc", rows.size()).put("industryId", c.p.optInt("industryId")));
        });
        s.route("doGetTopAticles", c -> result(new JSONObject().put("links", new JSONArray(s.select("news",
                n -> n.optBoolean("top") && n.optInt("industryId") == c.p.optInt("industryId"))))));
    }

    /** The rows that pass, newest first, as a page, each with its comments. */
    static JSONArray items(StubServer s, Call c, Predicate<JSONObject> where) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject t : s.select("timeline", where)) {
            JSONArray cs = new JSONArray();
            for (JSONObject m : s.select("timelineComments", m -> m.optLong("targetId") == t.optLong("id"))) {
                cs.put(new JSONObject(m.toString()).put("commentId", m.has("commentId") ? m.optInt("commentId") : m.getInt("id")));
            }
            rows.add(0, new JSONObject(t.toString()).put("comments", cs).put("commentCount", cs.length()));
        }
        return c.page(rows);
    }

    /** A comment (type 0) or praise (1) notice for toUid about typeOf/typeId. */
    static void notice(StubServer s, long toUid, int type, JSONObject from, String text, int typeOf, long typeId) throws Exception {
        if (toUid > 0 && toUid != from.getLong("uid")) {
            s.put("trendNotices", new JSONObject().put("toUid", toUid).put("type", type).put("uid", from.getLong("uid"))
                    .put("uName", from.optString("chineseName")).put("comment", text).put("typeOf", typeOf).put("typeId", typeId));
        }
    }

    /**
     * A comment, praise or spread notice for the message centre's comments row (cpsNotices); typeOf and
     * typeId say what it is about as in CommentAdapterBean (5: a spread product).
     */
    static void cps(StubServer s, long toUid, String type, JSONObject from, String text, int typeOf, long typeId) throws Exception {
        if (toUid > 0 && toUid != from.getLong("uid")) {
            s.put("cpsNotices", new JSONObject().put("uid", toUid).put("type", type).put("uName", from.optString("chineseName"))
                    .put("comment", text).put("typeOf", typeOf).put("typeId", typeId).put("createTime", System.currentTimeMillis()));
        }
    }

    static JSONObject topic(StubServer s, int id) throws Exception {
        JSONObject t = s.find("groupTopics", "id", id);
        if (t == null) throw new StubServer.Failure(404, "话题不存在");
        return t;
    }

    /** 3 founder, 1 member, 0 none. */
    static int role(StubServer s, int groupId, long uid) throws Exception {
        JSONObject g = s.find("topicGroups", "id", groupId);
        if (g == null) return 0;
        if (g.optLong("ownerUid") == uid) return 3;
        JSONArray m = g.optJSONArray("memberUids");
        for (int i = 0; m != null && i < m.length(); i++) if (m.optLong(i) == uid) return 1;
        return 0;
    }

    /** The signed-in user, who must be in the group. */
    static JSONObject member(StubServer s, Call c, int groupId) throws Exception {
        JSONObject u = c.user();
        if (role(s, groupId, u.getLong("uid")) == 0) throw new StubServer.Failure(403, "只有群成员才能进行此操作");
        return u;
    }

    static JSONObject person(JSONObject u, JSONObject row) throws Exception {
        return row.put("uid", u.getLong("uid")).put("uName", u.optString("chineseName")).put("avatar", u.optString("avatar"))
                .put("vAuth", u.optInt("vAuth")).put("createTime", System.currentTimeMillis());
    }

    /** True when the param is 0 (any) or equals the row's value. */
    static boolean is(Call c, JSONObject row, String key) {
        return c.p.optInt(key) == 0 || c.p.optInt(key) == row.optInt(key);
    }

    static List<Object> meetingIds(StubServer s, String table, long uid) throws Exception {
        List<Object> ids = new ArrayList<Object>();
        for (JSONObject f : s.select(table, f -> f.optLong("uid") == uid)) ids.add(f.optLong("meetingId"));
        return ids;
    }

    /** Purchases that pass, newest first. */
    static List<JSONObject> purchases(StubServer s, Predicate<JSONObject> where) throws Exception {
        List<JSONObject> rows = s.select("purchases", where);
        rows.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        return rows;
    }

    /** Other users that pass, without passwords. */
    static List<JSONObject> people(StubServer s, Call c, Predicate<JSONObject> where) throws Exception {
        long me = c.user().getLong("uid");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject u : s.select("users", u -> u.optLong("uid") != me && where.test(u))) rows.add(AccountRoutes.profile(u));
        return rows;
    }
}
