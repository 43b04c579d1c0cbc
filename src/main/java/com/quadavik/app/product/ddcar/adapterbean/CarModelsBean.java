package com.quadavik.app.product.ddcar.adapterbean;

import java.io.Serializable;

/** A car model of the local car database. */
public class CarModelsBean implements Serializable {
    public String code, brand, series, model, year;
    /** Picked in a selectable list. */
    public boolean selected;

    public String getDisplayName() {
        return brand + " " + series + " " + model + " " + year;
    }
}
