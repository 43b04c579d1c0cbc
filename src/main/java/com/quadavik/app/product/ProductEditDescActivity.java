/*
 * Edits a product's descriptive fields and returns them to the caller as intent extras. The fields
 * are brand, origin region, shipping region, packing, industry-specific dynamic attributes,
 * user-added custom attributes and an intro. onCreate reads the starting values from extras and
 * initView wires the listeners. refreshViews then fills the widgets, building dynamic rows from
 * the industry's attribute definitions and custom rows from a JSON array. Brand and car-model
 * picks come back through the onEventMainThread handlers, and the intro and new custom names come
 * back through onActivityResult. The OK button checks fields in a fixed order, then submitProduct
 * serializes the rows to JSON and finishes with RESULT_OK.
 */
package com.quadavik.app.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.AddCarForShopActivity;
import com.quadavik.app.product.ddcar.BrandSearchActivity;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.event.BrandSelectedEvent;
import com.quadavik.app.product.ddcar.event.CarModelsSelectedEvent;
import com.quadavik.app.product.ddcar.service.CarModelService;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.dialog.RegionPickerDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.FabricAndAutoPartsCode;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductEditDescActivity extends AbstractBaseActivity {

    /**
     * Attribute definitions for the current productIndustry, set by inflateDynamicAttrs;
     * submitProduct serializes dynamic rows only while this is non-null.
     */
    private FabricAndAutoPartsCode code;
    /**
     * Placeholder text of the carModelCode attribute, captured in inflateDynamicAttrs and put back
     * by refreshDynamicAttrValue when the car selection becomes empty.
     */
    public String carModelHint = "";

    /**
     * Car models currently selected, rebuilt from the stored carModelCode codes, replaced by
     * CarModelsSelectedEvent, handed to AddCarForShopActivity and reduced to their codes on
     * submit.
     */
    private ArrayList<CarModelsBean> carModels = new ArrayList<>();

    /**
     * Labels already on screen: four fixed labels, each dynamic row's name and each custom
     * attribute name; a set, so repeats collapse, and deleting a custom row removes its name.
     */
    private final HashSet<String> existsNames = new HashSet<>();

    /**
     * When this row is visible, the OK button requires a brand; updateBrandVisibility hides it for
     * fabric industries.
     */
    @ViewInject(R.id.ln_brand)
    private View lnBrand;

    //品牌选择覆盖的view
    @ViewInject(R.id.brand_cover_view)
    private View brandCoverView;

    /**
     * The OK button reads brand from this edit's text, not from the field, so a brand set here by
     * BrandSelectedEvent is what gets returned.
     */
    @ViewInject(R.id.edit_product_brand)
    private EditText brandEdit;

    /**
     * Shown only in picker mode, next to the cover that opens brand search.
     */
    @ViewInject(R.id.img_more_arrow_right)
    private View arrowRight;

    //选择产品地区
    @ViewInject(R.id.ln_product_yieldly)
    private View lnYieldly;
    //地区
    @ViewInject(R.id.text_product_yieldly)
    private TextView yieldlyText;

    //选择地址
    @ViewInject(R.id.ln_send_address)
    private View lnSendAddress;
    //发货地址
    @ViewInject(R.id.text_product_send_address)
    private TextView sendAddressText;

    //包装方式
    @ViewInject(R.id.edit_product_pack)
    private EditText packEdit;


    //动态商品属性容器
    @ViewInject(R.id.ln_product_dynamic_attr_container)
    private LinearLayout dynamicAttrContainer;

    //自定义商品属性容器
    @ViewInject(R.id.ln_product_custom_attr_container)
    private LinearLayout customAttrContainer;

    //添加自定义属性
    @ViewInject(R.id.ln_add_product_attr)
    private View addAttrView;
    //添加商品详情
    @ViewInject(R.id.ln_intro)
    private View introView;
    /**
     * Shows only the intro's state (hint or "already written"), never the intro text itself.
     */
    @ViewInject(R.id.text_product_intro)
    private TextView introText;

    //brand :品牌 yieldly :产地
    public String brand, yieldly, sendAddress, pack, dynamicAttrs, customAttrs, intro, productIndustry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_product_edit_desc);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        productIndustry = intent.getStringExtra("extra_product_industry");
        this.brand = intent.getStringExtra("extra_product_brand");
        this.yieldly = intent.getStringExtra("extra_product_yieldly");
        this.sendAddress = intent.getStringExtra("extra_product_send_add");
        this.pack = intent.getStringExtra("extra_product_pack");
        this.dynamicAttrs = intent.getStringExtra("extra_product_dynamic_attr");
        this.customAttrs = intent.getStringExtra("extra_product_custom_attr");
        this.intro = intent.getStringExtra("extra_product_intro");

        // Missing extras become "" so the isEmpty, contains and setText calls below never receive
        // null; e.g. no intro extra gives "", and refreshIntroState shows the "not written" hint.
        this.productIndustry = this.productIndustry == null ? "" : this.productIndustry;
        this.brand = this.brand == null ? "" : this.brand;
        this.yieldly = this.yieldly == null ? "" : this.yieldly;
        this.sendAddress = this.sendAddress == null ? "" : this.sendAddress;
        this.pack = this.pack == null ? "" : this.pack;
        this.dynamicAttrs = this.dynamicAttrs == null ? "" : this.dynamicAttrs;
        this.customAttrs = this.customAttrs == null ? "" : this.customAttrs;
        this.intro = this.intro == null ? "" : this.intro;

        // Seeds the built-in field labels so they are among the names handed to the
        // custom-attribute screen.
        existsNames.add(getString(R.string.text_product_brand_name_to_1));
        existsNames.add(getString(R.string.text_product_yieldly));
        existsNames.add(getString(R.string.text_product_send_address));
        existsNames.add(getString(R.string.text_product_pack));
        // Runs after every field is normalized, because refreshViews copies these fields into the
        // widgets.
        initView();
    }

    /**
     * Three states, using the same rule submitProduct enforces: empty intro shows the "not
     * written" hint; text without "<img src=" shows the "not perfect" hint; text with an image tag
     * shows "already written".
     */
    private void refreshIntroState() {
        if (StringUtils.isEmpty(this.intro)) {
            introText.setHint(R.string.text_not_write);
            introText.setText("");
        } else if (!this.intro.contains("<img src=")) {
            introText.setHint(R.string.text_not_perfect);
            introText.setText("");
        } else {
            introText.setText(R.string.text_already_write);
        }
    }

    public void initView() {
        getNavigationBarHelper().titleText.setText(getString(R.string.text_product_intro));
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks for confirmation; the listener given as the second argument hides the
                // keyboard and finishes without calling setResult, so the caller gets the default
                // canceled result and no data.
                new ConfirmDialogBuilder(ProductEditDescActivity.this).setMessageRes(R.string.text_abandon_data).setButtonListeners(null, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ProductEditDescActivity.this.getActivityHelper().hideSoftInput(brandEdit);
                        finish();
                    }
                }).show();
            }
        });
        // The icon button on the right is hidden and the text button is shown in its place as the
        // OK button.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // ok button
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
        getNavigationBarHelper().rightTextButton.setOnClickListener(okClickListener);


        //选择产品地区
        lnYieldly.setOnClickListener(yieldlyClickListener);
        //选择发货地址
        lnSendAddress.setOnClickListener(sendAddressClickListener);

        addAttrView.setOnClickListener(customAttrClickListener);

        introView.setOnClickListener(introClickListener);

        // The intro state comes from the extra alone and is refreshed again each time the intro
        // editor returns RESULT_OK.
        refreshIntroState();

        refreshViews();
    }

    private final View.OnClickListener customAttrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProductEditDescActivity.this, AddProductCustomAttrActivity.class);
            // Sends a snapshot of existsNames as a String array; request code 266 is matched
            // literally in onActivityResult.
            String[] array = ProductEditDescActivity.this.existsNames.toArray(new String[0]);
            intent.putExtra("extra_listExistsNames", array);
            ProductEditDescActivity.this.startActivityForResult(intent, 266);

        }
    };

    private final View.OnClickListener introClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent(ProductEditDescActivity.this, EditProductIntroActivity.class);
            intent.putExtra("extra_stringDescriptionIntro", intro);
            // Passes the current intro so the editor starts from it; the reply arrives under
            // REQUEST_PRODUCT_EDIT_INTRO.
            startActivityForResult(intent, REQUEST_PRODUCT_EDIT_INTRO);
        }
    };

    /**
     * Holder injected into one custom-attribute row and stored as that row's tag, which is how
     * submitProduct and the delete handler recover the row's name and value. Each accessor
     * tolerates a missing view, and the getters return trimmed text, or "" if the view is missing.
     */
    class CustomAttrHolder {
        @ViewInject(R.id.text_product_custom_attr_name)
        private TextView nameView;
        @ViewInject(R.id.text_product_custom_attr_value)
        private EditText valueEdit;

        @ViewInject(R.id.img_delete)
        private View deleteView;

        public String getName() {
            return nameView != null ? nameView.getText().toString().trim() : "";
        }

        public void setDeleteListener(View.OnClickListener listener) {
            if (deleteView != null)
                deleteView.setOnClickListener(listener);
        }

        public void setName(String name) {
            if (nameView != null) {
                nameView.setText(name);
            }
        }

        public String getValue() {
            return valueEdit != null ? valueEdit.getText().toString().trim() : "";
        }

        public void setValue(String value) {
            if (valueEdit != null) {
                // value is trimmed here, so callers must pass non-null; every call in this class
                // passes "" or a string already trimmed.
                valueEdit.setText(value.trim());
            }
        }
    }

    /**
     * Appends one custom row at the end of the container, so rows keep call order, and registers
     * its name. Deleting after confirmation removes both the row and the name read back from the
     * row's label.
     */
    public void addCustomAttr(final String name, String value) {
        existsNames.add(name);

        final View row = getLayoutInflater().inflate(R.layout.item_custom_product_attr, null);
        // Inflated with no parent and added to the container before injection; the holder is then
        // tied to this exact row via its tag.
        customAttrContainer.addView(row);

        final CustomAttrHolder holder = new CustomAttrHolder();
        ViewUtils.inject(holder, row);
        row.setTag(holder);
        holder.setName(name);

        holder.setValue(value);

        holder.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialogBuilder(ProductEditDescActivity.this).setMessage(getString(R.string.text_delete_custom_attr, holder.getName())).setButtonListeners(null, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customAttrContainer.removeView(row);
                        existsNames.remove(holder.getName());
                    }
                }).show();
            }
        });
    }

    /**
     * 更新动态属性的显示内容
     */
    public void refreshDynamicAttrValue(String paramValue, String displayText, String extra) {
        // Finds each dynamic row whose edit was tagged with paramValue. An empty displayText
        // restores carModelHint in the edit's hint color; otherwise the text is shown in black and
        // also written into the hidden edit, so the OK check sees a value.
        for (int i = 0; i < dynamicAttrContainer.getChildCount(); i++) {
            LinearLayout view = (LinearLayout) dynamicAttrContainer.getChildAt(i);
            EditText editText = (EditText) view.findViewById(R.id.edit);
            TextView hintView = (TextView) view.findViewById(R.id.tx_hint);
            // The cast assumes the tag_text tag, which inflateDynamicAttrs sets on every edit it
            // adds to this container.
            if (editText != null && ((String) editText.getTag(R.id.tag_text)).equals(paramValue)) {
                if (StringUtils.isEmpty(displayText)) {
                    hintView.setText(carModelHint);
                    hintView.setTextColor(editText.getHintTextColors());
                } else {
                    hintView.setText(displayText);
                    hintView.setTextColor(getResources().getColor(R.color.black));
                    editText.setText(displayText);
                }
            }
        }
    }

    /**
     * Opens the region picker and updates the origin only when both province and city are
     * non-empty; if either is empty, text and field stay as they were.
     */
    private final View.OnClickListener yieldlyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            getActivityHelper().hideSoftInput(yieldlyText);
            getActivityHelper().showRegionPicker(v, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    String province = ((RegionPickerDialog) dialog).getProvinceView().getSelectedText();
                    String city = ((RegionPickerDialog) dialog).getCityView().getSelectedText();

                    if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
                        // Equal names are shown once: province "A" with city "B" gives "A B",
                        // while "A" with "A" gives just "A".
                        if (city.equals(province)) {
                            yieldlyText.setText(province);
                        } else {
                            yieldlyText.setText(province + " " + city);
                        }
                        // The field is taken from the displayed text, so it always matches what
                        // the row shows.
                        yieldly = yieldlyText.getText().toString().trim();
                    }
                }
            });
        }
    };

    /**
     * Same picker rule as the origin row, applied to the shipping region and the sendAddress
     * field.
     */
    private final View.OnClickListener sendAddressClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            getActivityHelper().hideSoftInput(sendAddressText);
            getActivityHelper().showRegionPicker(v, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    String province = ((RegionPickerDialog) dialog).getProvinceView().getSelectedText();
                    String city = ((RegionPickerDialog) dialog).getCityView().getSelectedText();

                    if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
                        if (city.equals(province)) {
                            sendAddressText.setText(province);
                        } else {
                            sendAddressText.setText(province + " " + city);
                        }
                        sendAddress = sendAddressText.getText().toString().trim();
                    }
                }
            });
        }
    };

    /**
     * Checks run in a fixed order and only the first failure is shown: brand (if its row is
     * visible), origin, shipping region, packing, then the first empty required dynamic row. When
     * all pass, submitProduct runs, which checks custom values and the intro.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String promptMessage = "";

            // Brand and packing are taken from their edits here, while origin and shipping come
            // from the fields the pickers set.
            brand = brandEdit.getText().toString().trim();
            pack = packEdit.getText().toString().trim();

            boolean isFit = true;
            String rowLabel = "";
            // The loop stops at the first required row whose edit is empty. On that break,
            // rowLabel holds that row's label, which the prompt uses. If no row fails, rowLabel is
            // not used.
            for (int i = 0; i < dynamicAttrContainer.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) dynamicAttrContainer.getChildAt(i);
                EditText cusEdit = (EditText) view.findViewById(R.id.edit);
                TextView textViewCustom = (TextView) view.findViewById(R.id.text);
                if (cusEdit != null) {
                    rowLabel = textViewCustom.getText().toString().trim();
                    // Type tag comes from the attribute's valueType; only the exact value
                    // "required" makes an empty row fail, and any other type is skipped.
                    String requestType = (String) cusEdit.getTag(R.id.tag_type);
                    String title = cusEdit.getText().toString().trim();
                    if (requestType.equals("required") && StringUtils.isEmpty(title)) {
                        isFit = false;
                        break;
                    }
                }
            }

            if (lnBrand.getVisibility() == View.VISIBLE && StringUtils.isEmpty(brand)) {
                // The cover is visible only in picker mode, so the prompt says "select" there and
                // "write" for a free-text brand.
                if (brandCoverView.getVisibility() == View.VISIBLE) {
                    promptMessage = getString(R.string.text_please_select_brand);
                } else {
                    promptMessage = getString(R.string.text_please_write_brand);
                }
            } else if (StringUtils.isEmpty(yieldly)) {
                promptMessage = getString(R.string.text_please_write_yieldly);
            } else if (StringUtils.isEmpty(sendAddress)) {
                promptMessage = getString(R.string.text_please_write_send_add);
            } else if (StringUtils.isEmpty(pack)) {
                promptMessage = getString(R.string.text_please_write_pack);
            } else if (!isFit) {
                promptMessage = getString(R.string.text_please_write_custom_attr_content, rowLabel);
            }
            if (StringUtils.isNotEmpty(promptMessage)) {
                getActivityHelper().showToast(promptMessage);
            } else {
                submitProduct();
            }

        }
    };

    /**
     * refresh screen views
     *
     */
    public void refreshViews() {
        // Order matters: updateBrandVisibility may clear brand for fabric industries before
        // brandEdit receives it.
        updateBrandVisibility();
        brandEdit.setText(brand);
        yieldlyText.setText(yieldly);
        sendAddressText.setText(sendAddress);
        packEdit.setText(pack);
        inflateDynamicAttrs();
        loadCustomAttrs();
    }

    public void updateBrandVisibility() {
        // Three modes: fabric hides the brand row and empties brand; auto parts, except industry
        // codes starting with "1144" or "1145", makes the edit unfocusable under a clickable
        // cover; every other industry leaves a free-text brand.
        if (ProductIndustryConstantNew.isFabricIndustry(productIndustry)) {
            lnBrand.setVisibility(View.GONE);
            brandCoverView.setVisibility(View.GONE);
            brand = "";
        } else {
            lnBrand.setVisibility(View.VISIBLE);
            brandCoverView.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
            if (ProductIndustryConstantNew.isAutoPartsIndustry(productIndustry) && !(productIndustry.startsWith("1144") || productIndustry.startsWith("1145"))) {
                brandEdit.setFocusable(false);
                brandEdit.setFocusableInTouchMode(false);
                brandCoverView.setVisibility(View.VISIBLE);
                brandEdit.setHint(R.string.text_please_select);
                arrowRight.setVisibility(View.VISIBLE);
                brandCoverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getMainActivity(), BrandSearchActivity.class);
                        intent.putExtra("brand", 12);
                        intent.putExtra("code_key", productIndustry);
                        // Started without a result code; the chosen brand comes back through
                        // onEventMainThread(BrandSelectedEvent).
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * load custom attrs
     */
    public void loadCustomAttrs() {


        //加载自定义属性
        if (StringUtils.isNotEmpty(customAttrs)) {
            JSONArray customAttrsArray;
            try {
                // customAttrs must be a JSON array of objects. A missing attrTitle or attrValue
                // becomes "". A JSONException stops the loop, and rows already added stay on
                // screen.
                customAttrsArray = new JSONArray(customAttrs);
                if (customAttrsArray != null) {
                    JSONObject object = null;
                    for (int i = 0; i < customAttrsArray.length(); i++) {
                        object = customAttrsArray.getJSONObject(i);
                        // e.g. {"attrTitle":"Color","attrValue":" red "} yields a row named
                        // "Color" holding "red".
                        String name = JSONUtils.getString(object, "attrTitle", "").trim();
                        String value = JSONUtils.getString(object, "attrValue", "").trim();
                        existsNames.add(name);
                        addCustomAttr(name, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void inflateDynamicAttrs() {
        // An industry with no definitions leaves the container untouched, so no dynamic rows are
        // shown or validated.
        code = ProductFabricAndAutoPartsConstant.getFabricAndAutoPartsCode(productIndustry);
        if (code != null) {
            // Cleared first so repeated calls rebuild the rows instead of stacking duplicates.
            dynamicAttrContainer.removeAllViews();
            List<FabricAndAutoPartsCode.FabricAndAutoParts> fabricAutoparts = code.fabricAutoparts;
            for (int i = 0; i < fabricAutoparts.size(); i++) {
                FabricAndAutoPartsCode.FabricAndAutoParts fabricAutoParts = fabricAutoparts.get(i);
                // These five parameters are skipped here, and submitProduct excludes the same five
                // when serializing.
                if (fabricAutoParts.paramValue.equals("productName") || fabricAutoParts.paramValue.equals("productUnit") || fabricAutoParts.paramValue.equals("productPrice") || fabricAutoParts.paramValue.equals("productStore") || fabricAutoParts.paramValue.equals("brandCode")) {
                    continue;
                }

                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute, null);

                TextView name = (TextView) layout.findViewById(R.id.text);

                EditText value = (EditText) layout.findViewById(R.id.edit);

                TextView tx_hint = (TextView) layout.findViewById(R.id.tx_hint);

                ImageView view = (ImageView) layout.findViewById(R.id.arraw);

                TextView textView = (TextView) layout.findViewById(R.id.text_frbric_width_unit);

                value.setEnabled(true);
                existsNames.add(fabricAutoParts.paramName.trim());
                name.setText(fabricAutoParts.paramName.trim());


                // Tags carry the JSON key and the required flag; refreshDynamicAttrValue, the OK
                // check and submitProduct read them back from the edit.
                value.setTag(R.id.tag_text, fabricAutoParts.paramValue.trim());
                value.setTag(R.id.tag_type, fabricAutoParts.valueType.trim());
                value.setHint(fabricAutoParts.placeHolder.trim());
                value.clearFocus();
                tx_hint.setText(fabricAutoParts.placeHolder.trim());

                if (StringUtils.isNotEmpty(dynamicAttrs)) {
                    // dynamicAttrs is a JSON object keyed by paramValue; it is parsed again for
                    // each row, and a missing key leaves the edit empty.
                    JSONObject object = JSONUtils.newJSONObject(dynamicAttrs);
                    value.setText(JSONUtils.getString(object, fabricAutoParts.paramValue, ""));
                }
                //幅宽单独处理
                if (fabricAutoParts.paramValue.equals("fabricWidth")) {
                    textView.setVisibility(View.VISIBLE);
                    value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                } else if (fabricAutoParts.paramValue.equals("carModelCode") && ProductIndustryConstantNew.isAutoPartsIndustry(productIndustry)) {
                    carModelHint = fabricAutoParts.placeHolder.trim();
                    value.setInputType(InputType.TYPE_CLASS_NUMBER);
                    value.setVisibility(View.GONE);
                    tx_hint.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    tx_hint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getMainActivity(), AddCarForShopActivity.class);
                            intent.putExtra("car_data", carModels);
                            startActivity(intent);
                        }
                    });

                    if (StringUtils.isNotEmpty(dynamicAttrs)) {
                        JSONObject object = JSONUtils.newJSONObject(dynamicAttrs);
                        // Rebuilds the selection from the stored codes. carModelCode holds a
                        // string containing a JSON array, e.g. "[\"A1\",\"B2\"]", which gives two
                        // lookups and two entries. An unparsable string leaves carCodes empty and
                        // the list stays cleared.
                        carModels.clear();
                        JSONArray carCodes = new JSONArray();
                        String s = JSONUtils.getString(object, "carModelCode", "");
                        if (StringUtils.isNotEmpty(s)) {
                            try {
                                carCodes = new JSONArray(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        for (int k = 0; k < carCodes.length(); k++) {
                            String code = carCodes.optString(k);
                            CarModelsBean bean = CarModelService.findByCode(code);
                            carModels.add(bean);
                        }
                        // The edit was already prefilled with that stored string above, so a
                        // previous selection also passes the required check without reopening the
                        // selector.
                        if (!carModels.isEmpty()) {
                            tx_hint.setText("已选择");
                            tx_hint.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }


                dynamicAttrContainer.addView(layout);
            }
        }
    }

    /**
     * Builds the result in three stages. Dynamic rows become one JSON object, and custom rows
     * become a JSON array, stopping at the first empty value. The intro must be non-empty and
     * contain an image tag; only then are all fields returned and the screen finished.
     */
    public void submitProduct() {
        JSONObject object = new JSONObject();
        if (code != null) {
            for (int i = 0; i < dynamicAttrContainer.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) dynamicAttrContainer.getChildAt(i);
                EditText editText = (EditText) view.findViewById(R.id.edit);
                if (editText != null) {
                    // Key comes from the tag_text tag set during inflation, and the value is the
                    // trimmed edit text.
                    String name = (String) editText.getTag(R.id.tag_text);
                    String value = editText.getText().toString().trim();
                    if (!name.equals("productName") && !name.equals("productUnit") && !name.equals("productPrice") && !name.equals("productStore") && !name.equals("brandCode")) {
                        //处理汽车
                        if (name.equals("carModelCode")){
                            JSONArray array = new JSONArray();
                            for (CarModelsBean models : carModels) {
                                array.put(models.code);
                            }
                            value = array.toString();
                        }
                        try {
                            object.put(name, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        // Stored before the custom checks below, so a later early return leaves this field already
        // updated but sends nothing back.
        dynamicAttrs = object.toString();


        //处理自定义属性的JsonArray
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < customAttrContainer.getChildCount(); i++) {
            View view = customAttrContainer.getChildAt(i);
            Object tag = view.getTag();
            // Only rows carrying a CustomAttrHolder tag, i.e. rows made by addCustomAttr, are
            // serialized, in container order.
            if (tag != null && tag instanceof CustomAttrHolder) {
                CustomAttrHolder holder = (CustomAttrHolder) tag;

                String name = holder.getName();
                String value = holder.getValue();

                // The first row with an empty value shows a toast naming that attribute and aborts
                // without finishing.
                if (!StringUtils.isNotEmpty(value)) {
                    getActivityHelper().showToast(getString(R.string.text_please_write_custom_attr_content, name));
                    return;
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("attrTitle", name);
                        jsonObject.put("attrValue", value);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        customAttrs = jsonArray.toString();

        if (StringUtils.isEmpty(intro)) {
            getActivityHelper().showToastResource(R.string.text_please_write_intro);
        } else {
            // Same image-tag rule that refreshIntroState displays; an intro without it gets the
            // "perfect your intro" prompt.
            if (StringUtils.isNotEmpty(intro) && !intro.contains("<img src=")) {
                getActivityHelper().showToastResource(R.string.text_please_perfect_intro);
            } else {
                Intent intent = new Intent();
                // Result extras use the same keys onCreate reads, so the caller can pass them
                // straight back in to reopen the screen with these values.
                intent.putExtra("extra_product_brand", brand);
                intent.putExtra("extra_product_yieldly", yieldly);
                intent.putExtra("extra_product_send_add", sendAddress);
                intent.putExtra("extra_product_pack", pack);
                intent.putExtra("extra_product_dynamic_attr", dynamicAttrs);
                intent.putExtra("extra_product_custom_attr", customAttrs);
                intent.putExtra("extra_product_intro", intro);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * Request code for the intro editor; the custom-attribute screen uses the literal 266 instead.
     */
    private static final int REQUEST_PRODUCT_EDIT_INTRO = 267;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRODUCT_EDIT_INTRO) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK is expected to carry data; the new intro replaces the old one and the
                // shown state is recomputed.
                intro = data.getStringExtra("result_stringDescriptionIntro");
                refreshIntroState();
            }
        } else if (requestCode == 266) {
            if (resultCode == RESULT_OK) {
                // A new custom attribute starts with an empty value, so the user must fill it in
                // before submitProduct accepts it.
                addCustomAttr(data.getStringExtra("request_add_product_custom_attr_name"), "");
            }
        }
    }

    /**
     * 品牌选择结果
     * @param event
     */
    public void onEventMainThread(BrandSelectedEvent event) {
        // Only the edit's text changes; the brand field picks it up when the OK button reads
        // brandEdit.
        if (event != null) {
            brandEdit.setText(event.brandName);
        }
    }

    public void onEventMainThread(CarModelsSelectedEvent event) {
        // Only type 1 events are handled; the list is replaced as a whole, and an empty selection
        // restores the car-model hint through refreshDynamicAttrValue.
        if (event != null && event.type == 1) {
            carModels.clear();
            carModels.addAll(event.carModels);
            //刷新汽车
            refreshDynamicAttrValue("carModelCode", carModels.isEmpty() ? "" : "已选择", "");
        }
    }
}
