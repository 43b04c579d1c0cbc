/*
 * Holds one Class reference in a public field that the constructor sets.
 */
package com.quadavik.event;

public class ActivityTargetEvent {

    public Class<?> targetClass;

    public ActivityTargetEvent(Class<?> targetClass) {
        this.targetClass = targetClass;
    }
}
