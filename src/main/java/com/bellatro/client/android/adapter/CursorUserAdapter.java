package com.bellatro.client.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.ActivityHelper;
import com.bellatro.client.android.db.AdapterBeanDao;
import com.quadavik.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * User rows ({@code R.layout.item_user}) over a cursor of the friends' table: user rows and letter
 * header rows (mViewType 1) in letter order. In choose mode rows show whether their uid is selected
 * or already invited.
 */
public class CursorUserAdapter extends CursorAdapter {

    public View.OnClickListener mOnUserClickListener, userClickListener;
    public View.OnClickListener mOnChatClickListener, chatClickListener;
    public View.OnClickListener mOnActionClickListener;
    /** Source type given to the shown users (tells the add-contact action where it came from). */
    public int mSourceType;
    /** The industry list beside the rows is shown: rows leave out their buttons. */
    public boolean mIsIndustryListVisible;
    public boolean chooseMode;
    /** Users beyond this many cannot be selected (0 = no limit). */
    public int maxSelectCount;
    public final Set<Long> selectedUids = new HashSet<Long>();
    public final Set<Long> invitedUids = new HashSet<Long>();
    /** Helper of the screen; its user click opens the avatar's profile when no listener is set. */
    public ActivityHelper activityHelper;

    private final UserAdapterUtils rows;
    private final HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

    public CursorUserAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        rows = new UserAdapterUtils(context, null);
    }

    /** The row at the cursor's position. */
    public static UserAdapterBean getUserAdapterBean(Cursor cursor) {
        return AdapterBeanDao.fromCursor(cursor, UserAdapterBean.class);
    }

    /** The user at that position with its choose state; null for header rows and outside the list. */
    public UserAdapterBean getBeanAt(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
            return null;
        }
        UserAdapterBean bean = withState(getUserAdapterBean(cursor));
        return bean.mViewType == 1 ? null : bean;
    }

    /** Letter header rows are no users: they take no tap or long press. */
    @Override
    public boolean isEnabled(int position) {
        return getBeanAt(position) != null;
    }

    private UserAdapterBean withState(UserAdapterBean bean) {
        if (mSourceType != 0) {
            bean.mSourceType = mSourceType;
        }
        boolean selected = selectedUids.contains(bean.mUid);
        bean.mIsChoosedAtEditableOrChooseable = selected || invitedUids.contains(bean.mUid);
        bean.mIsDisableAtChooseMode = invitedUids.contains(bean.mUid)
                || (!selected && maxSelectCount > 0 && selectedUids.size() >= maxSelectCount);
        return bean;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        UserAdapterUtils.UserViewHolder holder = rows.new UserViewHolder();
        return rows.createItemView(rows.inflater, holder, R.layout.item_user);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        boolean buttons = !mIsIndustryListVisible;
        rows.userClickListener = mOnUserClickListener != null ? mOnUserClickListener : userClickListener != null
                ? userClickListener : activityHelper != null ? activityHelper.userClickListener : null;
        rows.chatClickListener = !buttons ? null : mOnChatClickListener != null ? mOnChatClickListener : chatClickListener;
        rows.actionClickListener = buttons ? mOnActionClickListener : null;
        rows.chooseMode = chooseMode;
        ((UserAdapterUtils.UserViewHolder) view.getTag()).bind(withState(getUserAdapterBean(cursor)));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        buildLetterIndex();
        return old;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        buildLetterIndex();
    }

    /** Maps each section letter to the position of its first row. */
    public void buildLetterIndex() {
        letterPositions.clear();
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        int column = cursor.getColumnIndex("mUNameUpperCaseFirstChar");
        for (int i = 0; column >= 0 && cursor.moveToPosition(i); i++) {
            String letter = cursor.getString(column);
            if (letter != null && !letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
            }
        }
    }

    public void updateSections() {
        buildLetterIndex();
    }

    /** Position of the first row of that letter, -1 when none. */
    public int getPositionForLetter(String letter) {
        Integer position = letterPositions.get(letter);
        return position == null ? -1 : position;
    }

    public int getPositionByLetter(String letter) {
        return getPositionForLetter(letter);
    }
}
