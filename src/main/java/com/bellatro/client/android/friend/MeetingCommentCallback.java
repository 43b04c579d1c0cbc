/*
 * Handles the reply to a meeting comment lookup started from a tap on a comment notice. It closes
 * the progress dialog in both outcomes and shows a toast on error.
 */
package com.bellatro.client.android.friend;

import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONObject;

/** Reply of the meeting comment lookup: opens the comment's meeting at its comments. */
class MeetingCommentCallback implements ServiceCallback<JSONObject> {
    final CommentItemClickListener listener;

    MeetingCommentCallback(CommentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(JSONObject result, RequestInfo info) {
        listener.dialogListeners.dismissProgress();
        // A missing Result or meetingId yields 0, and any id of 0 or below opens nothing and shows
        // no message.
        final int meetingId = JSONUtils.getInt(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "meetingId", 0);
        if (meetingId > 0) {
            // Opening the meeting screen is posted to the main thread because the reply may arrive
            // on another thread.
            listener.dialogListeners.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.openMeetingProfile(meetingId);
                }
            });
        }
    }

    @Override
    public void onError(Exception e) {
        listener.dialogListeners.dismissProgress();
        listener.dialogListeners.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(listener.dialogListeners.activity, R.string.text_load_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
