/*
 * Adds three row layouts on top of TimelineAdapter. getItemViewType folds several parent types
 * into 45, 46 and 47, getView inflates and prepares the matching layout for a new row, and the
 * parent's getView then fills it.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadavik.R;

public final class TimelineV2Adapter extends TimelineAdapter {

	public TimelineV2Adapter(Context context, ListView listView) {
	    super(context, listView);
    }

	@Override
	public int getItemViewType(int position) {
		// For example, parent type 29 becomes 46 and type 36 becomes 47; types not listed pass
		// through unchanged.
		int itemViewType = super.getItemViewType(position);
		switch (itemViewType) {
		case 7:
		case 8:
		case 10:
		case 15:
		case 35:
			itemViewType = 45;
			break;
		case 29:
		case 31:
			itemViewType = 46;
			break;
		case 30:
		case 33:
		case 36:
			itemViewType = 47;
			break;
		default:
			break;
		}
		return itemViewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows of a remapped type are built here; for any other type convertView stays
		// null and is left to the parent.
		if (convertView == null) {
			AdapterViewHolder holder = new AdapterViewHolder();
			switch (getItemViewType(position)) {
			case 45:
				convertView = inflater.inflate(R.layout.item_timeline_v2_type_global, parent, false);
				initViewHolder(position, convertView, holder);
				break;
			case 46:
				convertView = inflater.inflate(R.layout.item_timeline_v2_type_25_7_8, parent, false);
				initViewHolder(position, convertView, holder);
				break;
			case 47:
				convertView = inflater.inflate(R.layout.item_timeline_v2_type_25_10, parent, false);
				initViewHolder(position, convertView, holder);
				break;
			default:
				break;
			}
			if (convertView != null) {
				convertView.setTag(holder);
			}
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		// One extra type for each of the three added layouts.
		return super.getViewTypeCount() + 3;
	}

}
