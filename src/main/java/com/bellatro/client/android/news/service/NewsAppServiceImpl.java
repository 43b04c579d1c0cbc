/*
 * Implements the news service by forwarding to the app's ServiceManager. Each request names a
 * server method and passes a cache key built from its parameters, the callback, and name/value
 * pairs of arguments. The instance is tied to the ServiceManager it was built with and is rebuilt
 * when ServiceManager.getInstance returns a different one. getIndustryJsonObject reads the
 * industry tree back from the cache under TREE_KEY, so it finds an industry only after a tree
 * reply has been stored.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/** The news service over the app's service: same server, worker thread and file cache. */
public final class NewsAppServiceImpl implements NewsAppService {

    /**
     * The cache key shared by the tree request and the lookup in getIndustryJsonObject; changing
     * one without the other breaks the lookup.
     */
    static final String TREE_KEY = "news/industryTree";

    private static NewsAppServiceImpl instance;
    private final ServiceManager service;

    private NewsAppServiceImpl(ServiceManager service) {
        this.service = service;
    }

    public static synchronized NewsAppServiceImpl getServiceInstance(Context context) {
        ServiceManager service = ServiceManager.getInstance(context);
        // Comparing the manager by identity rebuilds this wrapper when the manager has been
        // replaced, so later calls go to the current one.
        if (instance == null || instance.service != service) {
            instance = new NewsAppServiceImpl(service);
        }
        return instance;
    }

    @Override
    public byte[] getCache(String key) {
        return service.getCache(key);
    }

    @Override
    public File getCacheFile(String key) {
        return service.getCacheFile(key);
    }

    @Override
    public boolean putCache(String key, byte[] data) {
        return service.putCache(key, data);
    }

    @Override
    public HttpThread createHttpThread(String url, HttpMethod method, Object params, ServiceCallback<byte[]> cb) {
        // The thread is only built, not started; the caller runs it.
        return new HttpThread(url, method, params, cb);
    }

    @Override
    public void doGetIndustryTree(ServiceCallback<JSONObject> cb) {
        service.call("doGetIndustryTree", false, TREE_KEY, cb);
    }

    @Override
    public void doGetSiteNews(int industryId, int siteId, int plateId, int page, ServiceCallback<JSONObject> cb) {
        // The key holds all four values, so each page is cached apart: industry 3, site 7, plate 0
        // and page 1 give "content/3-7-0-1".
        service.call("doGetSiteNews", false, "content/" + industryId + "-" + siteId + "-" + plateId + "-" + page, cb,
                "industryId", industryId, "siteId", siteId, "plateId", plateId, "page", page);
    }

    @Override
    public void doGetTopAticles(int industryId, ServiceCallback<JSONObject> cb) {
        // One cache entry per industry; for example, industry 3 uses "news/top-3".
        service.call("doGetTopAticles", false, "news/top-" + industryId, cb, "industryId", industryId);
    }

    @Override
    public JSONObject getIndustryJsonObject(int industryId) {
        try {
            // A missing cache entry makes the String constructor throw. That error, like any parse
            // error, lands in the catch and gives null.
            byte[] tree = getCache(TREE_KEY);
            JSONArray list = new JSONObject(new String(tree, "UTF-8")).getJSONObject("Result").getJSONArray("industryTree");
            for (int i = 0; i < list.length(); i++) {
                // A missing id reads as -1 rather than 0, so asking for industry 0 skips entries
                // without an id. The first match is returned.
                if (list.getJSONObject(i).optInt("id", -1) == industryId) {
                    return list.getJSONObject(i);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** Industry logos are fetched (and cached) by the industry list when it shows them. */
    @Override
    public void initIndustryIcons(Context context) {
    }
}
