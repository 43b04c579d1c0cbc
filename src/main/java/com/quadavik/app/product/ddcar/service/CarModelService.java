/*
 * Reads a JSON file bundled as a raw resource once, on first use, and serves brands and car models
 * from it. The parsed object is cached in a static field behind a synchronized getter. Brand
 * lookup walks an industry code up toward shorter parent codes until it finds a match. Model
 * lookup and search rebuild fresh beans from the "models" array on each call. If reading or
 * parsing fails, an empty object is cached, so every query then yields empty lists or placeholder
 * beans.
 */
package com.quadavik.app.product.ddcar.service;

import com.bellatro.android.util.IOUtils;
import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.quadavik.app.product.ddcar.adapterbean.BrandSortEntityBean;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The local car database (res/raw/car_models): auto-parts brands per industry and car models. */
public final class CarModelService {

    /**
     * Null until the first call to data(); after that it is never null, even after a failure.
     */
    private static JSONObject data;

    /**
     * Synchronized so that concurrent first callers do not read and parse the resource twice.
     */
    private static synchronized JSONObject data() {
        if (data == null) {
            InputStream in = null;
            try {
                in = RMTApplication.instance.getResources().openRawResource(R.raw.car_models);
                // The whole resource is read into memory and decoded as UTF-8 before parsing.
                data = new JSONObject(new String(IOUtils.toByteArray(in), "UTF-8"));
            } catch (Exception e) {
                // The empty object is cached, so a failed load is not retried while the process
                // lives.
                data = new JSONObject();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return data;
    }

    /** The brands of an industry (of the first code of a comma-separated list, or of its parent). */
    public static List<BrandSortEntityBean> getBrandsByCode(String industryCode) {
        ArrayList<BrandSortEntityBean> list = new ArrayList<BrandSortEntityBean>();
        JSONObject brands = data().optJSONObject("brands");
        JSONArray rows = null;
        // Takes the first code of a comma list and, on a miss, drops its last two characters. For
        // example "0102,03" tries "0102", then "01", then stops at "". Math.max keeps a
        // one-character code from going negative. A null or empty code returns an empty list.
        for (String c = industryCode == null ? "" : industryCode.split(",")[0].trim(); brands != null && rows == null
                && c.length() > 0; c = c.substring(0, Math.max(0, c.length() - 2))) {
            rows = brands.optJSONArray(c);
        }
        for (int i = 0; rows != null && i < rows.length(); i++) {
            BrandSortEntityBean b = new BrandSortEntityBean();
            // Each brand row is an array of id, name and logo; a missing position becomes an empty
            // string.
            b.brandId = rows.optJSONArray(i).optString(0);
            b.brandName = rows.optJSONArray(i).optString(1);
            b.brandLogo = rows.optJSONArray(i).optString(2);
            list.add(b);
        }
        return list;
    }

    /** The model of that code; an unknown code gives a bean holding just the code. */
    public static CarModelsBean findByCode(String code) {
        // Linear scan, rebuilding every model bean on each call.
        for (CarModelsBean m : all()) {
            if (m.code.equals(code)) return m;
        }
        CarModelsBean m = new CarModelsBean();
        // The code doubles as the model name, so an unknown code "X" displays as "  X " with empty
        // brand, series and year.
        m.code = m.model = code;
        m.brand = m.series = m.year = "";
        return m;
    }

    public static CarModelsBean getCarModel(String code) {
        return findByCode(code);
    }

    /** Models whose brand, series, model or year contain the keyword; limit rows from offset. */
    public static List<CarModelsBean> searchCarModels(String keyword, int limit, int offset) {
        List<CarModelsBean> found = new ArrayList<CarModelsBean>();
        // Matching is case-insensitive against the joined display name, so a keyword can span
        // fields such as brand and series. An empty keyword matches every model.
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        for (CarModelsBean m : all()) {
            if (m.getDisplayName().toLowerCase().contains(k)) found.add(m);
        }
        // Bounds are clamped to the match count: offset 40 and limit 20 over 50 matches gives
        // items 40 to 49, and an offset past the end gives an empty list. The copy detaches the
        // result from the subList view.
        return new ArrayList<CarModelsBean>(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())));
    }

    /**
     * Fresh beans on every call, so selected flags set on earlier results are not carried into
     * later ones.
     */
    private static List<CarModelsBean> all() {
        List<CarModelsBean> list = new ArrayList<CarModelsBean>();
        JSONArray rows = data().optJSONArray("models");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray r = rows.optJSONArray(i);
            CarModelsBean m = new CarModelsBean();
            // Each model row is an array of code, brand, series, model and year, read by position.
            m.code = r.optString(0);
            m.brand = r.optString(1);
            m.series = r.optString(2);
            m.model = r.optString(3);
            m.year = r.optString(4);
            list.add(m);
        }
        return list;
    }
}
