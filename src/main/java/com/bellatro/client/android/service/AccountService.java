package com.bellatro.client.android.service;

/** What the signed-in account may do. */
public class AccountService {

    /** A signed-in seller may change the price of an unpaid order (the server checks the pay password). */
    public static boolean canChangePrice() {
        return ServiceManager.isLoggedIn();
    }
}
