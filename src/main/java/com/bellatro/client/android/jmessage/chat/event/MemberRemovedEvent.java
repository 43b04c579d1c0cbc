/*
 * Carries a group id and the uids removed from it. The collection is stored as given, not copied.
 */
package com.bellatro.client.android.jmessage.chat.event;

/** Members were removed from a group. */
public class MemberRemovedEvent {

    public final long groupId;
    public final java.util.Collection<Long> uids;

    public MemberRemovedEvent(long groupId, java.util.Collection<Long> uids) {
        this.groupId = groupId;
        this.uids = uids;
    }
}
