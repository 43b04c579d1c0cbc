package com.bellatro.client.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * User rows ({@code R.layout.item_user}): a list adapter over UserAdapterBean rows, and the row
 * builder used on its own (list view null) for a single user block. Each button of a row is shown
 * only when its listener is set, and carries the user in the tags R.id.tag_user_uid, tag_uname,
 * tag_tel and tag_bean.
 */
public class UserAdapterUtils extends AbstractBaseAdapter {

    /** Avatar. */
    public View.OnClickListener userClickListener, contextHelper;
    /** Chat button. */
    public View.OnClickListener chatClickListener;
    /** Action button (add contact). */
    public View.OnClickListener actionClickListener, userActionListener, contactActionListener;
    /** Call button. */
    public View.OnClickListener callListener;
    /** More button. */
    public View.OnClickListener optionClickListener, moreActionListener;
    /** The whole row (single user blocks). */
    public View.OnClickListener profileListener;
    /** Rows show the chosen state (mIsChoosedAtEditableOrChooseable) with a check mark. */
    public boolean chooseMode;

    public UserAdapterUtils(Context context, ViewGroup listView) {
        super(context, listView);
    }

    public UserAdapterBean getUser(int position) {
        return (UserAdapterBean) getAdapterBean(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(mInflater, new UserViewHolder(), R.layout.item_user);
        }
        ((UserViewHolder) convertView.getTag()).bind(getUser(position));
        return convertView;
    }

    public View createItemView(LayoutInflater inflater, UserViewHolder holder, int layoutRes) {
        View view = inflater.inflate(layoutRes, adapterView, false);
        holder.init(view);
        return view;
    }

    public View createView(LayoutInflater inflater, ItemHolder holder, int layoutRes) {
        return createItemView(inflater, holder, layoutRes);
    }

    /** The users sorted by section letter, then pinyin (the order of the letter side bar). */
    public static Collection<? extends UserAdapterBean> sortMembers(Collection<? extends UserAdapterBean> users) {
        List<UserAdapterBean> list = new ArrayList<UserAdapterBean>(users);
        Collections.sort(list, new Comparator<UserAdapterBean>() {
            @Override
            public int compare(UserAdapterBean a, UserAdapterBean b) {
                int c = letterKey(a).compareTo(letterKey(b));
                return c != 0 ? c : a.mUNameLowerCasePinyin.compareTo(b.mUNameLowerCasePinyin);
            }
        });
        return list;
    }

    /** "#" sorts after the letters. */
    private static String letterKey(UserAdapterBean bean) {
        return "#".equals(bean.mUNameUpperCaseFirstChar) ? "~" : bean.mUNameUpperCaseFirstChar;
    }

    private static String join(String a, String b) {
        a = a == null ? "" : a.trim();
        b = b == null ? "" : b.trim();
        return a.length() > 0 && b.length() > 0 ? a + " " + b : a + b;
    }

    /** One user row; section header rows (mViewType 1) show only their letter. */
    public class UserViewHolder {
        View root, userLayout, check, action, call, more;
        /** The send-message control (callers attach a product card to it). */
        public View chat;
        TextView section, name, info;
        SimpleDraweeView icon;

        void init(View view) {
            root = view;
            section = (TextView) view.findViewById(R.id.text_section);
            userLayout = view.findViewById(R.id.user_info_layout);
            icon = (SimpleDraweeView) view.findViewById(R.id.user_icon);
            name = (TextView) view.findViewById(R.id.text_name);
            info = (TextView) view.findViewById(R.id.text_company);
            check = view.findViewById(R.id.check);
            chat = view.findViewById(R.id.button_chat);
            action = view.findViewById(R.id.button_action);
            call = view.findViewById(R.id.button_call);
            more = view.findViewById(R.id.button_more);
            view.setTag(this);
        }

        public void bind(UserAdapterBean bean) {
            boolean header = bean.mViewType == 1;
            section.setVisibility(header ? View.VISIBLE : View.GONE);
            userLayout.setVisibility(header ? View.GONE : View.VISIBLE);
            if (header) {
                section.setText(bean.mSplitWord);
                return;
            }
            name.setText(bean.mChineseName);
            info.setText(join(bean.mCompany, bean.mJob));
            if (bean.mAvatar != null && bean.mAvatar.length() > 0) {
                icon.setImageURI(Uri.parse(bean.mAvatar));
            } else {
                icon.setImageDrawable(null);
            }
            attach(icon, userClickListener != null ? userClickListener : contextHelper, bean, false);
            attach(chat, chatClickListener, bean, true);
            attach(action, actionClickListener != null ? actionClickListener
                    : userActionListener != null ? userActionListener : contactActionListener, bean, true);
            attach(call, callListener, bean, true);
            attach(more, optionClickListener != null ? optionClickListener : moreActionListener, bean, true);
            if (bean.mApplyId != 0 && actionClickListener != null) {
                // A join application: 同意 and 拒绝 while it waits, then its state.
                ((TextView) action).setText(bean.mApplyStatus == 0 ? R.string.text_apply_accept
                        : bean.mApplyStatus == 1 ? R.string.text_apply_accepted : R.string.text_apply_refused);
                ((TextView) more).setText(R.string.text_apply_refuse);
                action.setEnabled(bean.mApplyStatus == 0);
                more.setVisibility(bean.mApplyStatus == 0 ? View.VISIBLE : View.GONE);
            }
            if (profileListener != null) {
                attach(root, profileListener, bean, false);
            }
            check.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
            check.setSelected(bean.mIsChoosedAtEditableOrChooseable);
            check.setEnabled(!bean.mIsDisableAtChooseMode);
            root.setTag(R.id.tag_user_uid, bean.mUid);
        }

        private void attach(View view, View.OnClickListener listener, UserAdapterBean bean, boolean hideWithoutListener) {
            if (hideWithoutListener) {
                view.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            }
            view.setOnClickListener(listener);
            view.setClickable(listener != null);
            view.setTag(R.id.tag_user_uid, bean.mUid);
            view.setTag(R.id.tag_uname, bean.mChineseName);
            view.setTag(R.id.tag_tel, bean.mPhone);
            view.setTag(R.id.tag_bean, bean);
        }
    }

    /** The single-row holder of screens showing one user. */
    public class ItemHolder extends UserViewHolder {
        /** The row's chat button; a quote screen puts its quote card on it (R.id.tag_json_4). */
        public View buyButton;

        @Override
        void init(View view) {
            super.init(view);
            buyButton = chat;
        }
    }
}
