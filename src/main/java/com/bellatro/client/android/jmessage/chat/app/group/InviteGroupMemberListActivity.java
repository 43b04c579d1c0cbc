/*
 * Shows the current user's friends from a local table as a letter-indexed, multi-select list for
 * inviting them into an IM group. A header above the list offers share-link invites through WeChat
 * or QQ, and a link to the phone-contacts screen. The group id comes from the launching intent and
 * the group bean from ChatDbHelper. Tapping an eligible row toggles its uid in the adapter's
 * selectedUids. The navigation bar's right button then opens a confirm dialog, which sends one
 * invitation per selected uid and closes the screen.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.db.BizAdapterBeanDao;
import com.quadavik.event.FriendsLoadedEvent;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.CursorUserAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractCursorListActivity;
import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.db.TempInviteMyFriendsToImGroupStore;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;

import org.json.JSONObject;

/**
 * 邀请IM群成员界面
 */
public class InviteGroupMemberListActivity extends AbstractCursorListActivity {

	/** 群id */
	public long groupId;
	/** 当前群之bean */
	public ImGroupBean group;
	/** 页面头部布局*/
	private View headerView;
	/** 成员列表适配器*/
	protected CursorUserAdapter memberAdapter;
	/**
	 * Holds the isAutoLoad flag from the last loadData call, so that a later FriendsLoadedEvent
	 * ends the load in the same mode.
	 */
	private boolean dataLoading;
	/** 拼音导航条*/
	@ViewInject(R.id.side_bar)
	private PinyinSideBar sideBar;
	/** 好友数据表名*/
	private String dbPath;

	@Override
	public String getDbName() {
		return "myfriends.db";
	}
	
	/**
	 * Returns the per-user path set in onCreate; queryFriends passes it to database.query as the
	 * table to read.
	 */
	public String getDbPath() {
		return dbPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Computed before super.onCreate so that getDbPath already has a value while the base
		// class runs; keying it by the current uid gives each account its own friend data.
		dbPath = AdapterBeanDao.getDbPath(UserAdapterBean.class, getCurrentUser().uid);
		// The layout is set before super.onCreate so the view tree, including the side bar later
		// read through sideBar, exists before the base class runs.
		super.setContentView(R.layout.jmessage_chat_listview_with_pinyinsidebar);
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is absent; group may then be null, which itemClickListener
		// handles by re-reading it and sendInvites by sending nothing.
		groupId = getIntent().getLongExtra("extra_longGroupId", 0);
		group = ChatDbHelper.getGroup(groupId);
		
		//初始化好友列表
		boolean bizAdapterBeanCacheExists = BizAdapterBeanDao.getMainActivity(getMainActivity()).hasCache();
		// When the business cache exists, the adapter starts with a null cursor and rows appear
		// only once refreshCursor runs on a FriendsLoadedEvent; otherwise the friend table is
		// queried now.
		cursor = null;
		if (!bizAdapterBeanCacheExists) {
			cursor = queryFriends();
		}
		memberAdapter = new CursorUserAdapter(this, cursor, true);
		// Limits the adapter to 15 selections; chooseMode is the flag itemClickListener checks
		// before toggling any row.
		memberAdapter.maxSelectCount = 15;
		memberAdapter.chooseMode = true;
		memberAdapter.activityHelper = getActivityHelper().adapterHelper;
		
		// The header is attached before setListAdapter, which older ListView versions require for
		// addHeaderView.
		initHeaderView();
		setListAdapter(memberAdapter);
		
		getListView().setOnItemClickListener(itemClickListener);
		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_invite_member);
		getNavigationBarHelper().reset();
		// Hidden until the first selection, when itemClickListener replaces it with the confirm
		// button.
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		
		ChatAccountHelper.bindNavigation(this, getNavigationBarHelper());
	}
	
	/**
	 * Inflates and attaches the header only once, then moves the side bar down by the header's
	 * height so the letter index starts below the invite cells. Before layout getHeight is 0, so
	 * the height measured by measure(0, 0) is used instead. initSideBar runs on every call so the
	 * letter sections are rebuilt.
	 */
	protected void initHeaderView() {
		if (headerView == null) {
			LayoutInflater inflater = getLayoutInflater();
			headerView = inflater.inflate(R.layout.jmessage_chat_invite_group_member_header_view, null, false);
			headerView.findViewById(R.id.cell_invite_wechat).setOnClickListener(inviteClickListener);
			headerView.findViewById(R.id.cell_invite_qq).setOnClickListener(inviteClickListener);
			headerView.findViewById(R.id.cell_invite_mobile).setOnClickListener(inviteClickListener);
			getListView().addHeaderView(headerView);
		}
		headerView.measure(0, 0);
		android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sideBar.getLayoutParams();
		layoutParams.topMargin = headerView.getHeight();
		if (headerView.getHeight() <= 0) {
			layoutParams.topMargin = headerView.getMeasuredHeight();
		}
		sideBar.setLayoutParams(layoutParams);
		initSideBar();
	}
	
	/**
	 * Rebuilds the adapter's letter sections and wires the side bar. A found position is shifted
	 * by the header count, because list positions include the header. For example, with one header
	 * and a letter at adapter position 7, the list jumps to 8; a result of 0 or below is passed
	 * unchanged.
	 */
	private void initSideBar() {
		memberAdapter.updateSections();
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = memberAdapter.getPositionByLetter(s);
                getListView().setSelection(position > 0 ? position + getListView().getHeaderViewsCount() : position);
            }
        });
	}
	
	/**
	 * 邀请点击事件
	 */
	private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
		
		// Requests an invite link for the group, then builds the share on the handler's thread.
		// Position 0 sends a WeChat webpage message and 1 a QQ share; any other value does nothing
		// after the link arrives. Both the result path and the error path hide the loading
		// indicator.
		final void shareInvite(final int position) {
            getActivityHelper().showLoading();
            getAppService().requestInviteLink(groupId, new ApiCallback() {
                
                // Set from the response and read in run(); it stays null on failure, which run()
                // reports as no invite address.
                String inviteUrl;
                
                @Override
                public void onFinish(Object bean, ServiceCallback.RequestInfo info) throws Exception {
                    onResult((ImResponse) bean, info);
                }
                
                public void onResult(ImResponse response, ServiceCallback.RequestInfo info) throws Exception {
                    getActivityHelper().hideLoading();
                    if (response.isSuccess()) {
                        // The link is read from data in plain mode or from Result.data in result
                        // mode; if neither mode applies, inviteUrl stays null.
                        if (ChatAccountHelper.isPlainDataMode()) {
                            inviteUrl = JSONUtils.getString(response.json, "data", "").trim();
                        }
                        
                        if (ChatAccountHelper.isResultDataMode()) {
                            inviteUrl = JSONUtils.getString(JSONUtils.getJSONObject(response.json, "Result", JSONUtils.EMPTY_JSONOBJECT), "data", "").trim();
                        }
                    }
                    
                    // Posts this callback, which is also a Runnable, so run() does the UI and
                    // share work on the handler's thread. It is posted on failure too, so that the
                    // error message still shows.
                    mHandler.post(this);
                }
                
                @Override
                public void onError(Exception e) {
                    getActivityHelper().hideLoading();
                    getActivityHelper().handleError(e);
                }
                
                @Override
                public void run() {
                    if (StringUtils.isEmpty(inviteUrl)) {
                        getActivityHelper().showMessage("无法获取邀请地址");
                    } else {
                        String currentUser = getCurrentUser().chineseName;
                        // Read again here rather than taken from the group field, and a null
                        // result stops the share with an error message.
                        ImGroupBean imGroupBean = ChatDbHelper.getGroup(groupId);
                        if (imGroupBean == null) {
                            getActivityHelper().showMessage("出现错误，无法获取群组信息");
                        } else {
                            final String avatarUrl = imGroupBean.mAvatar;
                            String goupName = imGroupBean.mGroupName;
                            int memberCount = imGroupBean.mMemberCount;
                            String webpageUrl = inviteUrl;
                            String title = "我在聚友汇上加入了"+ goupName +"，邀请你加入";
                            // For a group named A with 12 members and current user B, the
                            // description is A(12人), a newline, then B followed by the invitation
                            // text.
                            String desc = goupName + "(" + memberCount + "人)" + "\n" + currentUser +"邀请你加入群聊，点击申请入群";
                            if (position == 0) {
                            	//微信
                            	if (getThirdPartShareTools().isWeiXinAvailable()) {
                            		Bitmap bitmap = null;
                            		if (StringUtils.isNotEmpty(avatarUrl)) {
                            			// The avatar cache is keyed by the hash of its URL. On a
                            			// miss, the image is downloaded on a new thread and cached
                            			// for a later share, but this share does not wait for it
                            			// and falls through to the avatar-key cache or the default
                            			// icon.
                            			byte[] cacheData = getAppService().getCache(getAppService().getHash(avatarUrl));
                            			if (cacheData == null || cacheData.length <= 0) {
                            				new Thread(new Runnable() {
                            					@Override
                            					public void run() {
                            						byte[] data = IOUtils.getByteArrayData(avatarUrl);
                            						if (data != null && data.length > 0) {
                            							getAppService().putCache(getAppService().getHash(avatarUrl), data);
                            						}
                            					}
                            				}).start();
                            			} else {
                            				bitmap = IOUtils.decodeBitmap(cacheData);
                            			}
									}
                            		//查询本地缓存文件
                				    if (bitmap == null && imGroupBean != null) {
                				        byte[] cacheData = getAppService().getCache(imGroupBean.getAvatarKey());
                				        if (cacheData != null && cacheData.length > 0) {
                				            bitmap = IOUtils.decodeBitmap(cacheData);
                				        }
                				    }
                					//默认头像
                					if (bitmap == null) {
                				        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jmessage_chat_group_avatar_default_3x);
									}
                    		        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                    		        localWXWebpageObject.webpageUrl = webpageUrl;
                    		        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
                    		        localWXMediaMessage.title = title;
                    		        localWXMediaMessage.description = desc;
                    		        localWXMediaMessage.thumbData = BitmapUtils.getWxThumbData(bitmap);
                    		        localWXMediaMessage.mediaObject = localWXWebpageObject;
                    		        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                    		        // The current time in milliseconds gives each request its own
                    		        // transaction id.
                    		        localReq.transaction = String.valueOf(System.currentTimeMillis());
                    		        localReq.message = localWXMediaMessage;
                    		        localReq.scene = 0;
                    		        WeiXin.getInstance(InviteGroupMemberListActivity.this).iwxapi.sendReq(localReq);
								}
                            } else if (position == 1) {
                            	//QQ分享
                              Bundle params = new Bundle();
                    		  params.putInt("req_type", 1);
                    		  params.putString("title", title);
                    		  params.putString("summary", desc);
                    		  params.putString("targetUrl", webpageUrl);
                    		  params.putString("appName", getString(R.string.app_name));
                    		  // QQ gets the avatar URL as imageUrl when one exists. Otherwise a
                    		  // non-empty cached avatar file is passed as imageLocalUrl, and
                    		  // failing that an app icon URL. That URL comes from
                    		  // MultiAppConfigInfo when App20Utils reports a positive app id, or
                    		  // from a string resource otherwise.
                    		  if (StringUtils.isNotEmpty(avatarUrl)) {
                            	  params.putString("imageUrl", avatarUrl);
              					} else {
              					    //查询本地缓存文件
              					    File imageFile = getAppService().getCacheFile(imGroupBean.getAvatarKey());
              					    if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                                		  params.putString("imageLocalUrl", imageFile.getPath());
                					} else {
                						params.putString("imageUrl", App20Utils.getCurrentAppId() > 0 ? MultiAppConfigInfo.appIcon : getString(R.string.text_share_tencent_qq_qzone_images));
                					}
								}
                    		  getTencent().shareToQQ(InviteGroupMemberListActivity.this, params, null);
                              
							}
                        }
                    }
                }
            });                
        }

		@Override
		public void onClick(View v) {
			// Routes by view id: the WeChat and QQ cells fetch an invite link first, while the
			// contacts cell opens InviteLocalContactsListActivity with the same group id extra.
			int clickID = v.getId();
			//微信分享
			if (clickID == R.id.cell_invite_wechat) {
				//请求邀请链接
				shareInvite(0);
			} 
			//QQ分享
			else if(clickID == R.id.cell_invite_qq){
				//请求邀请链接
				shareInvite(1);
			}
			//手机通讯录
			else if (clickID == R.id.cell_invite_mobile) {
				Intent intent = new Intent(InviteGroupMemberListActivity.this, InviteLocalContactsListActivity.class);
				intent.putExtra("extra_longGroupId", groupId);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 确定点击事件
	 */
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		
		// Built on the first confirm and reused on later ones.
		private AlertDialog dialog;
		
		@Override
		public void onClick(View v) {
			// An empty selection only shows a toast; the dialog is not opened.
			if (memberAdapter.selectedUids.isEmpty()) {
				getActivityHelper().showToast(R.string.jmessage_chat_text_please_choose_user_first);
			} else {
				if (dialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(InviteGroupMemberListActivity.this);
					builder.setMessage(R.string.jmessage_chat_text_confirm_invite_group_member);
					builder.setNegativeButton(R.string.text_cancel, DialogListeners.cancelListener);
					builder.setPositiveButton(R.string.text_invite, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sendInvites();
						}
					});
					dialog = builder.create();
				}
				dialog.show();
			}
		}

		// Builds one JSON description of the group and sends it to each selected uid, skipping -1
		// and 0. Each sent uid is added to invitedUids so its row cannot be chosen again, and the
		// selection is cleared. If nothing was sent, as when group is null, the screen stays open;
		// otherwise it shows a success toast and finishes.
		final void sendInvites() {
			boolean invitation = false;
			if (group != null && !memberAdapter.selectedUids.isEmpty()) {
				//发送邀请组之bean
				JSONObject groupObject = new JSONObject();
				// A failed put is only logged, and the partly filled object is still sent.
				try {
					groupObject.put("groupId", group.mGroupId);
					groupObject.put("groupName", group.mGroupName);
					groupObject.put("memberCount", group.mMemberCount);
					groupObject.put("groupAvatar", group.mAvatar);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
				for (Long uid : memberAdapter.selectedUids) {
					if (uid != -1L && uid != 0) {
						ChatAccountHelper.sendInvitation(null, groupObject, uid, 0);
						memberAdapter.invitedUids.add(uid);
						invitation = true;
					}
				}
				memberAdapter.selectedUids.clear();
			}
			if (invitation) {
				getListView().invalidateViews();
				getActivityHelper().showToast(R.string.jmessage_chat_text_sent_invite_successful);
				int selectedCount = memberAdapter.selectedUids.size();
				if (selectedCount > 0) {
					getNavigationBarHelper().setRightButton(getString(R.string.text_ok) + "(" + selectedCount + ")", this);
				} else {
					getNavigationBarHelper().setRightButton(getString(R.string.text_ok), this);
				}
				finish();
			}
		}
	};
	
	/**
	 * 列表项点击事件
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts the header count so a list position maps to an adapter index; a tap on the
			// header gives a negative index, and the null check on adapterBean below guards the
			// result.
			UserAdapterBean adapterBean = memberAdapter.getBeanAt(position - getListView().getHeaderViewsCount());
			
			//群信息未加载时重新读取
			if (group == null) {
				group = ChatDbHelper.getGroup(groupId);
			}
			// A row toggles only when the group is known and the user is not self, not disabled in
			// choose mode, not already invited from this screen, and not a member, joining or
			// invited to the group. Any other tap does nothing.
			if (group != null && adapterBean != null && memberAdapter != null && memberAdapter.chooseMode) {
				if (adapterBean.mUid != getCurrentUser().uid && !adapterBean.mIsDisableAtChooseMode) {
					//过滤成员
					if (!memberAdapter.invitedUids.contains(adapterBean.mUid)){
						if(!group.isMember(adapterBean.mUid)){
							if(!group.isJoining(adapterBean.mUid)){
								if(!group.isInvited(adapterBean.mUid)){
									if (memberAdapter.selectedUids.contains(adapterBean.mUid)) {
										memberAdapter.selectedUids.remove(adapterBean.mUid);
									} else {
										memberAdapter.selectedUids.add(adapterBean.mUid);
									}
									// Redraws the rows to show the new check state, then relabels
									// the right button with the count, such as the OK text
									// followed by (3) for three selected, and binds it to
									// confirmClickListener.
									getListView().invalidateViews();
									int selectedCount = memberAdapter.selectedUids.size();
									if (selectedCount > 0) {
										getNavigationBarHelper().setRightButton(getString(R.string.text_ok) + "(" + selectedCount + ")", confirmClickListener);
									} else {
										getNavigationBarHelper().setRightButton(getString(R.string.text_ok), confirmClickListener);
									}
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * 查询所有的好友列表
	 */
	private final Cursor queryFriends() {
		// Orders friends by upper-case first letter, then lower-case pinyin, then mViewType
		// descending, so that rows sharing an initial sit together for the side bar.
		return database.query(getDbPath(), null, null, null, null, null, "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC");
	}
	
	/** 刷新cursor */
	public final void refreshCursor() {
		if (cursor == null) {
			cursor = queryFriends();
			memberAdapter.changeCursor(cursor);
		} else {
			cursor.requery();
		}
		memberAdapter.notifyDataSetChanged();
		memberAdapter.updateSections();
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	public void loadData(boolean isAutoLoad) {
	  	dataLoading = isAutoLoad;
	    prepareForLaunchData(dataLoading);

	    // Calls reset on the business DAO rather than querying rows here; the list is refreshed
	    // only when a FriendsLoadedEvent arrives.
	    BizAdapterBeanDao.getMainActivity(getMainActivity()).reset();
        //首次登陆加载提示
        if (BizAdapterBeanDao.getMainActivity(getMainActivity()).getCount() == 0) {
            if (getCurrentUser().getCredit() >= 500) {
                if (mPtrFrameLayout != null) {
                    TextView ptrHeaderTextView = (TextView)mPtrFrameLayout.getHeader().findViewById(R.id.ptr_classic_header_rotate_view_header_title);
                    if (ptrHeaderTextView != null) {
                        ptrHeaderTextView.setText(R.string.text_loading_my_friends_wait);
                    }
                }
            }
        }
	}
	
	/**
	 * Runs on the main thread for each FriendsLoadedEvent. It does nothing while the activity is
	 * finishing or the database is closed; otherwise it refreshes the list and ends the load
	 * started by loadData.
	 */
	public void onEventMainThread(FriendsLoadedEvent event) {
		if(event != null && !isFinishing()) {
			if (database != null && database.isOpen()) {
				refreshCursor();
				notifyLaunchDataCompleted(dataLoading, true);
			}
		}
	}	

	@Override
	protected void onResume() {
		// On each resume, replaces invitedUids with the uids stored for this user and group, so
		// rows invited earlier stay unselectable.
		memberAdapter.invitedUids.clear();
		memberAdapter.invitedUids.addAll(TempInviteMyFriendsToImGroupStore.getInvitedUids(getCurrentUser().uid, groupId));
		super.onResume();
	}
}
