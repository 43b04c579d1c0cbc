/*
 * First level of the industry picker. It lists top-level industries from ProductIndustryConstant,
 * each with a Volley-loaded icon and a description joined from its child names, and adds a leading
 * "all industries" row with an empty code unless chooseType is 1. Picking a row either returns the
 * empty code to the activity, or replaces R.id.center with IndustryTwoFragment for that code and
 * removes any third level. A row is picked by an item click, by a leftward fling at once, or by a
 * diagonal fling with a leftward part, which is applied when scrolling stops. The flinging and
 * pendingSelect flags, reset on each touch-down, keep a fling from also counting as an item click.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.image.BitmapCache;

import java.util.ArrayList;

/**
 * 行业的一级分类
 */
public class IndustryChooseOneFragment extends Fragment implements View.OnTouchListener {

    public ListView listView;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public IndustryListAdapter2 adapter;
    GestureDetector gestureDetector = null;
    int selectedPosition = -1;
    private String[] excludedCodes;

    private int chooseType =0;
    private boolean showType = false;

    /**
     * Only the start event e1 is used, so the row is the one where the gesture began; a point off
     * any row gives ListView.INVALID_POSITION (-1).
     */
    public int getPositionAt(MotionEvent e1, MotionEvent e2) {
        float x = e1.getX();
        float y = e1.getY();
        return listView.pointToPosition((int) x, (int) y);
    }

    /**
     * position must be a valid index into codes, because getCodeAt uses ArrayList.get. An empty
     * iuCode returns result_iu_code with RESULT_OK and closes the activity, unless chooseType is
     * 1; any other code opens the second level.
     */
    public void selectIndustry(int position) {

        IndustryUniteCode code = adapter.getCodeAt(position);

        if (StringUtils.isEmpty(code.iuCode) && chooseType != 1) {
            Intent data = new Intent();
            data.putExtra("result_iu_code", code.iuCode);
            getActivity().setResult(FragmentActivity.RESULT_OK, data);
            getActivity().finish();
        } else {


            transaction = fragmentManager.beginTransaction();

            detailFragment = new IndustryTwoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", code.iuCode);
            bundle.putBoolean("show_type", showType);
            detailFragment.setArguments(bundle);

            // The slide-in animation is used only when no second level is shown yet; replacing an
            // existing one happens without it.
            Fragment tagFragment = fragmentManager.findFragmentByTag("industryTwoFragment");
            if (tagFragment == null) {
                transaction.setCustomAnimations(R.anim.in_frag_from_right, 0);
            }
            transaction.replace(R.id.center, detailFragment, "industryTwoFragment");
            Fragment threeFragment = fragmentManager.findFragmentByTag("threeFragment");
            if (threeFragment != null) {
                // setCustomAnimations applies to operations added after it, so the replace keeps
                // its enter animation and this remove gets the exit one.
                transaction.setCustomAnimations(0, R.anim.in_frag_from_left);
                transaction.remove(threeFragment);
            }
            transaction.commit();
            // Divider lines stay hidden while a second level is open; the activity's back handling
            // turns them on again.
            adapter.setLineVisible(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();

        // Arguments are required; both values must be read before the adapter is built, because
        // loadItems and its add filter use them.
        chooseType = getArguments().getInt("type");
        showType = getArguments().getBoolean("show_type");

        adapter = new IndustryListAdapter2(getActivity());
    }

    @Override
    public void onDestroy() {
        // Stops the Volley queue the adapter created in its constructor.
        adapter.mQueue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.industry_choose_one_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list1);

        listView.setAdapter(adapter);
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clicks produced by a gesture classified as a fling are ignored, since onFling
                // already handled it.
                if (!flinging) {
                    selectedPosition = position;

                    selectIndustry(position);
                }
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Applies a diagonal-fling selection once the list comes to rest.
                        // pendingSelect stays set until the next onDown, and the INVALID_POSITION
                        // check skips flings that started off any row.
                        if (pendingSelect && selectedPosition != ListView.INVALID_POSITION) {
                            selectIndustry(selectedPosition);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every listener callback returns false, so the list still gets each touch for scrolling
        // and item clicks.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch clears the previous gesture's state before it can be classified
            // again.
            pendingSelect = false;
            flinging = false;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception here, for example from an invalid position, is caught so the gesture
            // is ignored.
            try {
                // Distances are in pixels and velocities in pixels per second. Example: a start at
                // (300,400) and an end at (150,360) move 40 up and 150 left, so with both speeds
                // above 200 the row is recorded as pending rather than selected at once.
                if ((e1.getY() - e2.getY()) > 20 && Math.abs(velocityY) > 200) { // 向上滑动
                    if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                        selectedPosition = getPositionAt(e1, e2);
                        pendingSelect = true;
                        flinging = true;
                    }

                }
                else if ((e2.getY() - e1.getY()) > 20 && Math.abs(velocityY) > 200) { // 向下滑动
                    if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                        selectedPosition = getPositionAt(e1, e2);
                        pendingSelect = true;
                        flinging = true;
                    }
                }
                else if ((e1.getX() - e2.getX()) > 20 && (Math.abs(velocityX) > 200)) { // 向左滑动，导致列表项选中
                    flinging = true;
                    selectedPosition = getPositionAt(e1, e2);
                    selectIndustry(selectedPosition);
                }
                else if ((e2.getX() - e1.getX()) > 20 && Math.abs(velocityX) > 200) { // 向右滑动
                }
            } catch (Exception e) {
                // nothing
            }
            // Returning false leaves the fling to the list's own scrolling.
            return false;
        }
    }

    IndustryTwoFragment detailFragment;
    private boolean pendingSelect;
    private boolean flinging;

    public class IndustryListAdapter2 extends BaseAdapter {

        /**
         * Anonymous list whose add runs through addIfAllowed; clear and get are unchanged. A code
         * in excludedCodes is rejected; otherwise it is kept when iuCode is empty, related count
         * is above 0, or showType is set.
         */
        final ArrayList<IndustryUniteCode> codes = new ArrayList<IndustryUniteCode>() {

            // Returns whether the code was stored; loadItems relies on false to skip the matching
            // description.
            public boolean addIfAllowed(IndustryUniteCode code) {
                if (excludedCodes != null && excludedCodes.length > 0 && code != null) {
                    boolean allowed = true;
                    for (String excludedCode : excludedCodes) {
                        if (code.iuCode.equals(excludedCode)) {
                            allowed = false;
                            break;
                        }
                    }

                    if (!allowed) {
                        return allowed;
                    }
                }

                // 只加入“全部行业”、有关联数量的行业，或在显示全部时加入
                if (!StringUtils.isNotEmpty(code.iuCode) || code.industryRelatedCount > 0 || showType) {

                    return super.add(code);
                }
                return false;
            }

            @Override
            public boolean add(IndustryUniteCode code) {
                return addIfAllowed(code);
            }

        };
        /**
         * Parallel to codes by index, so descriptions.get(i) describes codes.get(i); the "all" row
         * gets an empty string.
         */
        final ArrayList<String> descriptions = new ArrayList<String>();

        boolean lineVisible = true;

        /**
         * Set at the end of loadItems; getCount reports this cached value, not the live list size.
         */
        int count;
        private class ViewHolder {
            ImageView image;
            TextView name;
            TextView info;
            ImageView line;
        }

        ImageLoader imageLoader;
        RequestQueue mQueue;

        /**
         * Items load in the constructor, so the fragment's chooseType and showType must already be
         * set.
         */
        public IndustryListAdapter2(Context context) {
            mQueue = Volley.newRequestQueue(context);
            imageLoader = new ImageLoader(mQueue, new BitmapCache());
            loadItems();
        }

        public IndustryUniteCode getCodeAt(int position) {
            return codes.get(position);
        }

        final void loadItems() {
            codes.clear();
            if (chooseType != 1) { // 类型1以外的情况下都加入“全部行业”
                // The "all" row has an empty code and a localized name, and getView tells it apart
                // by that name.
                codes.add(new IndustryUniteCode("", "", getString(R.string.text_all_industry), "", 0));
                descriptions.add("");
            }
            IndustryUniteCode[] firstIndustryCollection = ProductIndustryConstant.getFirstIndustryCollection();
            for (IndustryUniteCode industryUniteCode : firstIndustryCollection) {
                // Rejected codes skip both lists, which keeps codes and descriptions aligned.
                if (!codes.add(industryUniteCode)) {
                    continue;
                }
                String description = null;
                IndustryUniteCode[] childIndustries = ProductIndustryConstant.list(industryUniteCode.iuCode);
                // Child names are joined with a full-width comma: children A, B and C give
                // "A，B，C".
                for (int index = 0; index < childIndustries.length; index += 1) {
                    IndustryUniteCode childIndustry = childIndustries[index];
                    if (StringUtils.isNotEmpty(childIndustry.name)) {
                        if (index == 0) {
                            description = childIndustry.name;
                        } else {
                            description += "，" + childIndustry.name;
                        }
                    }
                }
                descriptions.add(description);
            }
            count = codes.size();
            onDataLoaded();
        }

        public void setLineVisible(boolean visibility) {
            lineVisible = visibility;
        }

        void onDataLoaded() {
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getCodeAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_industry_choose1, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.info = (TextView) convertView.findViewById(R.id.info);
                viewHolder.line = (ImageView) convertView.findViewById(R.id.line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Other rows load their icon URL with cpp_bg as both the placeholder and the error
            // image; the "all" row uses a fixed icon and hides the description.
            if (!getCodeAt(position).name.equals(getString(R.string.text_all_industry)))
            {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.image, R.drawable.cpp_bg,
                        R.drawable.cpp_bg);
                imageLoader.get(getCodeAt(position).icon, listener);
                viewHolder.info.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.image.setImageResource(R.drawable.ic_all_industry);
                viewHolder.info.setVisibility(View.GONE);
            }

            viewHolder.name.setText(getCodeAt(position).name);

            if (descriptions.size() > 0) {
                viewHolder.info.setText(descriptions.get(position));
            }

            viewHolder.line.setVisibility(lineVisible ? View.VISIBLE : View.INVISIBLE);

            // The row matching selectedPosition is highlighted; -1 matches none.
            convertView.setBackgroundResource(selectedPosition == position ? R.color.industry_2 : R.color.white);

            return convertView;
        }
    }
}
