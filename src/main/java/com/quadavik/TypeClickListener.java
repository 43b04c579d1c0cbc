/*
 * Lets the user pick a group type. The first click loads the types from the service into two
 * parallel arrays and then shows the picker. Later clicks reuse the cached arrays. Picking an
 * entry writes its value into the activity's groupType and shows its name on the type button.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类监听
 */
class TypeClickListener implements View.OnClickListener {

	final CreateGroupInfoActivity activity;
	
	/**
	 * Parallel arrays: typeValues[i] is the value for the name typeNames[i].
	 */
	String[] typeNames;
	Integer[] typeValues;
	
	TypeClickListener(CreateGroupInfoActivity target) {
		activity = target;
	}
	
	void showTypePicker() {
		new AlertDialog.Builder(activity.getMainActivity())
		.setItems(typeNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picked index selects from both arrays.
				activity.groupType = typeValues[which];
				// The formatted string goes through Html.fromHtml, so any markup in the format
				// resource is rendered on the button.
				activity.typeButton.setText(Html.fromHtml(activity.getString(
						R.string.format_select_group_type, typeNames[which])));
			}
		})
		.setNegativeButton(R.string.text_cancel, DialogListeners.dismissListener)
		.show();
	}
	
	void loadGroupTypes() {
		// 请求分类
		activity.getActivityHelper().showLoadingDialog();

		activity.getAppService().getGroupTypes(
				new ApiCallback() {
					public void handleResult(final JSONObject jo, final ServiceCallback.RequestInfo ri)
							throws Exception {
						// Result.content must exist, and each entry needs dictName and dictValue,
						// or the getters throw JSONException.
						JSONArray contents = JSONUtils.getJSONObject(
								jo, "Result", JSONUtils.EMPTY_JSONOBJECT)
								.getJSONArray("content");
						typeNames = new String[contents.length()];
						typeValues = new Integer[contents.length()];
						for (int i = 0; i < contents.length(); ++i) {
							typeNames[i] = contents.getJSONObject(i)
									.getString("dictName");
							typeValues[i] = contents.getJSONObject(i)
									.getInt("dictValue");
						}
						
						// 显示分类选择菜单
						showTypePicker();
					}

					@Override
					public void onError(Exception ex) {
						activity.getActivityHelper().dismissProgressDialog();
						activity.getActivityHelper()
								.handleException(null, ex);
					}

					@Override
					public void onFinish(Object result, ServiceCallback.RequestInfo ri) throws Exception {
						// 隐藏等待框
						activity.getActivityHelper().dismissProgressDialog();
						handleResult((JSONObject) result, ri);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// If the server returned no types, the cache stays empty and the next click requests them
		// again.
		if (typeNames == null || typeNames.length == 0) {
			loadGroupTypes();
		}
		else {
			showTypePicker();
		}
	}
}
