/*
 * Collects the details for binding a new bank card and submits them through the app service. Name,
 * phone and ID number come from UserIdentityStore when a name is stored there, and those fields
 * are then locked; otherwise the user types them and they are stored after a successful save. The
 * bank is picked in BankCardTypeActivity and returned through onActivityResult. The opening city
 * comes from a two-column province/city picker that is built once and reused. The add button runs
 * validateInput and then sends the request, and SaveCardCallback closes the screen only when the
 * response code is 0.
 */
package main.com.jiutong.order_lib.activity.bank;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.AreaPickerDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.widget.ScrollerNumberPicker.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.BankCardModel;
import main.com.jiutong.order_lib.util.UserIdentityStore;

public class AddBankCardActivity extends AbstractBaseActivity implements OnClickListener {

    private EditText cardNumberEdit, nameEdit, phoneEdit, idCardEdit;
    private BankCardModel selectedBankCard;
    private EditText openCityEdit;
    private AreaPickerDialog cityPicker;
    private CityArea selectedProvince, selectedCity, selectedDistrict;
    private EditText bankTypeEdit;
    private Button addButton;
    /**
     * True when the stored name is empty; it decides both whether fields are prefilled and locked,
     * and whether the entered identity is stored after saving.
     */
    private boolean isInfoEmpty;
    /**
     * Holds the ID number that is actually sent, because idCardEdit may show only a masked copy.
     */
    private String savedIdCard;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, and initViews afterwards looks up views
        // and navigation bar parts from it.
        this.setContentView(R.layout.activity_add_bank_card);

        super.onCreate(savedInstanceState);
        isInfoEmpty = "".equals(UserIdentityStore.getInstance(this).getName());
        initViews();
    }

    private void makeNonEditable(EditText v) {
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);//控制为不可编辑
    }

    private void initViews() {
        getNavigationBarHelper().titleView.setText(R.string.add_bank_card_title);
        getNavigationBarHelper().showBackButton();
        if (getNavigationBarHelper().rightButton != null) {
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }

        cardNumberEdit = (EditText) findViewById(R.id.bank_card_num_et);
        bankTypeEdit = (EditText) findViewById(R.id.bank_et);
        nameEdit = (EditText) findViewById(R.id.name_et);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        addButton = (Button) findViewById(R.id.add_btn);
        openCityEdit = (EditText) findViewById(R.id.open_city_et);
        idCardEdit = (EditText) findViewById(R.id.id_card_et);

        openCityEdit.setOnClickListener(this);
        bankTypeEdit.setOnClickListener(this);
        addButton.setOnClickListener(this);

        fillSavedInfo();
    }

    private void fillSavedInfo() {
        if (!isInfoEmpty) {
            nameEdit.setText(UserIdentityStore.getInstance(this).getName());
            phoneEdit.setText(UserIdentityStore.getInstance(this).getMobile());
            savedIdCard = UserIdentityStore.getInstance(this).getIdentityNumber();
            // Masks the stored number as its first 3 characters, 11 asterisks and its last 4, so
            // an 18-character "110101199003071234" shows as "110***********1234"; the unmasked
            // value stays in savedIdCard.
            idCardEdit.setText(savedIdCard.substring(0, 3)
                    + "***********" + savedIdCard.substring(savedIdCard.length() - 4));
            makeNonEditable(nameEdit);
            makeNonEditable(phoneEdit);
            makeNonEditable(idCardEdit);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and returns
     * false; for example, a 14-character card number fails the length check before the bank
     * selection is looked at.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(cardNumberEdit.getText().toString())) {
            getActivityHelper().showToast("银行卡号不合法，请重新输入");
            return false;
        } else if (cardNumberEdit.getText().toString().length() < 15) {
            getActivityHelper().showToast("银行卡号不合法，请重新输入");
            return false;
        } else if (selectedBankCard == null) {
            getActivityHelper().showToastRes(R.string.bank_card_empty);
            return false;
        } else if (TextUtils.isEmpty(openCityEdit.getText().toString())) {
            getActivityHelper().showToastRes(R.string.please_choose_city);
            return false;
        } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            getActivityHelper().showToastRes(R.string.name_empty);
            return false;
        } else if (TextUtils.isEmpty(idCardEdit.getText().toString())) {
            getActivityHelper().showToastRes(R.string.please_input_id_card);
            return false;
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            getActivityHelper().showToastRes(R.string.phone_empty);
            return false;
        } else if (!InputValidator.isMobilePhone(phoneEdit.getText().toString())) {
            getActivityHelper().showToastRes(R.string.phone_true);
            return false;
        }

        return true;
    }

    /**
     * The dialog and its listeners are created on the first call only; later calls just show the
     * same dialog, which keeps the last selection.
     */
    public void showCityPicker() {
        if (cityPicker == null) {
            cityPicker = new AreaPickerDialog(this);

            final List<CityArea> list = new ArrayList<CityArea>(CityAreaConstant.getFirstCityAreas());

            final List<CityArea> cities = new ArrayList<CityArea>();


            int selectedProvinceIndex = 0;
            int selectedCityIndex = 0;

            String selectProvinceCityCndText = openCityEdit.getText().toString();
            // Existing field text such as "ProvinceA CityB" is split on spaces, with the first
            // token matched to a province name and the second to a city name; empty text leaves
            // both indexes at 0.
            final String[] selectProvinceCity = StringUtils.isNotEmpty(selectProvinceCityCndText.trim()) ? selectProvinceCityCndText
                    .split(" ") : null;
            // 找出选中的省份
            if (selectProvinceCity != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).areaName.equals(selectProvinceCity[0])) {
                        selectedProvinceIndex = i;
                        break;
                    }
                }
            }

            // The initial province is preselected and its cities are loaded so the second column
            // matches the first when the dialog opens.
            if (!list.isEmpty()) {
                selectedProvince = list.get(selectedProvinceIndex);
                cities.addAll(CityAreaConstant.getCityAreas(list.get(selectedProvinceIndex).areaID));
            }

            // 找出选中的城市
            if (selectProvinceCity != null) {
                for (int i = 0; i < cities.size(); i++) {
                    // When no city name matches, selectedCityIndex stays 0 and the first city of
                    // the province is used.
                    if (cities.get(i).areaName.equals(selectProvinceCity[1])) {
                        selectedCityIndex = i;
                        break;
                    }
                }
            }

            // 已选的城市
            if (!cities.isEmpty()) {
                selectedCity = cities.get(selectedCityIndex);
            }

            final OnSelectListener cityListener = new OnSelectListener() {
                @Override
                public void selecting(int id, String text) {
                }

                @Override
                public void endSelect(int id, String text) {
                    // The id is the row index in the cities list, which the province listener
                    // keeps in step with the second column.
                    selectedCity = cities.get(id);
                }
            };

            final OnSelectListener provinceListener = new OnSelectListener() {
                @Override
                public void selecting(int id, String text) {
                }

                @Override
                public void endSelect(int id, String text) {
                    selectedProvince = list.get(id);

                    if (selectedProvince != null) {
                        // The cities list is changed in place, not replaced, because cityListener
                        // and the confirm handler use this same list.
                        cities.clear();
                        cities.addAll(CityAreaConstant.getCityAreas(selectedProvince.areaID));
                        // The city column is reset to the new province's cities at index 0, and
                        // selectedCity is then set to that first city to match.
                        cityPicker.setSecondColumn(CityAreaConstant.getCityAreaNames(cities), 0, cityListener);
                        if (!cities.isEmpty()) {
                            selectedCity = cities.get(0);
                            cityListener.endSelect(0, cities.get(0).areaName);
                        }
                    }
                }
            };

            // 绑定确定的点击事件
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is written only when both a province and a city are set, so
                    // confirming an empty picker leaves the text unchanged.
                    if (selectedProvince != null && selectedCity != null) {
                        openCityEdit.setText(CityAreaConstant.getShowProvinceCityAreaText(selectedProvince,
                                selectedCity, selectedDistrict));
                        openCityEdit.setTextColor(Color.BLACK);
                    }
                }
            };

            // 序号0开始
            cityPicker.setFirstColumn(CityAreaConstant.getCityAreaNames(list), selectedProvinceIndex, provinceListener);
            cityPicker.setSecondColumn(CityAreaConstant.getCityAreaNames(cities), selectedCityIndex, cityListener);

            // 设置确定事件回调
            cityPicker.setOnConfirmListener(onClickListener);
        }

        // 显示选择器
        cityPicker.show();
    }

    private class SaveCardCallback extends ApiCallback {

        public void handleResult(ImResponse rb, ServiceCallback.RequestInfo paramRequestInfo) throws Exception {
            // The base onFinish is called first; the result is then judged by rb.code, where 0
            // means success.
            super.onFinish(rb, paramRequestInfo);

            if (rb.code != 0) {
                getActivityHelper().showToast(rb.message);
            } else {
                // The typed identity is stored only when none was stored before, so the next visit
                // prefills and locks these fields.
                if (isInfoEmpty) {
                    UserIdentityStore.getInstance(AddBankCardActivity.this).save(nameEdit.getText().toString(),
                            phoneEdit.getText().toString(), idCardEdit.getText().toString());
                }
                finish();
            }
            // The loading dialog is dismissed on both a success and a failure code, and onError
            // dismisses it as well.
            getActivityHelper().dismissLoadingDialog();
        }

        @Override
        public void onError(Exception paramException) {
            super.onError(paramException);
            getActivityHelper().dismissLoadingDialog();
        }

        @Override
        public void onFinish(Object result, ServiceCallback.RequestInfo paramRequestInfo) throws Exception {
            handleResult((ImResponse) result, paramRequestInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the startActivityForResult call for bank_et, and the "bank_card"
        // extra is the one BankCardTypeActivity puts in its result.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            selectedBankCard = (BankCardModel) data.getSerializableExtra("bank_card");
            if (selectedBankCard != null) {
                bankTypeEdit.setText(selectedBankCard.getTitle());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_et:
                Intent intent = new Intent(this, BankCardTypeActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.add_btn:
                if (validateInput()) {
                    getActivityHelper().showLoadingDialog();
                    if (isInfoEmpty) {
                        // With no stored identity, the typed ID is sent; otherwise savedIdCard
                        // already holds the unmasked stored number from fillSavedInfo.
                        savedIdCard = idCardEdit.getText().toString();
                    }
                    // The bank type is turned into a string, and the first two space-separated
                    // tokens of the city field are sent as province and city.
                    getAppService().addBankCard(cardNumberEdit.getText().toString(), selectedBankCard.getBankType() + "",
                            nameEdit.getText().toString(), phoneEdit.getText().toString(), savedIdCard,
                            openCityEdit.getText().toString().split(" ")[0], openCityEdit.getText().toString().split(" ")[1],
                            new SaveCardCallback());
                }
                break;

            case R.id.open_city_et:
                showCityPicker();
                break;
        }
    }

}
