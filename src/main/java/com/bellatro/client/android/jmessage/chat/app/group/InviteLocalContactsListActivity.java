/*
 * Lists the phone's contacts that have valid mobile numbers, sorted and letter-indexed, and sends
 * a per-contact invite to the group whose id comes from the intent. loadData reads the contacts
 * provider on a background thread, builds and sorts beans, then hands them to the adapter through
 * the handler. Tapping a contact's invite control marks the contact invited at once and calls
 * inviteByMobile; a failure or error undoes the mark. invitedMobiles is shared by the tap handler
 * and the loader, so a reload keeps earlier invites marked.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.adapter.LocalContactAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.LocalContactAdapterBean;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * 邀请选择通讯录好友列表
 */
public class InviteLocalContactsListActivity extends AbstractListActivity {
	
	public long groupId;
	private LocalContactAdapter adapter;
	private boolean dataLoading;

	@ViewInject(R.id.side_bar)
	private PinyinSideBar sideBar;

	/**
	 * Mobiles invited while this screen lives; it is read and written from the UI and background
	 * threads, each time under synchronized(invitedMobiles).
	 */
	private HashSet<String> invitedMobiles = new HashSet<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.jmessage_chat_listview_with_pinyinsidebar);
		super.onCreate(savedInstanceState);
		
		groupId = getIntent().getLongExtra("extra_longGroupId", 0);
		
		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_local_conacts);
		getNavigationBarHelper().reset();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		
		adapter = new LocalContactAdapter(this, getListView());
		adapter.inviteListener = inviteClickListener;
		setListAdapter(adapter);
		
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionByLetter(s);
                // This list has no header, so the adapter position is used directly.
                getListView().setSelection(position);
            }
        });
	}
	
	/**
	 * 邀请点击事件
	 */
	private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final LocalContactAdapterBean bean = (LocalContactAdapterBean) v.getTag(R.id.tag_bean);
			// Already invited beans are ignored, so repeated taps send one request; the mark is
			// set before the request so the row updates immediately.
			if(bean != null && !bean.mIsInvited) {
				bean.mIsInvited = true;
				getListView().invalidateViews();
				synchronized (invitedMobiles) {
					invitedMobiles.add(bean.mMobile);
				}
				
				getAppService().inviteByMobile(groupId, bean.mMobile, new ApiCallback() {
					@Override
					public void onFinish(Object bean, ServiceCallback.RequestInfo info) throws Exception {
						onResult((ImResponse) bean, info);
					}
					
					public void onResult(ImResponse result, ServiceCallback.RequestInfo info) throws Exception {
						// Only failure is handled; on success the row stays marked as invited.
						if (!result.isSuccess()) {
							synchronized (invitedMobiles) {
								invitedMobiles.remove(bean.mMobile);
							}
							bean.mIsInvited = false;
							// Posts this callback as a Runnable so the rows are redrawn on the
							// handler's thread.
							mHandler.post(this);
						}
					}
					
					@Override
					public void onError(Exception e) {
						synchronized (invitedMobiles) {
							invitedMobiles.remove(bean.mMobile);
						}
						bean.mIsInvited = false;
						mHandler.post(this);
						getActivityHelper().handleError(e);
					}

					@Override
					public void run() {
						getListView().invalidateViews();
					}
				});
			}
		}
	};
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	public void loadData(boolean isAutoLoad) {
		dataLoading = isAutoLoad;
		prepareForLaunchData(dataLoading);
		getAppService().runOnBackstageThread(new Runnable() {
			
			// Filled on the background thread and read by updateUi, which clears it once the
			// adapter has the beans.
			final ArrayList<LocalContactAdapterBean> contacts = new ArrayList<LocalContactAdapterBean>();
			final Runnable updateUi = new Runnable() {
				@Override
				public void run() {
					// A full load replaces the old beans; otherwise the new contacts are appended.
					if (dataLoading) {
						adapter.clearBeans();
					}
					adapter.addBeans(contacts);
					adapter.updateSections();
					adapter.notifyDataSetChanged();
					contacts.clear();
					notifyLaunchDataCompleted(dataLoading, true);
				}
			};
			
			@Override
			public void run() {
				contacts.clear();
				
				Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int nameFieldColumnIndex = cursor.getColumnIndex(Contacts._ID);
						int nameColumnIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
						String contactId = cursor.getString(nameFieldColumnIndex);
						String name = cursor.getString(nameColumnIndex);

						int phoneContacts = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
						if (phoneContacts > 0) {
							// Queries one contact's phone numbers by its id; each valid mobile
							// becomes its own bean, so a contact with two mobiles appears twice.
							Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
							if (phones.moveToFirst()) {
								do {
									int phoneFieldColumnIndex = phones.getColumnIndex(Phone.DATA1);
									String phone = phones.getString(phoneFieldColumnIndex);
									
									// Strips a leading 86 country prefix in its 086, +86, +086 or
									// 86 forms and every space, so +86 138 0000 0000 becomes
									// 13800000000 before validation.
									phone = phone.replaceAll("^(086|\\+86|\\+086|86)| ", "").trim();
									if (InputValidator.isValidMobile(phone)) {
										LocalContactAdapterBean bean = new LocalContactAdapterBean(name,phone);
										synchronized (invitedMobiles) {
											// A number invited earlier in this session keeps its
											// invited mark after a reload.
											if(invitedMobiles.contains(phone)) {
												bean.mIsInvited = true;
											}
										}
										contacts.add(bean);
									}
								} while (phones.moveToNext());
							}
							if (phones != null && !phones.isClosed()){
								phones.close();
							}
						}
					}
					if (cursor != null && !cursor.isClosed()){
						cursor.close();
					}
				}
				
				// Sorted on the background thread, then posted so the adapter is changed only on
				// the handler's thread.
				Collection sorts = LocalContactAdapter.sort(contacts);
				contacts.clear();
				contacts.addAll(sorts);
				mHandler.post(updateUi);
			}
		});
	}
}
