/*
 * Shows one user's avatar full screen, titled with the user's name, with a progress bar until the
 * image arrives. onCreate reads the user id, avatar address and name from the launching intent and
 * closes at once if any of them is missing, then hands the avatar to the shared image loader.
 * onDestroy drops that image from the loader's memory cache.
 */
package com.quadavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.ImageLoader;

/**
 * 查看用户头像
 *
 */
final public class ViewUserIconActivity extends AbstractBaseActivity {

	private long userId; 
	private String userAvatar; 
	private String userName; 
	
	private ProgressBar loadingBar;
	private ImageView avatarView;

    @Override
    protected int getActivityFinishAnimationAction() {
    	return 1;
    }
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.view_user_icon);
		super.onCreate(savedInstanceState); 
		
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		avatarView = (ImageView)findViewById(R.id.image);
		
		Bundle bundle = getIntent().getExtras();
		// The id defaults to -1, so a missing id fails the check below just like a zero or
		// negative one. An empty avatar or name also ends the screen before the title or loader is
		// touched.
		userId = bundle.getLong("extra_userId", -1L);
		userAvatar = bundle.getString("extra_userAvater");
		userName = bundle.getString("extra_userName");
		
		if(userId <= 0 || StringUtils.isEmpty(userAvatar) || StringUtils.isEmpty(userName)) {
			finish();
			return;
		}
		getNavigationBarHelper().titleText.setText(userName);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        
        loadingBar.setVisibility(View.VISIBLE);
        // The callback is attached to the view as a tag before displayImage runs. Its only job is
        // to hide the progress bar when it is called.
        avatarView.setTag(R.id.tag_callback, new ImageLoader.Callback() {
			@Override
			public void call(Bitmap bitmap, ImageLoader.LoadInfo loadInfo) {
				loadingBar.setVisibility(View.GONE);
			}
		});
		mImageLoader.displayImage(avatarView, userAvatar);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mImageLoader != null) {
            mImageLoader.removeMemoryCache(userAvatar);
        }
    }
}
