/*
 * Robolectric tests of the product description form, brand search and car models. The setup picks
 * row 3 of the editor's industry list, which gives code 1101, so the form shows a car-model
 * dynamic attribute. It then opens the form from the editor. fillDescription walks through each
 * part and checks every extra of the form's result. The other tests cover the form's required
 * fields in order, empty car searches, and viewing car models from a list of codes.
 */
package com.quadavik.app.product;

import static com.quadavik.app.product.ProductTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellatro.android.util.IOUtils;
import com.quadavik.Harness;
import com.quadavik.R;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.app.product.ddcar.AddCarForShopActivity;
import com.quadavik.app.product.ddcar.BrandSearchActivity;
import com.quadavik.app.product.ddcar.CheckCarModelActivity;
import com.quadavik.app.product.ddcar.SearchLocalActivity;
import com.quadavik.app.product.ddcar.adapterbean.BrandSortEntityBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The description form, brand search and the car models. */
@RunWith(RobolectricTestRunner.class)
public class ProductEditDescActivityTest {

    StubServer server;
    ProductEditDescActivity desc;

    /** The editor with an auto-parts industry opens the form. */
    @Before
    public void start() throws Exception {
        server = Harness.startServer();
        signIn();
        ProductEditActivityV2 editor = open(ProductEditActivityV2.class, new Intent());
        editor.findViewById(R.id.button_product_industry).performClick();
        IndustryChooseNewActivity c = openNext(editor, IndustryChooseNewActivity.class);
        ((ListView) c.findViewById(R.id.list)).performItemClick(null, 3, 3);
        c.findViewById(R.id.nav_right_text).performClick();
        // Lets the chosen industry reach the editor before the description opens.
        idle();
        editor.findViewById(R.id.product_intro_layout).performClick();
        desc = openNext(editor, ProductEditDescActivity.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens the region picker of a row and confirms it by clicking the first Button found in the
     * dialog's decor view.
     */
    void pickRegion(int row) {
        desc.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), Button.class).performClick();
    }

    @Test
    public void fillDescription() throws Exception {
        assertEquals("1101", desc.getIntent().getStringExtra("extra_product_industry"));
        desc.findViewById(R.id.brand_cover_view).performClick();
        BrandSearchActivity brands = openNext(desc, BrandSearchActivity.class);
        GridView grid = (GridView) brands.findViewById(R.id.grid);
        // The brand list loads asynchronously; eight brands means the full sorted list has
        // arrived.
        Harness.waitFor(() -> grid.getAdapter().getCount() == 8);
        assertEquals("博世", ((BrandSortEntityBean) grid.getAdapter().getItem(0)).brandName);
        assertEquals("3M", ((BrandSortEntityBean) grid.getAdapter().getItem(7)).brandName);
        // Tapping brand 0 fills the brand field and closes the search.
        grid.performItemClick(null, 0, 0);
        idle();
        assertTrue(brands.isFinishing());
        assertEquals("博世", text(desc, R.id.edit_product_brand));

        pickRegion(R.id.ln_product_yieldly);
        pickRegion(R.id.ln_send_address);
        // Confirming the picker without changing it gives 北京市.
        assertEquals("北京市", text(desc, R.id.text_product_yieldly));
        ((EditText) desc.findViewById(R.id.edit_product_pack)).setText("纸箱");

        // With an auto-parts industry, the first dynamic attribute row is the car-model row.
        LinearLayout carRow = (LinearLayout) ((LinearLayout) desc.findViewById(R.id.ln_product_dynamic_attr_container)).getChildAt(0);
        carRow.findViewById(R.id.tx_hint).performClick();
        AddCarForShopActivity cars = openNext(desc, AddCarForShopActivity.class);
        cars.findViewById(R.id.txt_add_car).performClick();
        SearchLocalActivity search = openNext(cars, SearchLocalActivity.class);
        ((EditText) search.findViewById(R.id.search_layout_hint_text)).setText("朗逸");
        search.findViewById(R.id.btn_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.list);
        // The keyword 朗逸 matches two models.
        assertEquals(2, results.getAdapter().getCount());
        // Each result row is clicked, so both models are selected.
        for (int i = 0; i < 2; i++) results.getAdapter().getView(i, null, results).performClick();
        search.findViewById(R.id.nav_right_text).performClick();
        idle();
        assertEquals(2, ((ListView) cars.findViewById(R.id.list_car)).getAdapter().getCount());
        cars.findViewById(R.id.nav_right_text).performClick();
        idle();
        // With cars chosen, the row's hint changes to 已选择.
        assertEquals("已选择", text(carRow, R.id.tx_hint));

        desc.findViewById(R.id.ln_add_product_attr).performClick();
        AddProductCustomAttrActivity attr = openNext(desc, AddProductCustomAttrActivity.class);
        ((EditText) attr.findViewById(R.id.input_text)).setText("材质");
        attr.findViewById(R.id.nav_right_text).performClick();
        // The attribute screen is never actually started from the form, so its own intent stands
        // in as the request and its result is delivered by hand.
        shadowOf(desc).receiveResult(attr.getIntent(), Activity.RESULT_OK, shadowOf(attr).getResultIntent());
        ((EditText) desc.findViewById(R.id.text_product_custom_attr_value)).setText("钢");

        desc.findViewById(R.id.ln_intro).performClick();
        EditProductIntroActivity intro = openNext(desc, EditProductIntroActivity.class);
        ((EditText) intro.findViewById(R.id.input_text)).setText("<p>耐用</p>");
        intro.findViewById(R.id.button_add_image).performClick();
        Intent chooser = shadowOf(intro).getNextStartedActivity();
        File picture = File.createTempFile("intro", ".jpg");
        // A three-byte file whose bytes are compared after the upload.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(intro).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("gallery_list", new ArrayList<String>(Arrays.asList(picture.getPath()))));
        // The image is uploaded first and then inserted into the HTML as an img tag.
        Harness.waitFor(() -> text(intro.findViewById(R.id.input_text)).contains("<img"));
        intro.findViewById(R.id.nav_right_text).performClick();
        shadowOf(desc).receiveResult(intro.getIntent(), Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        assertEquals(desc.getString(R.string.text_already_write), text(desc, R.id.text_product_intro));

        desc.findViewById(R.id.nav_right_text).performClick();
        assertTrue(desc.isFinishing());
        Intent out = shadowOf(desc).getResultIntent();
        assertEquals("博世", out.getStringExtra("extra_product_brand"));
        // Pulls the src URL out of the intro HTML.
        String html = out.getStringExtra("extra_product_intro"), url = html.replaceAll(".*src=\"([^\"]*)\".*", "$1");
        assertEquals("<p>耐用</p><img src=\"" + url + "\"/>", html);
        // The image was uploaded under the stub server's files path, and fetching that URL returns
        // the original three bytes.
        assertTrue(url.startsWith(server.url() + "/files/"));
        assertArrayEquals(new byte[] {1, 2, 3}, IOUtils.getByteArrayData(url));
        JSONObject dynamic = new JSONObject(out.getStringExtra("extra_product_dynamic_attr"));
        // carModelCode holds the two chosen models' codes as a JSON array string.
        assertEquals("[\"VW-LAV-15\",\"VW-LAV-18\"]", dynamic.getString("carModelCode"));
        assertEquals("钢", new JSONArray(out.getStringExtra("extra_product_custom_attr")).getJSONObject(0).getString("attrValue"));
    }

    /** Errors: the first missing field is named; leaving asks first. */
    @Test
    public void checksAndLeave() {
        String[] expected = {desc.getString(R.string.text_please_select_brand), desc.getString(R.string.text_please_write_yieldly),
                desc.getString(R.string.text_please_write_send_add), desc.getString(R.string.text_please_write_pack),
                desc.getString(R.string.text_please_write_intro)};
        // Each pass fills the field reported before it, so the next required field is named; the
        // intro is checked last.
        for (int i = 0; i < expected.length; i++) {
            if (i == 1) ((EditText) desc.findViewById(R.id.edit_product_brand)).setText("博世");
            if (i == 2) pickRegion(R.id.ln_product_yieldly);
            if (i == 3) pickRegion(R.id.ln_send_address);
            if (i == 4) ((EditText) desc.findViewById(R.id.edit_product_pack)).setText("纸箱");
            desc.findViewById(R.id.nav_right_text).performClick();
            assertEquals(expected[i], toast());
        }
        desc.findViewById(R.id.nav_left_button).performClick();
        // Leaving with unsaved input asks whether to abandon it; the positive button closes the
        // form.
        assertEquals(desc.getString(R.string.text_abandon_data), shadowOf(dialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(desc.isFinishing());
    }

    /** Errors: an empty keyword, a keyword without models. */
    @Test
    public void searchNothing() {
        SearchLocalActivity search = open(SearchLocalActivity.class, new Intent());
        // An empty keyword is refused with a toast before any search runs.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(search.getString(R.string.text_search_purchase), toast());
        ((EditText) search.findViewById(R.id.search_layout_hint_text)).setText("拖拉机");
        search.findViewById(R.id.btn_search).performClick();
        // A keyword with no models gives the empty-list toast.
        assertEquals(search.getString(R.string.text_search_purchase_list_is_empty), toast());
    }

    /** The car models of a product by their codes. */
    @Test
    public void viewCarModels() {
        // Opened with model codes only; the names are looked up from those codes.
        CheckCarModelActivity a = open(CheckCarModelActivity.class, new Intent()
                .putStringArrayListExtra("extra_list", new ArrayList<String>(Arrays.asList("TY-CAM-17", "HD-CIV-18"))));
        ListView list = (ListView) a.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Each row shows the brand, model, engine, gearbox and year.
        assertEquals("丰田 凯美瑞 2.0L 自动 2017款", text(list.getAdapter().getView(0, null, list), android.R.id.text1));
        // The view-only list hides the right nav button, so nothing can be confirmed.
        assertEquals(View.GONE, a.findViewById(R.id.nav_right_button).getVisibility());
    }
}
