/*
 * Shows the second level of the industry picker. TwoLevelAdapter lists the children of the "id"
 * code, and choosing a row either opens an IndustryThreeFragment for that row's children in
 * R.id.right or, if the row has none, returns its code to the activity and finishes it. A row is
 * chosen by a tap, by a flat leftward fling on it, or by a diagonal leftward fling that is carried
 * out once scrolling stops. Rightward flings go back through navigateBack. TwoFlingListener talks
 * to the click and scroll listeners through the swiping, pendingSelect and pendingBack flags.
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

public class IndustryTwoFragment extends Fragment implements View.OnTouchListener {

	String industryId;
	private String[] excludeIds;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private ListView listView;
	/**
	 * Public so IndustryThreeFragment can redraw it after clearing selectedPosition.
	 */
	public TwoLevelAdapter adapter;
	private boolean swiping = false;
	/**
	 * Holds the most recently created level-three fragment; the one on screen is looked up by the
	 * "threeFragment" tag.
	 */
	IndustryThreeFragment threeFragment;
	Fragment self;
	/**
	 * Row drawn in the highlight color and the row a deferred select acts on; -1 means none, as
	 * set when the level-three fragment closes.
	 */
	int selectedPosition;
	private boolean showType;
	// 与下面的onTouch联合使用的手势检测
	GestureDetector gestureDetector = null;

	public class TwoLevelAdapter extends BaseAdapter {

		/**
		 * Same filter as at level three: excluded codes are dropped, and unless showType is set,
		 * so are items with a non-empty code and a zero related count.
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
		 * Fixed at reload time, so getCount reflects items only as of the last reload().
		 */
		int count;

		public TwoLevelAdapter(Context context) {
			imageLoader = new ImageLoader(context, 2, R.drawable.transparent);
			reload();
		}

		public IndustryUniteCode getIndustry(int position) {
			return items.get(position);
		}

		final void reload() {
			items.clear();
			IndustryUniteCode[] industrys = ProductIndustryConstant.list(IndustryTwoFragment.this.industryId);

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
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TwoItemHolder twoItemHolder = null;
			if (convertView == null) {
				twoItemHolder = new TwoItemHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_industry_choose2, null);
				twoItemHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				twoItemHolder.countView = (TextView) convertView.findViewById(R.id.count);
				twoItemHolder.lineView = (ImageView) convertView.findViewById(R.id.line);
				convertView.setTag(twoItemHolder);
			} else {
				twoItemHolder = (TwoItemHolder) convertView.getTag();
			}
			twoItemHolder.nameView.setText(getIndustry(position).name);
			twoItemHolder.countView.setText("(" + getIndustry(position).industryRelatedCount + ")");

			// Only the row equal to selectedPosition gets the highlight color, which is why
			// selectIndustry redraws the list after changing it.
			twoItemHolder.nameView
					.setTextColor(selectedPosition == position ? getResources().getColor(R.color.trend_name_color)
							: getResources().getColor(R.color.gray));
			twoItemHolder.countView
					.setTextColor(selectedPosition == position ? getResources().getColor(R.color.trend_name_color)
							: getResources().getColor(R.color.gray));
			twoItemHolder.countView.setVisibility(showType ? View.GONE : View.VISIBLE);
			return convertView;

		}

		private class TwoItemHolder {
			TextView nameView;
			TextView countView;
			ImageView lineView;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// industryId must be read before the adapter is built, since its constructor loads the
		// rows from it.
		fragmentManager = this.getFragmentManager();
		Bundle args = getArguments();
		industryId = args.getString("id");
		showType = args.getBoolean("show_type");
		adapter = new TwoLevelAdapter(getActivity());
		self = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.industry_choose_tow_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.list2);
		listView.setAdapter(adapter);
		gestureDetector = new GestureDetector(getActivity(), new TwoFlingListener());

		listView.setOnTouchListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 滚动停止
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// A deferred select takes priority over a deferred back; selectedPosition >= 0
					// skips a fling that started on no row, where pointToPosition gave -1.
					if (pendingSelect && selectedPosition >= 0) {
						selectIndustry(selectedPosition);
					} else if (pendingBack) {
						navigateBack();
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
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

				// 滑动手势进行中时忽略单击
				if (swiping) {
					return;
				}
				selectedPosition = position;
				selectIndustry(selectedPosition);

			}
		});

		return rootView;
	}

	public void navigateBack() {

		// One transaction removes either the level-three fragment, when one is shown, or else this
		// fragment, so one back step closes one level.
		transaction = fragmentManager.beginTransaction();
		Fragment threeFragment = fragmentManager.findFragmentByTag("threeFragment");
		// 存在三级碎片时先关闭三级，否则关闭当前二级
		if (threeFragment != null) {
			transaction.setCustomAnimations(0, R.anim.in_frag_from_left);
			transaction.remove(threeFragment);
		} else {
			transaction.setCustomAnimations(0, R.anim.in_frag_from_left);
			transaction.remove(self);
			// Going back to level one shows that list's line again and clears its highlight.
			IndustryChooseOneFragment oneFragment = (IndustryChooseOneFragment) fragmentManager.findFragmentByTag("oneFragment");
			if (oneFragment != null) {
				oneFragment.adapter.setLineVisible(true);
				oneFragment.selectedPosition = -1;
				oneFragment.adapter.notifyDataSetChanged();
			}
		}
		transaction.commit();
	}

	public void selectIndustry(int position) {
		IndustryUniteCode industry = adapter.getIndustry(position);
		if (industry != null) {
			// 如果存在下一级行业，显示下一级行业，否则直接返回id
			IndustryUniteCode[] industrys = ProductIndustryConstant.list(industry.iuCode);
			if (industrys.length > 0) {
				transaction = fragmentManager.beginTransaction();
				threeFragment = new IndustryThreeFragment();
				Bundle args = new Bundle();
				args.putString("id", industry.iuCode);
				args.putBoolean("show_type", showType);
				threeFragment.setArguments(args);
				// 三级碎片尚未显示时才播放进入动画
				if (fragmentManager.findFragmentByTag("threeFragment") == null) {
					transaction.setCustomAnimations(R.anim.in_frag_from_right, 0);
				}
				// replace clears the R.id.right container first, so at most one level-three
				// fragment is shown there.
				transaction.replace(R.id.right, threeFragment, "threeFragment");
				transaction.commit();
			} else {

				Intent result = new Intent();
				result.putExtra("result_iu_code", industry.iuCode);
				getActivity().setResult(FragmentActivity.RESULT_OK, result);
				getActivity().finish();
			}
		}
		// 刷新选中状态
		adapter.notifyDataSetChanged();
	}

	/**
	 * Set by diagonal flings and carried out when the list's scroll state next becomes idle; both
	 * are cleared in onDown.
	 */
	private boolean pendingSelect;
	private boolean pendingBack;

	class TwoFlingListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Clears all gesture flags at each new touch so nothing carries over from an earlier
			// fling.
			swiping = false;
			pendingSelect = false;
			pendingBack = false;
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// 表示手指从下向上滑
				if ((e1.getY() - e2.getY()) > 20 && Math.abs(velocityY) > 200) { // 斜上
					if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
						int currentPosition = getPositionAt(e1, e2);
						selectedPosition = currentPosition;
						pendingSelect = true;
						swiping = true;
					}
					if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
						pendingBack = true;
					}
				}
				// 表示手指从上向下滑
				else if ((e2.getY() - e1.getY()) > 20 && Math.abs(velocityY) > 200) { // 斜下
					if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
						int currentPosition = getPositionAt(e1, e2);
						selectedPosition = currentPosition;
						pendingSelect = true;
						swiping = true;
					} else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
						pendingBack = true;
					}
				} else if ((e1.getX() - e2.getX()) > 20 && Math.abs(velocityX) > 200) {
					// 手指从右向左滑动(横滑)
					swiping = true;
					// A flat leftward fling selects at once. If the start point is on no row, the
					// -1 position makes getIndustry throw, and the catch below absorbs it, leaving
					// selectedPosition at -1.
					int currentPosition = getPositionAt(e1, e2);
					selectedPosition = currentPosition;
					selectIndustry(selectedPosition);

				} else if ((e2.getX() - e1.getX()) > 20 && Math.abs(velocityX) > 200) {
					// 横向滑动超过了之前定义的距离值
					swiping = true;
					// A flat rightward fling of more than 20 px goes back at once.
					navigateBack();
				}

			} catch (Exception e) {
			}
			// The event is left unconsumed so the list keeps scrolling and clicking.
			return false;
		}
	}

	/**
	 * Only the starting point is used, so the row chosen is the one the finger landed on, not
	 * where it lifted.
	 */
	public int getPositionAt(MotionEvent e1, MotionEvent e2) {
		float x = e1.getX();
		float y = e1.getY();
		int curentlyIndex = listView.pointToPosition((int) x, (int) y);
		return curentlyIndex;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// onDown and onFling return false, so the ListView still receives these touches.
		return gestureDetector.onTouchEvent(event);
	}
}
