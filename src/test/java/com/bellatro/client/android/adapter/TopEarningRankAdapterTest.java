package com.bellatro.client.android.adapter;

import static org.junit.Assert.*;

import android.view.View;

import com.bellatro.client.android.adapterbean.TopEarningRankAdapterBean;
import com.quadavik.A4TestCase;
import com.quadavik.R;
import com.quadavik.app.timeline.UserTimelineListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** TL-4 rows of the top-earnings ranking: medals for the first three, numbers after; the avatar opens the user. */
public class TopEarningRankAdapterTest extends A4TestCase {

    @Test
    public void medalsNumbersAndAvatar() throws Exception {
        UserTimelineListActivity host = open(UserTimelineListActivity.class);
        TopEarningRankAdapter ranks = new TopEarningRankAdapter(host, host.getListView());
        List<TopEarningRankAdapterBean> beans = new ArrayList<TopEarningRankAdapterBean>();
        for (int i = 1; i <= 4; i++) {
            TopEarningRankAdapterBean b = new TopEarningRankAdapterBean();
            b.mRank = i;
            b.mUserUid = 10000 + i;
            b.mUserName = "卖家" + i;
            b.mShowUserRevenue = i * 100 + "元";
            beans.add(b);
        }
        ranks.addItems(beans);
        View first = ranks.getView(0, null, host.getListView()), fourth = ranks.getView(3, null, host.getListView());
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_number).getVisibility());
        assertEquals("卖家1|100元|", texts(first));
        assertEquals(View.INVISIBLE, fourth.findViewById(R.id.icon_number).getVisibility());
        assertEquals("4|卖家4|400元|", texts(fourth));
        fourth.findViewById(R.id.user_icon).performClick();
        assertEquals(10004L, started(host).getLongExtra("extra_uid", 0));
    }
}
