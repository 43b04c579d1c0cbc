/*
 * Sends the app's server calls and owns the session user, a dedicated service thread with its
 * handler, a file cache under the app's cache directory, and device-contact reading. Each public
 * call method turns its arguments into key/value pairs and hands them to jo (legacy reply) or im
 * (IM/mall reply), which both go through call. There params builds the JSON body on the caller's
 * thread, and then the request, parsing, caching and callbacks run in order on the service thread.
 * Because one handler thread serves all queued calls, they run one at a time in the order they
 * were queued; loadBaseData and loadProductCounts instead block their caller.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.util.Base64;

import com.bellatro.android.errors.ServiceException;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.google.gson.Gson;
import com.quadavik.db.LocalContact2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's server calls and their plumbing (the one instance is the ServiceManager). Each call
 * sends POST BASE_URL/api/&lt;call&gt; with a JSON body of its params plus the session (uid,
 * snid), and drives the callback on the service thread: onStart, [onCache], onFinish or onError
 * (also for what onFinish throws), onComplete. Legacy replies ({"Result": ...}) reach onFinish as
 * JSONObject, IM/mall replies ({"code", "message", "data"}) as ImResponse; a legacy reply with
 * "error" is a ServiceException.
 */
public abstract class AppService {

    /** The request info callers import under this name; the same object as ServiceCallback's. */
    public static class RequestInfo extends ServiceCallback.RequestInfo {
    }

    /** How long a cached reply counts as fresh (ms). */
    static final long CACHE_EXPIRY = 24L * 3600 * 1000;
    /** Cache key of the base dictionaries fetched by loadBaseData. */
    public static final String BASE_DATA_CACHE_KEY = "baseData";

    protected final Context context;
    /**
     * Loaded from storage in the constructor. The sign-in callback and setLoginInfo change it and
     * save it, and params reads its uid and snid for every request body.
     */
    protected final User user;
    /**
     * Started in the constructor; its looper backs handler, so every queued call and
     * loadLocalContacts run on this one thread in queue order.
     */
    final HandlerThread thread = new HandlerThread("service");
    final Handler handler;
    /**
     * Optional listener that sees each parsed legacy (non-IM) reply before the per-call callback
     * does; null turns it off.
     */
    private ServiceCallback serviceCallback;

    protected AppService(Context context) {
        this.context = context;
        user = new UserImpl(context);
        user.loadUser();
        // start() has to come before getLooper() below: on a thread that is not yet alive
        // getLooper returns null, and the Handler could not be built.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns the same live instance as getUser, so every holder sees the changes made by a
     * sign-in.
     */
    public User getCurrentUser() {
        return user;
    }

    /** Runs r on the service thread, after the requests already queued. */
    public void runOnBackstageThread(Runnable r) {
        // Requests are posted to this same handler, so r runs only after every call queued before
        // it has finished, callbacks included.
        handler.post(r);
    }

    /** The service thread's handler, for work repeated on it (the message poller). */
    public Handler getBackstageHandler() {
        return handler;
    }

    /** Also hands every JSON reply to cb (null = none). */
    public void setServiceCallback(ServiceCallback cb) {
        serviceCallback = cb;
    }

    /** Null at logout: the session is dropped. */
    public void setLoginInfo(Object info) {
        // A non-null info changes nothing here. At logout only snid and actf are cleared and
        // saved; uid and the profile fields stay as they were.
        if (info == null) {
            user.snid = "";
            user.actf = "";
            user.saveUser();
        }
    }

    // ---- cache: files under the app's cache dir, keyed by relative path ----

    public File getCacheDir() {
        return context.getCacheDir();
    }

    public File getCacheFile(String key) {
        // The key is a path relative to the cache dir and may contain slashes; putCache creates
        // the parent folders it needs.
        return new File(getCacheDir(), key);
    }

    public byte[] getCache(String key) {
        File f = getCacheFile(key);
        // A missing file and a directory under the key both give null, the same answer as a read
        // failure in the catch below.
        if (!f.isFile()) return null;
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                return IOUtils.toByteArray(in);
            } finally {
                // finally closes the stream even when reading throws; the exception then reaches
                // the catch and the method returns null.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public boolean putCache(String key, byte[] data) {
        // Null or empty data is refused and nothing is written, so any file already under the key
        // stays. call() stores this boolean in info.cacheable.
        if (data == null || data.length == 0) return false;
        File f = getCacheFile(key);
        // Creates the folders for keys that contain a path; if they cannot be created, opening the
        // stream throws and the method returns false.
        f.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                // Replaces any earlier file under the key as a whole.
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return false;
        }
    }

    /** A file-name-safe key for a URL (MD5 hex). */
    public String getHash(String url) {
        return com.bellatro.client.android.image.ImageUrlUtils.toCacheKey(url);
    }

    // ---- local ----

    /** The UserAdapterBeans the user-list screens show now (those screens fill it). */
    public static List<UserAdapterBean> getCachedUsers() {
        // Returns the shared list itself, not a copy. Each single call on it is synchronized, but
        // iterating it still needs a lock on the list.
        return CACHED_USERS;
    }

    private static final List<UserAdapterBean> CACHED_USERS = Collections.synchronizedList(new ArrayList<UserAdapterBean>());

    /** The device's phone contacts as [{"id", "name", "mobile"}]; empty without permission. */
    public JSONArray getLocalContacts(Object filter) {
        JSONArray contacts = new JSONArray();
        try {
            // No selection and no sort order, so every phone row comes back in the provider's
            // default order. There is one row per phone number, so a contact with two numbers
            // gives two entries with the same id.
            Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // A null cursor simply gives an empty array.
            while (c != null && c.moveToNext()) {
                contacts.put(new JSONObject().put("id", c.getString(0)).put("name", c.getString(1)).put("mobile", c.getString(2)));
            }
            if (c != null) c.close();
        } catch (Exception e) {
            // Any failure is only logged, and the rows collected before it are still returned.
            LogUtils.printStackTrace(e);
        }
        return contacts;
    }

    /** The device's contacts as LocalContact2 rows of the current user, handed to cb.onFinish on the service thread. */
    public void loadLocalContacts(final ServiceCallback cb) {
        // Runs on the service thread after any calls already queued. cb must not be null, because
        // each step calls it directly.
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                cb.onStart();
                try {
                    List<LocalContact2> list = new ArrayList<LocalContact2>();
                    JSONArray contacts = getLocalContacts(null);
                    for (int i = 0; i < contacts.length(); i++) {
                        LocalContact2 lc = new LocalContact2();
                        lc.clientId = contacts.getJSONObject(i).optString("id");
                        lc.chineseName = contacts.getJSONObject(i).optString("name");
                        lc.mobilePhone = contacts.getJSONObject(i).optString("mobile");
                        // Each row takes the uid of the current user at the time this runs, so a
                        // sign-in queued earlier is already reflected. serverId is set to -1 and
                        // isContacts to 1 for every row.
                        lc.uid = user.uid;
                        lc.serverId = -1;
                        lc.isContacts = 1;
                        list.add(lc);
                    }
                    // Nothing fills this RequestInfo, because no HTTP request took place.
                    cb.onFinish(list, new RequestInfo());
                } catch (Exception e) {
                    cb.onError(e);
                }
                // onComplete follows onFinish or onError, the same sequence call() uses.
                cb.onComplete();
            }
        });
    }

    // ---- requests ----

    /** Params go as JSON: byte[] as Base64, enums by name, the app's own objects in their Gson form. */
    private JSONObject params(Object... kv) throws Exception {
        // Every body starts with the session's uid and snid; a pair in kv with the key uid or snid
        // overwrites them.
        JSONObject p = new JSONObject().put("uid", user.uid).put("snid", user.snid);
        // kv must alternate String keys and values and have an even length. An odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException; call()
        // rethrows both as IllegalArgumentException.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // byte[] becomes a Base64 string without line breaks. Any other value goes through
            // JSONObject.wrap: JSON types, boxed primitives and Strings pass through, collections,
            // arrays and maps are converted, and null becomes JSONObject.NULL, so the key is still
            // sent. wrap returns null for objects it cannot convert.
            Object w = v instanceof byte[] ? Base64.encodeToString((byte[]) v, Base64.NO_WRAP) : JSONObject.wrap(v);
            // Reached only when wrap returned null for a non-null value. An enum is sent by its
            // name, so a constant RED goes as "RED"; any other object is serialized with Gson and
            // parsed back into a JSONObject.
            if (w == null && v != null) w = v instanceof Enum ? ((Enum) v).name() : new JSONObject(new Gson().toJson(v));
            // put replaces an existing key, so a later pair overrides an earlier pair with the
            // same key.
            p.put((String) kv[i], w);
        }
        return p;
    }

    /**
     * Blocks the current thread for the whole HTTP exchange. call() runs it on the service thread,
     * while loadBaseData and loadProductCounts run it on their caller's thread.
     */
    private byte[] post(String name, JSONObject params, ServiceCallback.RequestInfo info) throws Exception {
        HttpThread http = new HttpThread(ServiceManager.BASE_URL + "/api/" + name, HttpMethod.POST, params, null);
        byte[] body = http.execute();
        // Response headers and the raw body are stored in info before any parsing, so both are
        // already in info when onCache or onFinish runs.
        info.headers.putAll(http.getResponseHeaders());
        info.setResponse(body);
        return body;
    }

    private static Object parse(byte[] body, boolean im) throws Exception {
        // The body is decoded as UTF-8. A body that is not a JSON object throws JSONException,
        // which call() passes to onError.
        JSONObject json = new JSONObject(new String(body, "UTF-8"));
        // An IM reply is wrapped whole, even when it reports a failure; call() reads its success
        // flag later.
        if (im) return new ImResponse(json);
        // A legacy reply carrying an error key throws here, so its message reaches onError instead
        // of onFinish.
        if (json.has("error")) throw new ServiceException(json.optString("error"));
        return json;
    }

    /**
     * Queues call `name` with params given as key, value pairs. With a cacheKey, a cached reply
     * goes to onCache first and a successful reply is cached.
     */
    @SuppressWarnings("unchecked")
    public void call(final String name, final boolean im, final String cacheKey, final ServiceCallback cb, Object... kv) {
        final JSONObject params;
        try {
            // Params are built on the caller's thread. A failure here is thrown straight back to
            // the caller, and no callback method runs, not even onStart.
            params = params(kv);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A new RequestInfo for each run carries the cached data, headers, raw reply and
                // success flags to onCache and onFinish.
                RequestInfo info = new RequestInfo();
                if (cb != null) cb.onStart();
                try {
                    // getCache returns null for a missing or unreadable file, so a cache miss just
                    // skips onCache.
                    byte[] cached = cacheKey == null ? null : getCache(cacheKey);
                    if (cached != null && cached.length > 0 && cb != null) {
                        info.cachedData = cached;
                        // The cached reply is handed over before the network request starts. If
                        // parsing it or onCache throws, the request is never sent and the run goes
                        // to onError.
                        cb.onCache(parse(cached, im), info);
                    }
                    Object result = parse(post(name, params, info), im);
                    // A legacy reply that reached this point always counts as a success, because
                    // an error key has already thrown. An IM reply counts only if
                    // ImResponse.isSuccess is true. Both flag fields get the same value.
                    info.isSuccess = info.successful = !im || ((ImResponse) result).isSuccess();
                    if (cacheKey != null && info.isSuccess) {
                        info.cacheable = putCache(cacheKey, info.responseData);
                        // Only successful replies overwrite the cache. cacheable records whether
                        // the write worked; cacheExpiry is 24 × 3600 × 1000 = 86 400 000 ms, one
                        // day.
                        info.cacheExpiry = CACHE_EXPIRY;
                    }
                    // The global listener sees only legacy replies, and sees them before cb. Its
                    // exceptions are logged and dropped so they cannot stop cb from running.
                    if (!im && serviceCallback != null) {
                        try {
                            serviceCallback.onFinish(result, info);
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                    // An IM reply that failed still arrives here, not at onError, so the callback
                    // has to check info.isSuccess or the ImResponse itself.
                    if (cb != null) cb.onFinish(result, info);
                } catch (Exception e) {
                    if (cb != null) cb.onError(e);
                }
                // Reached after onFinish and after onError alike, so each queued run ends with
                // onComplete when cb is set.
                if (cb != null) cb.onComplete();
            }
        });
    }

    protected void jo(String name, ServiceCallback cb, Object... kv) {
        // Legacy call without a cache key: onFinish receives a JSONObject, and server errors have
        // already become a ServiceException in onError.
        call(name, false, null, cb, kv);
    }

    protected void im(String name, ServiceCallback cb, Object... kv) {
        // IM/mall call without a cache key: onFinish receives an ImResponse for success and
        // failure alike.
        call(name, true, null, cb, kv);
    }

    /** A callback that puts a sign-in reply into the current user before handing it to cb. */
    private ServiceCallback signIn(ServiceCallback cb) {
        return new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) throws Exception {
                // Result, uid, user, userInfo, experience, education, productList and purchaseList
                // are required. A missing one throws before saveUser, so nothing is persisted,
                // though fields assigned before the throw keep their new values in memory; cb then
                // gets onError.
                JSONObject r = json.getJSONObject("Result");
                user.uid = r.getLong("uid");
                // Optional keys keep the current values when absent; a reply without snid, for
                // example, leaves the session id as it was.
                user.account = r.optString("account", user.account);
                user.snid = r.optString("snid", user.snid);
                user.actf = r.optString("actf", user.actf);
                user.imPassword = r.optString("imPassword", user.imPassword);
                user.parseUser(r.getJSONObject("user"), r.getJSONObject("userInfo"), r.getJSONArray("experience"),
                        r.getJSONArray("education"), r.getJSONArray("productList"), r.getJSONArray("purchaseList"));
                // The user is marked signed in and saved before the outer callback runs, so cb
                // already sees the updated user. super.onFinish forwards to cb only when one was
                // given.
                user.isLogin = true;
                user.saveUser();
                super.onFinish(json, info);
            }
        }.setCallback(cb);
    }

    /** The current user's public fields under the keys parseUser reads. */
    private JSONObject userJson() throws Exception {
        JSONObject j = new JSONObject();
        // Uses reflection over User's own declared fields, not inherited ones. Only public,
        // non-static, non-null fields of primitive or String type whose names do not start with an
        // underscore are sent.
        for (Field f : User.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !f.getName().startsWith("_") && f.get(user) != null
                    && (f.getType().isPrimitive() || f.getType() == String.class)) {
                // Field names listed in USER_KEYS are renamed to their server key; the field
                // supply_keywords, for example, is sent as supplyKey. Every other field keeps its
                // own name.
                j.put(USER_KEYS.containsKey(f.getName()) ? USER_KEYS.get(f.getName()) : f.getName(), f.get(user));
            }
        }
        // snid, actf and imPassword are removed from the user object; the top-level snid added by
        // params still identifies the session.
        j.remove("snid");
        j.remove("actf");
        j.remove("imPassword");
        return j;
    }

    private static final Map<String, String> USER_KEYS = new java.util.HashMap<String, String>();
    static {
        // Pairs of field name (even index) and JSON key (the odd index after it), such as
        // privateSettingValue → privacySetting. The array length has to stay even, or the last put
        // throws while the class loads.
        String[] k = {"supply", "supplyInfo", "demand", "demandInfo", "recruit", "recruitInfo", "supply_keywords", "supplyKey",
                "demand_keywords", "demandKey", "privateSettingValue", "privacySetting", "productFavCount", "favoriteCount",
                "dynamicCount", "userNewsCount"};
        for (int i = 0; i < k.length; i += 2) USER_KEYS.put(k[i], k[i + 1]);
    }

    /** Fetches the base dictionaries into the cache (key BASE_DATA_CACHE_KEY) and the live product counts; blocks the caller. */
    public void loadBaseData() {
        try {
            RequestInfo info = new RequestInfo();
            // Calls post directly instead of going through the handler, so the caller blocks until
            // the reply arrives. The body holds only the session params.
            byte[] body = post("loadBaseData", params(), info);
            // Parsed only to check it: a reply with an error key throws and is not cached, so the
            // previous base data stays in the cache.
            parse(body, false);
            putCache(BASE_DATA_CACHE_KEY, body);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        // Product counts are fetched even when the base-data request failed, because the catch
        // above only logs.
        loadProductCounts();
    }

    /** Fills the live product counts per industry (the yellow pages' call); blocks the caller; a failure keeps the last ones. */
    private void loadProductCounts() {
        try {
            JSONObject json = (JSONObject) parse(post("getProductIndustryCount", params(), new RequestInfo()), false);
            ProductIndustryConstantNew.setProductCounts(json.getJSONObject("Result").getJSONObject("industryCountArray"));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    // ---- account, profile, session ----

    public void login(String account, String password, ServiceCallback cb) {
        // The password goes into the JSON body as given. signIn stores the returned session and
        // profile before cb.onFinish runs.
        jo("login", signIn(cb), "account", account, "password", password);
    }

    public void refreshUserInfo(ServiceCallback<JSONObject> cb) {
        // Sends only the session params; the reply is handled like a login and refreshes the
        // stored user and session.
        jo("refreshUserInfo", signIn(cb));
    }

    /** Makes account (a mobile number) the current user's login account; one that another user has is refused. */
    public void changeAccount(String account, ServiceCallback cb) {
        jo("changeAccount", cb, "account", account);
    }

    public void getUserProfile(long uid, ServiceCallback cb) {
        jo("getUserProfile", cb, "userId", uid);
    }

    public void getUserInfo(long uid, ServiceCallback cb, Object extra) {
        jo("getUserInfo", cb, "userId", uid);
    }

    public void getFriendsInfo(JSONArray uids, ServiceCallback cb) {
        jo("getFriendsInfo", cb, "uids", uids);
    }

    public void updateUserInfo(boolean flag, ServiceCallback cb) {
        try {
            // The user object in the body is a snapshot of the User fields taken now, on the
            // caller's thread. A reflection failure is rethrown as IllegalStateException, and no
            // request is queued.
            jo("updateUserInfo", cb, "user", userJson(), "flag", flag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveUserProfile(boolean flag, ServiceCallback cb) {
        // Makes the same request as updateUserInfo(flag, cb).
        updateUserInfo(flag, cb);
    }

    public void updateUserInfo(JSONArray experience, JSONArray education, JSONArray other, ServiceCallback cb) {
        try {
            // Sends the same user snapshot plus the three arrays; a null array is sent as JSON
            // null because wrap turns null into JSONObject.NULL.
            jo("updateUserInfo", cb, "user", userJson(), "experience", experience, "education", education, "other", other);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void uploadAvatar(byte[] image, ServiceCallback cb) {
        // The image bytes are Base64-encoded inside the JSON body, which makes them about a third
        // larger: 300 000 bytes become 400 000 characters.
        jo("uploadAvatar", cb, "image", image);
    }

    public void bindWeChatOpenId(String openId, ServiceCallback cb) {
        jo("bindWeChatOpenId", cb, "openId", openId);
    }

    public void updateMajorBusiness(String iuCodes, ServiceCallback cb) {
        jo("updateMajorBusiness", cb, "majorBusiness", iuCodes);
    }

    public void sendMobileValidateCode(int type, String phone, ServiceCallback cb) {
        jo("sendMobileValidateCode", cb, "type", type, "phone", phone);
    }

    public void requestMobileValidateCode(int type, String phone, ServiceCallback cb) {
        // Both aliases here and below end in the same sendMobileValidateCode request.
        sendMobileValidateCode(type, phone, cb);
    }

    public void sendValidateCode(int type, String phone, ServiceCallback cb) {
        sendMobileValidateCode(type, phone, cb);
    }

    public void verifyMobileValidateCode(String code, String phone, ServiceCallback cb) {
        jo("verifyMobileValidateCode", cb, "code", code, "phone", phone);
    }

    public void checkValidateCode(String code, String phone, ServiceCallback cb) {
        verifyMobileValidateCode(code, phone, cb);
    }

    public void checkUpdate(boolean manual, ServiceCallback cb) {
        // latestVersion is read when this method is called, not when the queued request runs.
        jo("checkUpdate", cb, "manual", manual, "version", ServiceManager.latestVersion);
    }

    public void checkPaySettings(ServiceCallback cb) {
        // An IM call among the account calls, so its reply reaches onFinish as an ImResponse.
        im("checkPaySettings", cb);
    }

    public void getVipPrices(ServiceCallback cb) {
        jo("getVipPrices", cb);
    }

    public void createVipOrder(int month, int payWay, ServiceCallback cb) {
        jo("createVipOrder", cb, "month", month, "payWay", payWay);
    }

    public void reportStartup(int type, ServiceCallback cb) {
        jo("reportStartup", cb, "type", type);
    }

    public void sendFeedback(String content, ServiceCallback cb) {
        jo("sendFeedback", cb, "content", content);
    }

    public void feedbackToMe(ServiceCallback cb) {
        jo("feedbackToMe", cb);
    }

    public void getUserNews(int page, int type, String personIUCode, ServiceCallback cb) {
        jo("getUserNews", cb, "page", page, "type", type, "personIUCode", personIUCode);
    }

    public void publishDailyDynamic(String content, JSONArray images, ServiceCallback cb) {
        jo("publishDailyDynamic", cb, "content", content, "images", images);
    }

    // ---- people, friends, contacts ----

    public void getMyFriends(int page, int pageSize, ServiceCallback cb) {
        jo("getMyFriends", cb, "page", page, "pageSize", pageSize);
    }

    public void getFriends(int page, long friendUid, ServiceCallback cb) {
        jo("getFriends", cb, "page", page, "userId", friendUid);
    }

    public void getCommonFriends(int page, long friendUid, ServiceCallback cb) {
        jo("getCommonFriends", cb, "page", page, "userId", friendUid);
    }

    public void getMayKnowUserList(String kind, int page, String param, ServiceCallback cb) {
        jo("getMayKnowUserList", cb, "kind", kind, "page", page, "param", param);
    }

    public void getDailyRecommendUsers(ServiceCallback cb) {
        jo("getDailyRecommendUsers", cb);
    }

    public void getIndustryRecommendUsers(String personIUCode, int page, int pageSize, int type, ServiceCallback cb) {
        jo("getIndustryRecommendUsers", cb, "personIUCode", personIUCode, "page", page, "pageSize", pageSize, "type", type);
    }

    public void getIndustryNewContacts(String industry, String city, int pageSize, int page, int upDown, ServiceCallback cb) {
        jo("getIndustryNewContacts", cb, "industry", industry, "city", city, "pageSize", pageSize, "page", page, "upDown", upDown);
    }

    public void getJustJoinUserList(int page, ServiceCallback cb) {
        jo("getJustJoinUserList", cb, "page", page);
    }

    public void getCompanyMembers(int companyId, int page, int pageSize, ServiceCallback cb) {
        jo("getCompanyMembers", cb, "companyId", companyId, "page", page, "pageSize", pageSize);
    }

    public void getPotentialUsers(int page, ServiceCallback cb) {
        jo("getPotentialUsers", cb, "page", page);
    }

    public void searchPotentialUsers(String keyword, int page, ServiceCallback cb) {
        jo("searchPotentialUsers", cb, "keyword", keyword, "page", page);
    }

    public void addFriendByUid(String recsource, long uid, String message, int purchaseId, int bidId, ServiceCallback cb,
            Map<String, Object> params) {
        // params is a Map, which JSONObject.wrap turns into a nested JSON object; null is sent as
        // JSON null.
        jo("addFriend", cb, "recsource", recsource, "userId", uid, "message", message, "purchaseId", purchaseId, "bidId", bidId,
                "params", params);
    }

    public void sendFriendRequest(String recsource, long uid, String message, int purchaseId, int bidId, ServiceCallback cb) {
        addFriendByUid(recsource, uid, message, purchaseId, bidId, cb, null);
    }

    public void addFriendByServerId(long serverId, String message, int purchaseId, int bidId, ServiceCallback cb) {
        // The same addFriend server call, naming the target by serverId instead of userId.
        jo("addFriend", cb, "serverId", serverId, "message", message, "purchaseId", purchaseId, "bidId", bidId);
    }

    public void addFriendByAccount(String account, String message, int purchaseId, int bidId, ServiceCallback cb) {
        // The same addFriend server call, naming the target by account.
        jo("addFriend", cb, "account", account, "message", message, "purchaseId", purchaseId, "bidId", bidId);
    }

    public void inviteByMobile(JSONArray mobiles, JSONArray other, String inviterName, ServiceCallback cb) {
        jo("inviteByMobile", cb, "mobiles", mobiles, "other", other, "inviterName", inviterName);
    }

    public void deleteContact(long uid, long serverId, ServiceCallback cb) {
        jo("deleteContact", cb, "userId", uid, "serverId", serverId);
    }

    public void updateCompanyApplyStatus(int applyId, int status, ServiceCallback cb) {
        jo("updateCompanyApplyStatus", cb, "applyId", applyId, "status", status);
    }

    public void uploadCardImage(int type, byte[] jpeg, ServiceCallback cb) {
        // jpeg is Base64-encoded by params, like the image in uploadAvatar.
        jo("uploadCardImage", cb, "type", type, "image", jpeg);
    }

    public void getVisitingCardList(String eventIdList, ServiceCallback cb) {
        jo("getVisitingCardList", cb, "eventIdList", eventIdList);
    }

    public void recordContactAction(Object source, long uid, String label, int purchaseId, int bidId, ServiceCallback cb) {
        // source may be any object: an enum is sent by its name, and any other object that is not
        // JSON goes through Gson.
        jo("recordContactAction", cb, "source", source, "userId", uid, "label", label, "purchaseId", purchaseId, "bidId", bidId);
    }

    // ---- products, purchases, bids ----

    public void getProductDetail(String industryUnionCode, int productId, long productUserId, ServiceCallback cb, Object stat) {
        jo("getProductDetail", cb, "industryUnionCode", industryUnionCode, "productId", productId, "productUserId", productUserId);
    }

    public void getUserProducts(long uid, ServiceCallback cb) {
        jo("getUserProducts", cb, "userId", uid);
    }

    public void getGlobalProducts(int pageSize, int page, long lastUpdateTime, ServiceCallback cb) {
        jo("getGlobalProducts", cb, "pageSize", pageSize, "page", page, "lastUpdateTime", lastUpdateTime);
    }

    public void getProductList(Object filter, long lastId, int page, int pageSize, String city, String industryCode, ServiceCallback cb) {
        // industryCode is sent under the key iuCode.
        jo("getProductList", cb, "lastId", lastId, "page", page, "pageSize", pageSize, "city", city, "iuCode", industryCode);
    }

    public void getProductList(int pageSize, int page, String iuCode, String city, String demand, boolean flag, String lineIUCode,
            ServiceCallback cb) {
        // withAds is sent as true on every call of this form.
        jo("getProductList", cb, "pageSize", pageSize, "page", page, "iuCode", iuCode, "city", city, "demand", demand,
                "withAds", true, "lineIUCode", lineIUCode);
    }

    public void searchProducts(String industryCode, String lineIndustryCode, String keyword, int sortType, int priceSortOrder,
            double priceMin, double priceMax, int page, int pageSize, ServiceCallback cb) {
        jo("searchProducts", cb, "iuCode", industryCode, "lineIUCode", lineIndustryCode, "keyword", keyword, "sortType", sortType,
                "priceSortOrder", priceSortOrder, "priceMin", priceMin, "priceMax", priceMax, "page", page, "pageSize", pageSize);
    }

    public void getProductIndustryCount(ServiceCallback cb) {
        jo("getProductIndustryCount", cb);
    }

    public void getSpecialList(int type, String iuCode, ServiceCallback cb) {
        // An IM call although it sits among the legacy product calls, so its reply arrives as
        // ImResponse.
        im("getSpecialList", cb, "type", type, "iuCode", iuCode);
    }

    public void saveProduct(JSONObject product, String extra, int type, String specJson, String customAttr, ServiceCallback cb) {
        jo("saveProduct", cb, "product", product, "extra", extra, "type", type, "spec", specJson, "customAttr", customAttr);
    }

    public void saveProductImages(int productId, JSONArray newImages, JSONArray updatedImages, JSONArray deletedIds, String extra,
            String mainImageUrl, int mainIndex, ServiceCallback cb) {
        jo("saveProductImages", cb, "productId", productId, "newImages", newImages, "updatedImages", updatedImages,
                "deletedIds", deletedIds, "mainImageUrl", mainImageUrl, "mainIndex", mainIndex);
    }

    public void deleteProduct(int productId, JSONArray ids, ServiceCallback cb) {
        jo("deleteProduct", cb, "productId", productId, "ids", ids);
    }

    public void proxyProduct(int productId, ServiceCallback cb) {
        // Also an IM call, unlike the product calls around it.
        im("proxyProduct", cb, "productId", productId);
    }

    /** The users who earned the most bonus from the products they spread ("ranks"). */
    public void getTopEarningRank(ServiceCallback cb) {
        jo("getTopEarningRank", cb);
    }

    public void spreadProduct(int productId, String uids, ServiceCallback cb) {
        jo("spreadProduct", cb, "productId", productId, "uids", uids);
    }

    public void getProductShareInfo(String shareType, int productId, long uid, ServiceCallback cb, Object extra) {
        jo("getProductShareInfo", cb, "shareType", shareType, "productId", productId, "userId", uid);
    }

    public void saveKeywords(Object infoType, String keywords, int type, ServiceCallback cb) {
        jo("saveKeywords", cb, "infoType", infoType, "keywords", keywords, "type", type);
    }

    public void getSearchHints(String keyword, ServiceCallback cb) {
        jo("getSearchHints", cb, "keyword", keyword);
    }

    public void getHotPeopleTags(ServiceCallback cb) {
        jo("getHotPeopleTags", cb);
    }

    public void getHotProductTags(String industryCode, ServiceCallback cb) {
        jo("getHotProductTags", cb, "iuCode", industryCode);
    }

    public void publishPurchase(String codes, String name, String brand, String count, String unit, String info, String city,
            String phone, JSONArray picIds, JSONArray craft, JSONArray ingredient, ServiceCallback cb) {
        jo("publishPurchase", cb, "codes", codes, "name", name, "brand", brand, "count", count, "unit", unit, "info", info,
                "city", city, "phone", phone, "picIds", picIds, "craft", craft, "ingredient", ingredient);
    }

    public void updatePurchase(int purchaseId, String codes, String name, String brand, String count, String unit, String info,
            String city, String phone, JSONArray picIds, JSONArray picUrls, boolean flag, JSONArray craft, JSONArray ingredient,
            ServiceCallback cb) {
        jo("updatePurchase", cb, "purchaseId", purchaseId, "codes", codes, "name", name, "brand", brand, "count", count,
                "unit", unit, "info", info, "city", city, "phone", phone, "picIds", picIds, "picUrls", picUrls, "craft", craft,
                "ingredient", ingredient);
    }

    public void getPurchaseDetail(int purchaseId, ServiceCallback cb) {
        jo("getPurchaseDetail", cb, "purchaseId", purchaseId);
    }

    public void bidPurchase(int purchaseId, String price, ServiceCallback cb) {
        jo("bidPurchase", cb, "purchaseId", purchaseId, "price", price);
    }

    public void requestBidDetail(int bidId, ServiceCallback cb) {
        jo("requestBidDetail", cb, "bidId", bidId);
    }

    public void getPurchaseList(JSONArray industryCodes, long cursor, ServiceCallback cb) {
        jo("getPurchaseList", cb, "iuCodes", industryCodes, "cursor", cursor);
    }

    public void getIndustryPurchases(String iuCode, String cityCode, long lastCreateTime, ServiceCallback cb) {
        jo("getIndustryPurchases", cb, "iuCode", iuCode, "city", cityCode, "lastCreateTime", lastCreateTime);
    }

    // ---- meetings, topic groups ----

    public void getHotMeetingList(int page, ServiceCallback cb) {
        jo("getHotMeetingList", cb, "page", page);
    }

    public void filterMeetings(int page, int countryId, int cityId, int industryId, int dateType, ServiceCallback cb) {
        jo("filterMeetings", cb, "page", page, "countryId", countryId, "cityId", cityId, "industryId", industryId,
                "dateType", dateType);
    }

    public void getMyFavoriteMeetingList(int page, String filterType, ServiceCallback cb) {
        jo("getMyFavoriteMeetingList", cb, "page", page, "filterType", filterType);
    }

    public void getMoreTrendMeetingList(int page, long userId, int meetingType, ArrayList<Integer> meetingIds, ServiceCallback cb) {
        // meetingIds is an ArrayList, which JSONObject.wrap turns into a JSON array of numbers.
        jo("getMoreTrendMeetingList", cb, "page", page, "userId", userId, "meetingType", meetingType, "meetingIds", meetingIds);
    }

    public void getGroupEventMembers(int page, int pageSize, int eventId, ServiceCallback cb) {
        jo("getGroupEventMembers", cb, "page", page, "pageSize", pageSize, "eventId", eventId);
    }

    public void getMeetingComment(int typeId, ServiceCallback cb) {
        jo("getMeetingComment", cb, "typeId", typeId);
    }

    public void createGroup(int groupType, String name, String intro, ServiceCallback cb) {
        jo("createGroup", cb, "groupType", groupType, "name", name, "intro", intro);
    }

    public void getGroupTypes(ServiceCallback cb) {
        jo("getGroupTypes", cb);
    }

    public void getGroupApplyMembers(int page, int pageSize, ServiceCallback cb) {
        jo("getGroupApplyMembers", cb, "page", page, "pageSize", pageSize);
    }

    public void getGroupTopicComments(int topicId, int page, int pageSize, ServiceCallback cb) {
        jo("getGroupTopicComments", cb, "topicId", topicId, "page", page, "pageSize", pageSize);
    }

    public void addGroupTopicComment(int topicId, String content, ServiceCallback cb) {
        jo("addGroupTopicComment", cb, "topicId", topicId, "content", content);
    }

    public void replyGroupTopicComment(long commentId, int type, String summary, String content, long replyUid, ServiceCallback cb) {
        jo("replyGroupTopicComment", cb, "commentId", commentId, "type", type, "summary", summary, "content", content,
                "replyUid", replyUid);
    }

    public void praiseGroupTopic(int topicId, ServiceCallback cb) {
        jo("praiseGroupTopic", cb, "topicId", topicId);
    }

    // ---- IM groups, chat, messages ----

    public void requestMyGroupList(int page, int pageSize, int type, ServiceCallback cb) {
        // The IM group, chat and message calls from here on go through im, so each reply reaches
        // onFinish as an ImResponse, failures included.
        im("requestMyGroupList", cb, "page", page, "pageSize", pageSize, "type", type);
    }

    public void loadHotGroups(int page, int pageSize, int type, ServiceCallback cb) {
        im("loadHotGroups", cb, "page", page, "pageSize", pageSize, "type", type);
    }

    public void getGroupInfo(long groupId, ServiceCallback cb) {
        im("getGroupInfo", cb, "groupId", groupId);
    }

    public void loadGroupDetail(long groupId, ServiceCallback cb) {
        // Makes the same getGroupInfo request.
        getGroupInfo(groupId, cb);
    }

    public void applyJoinGroup(long inviteUserId, long groupId, ServiceCallback cb) {
        im("applyJoinGroup", cb, "inviteUserId", inviteUserId, "groupId", groupId);
    }

    public void quitGroup(long groupId, ServiceCallback cb) {
        im("quitGroup", cb, "groupId", groupId);
    }

    public void updateGroupInfo(long groupId, String name, String desc, ServiceCallback cb) {
        im("updateGroupInfo", cb, "groupId", groupId, "name", name, "desc", desc);
    }

    public void removeGroupMembers(long groupId, JSONArray uids, ServiceCallback cb) {
        im("removeGroupMembers", cb, "groupId", groupId, "uids", uids);
    }

    public void getGroupMembers(long groupId, int page, int pageSize, ServiceCallback cb) {
        im("getGroupMembers", cb, "groupId", groupId, "page", page, "pageSize", pageSize);
    }

    public void getGroupApplyUsers(int page, int pageSize, ServiceCallback cb) {
        im("getGroupApplyUsers", cb, "page", page, "pageSize", pageSize);
    }

    /** The group's owner or a manager accepts (status 1) or refuses (2) a join application. */
    public void updateGroupApplyStatus(int applyId, int status, ServiceCallback cb) {
        im("updateGroupApplyStatus", cb, "applyId", applyId, "status", status);
    }

    public void requestInviteLink(long groupId, ServiceCallback cb) {
        // Sends the server call getGroupQRCode; the getGroupQRCode method below just forwards
        // here, so both names make the same request.
        im("getGroupQRCode", cb, "groupId", groupId);
    }

    public void getGroupQRCode(long groupId, ServiceCallback cb) {
        requestInviteLink(groupId, cb);
    }

    public void inviteByMobile(long groupId, String mobile, ServiceCallback cb) {
        // Shares its name with the contacts inviteByMobile, but sends the IM call inviteToGroup
        // with a single mobile number.
        im("inviteToGroup", cb, "groupId", groupId, "mobile", mobile);
    }

    public void getGroupActivities(long groupId, int type, ServiceCallback cb) {
        im("getGroupActivities", cb, "groupId", groupId, "type", type);
    }

    public void getSqtNewsMessages(int page, int pageSize, ServiceCallback cb) {
        im("getSqtNewsMessages", cb, "page", page, "pageSize", pageSize);
    }

    public void markSqtNewsMessageRead(int id, ServiceCallback cb) {
        im("markSqtNewsMessageRead", cb, "id", id);
    }

    public void loadOrderMessages(ServiceCallback cb) {
        im("loadOrderMessages", cb);
    }

    public void sendPrivateMessage(long uid, String text, int type, boolean flag, int purchaseId, int bidId, ServiceCallback cb) {
        im("sendPrivateMessage", cb, "userId", uid, "text", text, "type", type, "purchaseId", purchaseId, "bidId", bidId);
    }

    public void ensureServiceConversation(ServiceCallback cb) {
        im("ensureServiceConversation", cb);
    }

    // ---- ads and stats ----

    public void getMarketAds(int slot, String iuCode, ServiceCallback cb) {
        im("getMarketAds", cb, "slot", slot, "iuCode", iuCode);
    }

    /** data: the first ad of the slot (an object, empty when none). */
    public void getMarketAd(int slot, String iuCode, ServiceCallback cb) {
        im("getMarketAd", cb, "slot", slot, "iuCode", iuCode);
    }

    public void loadMarketAds(int slot, String iuCode, ServiceCallback cb) {
        getMarketAds(slot, iuCode, cb);
    }

    public void requestMessageCenterAds(int slot, String iuCode, ServiceCallback cb) {
        getMarketAds(slot, iuCode, cb);
    }

    public void saveAdShowLog(String adId, ServiceCallback cb) {
        // A legacy call, unlike the IM ad lists above, so its reply is a JSONObject.
        jo("saveAdShowLog", cb, "adId", adId);
    }

    public void reportMarketAdShown(String adId, ServiceCallback cb) {
        saveAdShowLog(adId, cb);
    }

    public void applyMarketingService(int msId, int index, String version, String contactName, String contactPhone,
            ServiceCallback cb) {
        im("applyMarketingService", cb, "msId", msId, "index", index, "version", version, "contactName", contactName,
                "contactPhone", contactPhone);
    }

    /** The pay helper receives the pay order as the callback of this call. */
    public void payMarketingService(int msId, int id, int payType, ServiceCallback helper) {
        // A legacy call although applyMarketingService is IM, so helper receives a JSONObject
        // reply in onFinish.
        jo("payMarketingService", helper, "msId", msId, "id", id, "payType", payType);
    }

    public void recordAction(String eventId, String label, int type, long targetId, int extraId, String text, ServiceCallback cb) {
        // The reportAction, trackEvent and sendStatisticsEvent aliases below all end here and send
        // the same recordAction body.
        jo("recordAction", cb, "eventId", eventId, "label", label, "type", type, "targetId", targetId, "extraId", extraId,
                "text", text);
    }

    public void reportAction(String eventId, String label, int type, long targetId, int extraId, String text, ServiceCallback cb) {
        recordAction(eventId, label, type, targetId, extraId, text, cb);
    }

    public void trackEvent(String eventId, String label, int type, long targetId, int extraId, String text, ServiceCallback cb) {
        recordAction(eventId, label, type, targetId, extraId, text, cb);
    }

    public void sendStatisticsEvent(String eventId, String label, int type, long targetId, int extraId, String text,
            ServiceCallback cb) {
        recordAction(eventId, label, type, targetId, extraId, text, cb);
    }

    // ---- wallet, bank cards, orders, addresses ----

    public void getBalance(ServiceCallback cb) {
        // The wallet, bank-card, order and address calls use im, so their success has to be read
        // from the ImResponse.
        im("getBalance", cb);
    }

    public void getDealRecords(int page, int pageSize, ServiceCallback cb) {
        im("getDealRecords", cb, "page", page, "pageSize", pageSize);
    }

    public void checkPassword(String password, ServiceCallback cb) {
        // The password is sent in the JSON body as given, next to the session params.
        im("checkPassword", cb, "password", password);
    }

    public void setPassword(String password, ServiceCallback cb) {
        im("setPassword", cb, "password", password);
    }

    public void getBankCardTypes(ServiceCallback cb) {
        im("getBankCardTypes", cb);
    }

    public void getMyBankCards(ServiceCallback cb) {
        im("getMyBankCards", cb);
    }

    public void addBankCard(String cardNo, String bankType, String name, String phone, String idCard, String province, String city,
            ServiceCallback cb) {
        im("addBankCard", cb, "cardNo", cardNo, "bankType", bankType, "name", name, "phone", phone, "idCard", idCard,
                "province", province, "city", city);
    }

    public void unbindBankCard(String cardId, ServiceCallback cb) {
        im("unbindBankCard", cb, "cardId", cardId);
    }

    public void getSellerCenterInfo(ServiceCallback cb) {
        im("getSellerCenterInfo", cb);
    }

    public void getOrderList(int role, int status, int page, int pageSize, ServiceCallback cb) {
        im("getOrderList", cb, "role", role, "status", status, "page", page, "pageSize", pageSize);
    }

    public void getCancelReasons(ServiceCallback cb) {
        im("getCancelReasons", cb);
    }

    public void applyRefund(String orderKey, String price, int type, int received, String reason, JSONArray images, ServiceCallback cb) {
        // price is a String and is sent as a JSON string, not a number.
        im("applyRefund", cb, "orderKey", orderKey, "price", price, "type", type, "received", received, "reason", reason,
                "images", images);
    }

    public void submitShipment(String orderKey, String deliveryNo, Object pics, ServiceCallback cb) {
        // pics may be any value: a JSONArray or a collection is sent as an array, and another
        // object goes through Gson.
        im("submitShipment", cb, "orderKey", orderKey, "deliveryNo", deliveryNo, "pics", pics);
    }

    public void updateShipment(Object logisticsId, String deliveryNo, JSONArray pics, ServiceCallback cb) {
        im("updateShipment", cb, "logisticsId", logisticsId, "deliveryNo", deliveryNo, "pics", pics);
    }

    public void checkShoppingCart(JSONArray items, ServiceCallback cb) {
        im("checkShoppingCart", cb, "items", items);
    }

    public void getRecepientList(ServiceCallback cb) {
        // Sends the server call getAddressList; the getAddressList method below forwards here.
        im("getAddressList", cb);
    }

    public void getAddressList(ServiceCallback cb) {
        getRecepientList(cb);
    }

    public void deleteAddress(Object address, ServiceCallback cb) {
        // address is an Object: a JSONObject is sent as it is, and an app object is turned into
        // JSON with Gson.
        im("deleteAddress", cb, "address", address);
    }

    // ---- comments ----

    public void sendComment(long targetId, String title, String content, long receiverUid, int isIndustry, ServiceCallback cb) {
        jo("sendComment", cb, "targetId", targetId, "title", title, "content", content, "receiverUid", receiverUid,
                "isIndustry", isIndustry);
    }

    public void sendReply(int replyId, int dynamicId, String title, String content, long toUserUid, ServiceCallback cb) {
        jo("sendReply", cb, "replyId", replyId, "dynamicId", dynamicId, "title", title, "content", content, "toUserUid", toUserUid);
    }

    // people calls

    public void getShortUrl(String url, ServiceCallback cb) {
        jo("getShortUrl", cb, "url", url);
    }

    /** type: 0 people by name or company, 1 by demand, 2 by supply; tagId > 0 = users of a hot tag. */
    public void searchPeople(String keyword, int tagId, int type, String city, String iuCode, int page, ServiceCallback cb) {
        jo("searchPeople", cb, "keyword", keyword, "tagId", tagId, "type", type, "city", city, "iuCode", iuCode, "page", page);
    }

    public void getMyVisitors(int page, ServiceCallback cb) {
        jo("getMyVisitors", cb, "page", page);
    }

    public void searchGroups(String keyword, int page, ServiceCallback cb) {
        jo("searchGroups", cb, "keyword", keyword, "page", page);
    }

    public void submitCompanyValidate(String email, String cardUrl, ServiceCallback cb) {
        jo("submitCompanyValidate", cb, "email", email, "cardUrl", cardUrl);
    }

    public void inviteToTopicGroup(int groupId, JSONArray uids, JSONArray mobiles, ServiceCallback cb) {
        // uids and mobiles are separate arrays; a null one is sent as JSON null.
        jo("inviteToTopicGroup", cb, "groupId", groupId, "uids", uids, "mobiles", mobiles);
    }

    // orders calls

    public void saveAddress(long id, String name, String phone, int area, String address, String postcode, ServiceCallback cb) {
        im("saveAddress", cb, "id", id, "name", name, "phone", phone, "area", area, "address", address, "postcode", postcode);
    }

    public void getOrderDetail(int role, String orderKey, ServiceCallback cb) {
        im("getOrderDetail", cb, "role", role, "orderKey", orderKey);
    }

    public void cancelOrder(String orderKey, String reason, ServiceCallback cb) {
        im("cancelOrder", cb, "orderKey", orderKey, "reason", reason);
    }

    public void remindShipment(String orderKey, ServiceCallback cb) {
        im("remindShipment", cb, "orderKey", orderKey);
    }

    public void confirmReceipt(String orderKey, ServiceCallback cb) {
        im("confirmReceipt", cb, "orderKey", orderKey);
    }

    public void deleteOrder(int role, String orderKey, ServiceCallback cb) {
        im("deleteOrder", cb, "role", role, "orderKey", orderKey);
    }

    public void updateOrderPrice(String orderKey, double price, ServiceCallback cb) {
        // price is a double here and is sent as a JSON number, unlike the String amounts of
        // agreeRefund and withdraw.
        im("updateOrderPrice", cb, "orderKey", orderKey, "price", price);
    }

    public void getRefundDetail(String orderKey, ServiceCallback cb) {
        im("getRefundDetail", cb, "orderKey", orderKey);
    }

    public void agreeRefund(String amount, String orderKey, ServiceCallback cb) {
        im("agreeRefund", cb, "amount", amount, "orderKey", orderKey);
    }

    /** stores: [{storeID, memo, postage, products: [order items]}] */
    public void createOrders(long recepientID, JSONArray stores, ServiceCallback cb) {
        im("createOrders", cb, "recepientID", recepientID, "stores", stores);
    }

    /** payResult: the payment SDK's answer. */
    public void payOrders(JSONArray orderIDs, String payResult, ServiceCallback cb) {
        im("payOrders", cb, "orderIDs", orderIDs, "payResult", payResult);
    }

    public void withdraw(String amount, long bankCardID, ServiceCallback cb) {
        // amount is a String and is sent as a JSON string.
        im("withdraw", cb, "amount", amount, "bankCardID", bankCardID);
    }

    public void uploadImage(String base64Jpeg, ServiceCallback cb) {
        // The image is already Base64 text, so params sends it as a plain string and does not
        // encode it again; only byte[] values are encoded.
        im("uploadImage", cb, "image", base64Jpeg);
    }

    // timeline calls

    /** Result.timelineArray: type 0 industry (iuCode), 1 friends, 2 one user's (uid). */
    public void getTimeline(int type, String iuCode, long userId, int page, ServiceCallback cb) {
        // iuCode and userId are both sent on every call, whatever the type.
        jo("getTimeline", cb, "type", type, "iuCode", iuCode, "userId", userId, "page", page);
    }

    /** Result.userArray: the users checked in at a meeting. */
    public void getMeetingCheckinUsers(int meetingId, int page, ServiceCallback cb) {
        jo("getMeetingCheckinUsers", cb, "meetingId", meetingId, "page", page);
    }

    /** Result.topics: the topics of a topic group. */
    public void getGroupTopics(int groupId, int page, ServiceCallback cb) {
        jo("getGroupTopics", cb, "groupId", groupId, "page", page);
    }

    /** Result.list: my comment (type 0) or praise (1) notices. */
    public void getTrendNotices(int type, int page, ServiceCallback cb) {
        jo("getTrendNotices", cb, "type", type, "page", page);
    }

    /** Result.newsArray: news of an industry, type 1 news (with the meeting and quoted-price entries), 2 quoted prices. */
    public void getIndustryNews(String iuCode, int newsType, int page, ServiceCallback cb) {
        jo("getIndustryNews", cb, "iuCode", iuCode, "newsType", newsType, "page", page);
    }
}
