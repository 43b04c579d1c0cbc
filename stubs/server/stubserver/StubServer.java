// Stand-in for the app's backend server: a JDK HttpServer on 127.0.0.1 answering POST /api/<callName>
// (JSON body) from an in-memory JSON store seeded at start. Writes go to the store, reads are served
// from it; no canned answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** Answers one call with the whole reply body. */
    public interface Route {
        JSONObject answer(Call c) throws Exception;
    }

    /** A failure reported in the reply as {"error", "code", "message"}. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The data: each top-level array is a table of rows, other values are single objects. */
    public final JSONObject store;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private HttpServer http;

    /** seed: JSON text, or the path of a JSON file. */
    public StubServer(String seed) throws Exception {
        store = new JSONObject(seed.trim().startsWith("{") ? seed
                : new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        AccountRoutes.add(this);
        OrderRoutes.add(this);
        ChatRoutes.add(this);
        PeopleRoutes.add(this);
        ProductRoutes.add(this);
        ShopRoutes.add(this);
        SettingsRoutes.add(this);
        TimelineRoutes.add(this);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static StubServer start(int port, String seed) throws Exception {
        StubServer s = new StubServer(seed);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/api/", s::handle);
        s.http.createContext("/files/", s::file);
        s.http.createContext("/", ex -> SettingsRoutes.page(s, ex));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String name, Route r) {
        routes.put(name, r);
    }

    /** Uploaded files, served at GET /files/<name>. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** Keeps a file and gives its URL. */
    public synchronized String putFile(byte[] data, String ext) {
        String name = (files.size() + 1) + "." + ext;
        files.put(name, data);
        return url() + "/files/" + name;
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        }
        ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
        if (data != null) ex.getResponseBody().write(data);
        ex.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Route r = routes.get(name);
        int status = r == null ? 404 : 200;
        String reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            JSONObject p = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
            synchronized (this) {
                reply = r == null ? error(404, "no call " + name) : r.answer(new Call(this, name, p)).toString();
            }
        } catch (Failure f) {
            reply = error(f.code, f.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", message).put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Legacy reply: {"Result": r}. */
    public static JSONObject result(Object r) throws JSONException {
        return new JSONObject().put("Result", r);
    }

    /** IM/mall reply: {"code": 0, "message": "", "data": data}. */
    public static JSONObject im(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "").put("data", data);
    }

    // ---- store ----

    public JSONArray table(String name) throws JSONException {
        JSONArray t = store.optJSONArray(name);
        if (t == null) store.put(name, t = new JSONArray());
        return t;
    }

    /** Rows of a table that pass the filter (null = all), in stored order. */
    public List<JSONObject> select(String table, Predicate<JSONObject> where) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            if (where == null || where.test(o)) rows.add(o);
        }
        return rows;
    }

    /** First row whose key equals value (compared as text), or null. */
    public JSONObject find(String table, String key, Object value) throws JSONException {
        String v = String.valueOf(value);
        for (JSONObject o : select(table, null)) {
            if (o.has(key) && v.equals(String.valueOf(o.opt(key)))) return o;
        }
        return null;
    }

    /** Stores a row: without "id" it gets the next id and is appended; else it replaces the row of that id. */
    public JSONObject put(String table, JSONObject row) throws JSONException {
        JSONArray t = table(table);
        if (!row.has("id")) {
            long max = 0;
            for (int i = 0; i < t.length(); i++) max = Math.max(max, t.getJSONObject(i).optLong("id"));
            row.put("id", max + 1);
        }
        for (int i = 0; i < t.length(); i++) {
            if (String.valueOf(row.get("id")).equals(String.valueOf(t.getJSONObject(i).opt("id")))) {
                t.put(i, row);
                return row;
            }
        }
        t.put(row);
        return row;
    }

    /** One page of rows (page 1-based). */
    public static JSONArray page(List<JSONObject> rows, int page, int pageSize) {
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < rows.size() && i < page * pageSize; i++) a.put(rows.get(i));
        return a;
    }

    /** java stubserver.StubServer <port> <seed.json>: runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("stand-in server at " + s.url());
    }
}
