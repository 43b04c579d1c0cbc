/*
 * Holds one saved address as read-only fields with getters. Equality uses only the id, so two
 * copies with the same id are equal even when their other fields differ.
 */
package com.bellatro.client.android.adapter.bean;

import java.io.Serializable;

/** A saved delivery address of the user. */
public class AddressModel implements Serializable {
    private long id;
    private String name;
    private String phone;
    private int area;
    private String address;
    private String postcode;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AddressModel && ((AddressModel) o).id == id;
    }

    @Override
    public int hashCode() {
        // Truncates the id to int; equal ids still always give equal hashes, as equals requires.
        return (int) id;
    }

    @Override
    public String toString() {
        return name + " " + phone + " " + address;
    }
}
