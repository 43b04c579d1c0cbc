/*
 * Bundles a user id, content text, a parent class name, a signature id and a url, each passed
 * unchanged from the constructor into a public field.
 */
package com.quadavik.event;

public class DynamicPublishedEvent {

    public long uid;
    public String content, parentClassName, url;
    public int signatureId;

    public DynamicPublishedEvent(long uid, String content, String parentClassName, int signatureId, String url) {
        this.uid = uid;
        this.content = content;
        this.parentClassName = parentClassName;
        this.signatureId = signatureId;
        this.url = url;
    }
}
