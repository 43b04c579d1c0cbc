/*
 * Lists a plate's news as TextViews of title and time, greying those marked read. Each
 * NewsAdapterBean reads its read flag from the "news_read" preferences when built and again on
 * reReadNewsState. Beans made through convert take the static appContext, which the latest
 * NewsAdapter constructor sets, so an adapter must be created before convert is used. With no
 * adapter yet, the context is null and every item counts as unread.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.client.android.news.service.NewsAppService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The news of a plate: title and time; read news are grey. */
public class NewsAdapter extends BaseAdapter {

    /** A news link: {"id", "title", "time"}; read state in the preferences "news_read" (key id). */
    public static class NewsAdapterBean {
        public int mId;
        public String mTitle, mTime;
        public boolean mRead;
        private final Context context;

        NewsAdapterBean(Context context, JSONObject o) throws JSONException {
            this.context = context;
            // id is required: getInt throws on a missing id, and convert passes that on for the
            // whole array.
            mId = o.getInt("id");
            mTitle = o.optString("title");
            mTime = o.optString("time");
            reReadNewsState();
        }

        public void reReadNewsState() {
            // The key is the id as text, so id 42 reads "42". A null context gives false without
            // touching preferences.
            mRead = context != null && context.getSharedPreferences("news_read", Context.MODE_PRIVATE).getBoolean(mId + "", false);
        }

        /**
         * Builds beans in array order with appContext. Their read state stays as built until
         * reReadNewsState is called.
         */
        public static Collection<? extends NewsAdapterBean> convert(NewsAppService service, int industryId, int siteId, int plateId,
                JSONArray a) throws JSONException {
            List<NewsAdapterBean> list = new ArrayList<NewsAdapterBean>();
            for (int i = 0; i < a.length(); i++) list.add(new NewsAdapterBean(appContext, a.getJSONObject(i)));
            return list;
        }
    }

    /**
     * Static, so it is shared by all adapters. It holds the application context, not an activity.
     */
    private static Context appContext;
    private final Context context;
    private final List<NewsAdapterBean> items = new ArrayList<NewsAdapterBean>();

    public NewsAdapter(Context context) {
        this.context = context;
        appContext = context.getApplicationContext();
    }

    public void clear() {
        items.clear();
    }

    public void addAll(Collection<? extends NewsAdapterBean> c) {
        items.addAll(c);
    }

    public void removeAll(Collection<? extends NewsAdapterBean> c) {
        // A null collection is ignored. removeAll matches by equals, which these beans do not
        // override, so only the same objects are removed.
        if (c != null) items.removeAll(c);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NewsAdapterBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // setPadding takes pixels, so the 20 on each side is not scaled by screen density.
        v.setPadding(20, 20, 20, 20);
        v.setText(getItem(position).mTitle + "  " + getItem(position).mTime);
        // Read news use grey 0xFF999999 and unread news the darker 0xFF333333; both are opaque
        // ARGB colours.
        v.setTextColor(getItem(position).mRead ? 0xFF999999 : 0xFF333333);
        return v;
    }
}
