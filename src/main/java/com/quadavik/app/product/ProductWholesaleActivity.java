/*
 * Edits one product specification, or creates one, and returns it to the caller as an activity
 * result; it can also post a delete event instead. onCreate fills the unit from extras, and for an
 * existing spec it fills the title, the stock and up to three price tiers, then reveals the delete
 * button. onClick either posts ProductSpecDeleteEvent with the spec's index or checks the form and
 * returns a new ProductSpec with RESULT_OK. A title that matches one in the JSON array extra of
 * existing specs is refused.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.bean.ProductSpec;
import com.quadavik.event.ProductSpecDeleteEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

/** Edits one specification of a product: title, stock, unit and up to three price tiers. */
public class ProductWholesaleActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Null when creating a new spec; the delete button then stays hidden and the result gets index
     * -1.
     */
    private ProductSpec spec;
    private EditText title, stock, unit;
    /**
     * Three tier rows; prices[i] pairs with volumes[i] as one price and minimum-volume tier.
     */
    private final EditText[] prices = new EditText[3], volumes = new EditText[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_wholesale);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText(R.string.text_product_spec);
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_save), this);
        title = (EditText) findViewById(R.id.input_spec_title);
        stock = (EditText) findViewById(R.id.input_spec_stock);
        unit = (EditText) findViewById(R.id.input_spec_unit);
        int[] p = {R.id.input_spec_price_1, R.id.input_spec_price_2, R.id.input_spec_price_3};
        int[] m = {R.id.input_spec_volume_1, R.id.input_spec_volume_2, R.id.input_spec_volume_3};
        for (int i = 0; i < 3; i++) {
            prices[i] = (EditText) findViewById(p[i]);
            volumes[i] = (EditText) findViewById(m[i]);
        }
        String u = getIntent().getStringExtra("EXTRA_PRODUCT_UNIT");
        // An absent or empty unit extra falls back to a fixed unit when the fabric-industry flag
        // is set, otherwise to empty text.
        unit.setText(u == null || u.isEmpty() ? getIntent().getBooleanExtra("extra_is_fabric_industry", false) ? "米" : "" : u);
        // Editing the unit is allowed unless the extra explicitly says false.
        unit.setEnabled(getIntent().getBooleanExtra("extra_is_allow_edit_product_unit", true));
        spec = (ProductSpec) getIntent().getSerializableExtra("extra_product_spec");
        if (spec != null) {
            title.setText(spec.getTitle());
            stock.setText(String.valueOf(spec.getStock()));
            int i = 0;
            // Rows are filled in the map's iteration order. Entries past the third are not shown,
            // and since the result is rebuilt from the three rows, they are not in the saved spec.
            for (Map.Entry<Double, Long> e : spec.getPriceAndSaleVolumes().entrySet()) {
                if (i < 3) {
                    prices[i].setText(NumberUtils.toString(e.getKey()));
                    volumes[i++].setText(String.valueOf(e.getValue()));
                }
            }
            View delete = findViewById(R.id.button_delete_spec);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The delete button gets this listener only when spec is non-null, so spec.getIndex() has
        // a spec here.
        if (v.getId() == R.id.button_delete_spec) {
            EventBus.getDefault().post(new ProductSpecDeleteEvent(spec.getIndex()));
            finish();
            return;
        }
        String t = title.getText().toString().trim();
        JSONArray others = JSONUtils.newJSONArray(getIntent().getStringExtra("extra_JsonArrayExistsProductSpec"));
        // A match sets t to null, which ends the loop early and makes the error chain below report
        // the duplicate-name message.
        for (int i = 0; t != null && i < others.length(); i++) {
            if (t.equals(others.optJSONObject(i).optString("title"))) t = null;
        }
        // Empty or unparsable stock becomes 0 and then fails the stock check.
        long n = NumberUtils.getLong(stock.getText().toString().trim(), 0);
        LinkedHashMap<Double, Long> tiers = new LinkedHashMap<Double, Long>();
        for (int i = 0; i < 3; i++) {
            double p = NumberUtils.getDouble(prices[i].getText().toString().trim(), 0);
            long m = NumberUtils.getLong(volumes[i].getText().toString().trim(), 0);
            // A row counts only with both a positive price and a positive volume. Equal prices
            // share one key and the later volume wins: rows (10, 5) and (10, 20) give {10.0=20}.
            if (p > 0 && m > 0) tiers.put(p, m);
        }
        String u = unit.getText().toString().trim();
        // Checks run in a fixed order: duplicate title, empty title, stock not above 0, empty
        // unit, then no tiers. Only the first failure is toasted.
        String error = t == null ? "规格名称已存在" : t.isEmpty() ? "请填写规格名称" : n <= 0 ? "请填写库存"
                : u.isEmpty() ? "请填写单位" : tiers.isEmpty() ? "请填写价格和起批量" : null;
        if (error != null) {
            getActivityHelper().showToast(error);
            return;
        }
        // An edited spec keeps its index, and a new one is marked with -1.
        setResult(RESULT_OK, new Intent().putExtra("extra_product_spec", new ProductSpec(spec == null ? -1 : spec.getIndex(), t, n, tiers, u)));
        finish();
    }
}
