/*
 * Holds the cancel reasons parsed from a reply; getData never returns null and gives a fresh empty
 * list when data is absent.
 */
package main.com.jiutong.order_lib.adapter.bean;

import java.util.ArrayList;
import java.util.List;

/** Cancel reasons reply: {"data":["reason", ...]}. */
public class CancelEntity {
    private List<String> data;

    public List<String> getData() {
        return data != null ? data : new ArrayList<String>();
    }
}
