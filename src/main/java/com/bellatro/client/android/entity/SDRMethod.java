package com.bellatro.client.android.entity;

/** Which keywords an editor edits: supply or demand. */
public enum SDRMethod {
    SUPPLY_KEYDOWN, DEMAND_KEYDOWN
}
