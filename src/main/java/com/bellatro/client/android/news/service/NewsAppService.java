package com.bellatro.client.android.news.service;

import android.content.Context;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.client.android.service.ServiceCallback;

import java.io.File;

import org.json.JSONObject;

/** The news part of the service: industry tree, site news, top articles, and the file cache. */
public interface NewsAppService {

    byte[] getCache(String key);

    /** The cache file of a key (may not exist). */
    File getCacheFile(String key);

    boolean putCache(String key, byte[] data);

    /** A request the caller runs itself; the callback gets the body and the response headers. */
    HttpThread createHttpThread(String url, HttpMethod method, Object params, ServiceCallback<byte[]> cb);

    /** Result.industryTree[{id, name, websits[]}]; the reply is kept for getIndustryJsonObject. */
    void doGetIndustryTree(ServiceCallback<JSONObject> cb);

    /** Result.links[], Result.rc (total); plateId 0 = all plates; pages from 1. */
    void doGetSiteNews(int industryId, int siteId, int plateId, int page, ServiceCallback<JSONObject> cb);

    /** Result.links[]; the cached copy goes to onCache first. */
    void doGetTopAticles(int industryId, ServiceCallback<JSONObject> cb);

    /** The industry of the kept tree ({id, name, websits[]}), or null. */
    JSONObject getIndustryJsonObject(int industryId);

    void initIndustryIcons(Context context);
}
