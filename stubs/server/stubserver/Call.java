// Stand-in for the app's backend server: one request, its JSON params and the session's user.
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Call {
    public final StubServer server;
    public final String name;
    /** The request's params. */
    public final JSONObject p;
    /** The signed-in user of the session ("snid" param), 0 when none. */
    public final long uid;

    Call(StubServer server, String name, JSONObject p) throws JSONException {
        this.server = server;
        this.name = name;
        this.p = p;
        JSONObject s = p.optString("snid").isEmpty() ? null : server.find("sessions", "snid", p.optString("snid"));
        uid = s == null ? 0 : s.optLong("uid");
    }

    /** The signed-in user's row; fails when the session is unknown. */
    public JSONObject user() throws Exception {
        JSONObject u = uid > 0 ? server.find("users", "uid", uid) : null;
        if (u == null) throw new StubServer.Failure(401, "请先登录");
        return u;
    }

    /** The page of rows the request asks for ("page" 1-based, "pageSize" default 20). */
    public JSONArray page(List<JSONObject> rows) {
        return StubServer.page(rows, Math.max(1, p.optInt("page", 1)), p.optInt("pageSize", 20));
    }
}
