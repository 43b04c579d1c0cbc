/*
 * Shows images in a swipeable pager and saves the visible one to external storage. onCreate builds
 * one PhotoView per URL and opens on the URL from extra_imageUrl. The adapter maps each pager
 * position onto both lists by modulo, so two or more images page endlessly. Each view stores its
 * loaded bitmap as a tag for the save button to read. onDestroy drops every URL from the image
 * loader's memory cache.
 */
package com.quadavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class LookImageActivity extends AbstractBaseActivity {
	private String imageUrl;
	private ViewPager viewPager;
	private ProgressBar loadingBar;
	private ArrayList<String> imageUrls;

	/**
	 * Holds one view per entry of imageUrls, in the same order, including any doubling done in
	 * onCreate.
	 */
	private ArrayList<PhotoView> photoViews;
	
	/**
	 * 保存按钮点击响应函数
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = viewPager.getCurrentItem();
			// The pager position can be near Integer.MAX_VALUE, so it is reduced by modulo to an
			// index into both lists.
			PhotoView photoView = photoViews.get(position % photoViews.size());
			String imageUrl = imageUrls.get(position % imageUrls.size());;
			// Nothing is saved until a finished load has stored a bitmap in the view's tag_bitmap
			// tag.
			if(photoView != null && photoView.getTag(R.id.tag_bitmap) != null) {
				Bitmap bitmap = (Bitmap) photoView.getTag(R.id.tag_bitmap);
				if (bitmap != null && !bitmap.isRecycled()) {
					String fileName = null;
					fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
					if (StringUtils.isNotEmpty((String) null)) {
						Toast.makeText(LookImageActivity.this, R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
					} else {
						String ext = ".jpg";
						// A timestamp goes before the last dot, or at the end with .jpg added if
						// there is no dot: a.png becomes a_<millis>.png and photo becomes
						// photo_<millis>.jpg. The bytes are always JPEG at quality 90, whatever
						// the extension.
						if(fileName.lastIndexOf(".") == -1){
							fileName += "_" + System.currentTimeMillis();
						} else {
							StringBuilder sb = new StringBuilder(fileName);
							sb.insert(fileName.lastIndexOf("."), "_" + System.currentTimeMillis());
							fileName = sb.toString();
							ext = "";
						}
						// The file goes into a folder named with the app name plus 图片 at the
						// external storage root, and that folder is created if missing.
						fileName = "/" + getString(R.string.app_name_trim) + "图片" + "/" + fileName + ext;
						File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + fileName);
						imageFile.getParentFile().mkdirs(); // 建立文件夹
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
						if (IOUtils.writeFile(imageFile, baos.toByteArray())) {
							Toast.makeText(LookImageActivity.this, "已保存至手机sd卡 " + fileName, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LookImageActivity.this, R.string.text_save_failure, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager)view).removeView(photoViews.get(position % photoViews.size()));
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public int getCount() {
			// Two or more views report Integer.MAX_VALUE pages, so swiping never reaches an end; a
			// single view keeps a count of 1.
			if(photoViews.size() > 1) {
				return Integer.MAX_VALUE;
			} else {
				return photoViews.size();
			}
		}
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager)view).addView(photoViews.get(position % photoViews.size()));
			final PhotoView photoView = photoViews.get(position % photoViews.size());
			loadingBar.setVisibility(View.VISIBLE);
			photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// The loader's callback hides the spinner through mHandler and stores the bitmap on
			// the view, which makes the image saveable.
			photoView.setTag(R.id.tag_callback, new ImageLoader.ImageCallback() {
				@Override
				public void call(Bitmap argBitmap, ImageLoader.ImageHolder holder) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							loadingBar.setVisibility(View.GONE);
						}
					});
					holder.imageView.setTag(R.id.tag_bitmap, argBitmap);
				}
			});
			final String imageUrl = imageUrls.get(position % photoViews.size());
			// http URLs go through the image loader; any other value is decoded as a local path,
			// scaled to fit 1280 by 1280.
			if (imageUrl.startsWith("http")) {
				mImageLoader.displayImage(photoView, imageUrl);
			} else {
				Bitmap bitmap = IOUtils.decodeBitmap(imageUrl, 1280, 1280);
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
					loadingBar.setVisibility(View.GONE);
					photoView.setTag(R.id.tag_bitmap, bitmap);
				}
			}
			
			return photoView;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.look_image);
		super.onCreate(savedInstanceState);

		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imageUrl = getIntent().getStringExtra("extra_imageUrl");
		imageUrls = getIntent().getStringArrayListExtra("extra_imageUrlArray");
		// Without extra_imageUrl the activity finishes. A missing or empty list becomes a one-item
		// list holding that URL. indexToPoint ends as the last index whose URL matches it, or 0 if
		// none does.
		if (StringUtils.isEmpty(imageUrl)) {
			finish();
		} else {
			if(imageUrls == null){
				imageUrls = new ArrayList<String>();
			}
			if(imageUrls.isEmpty() && StringUtils.isNotEmpty(imageUrl)) {
				imageUrls.add(imageUrl);
			} 
			int indexToPoint = 0;
			for(int i = 0; i < imageUrls.size();i++) {
				if(imageUrl.equals(imageUrls.get(i))) {
					indexToPoint = i;
				}
			}
			photoViews = new ArrayList<PhotoView>(imageUrls.size());
			for (int i = 0; i < imageUrls.size(); i++) {
				PhotoView imageView = new PhotoView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				photoViews.add(imageView);
			}
			// Lists of 2 or 3 are doubled, views and URLs alike, so at least 4 views rotate. With
			// 3 images both lists grow to 6, and index 4 shows the second image again.
			if (imageUrls.size() > 1 && imageUrls.size() < 4) {
				for (int i = 0; i < imageUrls.size(); i++) {
					PhotoView imageView = new PhotoView(this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					photoViews.add(imageView);
				}
				imageUrls.addAll(imageUrls);
			}
			viewPager.setAdapter(pagerAdapter);
			// Starts near the middle of the range, rounded down to a multiple of the view count so
			// it maps to index 0. With 4 views, 1073741823 minus 3 gives 1073741820. With one
			// image the count is 1, and ViewPager clamps the target to 0.
			int startIndex = (Integer.MAX_VALUE / 2);
			int startPosition = startIndex - (startIndex % photoViews.size());
			viewPager.setCurrentItem(startPosition + indexToPoint);
		}
		
		getNavigationBarHelper().titleView.setText(R.string.text_look_image);
		getNavigationBarHelper().initLeftButton();
		getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(imageUrls != null && !imageUrls.isEmpty()){
			for(String imageUrl : imageUrls){
				if(StringUtils.isNotEmpty(imageUrl)){
					mImageLoader.removeMemoryCache(imageUrl);
				}
			}
		}
	}
}
