/*
 * Holds a type code next to a raw json string, which is kept unparsed.
 */
package com.quadavik.event;

public class UserListEvent {

    public int type;
    public String json;

    public UserListEvent(int type, String json) {
        this.type = type;
        this.json = json;
    }
}
