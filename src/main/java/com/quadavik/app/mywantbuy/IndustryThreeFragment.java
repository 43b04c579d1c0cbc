/*
 * Shows the third level of an industry picker as a list. The industries under the parent code
 * passed in the "id" argument are loaded once into ThreeLevelAdapter. Tapping a row returns that
 * row's code to the hosting activity with RESULT_OK and finishes it, and a rightward fling removes
 * this fragment. Touches on the list go through onTouch into a GestureDetector whose
 * ThreeFlingListener sets the isSwiping and shouldPop flags; the click and scroll-idle listeners
 * read those flags. Closing also clears the highlighted row of the fragment tagged
 * "industryTwoFragment".
 */
package com.quadavik.app.mywantbuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.ImageLoader;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.ArrayList;

public class IndustryThreeFragment extends Fragment implements View.OnTouchListener {

	String industryId;
	private String[] excludeIds;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private ListView listView;
	private ThreeLevelAdapter adapter;
	/**
	 * Set by a flat rightward fling and cleared at the next touch-down; while it is true, item
	 * clicks are ignored.
	 */
	private boolean isSwiping;
	/**
	 * Set by a diagonal rightward fling and acted on only when the list's scroll state next
	 * becomes idle, so the close waits for the fling scroll to stop.
	 */
	private boolean shouldPop;
	Fragment currentFragment;
	private boolean showType;
	GestureDetector gestureDetector = null;

	/**
	 * Removes this fragment with only an exit animation (enter 0), then sets the level-two
	 * fragment's selectedPosition to -1 and redraws it so no row there stays highlighted; that
	 * step is skipped when no fragment has the tag.
	 */
	public void closeThreeFragment() {
		transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(0, R.anim.in_frag_from_left);
		transaction.remove(currentFragment);
		transaction.commit();
		IndustryTwoFragment twoFragment = (IndustryTwoFragment) fragmentManager.findFragmentByTag("industryTwoFragment");
		if (twoFragment != null) {
			twoFragment.selectedPosition = -1;
			twoFragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentManager = this.getFragmentManager();
		// The arguments must be present: "id" is the parent industry code whose children are
		// listed. industryId has to be set before the adapter is built, because the adapter's
		// constructor calls reload(), which reads it.
		Bundle args = getArguments();
		industryId = args.getString("id");
		showType = args.getBoolean("show_type");
		adapter = new ThreeLevelAdapter(getActivity());
		currentFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.industry_choose_three_fragment, container, false);

		listView = (ListView) rootView.findViewById(R.id.list3);
		listView.setAdapter(adapter);
		// The detector gets every list touch through onTouch, so onTouch relies on this having run
		// first.
		gestureDetector = new GestureDetector(getActivity(), new ThreeFlingListener());
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 滚动停止
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// shouldPop is reset at each onDown, so a plain scroll that ends idle does not
					// close the fragment; only a diagonal fling from the same gesture does.
					if (shouldPop) {
						transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(0, R.anim.in_frag_from_left);
						transaction.remove(currentFragment);
						transaction.commit();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisiableItem, int visiableItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View v, int position, final long id) {
				// 滑动手势进行中时忽略单击
				if (isSwiping) {
					return;
				}
				IndustryUniteCode selectedIndustry = adapter.getIndustry(position);
				Intent result = new Intent();
				// The chosen code goes back under "result_iu_code", and finishing the activity
				// ends the whole picker, not just this level.
				result.putExtra("result_iu_code", selectedIndustry.iuCode);
				getActivity().setResult(FragmentActivity.RESULT_OK, result);
				getActivity().finish();

			}
		});

		return rootView;
	}

	class ThreeFlingListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Clears both flags at the start of every gesture so a previous fling's state never
			// carries over.
			isSwiping = false;
			shouldPop = false;
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {

				// Distances are in pixels and velocities in pixels per second. Example: down at
				// (100,300), up at (250,260), velocity (800,-500) gives 40 up (>20) and 150 right
				// (>120). That sets shouldPop, and closing waits for scroll idle; with under 120
				// px of rightward travel nothing happens.
				if ((e1.getY() - e2.getY()) > 20 && Math.abs(velocityY) > 200) { // 斜上
					if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
						shouldPop = true;
					}
				}
				// 表示手指从上向下滑
				else if ((e2.getY() - e1.getY()) > 20 && Math.abs(velocityY) > 200) { // 斜下
					if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
						shouldPop = true;
					}

				} else if ((e1.getX() - e2.getX()) > 20 && Math.abs(velocityX) > 200) {

				} else if ((e2.getX() - e1.getX()) > 20 && Math.abs(velocityX) > 200) {
					// 横向滑动超过了之前定义的距离值
					isSwiping = true;
					// A flat rightward fling of more than 20 px closes at once, e.g. from
					// (100,300) to (150,295) at velocity 600. A flat leftward fling lands in the
					// empty branch above and changes nothing.
					closeThreeFragment();
				}

			} catch (Exception e) {
			}
			// False leaves the event unconsumed; an exception in the checks is swallowed and also
			// ends here.
			return false;
		}

	}

	private class ThreeLevelAdapter extends BaseAdapter {

		/**
		 * add is routed through addFiltered, so reload's plain add calls are filtered. A code in
		 * excludeIds is dropped; otherwise an item is kept if its iuCode is empty, its
		 * industryRelatedCount is above zero, or showType is set. Example: with showType false, a
		 * coded item with count 0 is skipped.
		 */
		final ArrayList<IndustryUniteCode> items = new ArrayList<IndustryUniteCode>() {

			@SuppressWarnings("rawtypes")
			public boolean addFiltered(IndustryUniteCode object) {
				if (excludeIds != null && excludeIds.length > 0 && object != null) {
					for (String excludeId : excludeIds) {
						if (object.iuCode.equals(excludeId)) {
							return false;
						}
					}
				}

				// 去除为空的项，但是有时候对于有些item，是没有关联产品或求购，但需要显示出来。
				if (!StringUtils.isNotEmpty((object).iuCode) || (object).industryRelatedCount > 0 || showType) {
					return super.add(object);
				} else {
					return false;
				}
			}

			@Override
			public boolean add(IndustryUniteCode object) {
				return addFiltered(object);
			}
		};

		ImageLoader imageLoader;
		/**
		 * Fixed at reload time; getCount returns it rather than items.size(), so the row count
		 * changes only through reload().
		 */
		int count;

		public ThreeLevelAdapter(Context context) {
			this.imageLoader = new ImageLoader(context, 2, R.drawable.transparent);
			reload();
		}

		public IndustryUniteCode getIndustry(int position) {
			return items.get(position);
		}

		final void reload() {
			items.clear();

			IndustryUniteCode[] industrys = ProductIndustryConstant.list(IndustryThreeFragment.this.industryId);
			for (IndustryUniteCode industry : industrys) {
				items.add(industry);
			}
			count = items.size();
			onDataChanged();
		}

		void onDataChanged() {
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return getIndustry(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThreeItemHolder threeItemHolder = null;
			if (convertView == null) {
				threeItemHolder = new ThreeItemHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_industry_choose3, null);
				threeItemHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				threeItemHolder.countView = (TextView) convertView.findViewById(R.id.count);
				threeItemHolder.lineView = (ImageView) convertView.findViewById(R.id.line);

				// The holder is kept as the row's tag so a recycled row reuses its child views
				// without another findViewById.
				convertView.setTag(threeItemHolder);
			} else {
				threeItemHolder = (ThreeItemHolder) convertView.getTag();
			}

			// 直接填充IuCode对象里的代码名称
			threeItemHolder.nameView.setText(getIndustry(position).name);
			// 直接填充IuCode对象相关数
			threeItemHolder.countView.setText("(" + getIndustry(position).industryRelatedCount + ")");
			// In show_type mode the count label is hidden, matching the filter that then also
			// keeps zero-count items.
			threeItemHolder.countView.setVisibility(showType ? View.GONE : View.VISIBLE);

			return convertView;

		}

		private class ThreeItemHolder {
			TextView nameView;
			TextView countView;
			ImageView lineView;
		}

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// onDown and onFling return false, so the ListView still receives these events for
		// scrolling and item clicks.
		return gestureDetector.onTouchEvent(event);
	}

}
