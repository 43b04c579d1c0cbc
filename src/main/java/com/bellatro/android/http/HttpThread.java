/*
 * Builds, sends and reads one HTTP request. execute() turns params into a query string or a body
 * with a matching Content-Type, applies the stored headers, records the status and response
 * headers, and returns the body only for a 2xx answer. run() wraps execute() for callers that hand
 * the instance to an executor or thread, and reports through the callback. addHeader must be
 * called before execute(). getStatusCode and getResponseHeaders reflect the last execute() that
 * reached the server.
 */
package com.bellatro.android.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.bellatro.android.exception.NetworkException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.service.ServiceCallback;

/**
 * One blocking HTTP request over HttpURLConnection, run on the caller's thread. Params: a Map is
 * sent form-encoded (in the query for GET/DELETE), a byte[] as is, anything else as its
 * toString() in UTF-8 (JSON by default). run() drives the callback (may be null): onStart, then
 * onFinish with the body or onError (NetworkException, HttpStatusException, or what onFinish threw),
 * then onComplete.
 */
public class HttpThread implements Runnable {

    private final String url;
    private final HttpMethod method;
    private final Object params;
    private final ServiceCallback<byte[]> callback;
    /**
     * Keys are case-insensitive, so the Content-Type check in execute() also finds "content-type",
     * and adding a header under another casing replaces the earlier value.
     */
    private final Map<String, String> requestHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> responseHeaders = new HashMap<String, String>();
    /**
     * Stays 0, or keeps the previous value, when the request fails before a response code arrives.
     */
    private int statusCode;

    public HttpThread(String url, HttpMethod method, Object params, ServiceCallback<byte[]> callback) {
        this.url = url;
        this.method = method == null ? HttpMethod.GET : method;
        this.params = params;
        this.callback = callback;
    }

    public void addHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /** Headers of the answer, keys in lower case. */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Sends the request and returns the body of a 2xx answer. */
    public byte[] execute() throws NetworkException, HttpStatusException {
        String target = url;
        byte[] body = null;
        String type = null;
        try {
            if (params instanceof Map) {
                String form = encode((Map<?, ?>) params);
                if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
                    if (form.length() > 0) target += (target.indexOf('?') < 0 ? "?" : "&") + form;
                } else {
                    body = form.getBytes("UTF-8");
                    type = "application/x-www-form-urlencoded; charset=utf-8";
                }
            } else if (params instanceof byte[]) {
                body = (byte[]) params;
                type = "application/octet-stream";
            } else if (params != null) {
                body = params.toString().getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            }
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            try {
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                c.setRequestMethod(method.name());
                // A Content-Type set through addHeader wins over the one derived from params.
                if (type != null && !requestHeaders.containsKey("Content-Type")) c.setRequestProperty("Content-Type", type);
                for (Map.Entry<String, String> h : requestHeaders.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
                if (body != null) {
                    c.setDoOutput(true);
                    OutputStream out = c.getOutputStream();
                    out.write(body);
                    out.close();
                }
                // Status and headers are stored before the 2xx check, so they can be read even
                // after HttpStatusException.
                statusCode = c.getResponseCode();
                responseHeaders.clear();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) {
                        // Only the last value of a repeated header is kept, and the null-keyed
                        // entry (the status line) is skipped.
                        responseHeaders.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(h.getValue().size() - 1));
                    }
                }
                // Integer division accepts 200 to 299: 204/100 is 2, while 304/100 is 3 and
                // throws.
                if (statusCode / 100 != 2) throw new HttpStatusException(statusCode);
                return IOUtils.toByteArray(c.getInputStream());
            } finally {
                // Runs on every path, including the status throw and read failures.
                c.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure, including a malformed URL or a failed encoding, becomes a
            // NetworkException. HttpStatusException is not an IOException and passes through
            // unchanged.
            throw e instanceof NetworkException ? (NetworkException) e : new NetworkException(e);
        }
    }

    private static String encode(Map<?, ?> map) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Entries with a null key or value are dropped, and the rest follow the map's
            // iteration order, so {q="a b"} gives "q=a+b".
            if (e.getKey() == null || e.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    public void run() {
        // Without a callback the result is discarded and failures are only logged.
        if (callback == null) {
            try {
                execute();
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
            return;
        }
        callback.onStart();
        try {
            byte[] data = execute();
            ServiceCallback.RequestInfo info = new ServiceCallback.RequestInfo();
            info.setResponse(data);
            info.isSuccess = info.successful = true;
            info.headers.putAll(responseHeaders);
            callback.onFinish(data, info);
        } catch (Exception e) {
            callback.onError(e);
        }
        callback.onComplete();
    }
}
