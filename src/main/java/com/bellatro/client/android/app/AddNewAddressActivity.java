/*
 * Collects a consignee name, mobile number, area, street address and optional postcode, checks
 * them in order, and sends them to the app service to be saved. An AddressModel in the intent
 * pre-fills the form, and its id turns the save into an update. The area is not typed: tapping the
 * area field opens one or two list dialogs, the chosen entry's id goes into areaID, and its
 * display text goes into the field. The save reply closes the screen with RESULT_OK on success, or
 * shows the server's error and keeps the form open.
 */
package com.bellatro.client.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quadavik.R;
import com.bellatro.client.android.adapter.bean.AddressModel;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.util.InputValidator;

import java.util.ArrayList;

import main.com.jiutong.order_lib.presenter.ReplyCallback;

/** Adds a delivery address, or edits the one passed as "address"; RESULT_OK once the server saved it. */
public class AddNewAddressActivity extends AbstractBaseActivity implements View.OnClickListener {
    private AddressModel address;
    private EditText nameEdit, phoneEdit, areaEdit, addressEdit, postcodeEdit;
    /**
     * Id of the chosen area; 0 means none has been chosen yet, and that blocks saving.
     */
    private int areaID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that any view lookups made during the base
        // class's onCreate already find these views.
        setContentView(R.layout.activity_add_new_address);
        super.onCreate(savedInstanceState);
        address = (AddressModel) getIntent().getSerializableExtra("address");
        getNavigationBarHelper().titleText.setText(address == null ? "新增收货地址" : "编辑收货地址");
        getNavigationBarHelper().showBackButton();
        nameEdit = (EditText) findViewById(R.id.name_et);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        areaEdit = (EditText) findViewById(R.id.area_et);
        addressEdit = (EditText) findViewById(R.id.address_et);
        postcodeEdit = (EditText) findViewById(R.id.postcode_et);
        areaEdit.setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        if (address != null) {
            nameEdit.setText(address.getName());
            phoneEdit.setText(address.getPhone());
            areaID = address.getArea();
            areaEdit.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(areaID));
            addressEdit.setText(address.getAddress());
            postcodeEdit.setText(address.getPostcode());
        }
    }

    @Override
    public void onClick(View v) {
        // The area field opens the picker; any other click (the OK button) runs the checks top to
        // bottom and stops at the first failure with a toast, so the postcode is never checked and
        // may be empty.
        if (v.getId() == R.id.area_et) {
            pick(CityAreaConstant.getFirstCityAreas(), null);
        } else if (TextUtils.isEmpty(nameEdit.getText())) {
            getActivityHelper().showToast("请输入收货人姓名");
        } else if (!InputValidator.isMobilePhone(phoneEdit.getText().toString())) {
            getActivityHelper().showToast("请输入正确的手机号");
        } else if (areaID == 0) {
            getActivityHelper().showToast("请选择所在地区");
        } else if (TextUtils.isEmpty(addressEdit.getText())) {
            getActivityHelper().showToast("请输入详细地址");
        } else {
            getActivityHelper().showLoading();
            // Id 0 asks for a new address; an existing address sends its own id so the server
            // updates it.
            getAppService().saveAddress(address == null ? 0 : address.getId(), nameEdit.getText().toString(),
                    phoneEdit.getText().toString(), areaID, addressEdit.getText().toString(), postcodeEdit.getText().toString(),
                    new ReplyCallback(this) {
                        protected void onReply(ImResponse r) {
                            getActivityHelper().dismissLoading();
                            if (r.isSuccess()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                getActivityHelper().showResponseError(r, "保存失败");
                            }
                        }
                    });
        }
    }

    /** Province first, then its city. */
    private void pick(final ArrayList<CityArea> areas, final CityArea province) {
        new AlertDialog.Builder(this).setItems(CityAreaConstant.getCityAreaNames(areas).toArray(new String[0]),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CityArea a = areas.get(which);
                        // At the first level, an entry with sub-areas opens a second dialog
                        // listing them, with itself passed as province; a first-level entry
                        // without sub-areas is chosen directly and shown by its name alone.
                        if (province == null && !CityAreaConstant.getCityAreas(a.areaID).isEmpty()) {
                            pick(CityAreaConstant.getCityAreas(a.areaID), a);
                        } else {
                            areaID = a.areaID;
                            areaEdit.setText(province == null ? a.areaName
                                    : CityAreaConstant.getShowProvinceCityAreaText(province, a, null));
                        }
                    }
                }).show();
    }
}
