/*
 * Edits one field of the signed-in user's profile, chosen by the integer type the launching Intent
 * passes along with a title and the current value. initViews reads those extras, fills the text
 * box and the navigation bar, and then updateViewByType sets the hint, input type, filters and
 * which confirm control is visible for that type. The navigation bar's OK button runs
 * okClickListener, which validates a few types and hands the trimmed text back to the caller
 * through setResult without contacting the server. The submit button runs mBtnSubmit, which writes
 * the value into the shared currentUser, rejects values already held by a sibling phone or email
 * field, and sends the update through the app service with saveCallback, which finishes the screen
 * when the server reports success. Types 17 and 18 show the value read-only and lead into a
 * confirm-then-password dialog chain instead.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.UserInfoChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.dialog.InputDialogBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.SimpleServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 个人资料页面
 */
public class EditPersonalInfomationActivity extends AbstractBaseActivity {

    @ViewInject(R.id.edit_basic_info)
    private EditText editText;
    
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    
    @ViewInject(R.id.img_clear)
    private ImageView clearImage;
    
    /**
     * Selects every per-type branch in updateViewByType, okClickListener and mBtnSubmit; it
     * defaults to 0 when the extra is missing, which matches no case, so the screen keeps the
     * plain text box and the navigation bar OK button.
     */
    private int editType;
    /**
     * Value the screen opened with, never null after initViews; mBtnSubmit compares it with the
     * new text to decide whether an empty submission is a prompt or a deliberate clear.
     */
    private String editInfo = "";

    /**
     * Taken from the base class in onCreate; mBtnSubmit assigns the edited value straight into its
     * fields before the save request is sent.
     */
    private User currentUser;

    /**
     * Must run after the injected views exist, because every branch here and in updateViewByType
     * dereferences editText, clearImage, submitButton or the navigation bar helper.
     */
    private void initViews(){
        String title = "";
        Intent intent = getIntent();
        if(intent != null){
            title = intent.getStringExtra("extra_edit_title");
            if(title == null){
                title = "";
            }
            editInfo = intent.getStringExtra("extar_edit_info");
            if(editInfo == null){
                editInfo = "";
            }
            editText.setText(editInfo);
            // Places the cursor after the prefilled text so typing appends instead of inserting at
            // the start.
            editText.setSelection(editInfo.length());
            DialogListeners.bindClearButton(editText, clearImage, new TextWatcher[]{});
            // Read after the text is set, and updateViewByType at the end of this method relies on
            // it being assigned by then.
            editType = intent.getIntExtra("extra_edit_type", 0);
        }
        
        this.getNavigationBarHelper().titleText.setText(title);
        this.getNavigationBarHelper().initBackButton();
        // Shows the right-hand text button as the default confirm control; the branches in
        // updateViewByType that save through the submit button hide this layout again.
        this.getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        this.getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
        this.getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        this.getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
        this.getNavigationBarHelper().rightTextButton.setOnClickListener(okClickListener);
        
        // The submit button starts hidden and disabled; updateViewByType makes it visible for the
        // types that save on this screen and enables it explicitly for 17 and 18.
        submitButton.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        updateViewByType();
    }
    
    /**
     * Only adjusts the views and reads no input, so calling it again after changing editType
     * reconfigures the screen; any type without a case leaves the defaults set in initViews.
     */
    public void updateViewByType(){

        switch(editType){
            case 1:

                editText.setHint(getString(R.string.hint_input_chinese_name));
                break;
            case 2:

                // setFilters replaces any existing filters, so the 15-character cap is the only
                // filter active for this type.
                InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(15) };
                editText.setFilters(filters);
                editText.setKeyListener(DigitsKeyListener.getInstance(""));

                editText.setHint(getString(R.string.hint_input_english_name));
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                
                break;
            case 3:

                editText.setHint(getString(R.string.hint_input_me_activity_company_info1));
                break;
            case 4:

                // Caps the company field at 50 characters; like type 2, this replaces whatever
                // filters were already set.
                InputFilter[] companyNameFilters = new InputFilter[] { new InputFilter.LengthFilter(50) };
                editText.setFilters(companyNameFilters);

                editText.setHint(R.string.hint_input_me_activity_company_info2);
                break;
            case 5:

                editText.setHint(R.string.hint_input_me_activity_company_info9);
                break;
            case 6:

                editText.setHint(R.string.hint_input_me_activity_company_info5);
                break;
            case 7:

                // Hiding the right layout removes the navigation bar OK button, so for this type
                // and every later case that does the same, the visible submit button and
                // mBtnSubmit become the only way to confirm.
                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.hint_input_me_activity_profile_info8);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                
                break;
            case 8:

                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_input_office_phone_hint);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                
                break;
            case 9:
                
                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_input_office_fax_hint);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                
                break;
            case 10:
            case 11:
            case 12:
    
                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.hint_input_phone);
                
                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 13:
            case 14:
            case 15:
                
                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

                editText.setHint(R.string.hint_input_email);
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                
                // editText is declared as EditText, so email suggestions are attached only when
                // the layout actually inflates an AutoCompleteTextView for this id.
                if(editText instanceof AutoCompleteTextView){
                    this.getActivityHelper().setupEmailAutoComplete((AutoCompleteTextView)editText);
                }
                
                break;
            case 16:

                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_change_account_please_input_a_phone_number);
                
                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);

                break;
            case 17:
            case 18:

                // These two types show the account value read-only: the text box cannot be
                // focused, clicked or cleared, and the enabled button opens
                // showChangeAccountDialog through mBtnSubmit instead of saving.
                submitButton.setEnabled(true);
                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setClickable(false);
                editText.setEnabled(false);
                clearImage.setVisibility(View.GONE);

                submitButton.setText(R.string.text_me_change_register_account);
                submitButton.setVisibility(View.VISIBLE);
                
                break;
            case 19:

                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_input_qq);
                
                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);

                break;
            case 20:
                
                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
                editText.setHint(R.string.text_me_input_wechat);
                
                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                
                break;
            default:
                break;
        }
    }

    /**
     * Confirm handler for the types that return their value to the caller instead of saving here;
     * a failed check shows a toast and returns, leaving the screen open for correction.
     */
    private final View.OnClickListener okClickListener = new View.OnClickListener(){
        
        @Override
        public void onClick(View v){
            // Trimmed so that input of only spaces counts as empty for the type 1 check.
            String text = editText.getText().toString().trim();

            switch(editType){
                case 1:

                    // A Chinese name is mandatory: empty input is refused before the format and
                    // word checks run.
                    if(StringUtils.isEmpty(text)){
                        Toast.makeText(getSelfActivity(), R.string.hint_input_chinese_name, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    if(!InputValidator.isChineseName(text)){
                        Toast.makeText(getSelfActivity(), R.string.error_chinese_name_do_not_input_any_other_words_2,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(InputValidator.hasIllegalWord(text)){
                        Toast.makeText(getSelfActivity(), R.string.error_chinese_name_has_illegal_word_please_check_it,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    break;
                case 2:

                    // The English name may be left empty; only non-empty input must pass the
                    // format check.
                    if(StringUtils.isNotEmpty(text) && !InputValidator.isEnglishName(text)){
                        Toast.makeText(getSelfActivity(), R.string.text_business_card_info23, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    break;
                case 3:
                case 4:
                    if(!(InputValidator.isValidCompanyOrJob(text)&&InputValidator.isValidCompanyOrJob(text))){
                        Toast.makeText(getSelfActivity(), R.string.error_company_or_job_input_validate_please_try_again,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    break;
                default:
                    
                    break;
            }
            
            // The result reuses the same extra keys the screen was opened with, so the caller
            // reads back the type and the new text under keys it already knows.
            Intent intent = new Intent();
            intent.putExtra("extra_edit_type", editType);
            intent.putExtra("extar_edit_info", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout is set before super.onCreate, and initViews runs last because it needs the
        // injected views and the navigation bar helper to be in place.
        super.setContentView(R.layout.edit_basic_info_activity);
        super.onCreate(savedInstanceState);
        
        currentUser = this.getCurrentUser();
        
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request code 236 closes this screen as well; any other result is passed
        // to the base class and otherwise ignored here.
        if(requestCode == 236 && resultCode == RESULT_OK){
            
            finish();
        }
    }

    /**
     * Each case stores the trimmed text into the matching currentUser field and picks the prompt
     * shown when nothing would change; duplicate or malformed input returns before anything is
     * stored. For example, with editInfo "123" and an empty box on type 7, the empty value passes
     * checkPhoneDuplicate, homePhone becomes empty and the cleared field is saved.
     */
    @OnClick(R.id.btn_submit)
    public void mBtnSubmit(View v){
        String str = editText.getText().toString().trim();
        String emptyToastString = "";

        switch(editType){
            case 19:
                currentUser.imQq = str;
                emptyToastString = getString(R.string.text_me_input_qq);
                break;
            case 20:
                currentUser.weChat = str;
                emptyToastString = getString(R.string.text_me_input_wechat);
                break;
            case 18:
            case 17:
                
                // Account types never reach the save step; the dialog chain owns the rest of the
                // flow.
                showChangeAccountDialog();
                return;
            case 7:
                
                if(!checkPhoneDuplicate(str)){
                    emptyToastString = getString(R.string.hint_input_me_activity_profile_info8);
                    currentUser.homePhone = str;
                }else{
                    return;
                }
                break;
            case 8:
                
                if(!checkPhoneDuplicate(str)){
                    emptyToastString = getString(R.string.text_me_input_office_phone_hint);
                    currentUser.officePhone = str;
                }else{
                    return;
                }
                break;
            case 9:
                
                if(!checkPhoneDuplicate(str)){
                    emptyToastString = getString(R.string.text_me_input_office_fax_hint);
                    currentUser.faxPhone = str;
                }else{
                    return;
                }
                break;
                
            case 10:
                
                if(!checkPhoneDuplicate(str)){
                    emptyToastString = getString(R.string.hint_input_phone);
                    currentUser.otherPhone1st = str;
                }else{
                    return;
                }
                break;
            case 11:
                
                if(!checkPhoneDuplicate(str)){
                    emptyToastString = getString(R.string.hint_input_phone);
                    currentUser.otherPhone2nd = str;
                }else{
                    return;
                }
                break;
            case 12:
                
                if(!checkPhoneDuplicate(str)){
                    emptyToastString = getString(R.string.hint_input_phone);
                    currentUser.otherPhone3rd = str;
                }else{
                    return;
                }
                break;
            case 13:

                // Empty input skips the format check so an existing email can be cleared;
                // non-empty input must be a valid address before the duplicate check runs.
                if(StringUtils.isNotEmpty(str) && !InputValidator.isEmail(str)){
                    Toast.makeText(getSelfActivity(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if(!checkEmailDuplicate(str)){
                    emptyToastString = getString(R.string.hint_input_email);
                    currentUser.emailAddress = str;
                }else{
                    return;
                }
                break;
            case 14:

                if(StringUtils.isNotEmpty(str) && !InputValidator.isEmail(str)){
                    Toast.makeText(getSelfActivity(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if(!checkEmailDuplicate(str)){
                    emptyToastString = getString(R.string.hint_input_email);
                    currentUser.email2nd = str;
                }else{
                    return;
                }
                break;
            case 15:

                if(StringUtils.isNotEmpty(str) && !InputValidator.isEmail(str)){
                    Toast.makeText(getSelfActivity(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if(!checkEmailDuplicate(str)){
                    emptyToastString = getString(R.string.hint_input_email);
                    currentUser.email3rd = str;
                }else{
                    return;
                }
                break;
            case 16:
                
                // Same pattern for the mobile number: empty is allowed through, non-empty must
                // pass the mobile format check.
                if(StringUtils.isNotEmpty(str) && !InputValidator.isMobilePhone(str)){
                    Toast.makeText(getSelfActivity(), R.string.text_me_input_correct_mobile_phone, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                
                if(!checkPhoneDuplicate(str)){
                    currentUser.mobilePhone = str;
                    emptyToastString = getString(R.string.text_me_change_account_please_input_a_phone_number);
                }else{
                    return;
                }
                
                break;
            default:
                break;
        }

        // Both empty means nothing was there and nothing was entered, so the type's prompt is
        // shown and no request is made. Either side non-empty, including clearing an existing
        // value, pushes the already-mutated currentUser to the server.
        if(StringUtils.isEmpty(editInfo) && StringUtils.isEmpty(str)){
            Toast.makeText(getSelfActivity(), emptyToastString, Toast.LENGTH_SHORT).show();
        }else{

            // The edited field has to be synced into the user object before updateUserInfo sends
            // it.
            currentUser.syncEditedInfo();
            getAppService().updateUserInfo(false, saveCallback);
        }
    }
    
    /**
     * 验证号码是否重复
     */
    public boolean checkPhoneDuplicate(final String phoneNumber){
        
        // Compares against all seven phone fields of currentUser, including the field being
        // edited, so resubmitting an unchanged number also counts as a duplicate. Empty input is
        // never a duplicate. The || chain stops comparing after the first match, and
        // equalsIgnoreCase returns false for a null field. Example: homePhone "5550100" and input
        // "5550100" on type 10 gives true, shows the error toast, and mBtnSubmit returns without
        // saving.
        boolean result = false;
        
        if(StringUtils.isNotEmpty(phoneNumber)){
            
            result = result || phoneNumber.equalsIgnoreCase(currentUser.mobilePhone);
            result = result || phoneNumber.equalsIgnoreCase(currentUser.homePhone);
            result = result || phoneNumber.equalsIgnoreCase(currentUser.officePhone);
            result = result || phoneNumber.equalsIgnoreCase(currentUser.faxPhone);
            result = result || phoneNumber.equalsIgnoreCase(currentUser.otherPhone1st);
            result = result || phoneNumber.equalsIgnoreCase(currentUser.otherPhone2nd);
            result = result || phoneNumber.equalsIgnoreCase(currentUser.otherPhone3rd);
            
            if(result){
                getActivityHelper().showErrorToast(R.string.error_add_or_edit_my_phone_repeat);
            }
        }
        
        return result;
    }
    
    /**
     * 验证邮箱是否重复
     */
    public boolean checkEmailDuplicate(final String emailAddress){
        
        boolean result = false;
        
        if(StringUtils.isNotEmpty(emailAddress)){
            
            result = result || emailAddress.equalsIgnoreCase(currentUser.emailAddress);
            result = result || emailAddress.equalsIgnoreCase(currentUser.email2nd);
            result = result || emailAddress.equalsIgnoreCase(currentUser.email3rd);
            
            if(result){
                getActivityHelper().showErrorToast(R.string.error_add_or_edit_my_email_repeat);
            }
        }
        
        return result;
    }
    
    /**
     * 账户调整对话框
     */
    public void showChangeAccountDialog() {
                
        // The confirm message appends the current account to the hint text; accepting it opens the
        // password prompt.
        new ConfirmDialogBuilder(getSelfActivity())
                .setMessage(getString(R.string.text_me_change_register_account_hint) + currentUser.account)
                .setPositiveButton(null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // The confirm dialog is dismissed before the password dialog is built, so
                        // only one of them is on screen at a time.
                        dialog.dismiss();

                        new InputDialogBuilder(getSelfActivity())
                                .setTitle(getSelfActivity().getString(R.string.text_input_password))
                                .setPositiveButton(null, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The cast relies on the DialogInterface handed to this
                                        // listener being the InputDialogBuilder itself, which is
                                        // where the typed text is held.
                                        String changePassword = ((InputDialogBuilder) dialog)
                                                .getInputText();
                                        if (StringUtils
                                                .isNotEmpty(changePassword)) {
                                            // Passwords shorter than 6 or longer than 32
                                            // characters are refused locally; only lengths 6 to 32
                                            // go on to server-side verification, which also
                                            // receives the dialog.
                                            if (changePassword.length() < 6
                                                    || changePassword.length() > 32) {
                                                getActivityHelper().showErrorText("密码长度为6~32位");
                                            } else {
                                                getActivityHelper()
                                                        .verifyPasswordToChangeAccount(changePassword,
                                                                dialog);
                                            }
                                        } else {
                                            getActivityHelper().showErrorText("");
                                        }

                                    }
                                })
                                .setInputType(InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .show();
                    }
                }).show();
    }

    /**
     * Reacts to the updateUserInfo request started by mBtnSubmit: onStart shows a progress dialog,
     * and onFinish passes the response to handleSaveResult, which dismisses it and decides success
     * or failure.
     */
    final ServiceCallback<JSONObject> saveCallback = new SimpleServiceCallback(){

        public void handleSaveResult(final JSONObject jsonResponse, ServiceCallback.RequestInfo requestInfo)
                throws Exception{

            // A missing "Result" falls back to an empty object, so the "back" lookup below still
            // works and yields its default.
            JSONObject jo = JSONUtils.getJSONObject(jsonResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
            // The default of -2 means a response without "back" counts as a failure, because only
            // 0 counts as success.
            int back = JSONUtils.getInt(jo, "back", -2);
            JSONObject joMessage = JSONUtils.getJSONObject(jsonResponse, "Message", null);

            getActivityHelper().dismissProgressDialog();

            // A server message is looked for at the top level first and then inside "Result"; it
            // is shown whenever one is found, whether the save succeeded or not.
            if (joMessage == null)
                joMessage = JSONUtils.getJSONObject(jo, "Message", null);
            if (JSONUtils.isNotEmpty(joMessage))
                getActivityHelper().showServerMessage(joMessage);

            // 判断此回复状态
            if (back == 0) {
                // On success, listeners are notified through the event bus and RESULT_OK is set
                // with no data, unlike okClickListener, because the value has already been saved
                // on the server.
                showToast(getString(R.string.text_save_successfully),
                        0);
                
                // EventBus
                EventBus.getDefault().post(new UserInfoChangedEvent());
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure the screen stays open, while the new value remains assigned in
                // currentUser.
                showToast(getString(R.string.text_save_failure), 0);
            }
        }

        @Override
        public void onError(Exception e) {
            getActivityHelper().handleException(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo)
                throws Exception {
            // The cast assumes this request always finishes with a JSONObject response.
            handleSaveResult((JSONObject) result, requestInfo);
        }

        @Override
        public void onStart() {
            // Shown before the request runs; handleSaveResult dismisses it once a response
            // arrives.
            getActivityHelper().showProgressDialog(
                    R.string.text_me_activity_profile_toast_info3);
        }
    };
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    @Override
    public Activity getMainActivity() {
        
        return getSelfActivity();
    }
    
    /**
     * Used inside the anonymous listeners and dialogs, where plain this would refer to the
     * listener instead of the Activity.
     */
    public AbstractBaseActivity getSelfActivity(){
        
        return EditPersonalInfomationActivity.this;
    }
    
}
