package com.quadavik.event;

import android.app.Activity;

public class CityChangedEvent {

    public String cityName;
    /** Class name of the screen the city was chosen for (null = every screen). */
    public String target;

    public CityChangedEvent(String target, String cityName) {
        this.target = target;
        this.cityName = cityName;
    }

    public boolean isTarget(Activity activity) {
        return target == null || activity.getClass().getName().equals(target);
    }
}
