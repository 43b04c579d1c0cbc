/*
 * Pairs a topic with a first comment, both untyped Object references set by the constructor.
 */
package com.quadavik.event;

public class GroupTopicUpdateEvent {

    public Object topic, firstComment;

    public GroupTopicUpdateEvent(Object topic, Object firstComment) {
        this.topic = topic;
        this.firstComment = firstComment;
    }
}
