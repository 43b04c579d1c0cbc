package main.com.jiutong.client.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;

/**
 * A screen around the expandable list R.id.expand_list of its layout. The subclass loads its data
 * in reloadCart, which runs whenever the screen shows; the empty view shows while the list is empty.
 */
public abstract class AbstractHeaderExpandListActivity extends AbstractBaseActivity {
    private ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ExpandableListView) findViewById(R.id.expand_list);
        View empty = createEmptyView();
        ((ViewGroup) listView.getParent()).addView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadCart(true);
    }

    public ExpandableListView getExpandableListView() {
        return listView;
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    protected String getEmptyText() {
        return "";
    }

    protected View createEmptyView() {
        TextView text = new TextView(this);
        text.setText(getEmptyText());
        return text;
    }

    public abstract void reloadCart(boolean showLoading);

    public void refreshList() {
        reloadCart(false);
    }

    /** The list is complete: the empty view follows the adapter. */
    public void notifyLoadFinished(boolean success, boolean isLastPage) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        listView.getEmptyView().setVisibility(adapter == null || adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
