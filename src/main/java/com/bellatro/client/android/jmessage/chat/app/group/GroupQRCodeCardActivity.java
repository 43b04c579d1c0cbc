/*
 * Shows a group's QR code card: avatar, name and a QR image generated from text the server
 * returns. onCreate loads the group from the local chat database and closes at once if it is
 * absent. Otherwise it fills in the avatar and name, then requests the QR text. The callback
 * parses the text on the callback thread and posts itself to mHandler, whose run() draws or hides
 * the QR image.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.FrescoImageHelper;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class GroupQRCodeCardActivity extends AbstractBaseActivity {

	private long groupId;

	@ViewInject(R.id.user_icon)
	private SimpleDraweeView avatarView;

	@ViewInject(R.id.text_name)
	private TextView nameView;

	@ViewInject(R.id.icon_qrcode)
	private ImageView qrcodeView;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		return GroupQRCodeCardActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.jmessage_chat_group_qrcode_card);
		super.onCreate(savedInstanceState);
		groupId = getIntent().getLongExtra("extra_longGroupId", 0);
		ImGroupBean bean = ChatDbHelper.getGroup(groupId);
		if (bean == null) {
			finish();
		} else {
			// Avatar source order: the group's URL, then a non-empty cached file under the group's
			// avatar cache key, then the bundled default image.
			if (StringUtils.isNotEmpty(bean.mAvatar)) {//加载群头像
				FrescoImageHelper.display(avatarView, bean.mAvatar);
			} else {
				File file = getAppService().getCacheFile(bean.getAvatarCacheKey());
				if (file != null && file.exists() && file.length() > 0) {
					FrescoImageHelper.display(avatarView, file.getPath());
				} else {
					FrescoImageHelper.display(avatarView, R.drawable.jmessage_chat_group_avatar_default_3x);
				}
			}
			nameView.setText(bean.mGroupName);

			// Three quarters of the screen width, with the division done first: 1080 px gives
			// 1080/4*3 = 810, and 1078 px gives 269*3 = 807.
			final int qrCodeSize = getResources().getDisplayMetrics().widthPixels / 4 * 3;
			// Stays hidden until non-empty QR text arrives.
			qrcodeView.setVisibility(View.GONE);
			getActivityHelper().showLoadingDialog();
			getAppService().getGroupQRCode(groupId, new ServiceCallback() {
				private String qrCodeText = null;

				@Override
				public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
					handleResponse((ImResponse) result, requestInfo);
				}

				public void handleResponse(ImResponse response, RequestInfo requestInfo) throws Exception {
					getActivityHelper().dismissProgressDialog();
					if (response.isSuccess()) {
						// The two modes are checked separately. Plain mode reads the top-level
						// data field and result mode reads Result.data; if both modes are on, the
						// second read wins, and a missing field gives an empty string.
						if (ChatAccountHelper.isPlainDataMode()) {
							qrCodeText = JSONUtils.getString(response.json, "data", "").trim();
						}
						if (ChatAccountHelper.isResultDataMode()) {
							qrCodeText = JSONUtils.getString(JSONUtils.getJSONObject(response.json, "Result", JSONUtils.EMPTY_JSONOBJECT), "data", "").trim();
						}
					}
					// run() is posted after success and failure alike; after a failure qrCodeText
					// stays null and the image stays hidden.
					mHandler.post(this);

				}

				@Override
				public void onError(Exception ex) {
					getActivityHelper().dismissProgressDialog();
					getActivityHelper().showException(ex);
				}

				@Override
				public void run() {
					// The trimmed text is encoded directly into a square bitmap of qrCodeSize
					// pixels.
					if (StringUtils.isNotEmpty(qrCodeText)) {
						String qrCodeUrl = qrCodeText;
						qrcodeView.setVisibility(View.VISIBLE);
						Bitmap qrCodeBitmap = BitmapUtils.createQRCode(qrCodeUrl, qrCodeSize);
						qrcodeView.setImageBitmap(qrCodeBitmap);
					} else {
						qrcodeView.setVisibility(View.GONE);
					}
				}
			});

			// The navigation bar is set up only when the group was found.
			getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_group_qrcode_card);
			getNavigationBarHelper().showBackButton();
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}
	}
}
