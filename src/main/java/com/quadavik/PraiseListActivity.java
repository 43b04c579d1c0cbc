package com.quadavik;

/** My praise notices (a tab of TrendCommentNoticeActivity). */
public class PraiseListActivity extends CommentListActivity {

    @Override
    protected int getNoticeType() {
        return 1;
    }
}
