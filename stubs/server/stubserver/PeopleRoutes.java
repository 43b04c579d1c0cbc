// Stand-in for the app's backend server: people (friends and their lists, recommendations, search,
// visitors), topic groups (types, creation, join applications, invitations, events), company
// verification (members, card scan, applications), supply/demand keywords, search hints and hot
// tags, short links.
package stubserver;

import static stubserver.StubServer.result;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PeopleRoutes {

    static void add(final StubServer s) {
        // ---- friends and user lists ----
        s.route("getMyFriends", c -> result(new JSONObject().put("userArray", c.page(friendsOf(s, c.user().getLong("uid"))))));
        s.route("getFriends", c -> contacts(c, friendsOf(s, c.p.optLong("userId"))));
        s.route("getCommonFriends", c -> {
            long me = c.user().getLong("uid");
            List<JSONObject> common = friendsOf(s, c.p.optLong("userId"));
            common.removeIf(u -> !friend(s, me, u.optLong("uid")));
            return contacts(c, common);
        });
        // Newest members first (regTime), the caller left out.
        s.route("getJustJoinUserList", c -> {
            List<JSONObject> users = users(s, u -> u.optLong("uid") != c.uid);
            users.sort((a, b) -> Long.compare(b.optLong("regTime"), a.optLong("regTime")));
            return result(new JSONObject().put("UserArray", c.page(users)));
        });
        s.route("getCompanyMembers", c -> result(new JSONObject().put("members",
                c.page(users(s, u -> u.optInt("companyId", -1) == c.p.optInt("companyId"))))));
        s.route("getGroupEventMembers", c -> {
            JSONObject e = s.find("groupEvents", "id", c.p.optInt("eventId"));
            if (e == null) throw new StubServer.Failure(404, "活动不存在");
            return result(new JSONObject().put("members", c.page(users(s, u -> ChatRoutes.has(e, "memberUids", u.optLong("uid"))))));
        });
        // Strangers, those of my industry first; "param" carries the offset of the next page.
        s.route("getMayKnowUserList", c -> {
            JSONObject me = c.user();
            List<JSONObject> users = strangers(s, me);
            users.sort((a, b) -> Boolean.compare(!same(a, me, "personIUCode"), !same(b, me, "personIUCode")));
            int from = new JSONObject(str(c, "param").isEmpty() ? "{}" : str(c, "param")).optInt("offset");
            JSONArray data = new JSONArray();
            for (int i = from; i < users.size() && i < from + 20; i++) {
                data.put(new JSONObject().put("userInfo", users.get(i)).putOpt("machAuth", users.get(i).opt("machAuth")));
            }
            return result(new JSONObject().put("data", data).put("dataSize", data.length())
                    .put("param", new JSONObject().put("offset", from + data.length()).toString()));
        });
        s.route("getDailyRecommendUsers", c -> {
            List<JSONObject> users = strangers(s, c.user());
            return result(new JSONObject().put("userArray", new JSONArray(users.subList(0, Math.min(10, users.size())))));
        });
        // type 0: name or company, 1: demand, 2: supply; tagId > 0: users carrying that hot tag.
        s.route("searchPeople", c -> {
            String k = str(c, "keyword"), city = str(c, "city"), iu = str(c, "iuCode");
            int type = c.p.optInt("type"), tag = c.p.optInt("tagId");
            return result(new JSONObject().put("UserArray", c.page(users(s, u -> u.optLong("uid") != c.uid
                    && (tag > 0 ? ChatRoutes.has(u, "tagIds", tag) : type == 1 ? holds(u, k, "demandInfo", "demandKey")
                            : type == 2 ? holds(u, k, "supplyInfo", "supplyKey") : holds(u, k, "chineseName", "company"))
                    && (city.isEmpty() || city.equals(u.optString("city"))) && u.optString("personIUCode").startsWith(iu)))));
        });
        s.route("getMyVisitors", c -> {
            long me = c.user().getLong("uid");
            List<JSONObject> visits = s.select("visits", v -> v.optLong("uid") == me);
            visits.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (JSONObject v : visits) users.add(AccountRoutes.profile(AccountRoutes.user(s, v.optLong("visitorUid"))));
            return result(new JSONObject().put("UserArray", c.page(users)));
        });
        s.route("getSearchHints", c -> {
            String k = str(c, "keyword");
            java.util.Set<String> hints = new java.util.LinkedHashSet<String>();
            for (JSONObject u : users(s, u -> holds(u, k, "chineseName", "company"))) {
                if (hints.size() < 10) hints.add(u.optString("chineseName").contains(k) ? u.optString("chineseName") : u.optString("company"));
            }
            return result(new JSONObject().put("hintList", new JSONArray(hints)));
        });
        s.route("getHotPeopleTags", c -> result(new JSONObject().put("tagList", s.table("hotPeopleTags"))));
        s.route("getHotProductTags", c -> result(new JSONObject().put("tagList", new JSONArray(s.select("hotProductTags",
                t -> t.optString("iuCode").startsWith(str(c, "iuCode")) || str(c, "iuCode").startsWith(t.optString("iuCode")))))));
        // "supplyKey" or "demandKey" of the user, by the SDRMethod name.
        s.route("saveKeywords", c -> {
            JSONObject u = c.user();
            String keywords = c.p.optString("keywords");
            u.put(c.p.optString("infoType").startsWith("SUPPLY") ? "supplyKey" : "demandKey", keywords);
            JSONArray ads = new JSONArray();
            for (JSONObject ad : s.select("marketAds", a -> !a.optString("keyword").isEmpty() && keywords.contains(a.optString("keyword")))) ads.put(ad);
            return result(new JSONObject().put("back", 1).put("AD", ads));
        });
        s.route("getShortUrl", c -> {
            JSONObject link = s.put("shortUrls", new JSONObject().put("url", c.p.optString("url")).put("uid", c.uid));
            return result(new JSONObject().put("shortUrl", s.url() + "/s/" + link.getLong("id")));
        });

        // ---- topic groups ----
        s.route("getGroupTypes", c -> result(new JSONObject().put("content", s.table("groupTypes"))));
        s.route("createGroup", c -> {
            JSONObject me = c.user();
            if (me.optInt("member") <= 0) return result(new JSONObject().put("state", 5));
            if (s.find("groupTypes", "dictValue", c.p.optInt("groupType")) == null) return result(new JSONObject().put("state", -1));
            JSONObject g = s.put("topicGroups", new JSONObject().put("name", c.p.optString("name")).put("intro", c.p.optString("intro"))
                    .put("type", c.p.optInt("groupType")).put("ownerUid", me.getLong("uid")).put("memberUids", new JSONArray().put(me.getLong("uid"))));
            return result(new JSONObject().put("state", 1).put("groupId", String.valueOf(g.getLong("id"))));
        });
        // Applications to join the groups I own, newest first.
        s.route("getGroupApplyMembers", c -> {
            long me = c.user().getLong("uid");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject a : s.select("topicGroupApplies", a -> true)) {
                JSONObject g = s.find("topicGroups", "id", a.optLong("groupId"));
                if (g != null && g.optLong("ownerUid") == me) {
                    rows.add(0, AccountRoutes.profile(AccountRoutes.user(s, a.optLong("uid"))).put("applyId", a.getLong("id"))
                            .put("applyStatus", a.optInt("status")).put("groupId", g.getLong("id")).put("groupName", g.optString("name")));
                }
            }
            return result(new JSONObject().put("members", c.page(rows)));
        });
        s.route("searchGroups", c -> {
            String k = str(c, "keyword");
            return result(new JSONObject().put("groups", c.page(s.select("topicGroups",
                    g -> g.optString("name").contains(k) || String.valueOf(g.opt("id")).equals(k)))));
        });
        s.route("inviteToTopicGroup", c -> {
            JSONObject g = s.find("topicGroups", "id", c.p.optInt("groupId"));
            if (g == null) throw new StubServer.Failure(404, "群组不存在");
            JSONArray uids = c.p.optJSONArray("uids"), mobiles = c.p.optJSONArray("mobiles");
            int n = 0;
            for (int i = 0; uids != null && i < uids.length(); i++, n++) {
                s.put("topicGroupInvites", new JSONObject().put("groupId", g.getLong("id")).put("fromUid", c.user().getLong("uid")).put("uid", uids.getLong(i)));
            }
            for (int i = 0; mobiles != null && i < mobiles.length(); i++, n++) {
                s.put("topicGroupInvites", new JSONObject().put("groupId", g.getLong("id")).put("fromUid", c.user().getLong("uid")).put("mobile", mobiles.getString(i)));
            }
            if (n == 0) throw new StubServer.Failure(1, "请选择邀请的人");
            return result(new JSONObject().put("back", n));
        });

        // ---- company verification ----
        // The card is stored; its e-mail is the one the user's profile holds (no text recognition here).
        s.route("uploadCardImage", c -> {
            JSONObject me = c.user();
            if (c.p.optString("image").isEmpty()) throw new StubServer.Failure(1, "图片不能为空");
            JSONObject card = s.put("cardImages", new JSONObject().put("uid", me.getLong("uid")).put("type", c.p.optInt("type")).put("image", c.p.optString("image")));
            return result(new JSONObject().put("card", new JSONObject().put("cardPic", s.url() + "/cards/" + card.getLong("id") + ".jpg")
                    .put("EmailAddress", me.optString("emailAddress"))));
        });
        s.route("submitCompanyValidate", c -> {
            if (c.p.optString("email").isEmpty()) throw new StubServer.Failure(1, "邮箱不能为空");
            JSONObject a = s.put("companyApplies", new JSONObject().put("uid", c.user().getLong("uid")).put("email", c.p.optString("email"))
                    .put("cardUrl", c.p.optString("cardUrl")).put("status", 1));
            return result(new JSONObject().put("applyId", a.getLong("id")));
        });
        s.route("updateCompanyApplyStatus", c -> {
            JSONObject a = s.find("companyApplies", "id", c.p.optInt("applyId"));
            if (a == null || a.optLong("uid") != c.user().getLong("uid")) throw new StubServer.Failure(404, "申请不存在");
            return result(a.put("status", c.p.optInt("status")));
        });
    }

    static List<JSONObject> users(StubServer s, Predicate<JSONObject> where) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // The notice account ("service") is no member to list.
        for (JSONObject u : s.select("users", where)) if (!"service".equals(u.optString("account"))) list.add(AccountRoutes.profile(u));
        return list;
    }

    static List<JSONObject> friendsOf(StubServer s, long uid) throws JSONException {
        return users(s, u -> friend(s, uid, u.optLong("uid")));
    }

    /** Users other than me who are not my friends. */
    static List<JSONObject> strangers(StubServer s, JSONObject me) throws JSONException {
        long uid = me.optLong("uid");
        return users(s, u -> u.optLong("uid") != uid && !friend(s, uid, u.optLong("uid")));
    }

    /** {ContactCount, ContactArray}: the total and the requested page. */
    static JSONObject contacts(Call c, List<JSONObject> users) throws JSONException {
        return result(new JSONObject().put("ContactCount", users.size()).put("ContactArray", c.page(users)));
    }

    static boolean friend(StubServer s, long a, long b) {
        try {
            return ChatRoutes.friends(s, a, b);
        } catch (JSONException e) {
            return false;
        }
    }

    static boolean same(JSONObject a, JSONObject b, String key) {
        return !a.optString(key).isEmpty() && a.optString(key).equals(b.optString(key));
    }

    /** A text param; "" when absent or null. */
    static String str(Call c, String key) {
        return c.p.isNull(key) ? "" : c.p.optString(key);
    }

    static boolean holds(JSONObject u, String keyword, String... keys) {
        for (String k : keys) {
            if (!keyword.isEmpty() && u.optString(k).contains(keyword)) return true;
        }
        return false;
    }
}
