// Stand-in for the app's backend server: IM groups (lists, detail, join applications and their answers, members,
// description, quit, invitations, activities), chat-side messages (headlines, order messages,
// private and service messages, the message centre's counts), contact actions (friend requests,
// mobile invites, delete), the avatar upload and the comment notices. Each user also has an account
// on the IM service (user name = uid, a random password sent with the sign-in), made at start as the
// backend does for its users.
package stubserver;

import static stubserver.StubServer.im;
import static stubserver.StubServer.result;

import cn.jpush.im.android.api.model.ImServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoutes {

    /** The app's notice account, which opens a conversation with each user. */
    static final long SERVICE_UID = 6685785L;
    /** Friend requests a non-member may send before the server asks for a membership. */
    static final int FREE_REQUESTS = 10;

    static void add(final StubServer s) throws JSONException {
        for (JSONObject u : s.select("users", null)) {
            imAccount(u.getLong("uid"));
        }
        imAccount(SERVICE_UID);

        // ---- groups ----
        s.route("requestMyGroupList", c -> im(new JSONObject().put("myGroupList", c.page(groups(s, c, true)))));
        s.route("loadHotGroups", c -> {
            long newest = 0;
            for (JSONObject g : s.select("imGroups", null)) newest = Math.max(newest, g.optLong("id"));
            c.user().put("groupsSeen", newest);
            return im(new JSONObject().put("myGroupList", new JSONArray(groups(s, c, true))).put("recommendedList", new JSONArray(groups(s, c, false))));
        });
        s.route("getGroupInfo", c -> im(group(s, c, group(s, c.p.optLong("groupId")))));
        s.route("applyJoinGroup", c -> {
            JSONObject g = group(s, c.p.optLong("groupId"));
            c.user();
            if (has(g, "memberUids", c.uid)) throw new StubServer.Failure(1, "你已是群成员");
            if (apply(s, g, c.uid) != null) throw new StubServer.Failure(1, "已申请，请等待审核");
            return im(s.put("groupApplies", new JSONObject().put("groupId", g.getLong("id")).put("uid", c.uid)
                    .put("inviteUserId", c.p.optLong("inviteUserId")).put("status", 0)));
        });
        s.route("getGroupApplyUsers", c -> {
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (JSONObject a : s.select("groupApplies", null)) {
                JSONObject g = s.find("imGroups", "id", a.getLong("groupId"));
                if (g != null && manages(g, c.user().getLong("uid"))) {
                    users.add(AccountRoutes.profile(AccountRoutes.user(s, a.getLong("uid"))).put("applyId", a.getLong("id"))
                            .put("applyStatus", a.optInt("status")).put("groupId", g.getLong("id")));
                }
            }
            return both(c.page(users));
        });
        // Accepted (status 1) the applicant joins the group and its IM group; refused (2) not.
        s.route("updateGroupApplyStatus", c -> {
            JSONObject a = s.find("groupApplies", "id", c.p.optLong("applyId"));
            if (a == null) throw new StubServer.Failure(404, "申请不存在");
            JSONObject g = group(s, a.getLong("groupId"));
            if (!manages(g, c.user().getLong("uid"))) throw new StubServer.Failure(1, "只有群主和管理员可以操作");
            if (c.p.optInt("status") == 1 && !has(g, "memberUids", a.getLong("uid"))) {
                g.getJSONArray("memberUids").put(a.getLong("uid"));
                ImServer.addGroupMember(g.getLong("id"), String.valueOf(a.getLong("uid")));
            }
            return im(a.put("status", c.p.optInt("status")));
        });
        s.route("getGroupMembers", c -> both(c.page(members(s, group(s, c.p.optLong("groupId"))))));
        s.route("updateGroupInfo", c -> {
            JSONObject g = managed(s, c);
            return im(g.put("groupName", c.p.optString("name")).put("groupDesc", c.p.optString("desc")));
        });
        s.route("quitGroup", c -> {
            JSONObject g = group(s, c.p.optLong("groupId"));
            if (g.optLong("ownerUid") == c.user().getLong("uid")) throw new StubServer.Failure(1, "群主不能退出群聊");
            if (!has(g, "memberUids", c.uid)) throw new StubServer.Failure(1, "你不是群成员");
            remove(g, "memberUids", c.uid);
            remove(g, "managerUids", c.uid);
            return im(new JSONObject());
        });
        s.route("removeGroupMembers", c -> {
            JSONObject g = managed(s, c);
            JSONArray uids = c.p.optJSONArray("uids");
            for (int i = 0; uids != null && i < uids.length(); i++) {
                long uid = uids.getLong(i);
                if (uid == g.optLong("ownerUid") || (has(g, "managerUids", uid) && g.optLong("ownerUid") != c.uid)) {
                    throw new StubServer.Failure(1, "不能移除群主或管理员");
                }
            }
            for (int i = 0; uids != null && i < uids.length(); i++) remove(g, "memberUids", uids.getLong(i));
            return im(new JSONObject());
        });
        // The text of the group's QR code (also the invite link): the app's group page link.
        s.route("getGroupQRCode", c -> {
            String link = "rmtimgroup://grouppage?id=" + group(s, c.p.optLong("groupId")).getLong("id");
            return im(link).put("Result", new JSONObject().put("data", link));
        });
        s.route("inviteToGroup", c -> {
            JSONObject g = group(s, c.p.optLong("groupId"));
            if (c.p.optString("mobile").isEmpty()) throw new StubServer.Failure(1, "手机号码不能为空");
            return im(s.put("groupMobileInvites", new JSONObject().put("groupId", g.getLong("id"))
                    .put("mobile", c.p.optString("mobile")).put("uid", c.user().getLong("uid"))));
        });
        s.route("getGroupActivities", c -> {
            long groupId = group(s, c.p.optLong("groupId")).getLong("id");
            JSONArray list = new JSONArray();
            for (JSONObject a : s.select("groupActivities", a -> a.optLong("groupId") == groupId && a.optInt("status") == 1)) {
                list.put(new JSONObject(a.toString()).put("myApplyState", has(a, "applyUids", c.uid) ? 0 : -1));
            }
            return im(new JSONObject().put("activityList", list));
        });

        // ---- chat-side messages ----
        s.route("getSqtNewsMessages", c -> {
            // The first page counts them seen (the unread count); a tap marks one read.
            if (c.p.optInt("page", 1) == 1) for (JSONObject m : mine(s, c, "sqtNewsMessages")) m.put("seen", true);
            return im(new JSONObject().put("list", c.page(mine(s, c, "sqtNewsMessages"))));
        });
        s.route("markSqtNewsMessageRead", c -> {
            JSONObject m = s.find("sqtNewsMessages", "id", c.p.optLong("id"));
            if (m == null || m.optLong("uid") != c.user().getLong("uid")) throw new StubServer.Failure(1, "消息不存在");
            return im(m.put("read", true));
        });
        s.route("loadOrderMessages", c -> im(new JSONObject().put("list", new JSONArray(read(mine(s, c, "orderMessages"))))));
        s.route("sendPrivateMessage", c -> {
            long to = AccountRoutes.user(s, c.p.optLong("userId")).getLong("uid");
            String text = c.p.optString("text");
            s.put("privateMessages", new JSONObject().put("fromUid", c.user().getLong("uid")).put("toUid", to).put("text", text));
            if (!text.isEmpty()) ImServer.sendSingleText(String.valueOf(c.uid), String.valueOf(to), text);
            return im(new JSONObject());
        });
        s.route("ensureServiceConversation", c -> {
            ImServer.sendSingleText(String.valueOf(SERVICE_UID), String.valueOf(c.user().getLong("uid")), "欢迎使用，有问题请随时联系我们");
            return im(new JSONObject());
        });
        s.route("getCpsNotices", c -> result(new JSONObject().put("list", c.page(read(mine(s, c, "cpsNotices"))))));
        // The message centre's counts for the caller, asked again and again by the app's message poller.
        // Order messages count until their list (or the orders of their side) is opened, notices until their
        // list is, headlines until seen, purchases until a refresh of my major business, a points notice once.
        s.route("getMessageCounts", c -> {
            JSONObject me = c.user(), r = new JSONObject();
            long uid = c.uid;
            List<JSONObject> orders = s.select("orderMessages", m -> m.optLong("uid") == uid && !m.optBoolean("read"));
            for (String kind : new String[] {"buyerOrder", "buyerPay", "buyerService", "sellerOrder", "sellerPay", "sellerDelivery",
                    "sellerRefund", "sellerReturn", "sellerService"}) {
                JSONArray list = new JSONArray();
                for (JSONObject m : orders) if (kind.equals(m.optString("kind"))) list.put(m);
                r.put(kind + "Messages", list);
            }
            List<Long> friends = new ArrayList<Long>();
            for (JSONObject f : s.select("friends", f -> f.optLong("uid") == uid)) friends.add(f.optLong("friendUid"));
            List<JSONObject> cps = mine(s, c, "cpsNotices");
            r.put("orderMessageCount", orders.size())
                    .put("newsHeadlineCount", s.select("sqtNewsMessages", m -> m.optLong("uid") == uid && !m.optBoolean("seen")
                            && !m.optBoolean("read")).size())
                    .put("cardExchangeRequestCount", s.select("friendRequests", f -> f.optLong("toUid") == uid
                            && !friends.contains(f.optLong("fromUid"))).size())
                    .put("newCommentCount", unread(cps, "comment")).put("newPraiseCount", unread(cps, "praise"))
                    .put("newSpreadCount", unread(cps, "spread"))
                    .put("lastCommentPraiseSpreadTime", cps.isEmpty() ? 0 : cps.get(0).optLong("createTime"))
                    .put("commentCount", s.select("trendNotices", n -> n.optLong("toUid") == uid && n.optInt("type") == 0
                            && !n.optBoolean("read")).size())
                    .put("praiseCount", s.select("trendNotices", n -> n.optLong("toUid") == uid && n.optInt("type") == 1
                            && !n.optBoolean("read")).size())
                    .put("newGroupCount", s.select("imGroups", g -> g.optBoolean("hot") && !has(g, "memberUids", uid)
                            && g.optLong("id") > me.optLong("groupsSeen")).size());
            String major = me.optString("majorBusiness");
            long seen = me.optLong("purchasesSeenTime");
            List<JSONObject> unseen = s.select("purchases", p -> p.optLong("uid") != uid && p.optLong("createTime") > seen);
            int inMajor = 0;
            for (JSONObject p : unseen) if (major.contains("\"" + p.optString("category") + "\"")) inMajor++;
            r.put("newTakeBusinessCount", inMajor).put("newTakeBusinessHintCount", unseen.size() - inMajor);
            for (JSONObject n : s.select("integralNotices", n -> n.optLong("uid") == uid && !n.optBoolean("read"))) {
                r.put("integralNotice", new JSONObject().put("integral", n.optInt("integral")).put("description", n.optString("description")));
                n.put("read", true);
                break;
            }
            return result(r);
        });
        s.route("getMeetingComment", c -> {
            JSONObject m = s.find("meetingComments", "id", c.p.optLong("typeId"));
            if (m == null) throw new StubServer.Failure(404, "评论不存在");
            return result(m);
        });

        // ---- contacts ----
        s.route("addFriend", c -> {
            JSONObject me = c.user();
            JSONObject to = c.p.optLong("userId") > 0 ? s.find("users", "uid", c.p.optLong("userId"))
                    : c.p.optLong("serverId") > 0 ? s.find("users", "serverId", c.p.optLong("serverId"))
                    : s.find("users", "account", c.p.optString("account"));
            if (to == null) throw new StubServer.Failure(404, "用户不存在");
            if (friends(s, c.uid, to.getLong("uid"))) throw new StubServer.Failure(1, "对方已是您的人脉");
            if (me.optInt("member") == 0 && s.select("friendRequests", r -> r.optLong("fromUid") == c.uid).size() >= FREE_REQUESTS) {
                return result(new JSONObject().put("TagCode", 100).put("Tag", "今天的人脉请求已用完，开通会员可继续添加"));
            }
            s.put("friendRequests", new JSONObject().put("fromUid", c.uid).put("toUid", to.getLong("uid"))
                    .put("message", c.p.optString("message")).put("purchaseId", c.p.optInt("purchaseId"))
                    .put("bidId", c.p.optInt("bidId")).put("recsource", c.p.optString("recsource")));
            return result(new JSONObject().put("TagCode", 0).put("Tag", ""));
        });
        s.route("inviteByMobile", c -> {
            JSONArray mobiles = c.p.optJSONArray("mobiles");
            if (mobiles == null || mobiles.length() == 0) throw new StubServer.Failure(1, "手机号码不能为空");
            for (int i = 0; i < mobiles.length(); i++) {
                s.put("mobileInvites", new JSONObject().put("uid", c.user().getLong("uid")).put("mobile", mobiles.getString(i))
                        .put("inviterName", c.p.optString("inviterName")));
            }
            return result(new JSONObject().put("TagCode", 0).put("Tag", ""));
        });
        s.route("deleteContact", c -> {
            long me = c.user().getLong("uid"), other = c.p.optLong("userId");
            JSONArray t = s.table("friends");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject f = t.getJSONObject(i);
                if (f.optLong("uid") == me && f.optLong("friendUid") == other || f.optLong("uid") == other && f.optLong("friendUid") == me) {
                    t.remove(i);
                }
            }
            return result(new JSONObject());
        });
        s.route("getFriendsInfo", c -> {
            JSONArray uids = c.p.optJSONArray("uids"), users = new JSONArray();
            for (int i = 0; uids != null && i < uids.length(); i++) {
                JSONObject u = s.find("users", "uid", uids.getLong(i));
                if (u != null) users.put(AccountRoutes.profile(u));
            }
            return result(new JSONObject().put("FriendsArray", users));
        });

        // ---- profile ----
        s.route("uploadAvatar", c -> {
            if (c.p.optString("image").isEmpty()) throw new StubServer.Failure(1, "图片为空");
            String avatar = s.url() + "/avatar/" + c.user().getLong("uid") + "_" + c.p.optString("image").hashCode() + ".jpg";
            c.user().put("avatar", avatar);
            return result(new JSONObject().put("avatar", avatar));
        });
        s.route("feedbackToMe", c -> result(s.put("feedbackRequests", new JSONObject().put("uid", c.user().getLong("uid")))));
    }

    /** The IM accounts' passwords, each made at random once and kept as long as the IM service. */
    private static final Map<Long, String> IM_PASSWORDS = new HashMap<Long, String>();

    /** Makes the user's IM account when the IM service has none; answers its password. */
    public static synchronized String imAccount(long uid) {
        String password = IM_PASSWORDS.computeIfAbsent(uid, k -> UUID.randomUUID().toString());
        ImServer.register(String.valueOf(uid), password);
        return password;
    }

    /** An IM reply whose list is also in "Result.data". */
    static JSONObject both(JSONArray list) throws JSONException {
        return im(list).put("Result", new JSONObject().put("data", list));
    }

    static JSONObject group(StubServer s, long groupId) throws Exception {
        JSONObject g = s.find("imGroups", "id", groupId);
        if (g == null) throw new StubServer.Failure(90014, "该群已解散");
        return g;
    }

    /** The group as the caller sees it. */
    static JSONObject group(StubServer s, Call c, JSONObject g) throws Exception {
        JSONArray members = new JSONArray(members(s, g));
        JSONArray applying = new JSONArray();
        for (JSONObject a : s.select("groupApplies", a -> a.optLong("groupId") == g.optLong("id") && a.optInt("status") == 0)) {
            applying.put(a.getLong("uid"));
        }
        int relation = has(g, "memberUids", c.uid) ? 3 : apply(s, g, c.uid) != null ? 1 : 0;
        return new JSONObject().put("groupId", g.getLong("id")).put("groupName", g.optString("groupName"))
                .put("groupDesc", g.optString("groupDesc")).put("avatar", g.optString("avatar"))
                .put("memberCount", members.length()).put("relationType", relation).put("ownerUid", g.optLong("ownerUid"))
                .put("managerUids", g.optJSONArray("managerUids") != null ? g.optJSONArray("managerUids") : new JSONArray())
                .put("members", members).put("applyUids", applying)
                .put("invitedUids", g.optJSONArray("invitedUids") != null ? g.optJSONArray("invitedUids") : new JSONArray());
    }

    /** My groups (mine = true) or the hot groups I am not in. */
    static List<JSONObject> groups(StubServer s, Call c, boolean mine) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject g : s.select("imGroups", g -> has(g, "memberUids", c.uid) == mine && (mine || g.optBoolean("hot")))) {
            list.add(group(s, c, g));
        }
        return list;
    }

    static List<JSONObject> members(StubServer s, JSONObject g) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray uids = g.optJSONArray("memberUids");
        for (int i = 0; uids != null && i < uids.length(); i++) {
            JSONObject u = s.find("users", "uid", uids.getLong(i));
            if (u != null) list.add(AccountRoutes.profile(u));
        }
        return list;
    }

    /** The request's group, which the caller owns or manages. */
    static JSONObject managed(StubServer s, Call c) throws Exception {
        JSONObject g = group(s, c.p.optLong("groupId"));
        if (!manages(g, c.user().getLong("uid"))) throw new StubServer.Failure(1, "只有群主和管理员可以操作");
        return g;
    }

    static boolean manages(JSONObject g, long uid) {
        return g.optLong("ownerUid") == uid || has(g, "managerUids", uid);
    }

    static JSONObject apply(StubServer s, JSONObject g, long uid) throws JSONException {
        for (JSONObject a : s.select("groupApplies", a -> a.optLong("groupId") == g.optLong("id") && a.optLong("uid") == uid)) {
            if (a.optInt("status") == 0) return a;
        }
        return null;
    }

    static boolean friends(StubServer s, long a, long b) throws JSONException {
        return !s.select("friends", f -> f.optLong("uid") == a && f.optLong("friendUid") == b).isEmpty();
    }

    /** The caller's rows of a table, newest first. */
    static List<JSONObject> mine(StubServer s, Call c, String table) throws Exception {
        long uid = c.user().getLong("uid");
        List<JSONObject> list = s.select(table, r -> r.optLong("uid") == uid);
        list.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
        return list;
    }

    /** Marks the rows read (as they are handed to their owner). */
    static List<JSONObject> read(List<JSONObject> rows) throws JSONException {
        for (JSONObject r : rows) r.put("read", true);
        return rows;
    }

    static int unread(List<JSONObject> notices, String type) {
        int n = 0;
        for (JSONObject m : notices) if (type.equals(m.optString("type")) && !m.optBoolean("read")) n++;
        return n;
    }

    static boolean has(JSONObject o, String key, long uid) {
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optLong(i) == uid) return true;
        }
        return false;
    }

    static void remove(JSONObject o, String key, long uid) {
        JSONArray a = o.optJSONArray(key);
        for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) {
            if (a.optLong(i) == uid) a.remove(i);
        }
    }
}
