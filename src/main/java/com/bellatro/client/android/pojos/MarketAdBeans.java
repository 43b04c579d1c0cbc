package com.bellatro.client.android.pojos;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Market ads of one slot, in the server's order. JSON keys are the field names. */
public class MarketAdBeans extends ArrayList<MarketAdBeans.MarketAdBean> {

    /** An ad; also a row of the lists it is inserted in. */
    public static class MarketAdBean implements AbstractBaseAdapter.AdapterBean {
        public String id, imgHref, href;
        /** 1 image, 2 GIF, 3 video. */
        public int type;
        /** Set once the show was reported. */
        public boolean isSaveAdShowLog;
        /** 1-based place of an inserted ad in its list. */
        public int framePosition, skipSeconds, picWidth, picHeight;

        public MarketAdBean(JSONObject o) {
            id = o.optString("id");
            imgHref = o.optString("imgHref");
            href = o.optString("href");
            type = o.optInt("type", 1);
            framePosition = o.optInt("framePosition");
            skipSeconds = o.optInt("skipSeconds");
            picWidth = o.optInt("picWidth");
            picHeight = o.optInt("picHeight");
        }

        public boolean isImage() {
            return type == 1;
        }

        public boolean isGif() {
            return type == 2;
        }

        public boolean isVideo() {
            return type == 3;
        }
    }

    public MarketAdBeans(JSONArray ads) {
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject o = ads.optJSONObject(i);
            if (o != null) {
                add(new MarketAdBean(o));
            }
        }
    }

    /** A reply's data: the list it carries (see ImResponse.ArrayData). */
    public MarketAdBeans(JSONObject data) {
        this(ImResponse.toArray(data));
    }

    /** single: the object is one ad. */
    public MarketAdBeans(JSONObject ad, boolean single) {
        this(single ? new JSONArray().put(ad != null && ad.length() > 0 ? ad : null) : ImResponse.toArray(ad));
    }

    public MarketAdBean first() {
        return isEmpty() ? null : get(0);
    }
}
