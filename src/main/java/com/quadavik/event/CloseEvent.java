package com.quadavik.event;

public class CloseEvent {

    /** The one action code, under the names its subscribers read. */
    public int action, type, from, operation;
    public Object target, result;

    public CloseEvent(int action) {
        this(action, null, null);
    }

    public CloseEvent(int action, Object target, Object result) {
        this.action = this.type = this.from = this.operation = action;
        this.target = target;
        this.result = result;
    }
}
