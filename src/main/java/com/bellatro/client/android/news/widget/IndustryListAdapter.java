/*
 * Shows a list of industries, each with a name and a logo, plus a leading "my collection" entry
 * built by convert, which reads the static context set in the adapter constructor. getView reuses
 * one ViewHolder per row view; bindData sets the name and hands the id to that row's image loader.
 * The loader shows a logo from a 25-entry in-memory LruCache, or starts an AsyncTask that shows
 * any disk-cached bytes, then fetches the image over HTTP with If-Modified-Since and stores the
 * bytes, the header and the decoded bitmap. While a non-idle scroll state is reported, downloads
 * wait until idle and are then resubmitted through the static Timer and the Handler.
 * notifyDataSetChanged moves industries with click counts up behind the collection entry before
 * refreshing.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.http.HttpThread;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.service.ServiceCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IndustryListAdapter extends BaseAdapter {

	public static class IndustryAdapterBean {

		public int mId;
		public String mName;

		public IndustryAdapterBean(int industryId, String industryName) {
			mId = industryId;
			mName = industryName;
		}

		/**
		 * A missing "id" yields -1 and a missing "name" yields an empty string; the name is
		 * trimmed.
		 */
		public IndustryAdapterBean(JSONObject json) throws JSONException {
			mId = JSONUtils.getInt(json, "id", -1);
			mName = JSONUtils.getString(json, "name", "").trim();
		}

		/**
		 * Returns an empty list for empty input; otherwise the collection entry comes first, then
		 * one bean per JSON object in array order. Reads the static mContext, so an adapter must
		 * have been constructed first, and it rewrites the static collection_number.
		 */
		public static List<IndustryAdapterBean> convert(JSONArray json) throws JSONException {
			List<IndustryAdapterBean> list = new ArrayList<IndustryAdapterBean>();
			if (StringUtils.isNotEmpty(json)) {
				int n = json.length();
				CollectionService collectionService =  CollectionService.getServiceInstance(mContext);
				List<?> listLengh = collectionService.queryAll();
				collection_number = listLengh.size();
				// The COLLECTION_TAG id makes setIndustryId show the fixed collection logo instead
				// of downloading; with three saved items the label ends in "(3)".
				list.add(new IndustryAdapterBean(COLLECTION_TAG, "我的收藏("+collection_number+")"));
				for (int i = 0; i < n; i++) {
					IndustryAdapterBean adapterBean = new IndustryAdapterBean(json.getJSONObject(i));
					list.add(adapterBean);
				}
			}
			return list;
		}
	}

	/**
	 * 远程图片加载成功本地缓存
	 */
	class RemoteIndustryPictureImageParcel implements AbsListView.OnScrollListener {
		/**
		 * 图片显示控件
		 */
		ImageView mImageView;

		/**
		 * Starts at 0, so binding id 0 first does nothing, because setIndustryId ignores an
		 * unchanged id.
		 */
		int mIndustryId;

		String mImageUrl;

		/**
		 * 是否已被加载过
		 */
		boolean mExecuted;

		/**
		 * Starts idle, so downloads begin at once until onScrollStateChanged reports another
		 * state.
		 */
		int mScrollState = SCROLL_STATE_IDLE;

		/**
		 * Cleared in onPostExecute and cancelled when the row is rebound to another id.
		 */
		DownloadTask mCurrentTask;

		public RemoteIndustryPictureImageParcel(ImageView view) {
			mImageView = view;
		}

		/**
		 * Clearing the tag makes the next cached image fade in again.
		 */
		private void loadDefaultImage() {
			mImageView.setImageResource(R.drawable.sqt_loadingbackground);
			mImageView.setBackgroundResource(R.drawable.sqt_no_fill_transparent_bg);
			mImageView.setTag(R.id.tag_image_set, null);
		}

		/**
		 * 设置缓存图片
		 */
		private void setCacheImage() {
			// The logo is drawn as the background behind a transparent foreground; the tag keeps
			// the fade-in to once until loadDefaultImage resets it.
			BitmapDrawable drawable = mIndustryLogoCaches.get(mIndustryId);

			if (drawable != null && drawable.getBitmap() != null
					&& !drawable.getBitmap().isRecycled()) {
				mImageView.setImageResource(R.drawable.sqt_no_fill_transparent_bg);
				mImageView.setBackgroundDrawable(drawable);
				Object tag = mImageView.getTag(R.id.tag_image_set);
				if (null == tag) {
					mImageView.startAnimation(AnimationUtils.loadAnimation(mContext,
							android.R.anim.fade_in));
					mImageView.setTag(R.id.tag_image_set, true);
				}
			}
		}

		/**
		 * 删除当前的图片使用的缓存
		 */
		void deleteCurrentCache() {
			// Removing the last-modified file too means the next request carries no
			// If-Modified-Since header.
			getAppService().getCacheFile(getCacheFileName()).delete();
			getAppService().getCacheFile(getCacheFileLastModifiedName()).delete();
		}

		/**
		 * A usable bitmap in memory is shown directly; otherwise the placeholder is shown and a
		 * download starts only when idle.
		 */
		protected void executeTask() {
			if (isCached()) {
				this.setCacheImage();
			} else {
				loadDefaultImage();
				try {
					/* 在非滚动的状态下， 提交异步请求获取图片资源 */
					if (mScrollState == SCROLL_STATE_IDLE) {
						mCurrentTask = new DownloadTask();
						mCurrentTask.execute();
						mExecuted = true;
					} else {
						// Left false so scheduleTask can submit this row once scrolling stops.
						mExecuted = false;
					}
				} catch (RejectedExecutionException e) {
				}

			}
		}

		public String getCacheFileLastModifiedName() {
			return "industry/" + mIndustryId + "-last-modified";
		}

		/**
		 * 返回当前图片使用的缓存文件名称
		 */
		public String getCacheFileName() {
			return "industry/" + mIndustryId + ".png";
		}

		/**
		 * A recycled bitmap counts as not cached, so it is downloaded again.
		 */
		final boolean isCached() {
			BitmapDrawable drawable = mIndustryLogoCaches.get(mIndustryId);
			if (null != drawable) {
				return drawable.getBitmap() != null && !drawable.getBitmap().isRecycled();
			}

			return false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			/* 当停止滚动时 */
			if (mScrollState == SCROLL_STATE_IDLE) {
				scheduleTask();
			}
		}

		protected void scheduleTask() {
			// The TimerTask runs on the shared timer thread after 10 ms; executeTask touches
			// views, so it is posted to the Handler. mExecuted is set right after posting, so
			// repeated idle events queue only one run.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					/* 如果当前对象未被加载， 提交远程获取图片，并更新图片控件 */
					if (!mExecuted) {
						mHander.post(new Runnable() {
							@Override
							public void run() {
								executeTask();
							}
						});
						mExecuted = true;
					}
				}
			}, 10);
		}

		public void setIndustryId(int industryId) {
			// Rebinding a row to the same id keeps its current image and task.
			if (mIndustryId != industryId) {
				if (null != mCurrentTask) {
					// processData stores under the current mIndustryId, so an old task left
					// running could file the previous industry's image under the new id.
					mCurrentTask.cancel();
				}
				mIndustryId = industryId;
				if (COLLECTION_TAG == mIndustryId) {
					mImageView.setImageResource(R.drawable.sqt_no_fill_transparent_bg);
					mImageView.setBackgroundResource(R.drawable.sqt_collection_logo);
					Object tag = mImageView.getTag(R.id.tag_image_set);
					if (null == tag) {
						mImageView.startAnimation(AnimationUtils.loadAnimation(mContext,
								android.R.anim.fade_in));
						mImageView.setTag(R.id.tag_image_set, true);
					}
				} else {
					// For id 7 the path is "/files/pic/industry/7000_logo.png".
					mImageUrl = com.bellatro.client.android.service.ServiceManager.BASE_URL + "/files/pic/industry/"
							+ (mIndustryId * 1000) + "_logo.png";

					executeTask();
				}
			}
		}

		/**
		 * 远程行业背景图片异步下载任务
		 */
		class DownloadTask extends AsyncTask<String, Void, String> {

			/**
			 * Read on the background thread and in the HTTP callbacks, but set from the UI thread
			 * by cancel.
			 */
			private volatile boolean mCancelTask = false;

			public DownloadTask() {
			}

			/**
			 * Runs on the UI thread from onPreExecute; returns true whenever disk bytes exist,
			 * even if decoding them failed.
			 */
			private boolean loadCache() {
				byte[] cache = null;
				cache = getAppService().getCache(getCacheFileName());
				processData(cache);

				return (cache != null && cache.length > 0);
			}

			/**
			 * 下载远程数据
			 */
			private void loadNew() {
				HttpThread imageLoader = getAppService().createHttpThread(
						mImageUrl, HttpMethod.GET, null,
						new ServiceCallback<byte[]>() {

							@Override
							public void onCache(byte[] myCache, ServiceCallback.RequestInfo requestInfo)
									throws Exception {
							}

							@Override
							public void onComplete() {
							}

							@Override
							public void onError(Exception e) {
								if (e instanceof HttpStatusException) {
									int status = ((HttpStatusException) e).getStatusCode();
									// A 404 on a live task removes the stale cached image and its
									// timestamp.
									boolean flag = !mCancelTask;
									if (flag && status == 404) {
										/* 删除失败的试图加载的图片缓存 */
										deleteCurrentCache();
									}
								}
							}

							@Override
							public void onFinish(byte[] result, ServiceCallback.RequestInfo requestInfo)
									throws Exception {
								// Empty or cancelled results leave both the disk cache and the
								// LruCache untouched; the last-modified value is stored only
								// alongside fresh bytes.
								if (result != null && result.length > 0 && !mCancelTask) {
									processData(result);
									/* 刷数据缓存 */
									getAppService().putCache(getCacheFileName(), result);
									if (requestInfo != null && requestInfo.headers != null
											&& !mCancelTask) {
										String lastmodified = requestInfo.headers.get("last-modified");
										if (StringUtils.isNotEmpty(lastmodified)) {
											getAppService().putCache(
													getCacheFileLastModifiedName(),
													lastmodified.getBytes("utf-8"));
										}
									}
								}
							}

							@Override
							public void onProgress(int pos, int count) {
							}

							@Override
							public void onStart() {
							}

						});

				String lm = null;

				// The stored header is sent back as If-Modified-Since so the server can decide
				// whether the file changed.
				byte[] cache = getAppService().getCache(getCacheFileLastModifiedName());
				if (null != cache && cache.length > 0) {
					try {
						lm = new String(cache, "utf-8");
					} catch (UnsupportedEncodingException e) {
						LogUtils.printStackTrace(e);
					}
				}

				/* 刷新http header头， 该参数的作用是判断文件是否需要更新 */
				if (StringUtils.isNotEmpty(lm)) {
					imageLoader.addHeader("If-Modified-Since", lm);
				}

				imageLoader.run();
			}

			/**
			 * 处理图片数据
			 */
			private void processData(byte[] bytesData) {
				// Bytes that do not decode are treated as corrupt and their cache files are
				// deleted; a bitmap decoded after cancellation is recycled instead of cached.
				if (null != bytesData && bytesData.length > 0 && !mCancelTask) {
					try {
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytesData, 0,
								bytesData.length);
						if (null != bitmap) {
							if (!mCancelTask) {
								mIndustryLogoCaches.put(mIndustryId, new BitmapDrawable(bitmap));
							} else {
								bitmap.recycle();
							}
						} else {
							/* 删除错误的图片缓存 */
							deleteCurrentCache();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/**
			 * The flag is set before cancel(true), so the callbacks stop storing results even if
			 * that call throws.
			 */
			public void cancel() {
				try {
					mCancelTask = true;
					cancel(true);
				} catch (Exception e) {
				}
			}

			@Override
			protected String doInBackground(String... params) {

				// Skips the collection id (negative) and the initial 0, as well as a missing URL.
				if ((mIndustryId > 0) && StringUtils.isNotEmpty(mImageUrl)
						&& !mCancelTask) {
					loadNew();
				}

				return null;
			}

			@Override
			public void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!mCancelTask) {
					setCacheImage();
				}
				// Cleared so a later setIndustryId does not cancel a task that has already
				// finished.
				mCurrentTask = null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Disk-cached bytes are shown at once, before the network refresh in
				// doInBackground.
				if (loadCache()) {
					RemoteIndustryPictureImageParcel.this.setCacheImage();
				}
			}
		}
	}

	private class ViewHolder {

		TextView mTextView;

		RemoteIndustryPictureImageParcel mIndustryPictureImageParcel;

		/**
		 * Position must be within getCount, since getItem indexes the list directly.
		 */
		synchronized void bindData(int position) {

			IndustryAdapterBean item = getItem(position);
			mTextView.setText(item.mName);
			mIndustryPictureImageParcel.setIndustryId(item.mId);
		}
	}

	public static final int COLLECTION_TAG = -1000;
	private static int collection_number;
	private static Context mContext;
	/**
	 * Static, so every adapter shares one timer thread for the delayed submissions.
	 */
	protected static final Timer mTimer = new Timer();
	protected final Handler mHander = new Handler();
	private List<IndustryAdapterBean> mIndustryDatas = new ArrayList<IndustryAdapterBean>();

	private LayoutInflater mInflater;

	/**
	 * Plain LruCache counts entries, so at most 25 industry logos stay in memory.
	 */
	private LruCache<Integer, BitmapDrawable> mIndustryLogoCaches = new LruCache<Integer, BitmapDrawable>(
			25);

	/**
	 * Overwrites the static context used by convert and by every service lookup.
	 */
	public IndustryListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public boolean addAll(Collection<? extends IndustryAdapterBean> collection) {
		return mIndustryDatas.addAll(collection);
	}

	public void clear() {
		mIndustryDatas.clear();
	}

	public NewsAppServiceImpl getAppService() {
		return NewsAppServiceImpl.getServiceInstance(mContext);
	}

	@Override
	public int getCount() {
		return mIndustryDatas.size();
	}

	@Override
	public IndustryAdapterBean getItem(int position) {
		return mIndustryDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when notifyDataSetChanged reorders items.
		return position;
	}

	public final IndustryClickService getNewsIndustryClickCountServicer() {
		return IndustryClickService.getServiceInstance(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row view keeps its holder and image loader, so setIndustryId's unchanged-id
		// check applies across rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.sqt_item_grid_industry, null);
			holder.mIndustryPictureImageParcel = new RemoteIndustryPictureImageParcel(
					(ImageView) convertView.findViewById(R.id.image));
			holder.mTextView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bindData(position);
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Each count moves at most one matching industry, in the order the counts are returned.
		IndustryClickService iservice = getNewsIndustryClickCountServicer();
		List<IndustryClickCountBean> counts = iservice.queryAll(1);
		int moved = 0;
		for(int k=0; k<counts.size(); k++){
			Log.i("RMT", counts.get(k).mId+"--id:count--"+counts.get(k).mCount);
			// Starting at 1 keeps the collection entry at index 0.
			for(int i=1; i<mIndustryDatas.size(); i++){
				if(counts.get(k).mId == mIndustryDatas.get(i).mId){
					// The matched entry is taken out and put right after the entries already
					// moved. Example: [C, A, B, D] with counts [D] becomes [C, D, A, B].
					mIndustryDatas.add(moved+1, mIndustryDatas.remove(i));
					moved++;
					break;
				}
			}
		}
		super.notifyDataSetChanged();
	}
	

	/**
	 * Only empties the in-memory logos; disk cache files remain.
	 */
	public void recycleResouces() {
		if (null != mIndustryLogoCaches) {
			mIndustryLogoCaches.evictAll();
		}
	}
}
