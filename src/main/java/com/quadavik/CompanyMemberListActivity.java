/*
 * Lists the members of one company, loading 20 users per page. The company id comes from the
 * launching intent. loadData requests the page that the base class chooses for a reload or a
 * load-more, and the base class parses the JSON reply through parseUserList and appends the users.
 * The completion call reports whether that page added no users.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.quadavik.event.ContactChangeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司成员列表
 */
public class CompanyMemberListActivity extends AbstractUserListActivity{
    
    /** 企业ID */
	private int companyId;
	
	/**
	 * 当前是在重载还是在加载更多
	 */
	private boolean reloading;
	

	
	/**
	 * 解析联系人列表
	 * @param json json对象
	 * @return 解析后的用户列表
	 * @throws JSONException
	 */
	@Override
	public Collection<? extends UserAdapterBean> parseUserList(final JSONObject json) throws JSONException{
		// A missing Result object or members array falls back to an empty one, so a malformed
		// reply yields an empty list instead of an exception.
		return UserAdapterBean.fromJsonArray(this, JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT), "members", JSONUtils.EMPTY_JSONARRAY),false);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void loadData(boolean reloading) {
		// Kept in a field because the asynchronous callback reads it after this method returns.
		this.reloading = reloading;
		prepareForLaunchData(this.reloading);
		
		// The page size is fixed at 20 users per request.
		getAppService().getCompanyMembers(companyId, getPage(this.reloading), 20, new ApiCallback() {

			public void handleResult(JSONObject json, ServiceCallback.RequestInfo requestInfo)
					throws Exception {
				//解析用户列表，并更新数据
			    notifyLaunchDataCompleted(CompanyMemberListActivity.this.reloading, appendUserList(CompanyMemberListActivity.this.reloading, json)==0);
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResult((JSONObject) o, requestInfo);
			}
		});
	}
	
	@Override
	public void onEventMainThread(ContactChangeEvent event) {
		// Only delegates to the base handler.
		super.onEventMainThread(event);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the launching intent carries no company id; that value is still sent
        // to getCompanyMembers.
        companyId= getIntent().getIntExtra("extra_companyId", -1);
        
        //3. init navigation bar
        getNavigationBarHelper().titleTextView.setText(R.string.text_company_member);
        getNavigationBarHelper().showLeftButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
    }
}
