/*
 * Shows the phone's local contacts as a selectable list sorted by pinyin and sends an SMS
 * invitation to the chosen ones as part of a company verification request. loadData fetches the
 * contacts from the app service, sorts them, and fills the adapter on the main thread; the letter
 * side bar is shown only when the list has contacts. Tapping a row toggles its selection, the
 * right navigation button toggles select-all, and the invite button gathers the selected numbers
 * into one smsto: URI. It then fetches a short download link and opens the SMS app (request 219).
 * When the SMS app returns, the apply status is updated and a confirmation dialog sets RESULT_OK
 * and closes the screen. The finishTracked flag keeps the cancel event from being recorded more
 * than once.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.quadavik.db.LocalContact2;
import com.bellatro.client.android.adapter.ContactUserAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.friend.ShortUrlHelper;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地通讯录中的人申请公司认证
 * 通过发送短信邀请选中的本地通讯录联系人
 */
public class CompanyLocalContactsListActivity extends AbstractListActivity {
    
    /**
     * 当前申请id
     */
    private int applyId;
    
    /**
     * 邀请按钮
     */
    private Button inviteButton;
    
    /**
     * 当前是在重载还是在加载更多
     */
    private boolean reloading;
    
    /**
     * The sidebar.
     */
    private PinyinSideBar sideBar;

    /**
     * The all contacts adapter
     */
    private ContactUserAdapter contactAdapter;

    /**
     * Whether the finish event of this screen has already been recorded
     */
    private boolean finishTracked;

    /**
     * The back key, the cancel button and onDestroy all call this method, so a back press followed
     * by destroy is counted only once. The confirm-dialog path sets the flag without tracking, so
     * a completed invite is never recorded as a cancel.
     */
    private void trackFinishCancel() {
        if (!finishTracked) {
            finishTracked = true;
            EventTracker.onEvent(CompanyLocalContactsListActivity.this, "InviteFriendsFinishCancel");
        }
    }
    
    /**
     * 选中
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item is ignored. Otherwise the bean's selection flag is flipped and the views
            // are redrawn so the new state shows.
            final ContactUserAdapterBean userAdapter = (ContactUserAdapterBean)parent.getItemAtPosition(position);
            if(userAdapter!=null){
                userAdapter.mIsSelected = !userAdapter.mIsSelected;
                getListView().invalidateViews();
            }
        }
    };
    

    /**
     * 全选
     */
    private final View.OnClickListener selectAllListener = new View.OnClickListener() {
        // Holds the value that the next click will apply. It starts as true, so the first click
        // selects every contact and relabels the button to cancel; the second click clears every
        // selection and restores the "choose all" label.
        boolean allSelected = true;
        @Override
        public void onClick(View v) {
            for(int i=0;i<contactAdapter.getCount();i++){
                // Only rows of view type 0 have a user bean to change; rows of any other type are
                // skipped.
                if(contactAdapter.getItemViewType(i)==0){
                    ContactUserAdapterBean user = contactAdapter.getUserBean(i);
                    user.mIsSelected = allSelected;
                }
            }
            getListView().invalidateViews();
            
            allSelected = !allSelected;
            getNavigationBarHelper().rightTextButton.setText(allSelected?R.string.text_choose_all:R.string.text_cancel);
        }
    };
    
    /**
     * 发送短信
     */
    private final View.OnClickListener inviteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectedCount = 0;
            // Selected numbers are appended with a trailing semicolon each. For example, 111, 222
            // and 333 give "smsto:111;222;333;".
            final StringBuilder smsBuilder = new StringBuilder("smsto:");
            for(int i=0;i<contactAdapter.getCount();i++){
                if(contactAdapter.getItemViewType(i)==0){
                    ContactUserAdapterBean user = contactAdapter.getUserBean(i);
                    if(user.mIsSelected){
                        smsBuilder.append(contactAdapter.getUserBean(i).mMobile).append(";");
                        selectedCount++;
                    }
                }
            }
            // With fewer than three contacts selected, only a single-button notice is shown and no
            // SMS is prepared.
            if(selectedCount<3){//要求至少选择3个联系人
                new ConfirmDialogBuilder(getMainActivity()).setMessage(R.string.text_please_choose_company_contacts).setPositiveButton(R.string.text_ok,DialogListeners.DISMISS).setSingleButton(true).setCancelable(false).show();
            }else{
            	// The SMS intent is built only inside the callback, after the short link has
            	// arrived; mHandler is passed along with the request.
            	ShortUrlHelper.fetchShortUrl(getActivityHelper(),"invite","bk",getCurrentUser().uid,"bk", new ShortUrlHelper.ShortUrlCallback() {
            		
            		@Override
            		public void geted(final String downloadUrl) {
            			try {
            				EventTracker.onEvent(CompanyLocalContactsListActivity.this, "InviteFriends","公司认证邀请通讯录好友");
            				Uri smsToUri = Uri.parse(smsBuilder.toString());
            				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            				// 添加短信文本内容
            				intent.putExtra("sms_body", buildInviteText(downloadUrl));
            				// onActivityResult matches request code 219 to finish the invite flow.
            				startActivityForResult(intent, 219);
            			} catch (Exception e) {
            			}
            		}
            	}, mHandler);
            }
        }
    };

    /**
     * 取消监听
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            trackFinishCancel();
            finish();
        }
    };

    /**
     * Joins the current user's Chinese and English names with no space between them, then
     * department, job, the fixed invitation text and the short link. It ends with an ID computed
     * as uid * 3L; the long multiply keeps a large uid from overflowing int. For example, uid 100
     * gives 300.
     */
    public String buildInviteText(String appShortUrl) {
		return getCurrentUser().chineseName + getCurrentUser().englishName + " " + getCurrentUser().department + " " + getCurrentUser().job + " 邀请你使用"
				+ "上上车" + "。"+"上上车"+"可以助你拓展人脉，获取商机，达成交易，"
				+ "下载地址：" + appShortUrl+ " 记得安装后加我上上车ID：" + getCurrentUser().uid * 3L;
	}



	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The back key is only tracked here and is then passed to super as usual.
        if( keyCode == KeyEvent.KEYCODE_BACK){
            trackFinishCancel();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected boolean isNeedLoadMore() {
        // The whole contact list arrives in one call, so paging and pull-to-refresh are turned
        // off.
        return false;
    }

    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }
	
	@Override
	public void loadData(boolean reloading) {
		// Kept in a field because the main-thread Runnable reads it after this method has
		// returned.
		this.reloading = reloading;
		prepareForLaunchData(this.reloading);
		
		getAppService().loadLocalContacts(new ApiCallback() {
			// This list belongs to one callback. It is cleared on each delivery, so a repeated
			// callback replaces the contacts rather than accumulating them.
			ArrayList<ContactUserAdapterBean> contacts= new ArrayList<ContactUserAdapterBean>();

			public void handleContacts(List<LocalContact2> contactList,
					ServiceCallback.RequestInfo requestInfo) throws Exception {
				
				contacts.clear();
				contacts.addAll(ContactUserAdapter.sortByPinyin(ContactUserAdapterBean.fromLocalContacts(getCurrentUser(), CompanyLocalContactsListActivity.this, contactList, null, null)));
				
				//更新UI
				mHandler.post(new Runnable() {
	
					@Override
					public void run() {
						//更新数据, 首次加载/重新加载，需要清除
						if(CompanyLocalContactsListActivity.this.reloading){
							// A first load or reload starts from an empty adapter; otherwise the
							// contacts are appended.
							contactAdapter.clearItems();
						}
						contactAdapter.addItems(contacts);
						contactAdapter.notifyDataSetChanged();
					    
					    if(!contactAdapter.isEmpty()){
	                        // The letter index is rebuilt only when there are contacts; an empty
	                        // list hides the side bar so it has no letters to jump to.
	                        contactAdapter.refreshLetterIndex();
	                        sideBar.setVisibility(View.VISIBLE);
	                    }else{
	                        sideBar.setVisibility(View.GONE);
	                    }
	
					    //异步加载数据成功
					    notifyLaunchDataCompleted(CompanyLocalContactsListActivity.this.reloading, true);
					}
				});
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
				// Casts the service result to a raw list of LocalContact2 and passes it to
				// handleContacts.
				handleContacts((List) o, requestInfo);
			}
		});
	}
	

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Any result code from the SMS app leads here. The apply status update is sent with a
			// null callback, so its outcome is not checked on this screen.
			case 219:// 邀请短信返回
				//通知平台更新认证申请状态
				getAppService().updateCompanyApplyStatus(applyId, 3 ,null);
				
				new ConfirmDialogBuilder(getMainActivity()).setMessage(R.string.text_company_validate_completed_and_thanks).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                // Marking the screen as tracked stops the later onDestroy from recording a
		                // cancel for a completed invite.
		                finishTracked = true;
		                setResult(RESULT_OK);
		                finish();
		            }
		        }).setCancelable(false).setSingleButton(true).show();
				break;
			default:
				break;
		}
	}



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.company_my_local_contacts);
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the launching intent carries no apply id; that value is later sent
        // in the status update.
        applyId= getIntent().getIntExtra("extra_applyId", -1);
        
        // 2. init views
        inviteButton = (Button) findViewById(R.id.button_invite);

        contactAdapter = new ContactUserAdapter(this,getListView());
        // Select mode makes the adapter's rows act as selectable items, which the toggle and
        // invite logic rely on.
        contactAdapter.selectMode = true;
        setListAdapter(contactAdapter);
        getListView().setOnItemClickListener(itemClickListener);
        
        //init side bar
        sideBar = (PinyinSideBar)findViewById(R.id.side_bar);
        sideBar.setVisibility(View.GONE);//初始化时隐藏
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int selectPosition = contactAdapter.getPositionForLetter(s);
                // The list's selection positions include header views, so the adapter position is
                // shifted by the header count.
                getListView().setSelection(selectPosition+getListView().getHeaderViewsCount());
            }
        });

        inviteButton.setOnClickListener(inviteListener);
        
        //3. init navigation bar
        getNavigationBarHelper().titleTextView.setText(R.string.text_add_company);
        
        getNavigationBarHelper().showLeftButton();
        getNavigationBarHelper().leftButton.setOnClickListener(cancelListener);
        
        getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_choose_all);
        getNavigationBarHelper().rightTextButton.setOnClickListener(selectAllListener);
    }
    
    
    
    @Override
    protected void onDestroy() {
        // Sent on destroy only if the screen has not already recorded how it was closed.
        trackFinishCancel();
        
        super.onDestroy();
    }
}
