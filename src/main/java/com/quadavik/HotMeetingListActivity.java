/*
 * Shows a paged list of meetings loaded from the app service. On a refresh while the adapter is
 * still empty, it first fills the list from the disk cache on a background thread. It then
 * requests the network page from the UI thread. The `refreshing` flag set by loadData is read
 * later by the shared callback, which uses it to choose replace or append and to decide whether to
 * rewrite the cache. A successful refresh response is saved under ".hotMeetingList", the same key
 * loadCachedMeetings reads. With the quick-open extra, tapping a row opens that meeting's check-in
 * user list.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 热门展会列表
 * 
 * <p>
 * 展会列表
 */
public final class HotMeetingListActivity extends AbstractMeetingListActivity {

	/**
	 * Set by every loadData call and read when a response arrives, so a newer loadData changes how
	 * an older pending response is treated.
	 */
	private boolean refreshing;

	/**
	 * Scratch list filled from the cache on the background thread, then handed to the adapter on
	 * the UI thread.
	 */
	private final List<MeetingAdapterBean> meetingList = new ArrayList<MeetingAdapterBean>();

	/**
	 * True when the intent asks for rows to open the check-in user list; otherwise no item click
	 * listener is set here.
	 */
	private boolean quickOpenCheckIn;

	/**
	 * One callback serves both the cache-first path and the direct network path.
	 */
	private ServiceCallback<JSONObject> requestCallback = new ApiCallback() {
		public void handleResult(final JSONObject result, RequestInfo requestInfo)
				throws Exception {
			// The count returned for this page is what tells the base class whether the page came
			// back empty.
			final int meetingCount = appendMeetings(refreshing, result);
			notifyLaunchDataCompleted(refreshing, meetingCount == 0);
			// Only successful refresh responses are written, so load-more pages never overwrite
			// the cached list.
			if (refreshing && requestInfo.isSuccess) {
				getFileDiskCacheHelper().saveCache(
						".hotMeetingList", requestInfo.response);
			}
		}

		// Failures go to the base class's launch-failure handling instead of touching the adapter.
		@Override
		public void onError(Exception ex) {
			notifyLaunchDataFail(ex);
		}

		@Override
		public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
			// onFinish only casts and forwards, so handleResult holds all result handling.
			handleResult((JSONObject) result, requestInfo);
		}
	};

	@Override
	public Collection<? extends MeetingAdapterBean> parseMeetings(final JSONObject result) throws JSONException {
		// A missing "Result" or "MeetingArray" falls back to an empty object or array instead of
		// throwing at these lookups.
		JSONObject data = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray array = JSONUtils.getJSONArray(data, "MeetingArray", JSONUtils.EMPTY_JSONARRAY);
		
		return MeetingAdapterBean.fromJSONArray(array);
	}

	/**
	 * Does nothing unless a refresh is in progress.
	 */
	private void loadCachedMeetings() {
		if (refreshing) {
			// 获取缓存的热门展会列表
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					// Cleared first so rows left over from an earlier run cannot mix with this
					// cache read.
					meetingList.clear();

					final JSONObject oResult = getFileDiskCacheHelper().readJSONObject(
							".hotMeetingList");
					// A missing or unparsable cache only logs; the network request below still
					// runs.
					if (JSONUtils.isNotEmpty(oResult)) {
						try {
							meetingList.addAll(parseMeetings(oResult));
						} catch (final Exception e) {
							LogUtils.printStackTrace(e);
						}
					}

					// Adapter changes and the network call are moved to the UI thread, and the
					// request starts only after the cached rows are shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							meetingAdapter.clearItems();
							meetingAdapter.addItems(meetingList);						
							meetingAdapter.notifyDataSetChanged();

							meetingList.clear();

							// 加载网络数据
							getAppService().getHotMeetingList(
									getPage(refreshing),
									requestCallback);
						}
					});
				}
			});
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void loadData(final boolean refreshing) {
		this.refreshing = refreshing;
		prepareForLaunchData(this.refreshing);

		// The cache is used only for a refresh with nothing displayed yet; refreshes over existing
		// rows and load-more requests go straight to the network.
		if (refreshing && meetingAdapter.isEmpty()) {
			loadCachedMeetings();
		} else {
			// 加载网络数据
			getAppService().getHotMeetingList(
					getPage(this.refreshing), requestCallback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// 获取活动标题
		final String labelTitle = getIntent().getStringExtra(
				"extra_labelTitle");
		// Defaults to false when the extra is absent.
		quickOpenCheckIn = getIntent().getBooleanExtra(
				"extra_quickOpenCheckInUserList", false);

		if (quickOpenCheckIn) {
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view,
						final int position, final long id) {
					// The clicked row's meeting id is passed on, and the target screen is told to
					// hide its right navigation control.
					final MeetingAdapterBean meeting = (MeetingAdapterBean) parent.getItemAtPosition(position);
					startActivity(new Intent(getMainActivity(),
							MeetingCheckinUserListActivity.class)
							.putExtra("extra_meetingId", meeting.mMeetingId)
							.putExtra("extra_hideNavRightControl",
									true));
				}
			});
		}

		// 设置标题
		getNavigationBarHelper().titleView
				.setText(StringUtils.isEmpty(labelTitle) ? getString(R.string.text_hot_exhibition)
						: labelTitle);

		// 设置导航栏
		getNavigationBarHelper().initControls();
		// Hidden after initControls so this screen shows no right-hand action.
		getNavigationBarHelper().rightControl.setVisibility(View.INVISIBLE);
	}
}
