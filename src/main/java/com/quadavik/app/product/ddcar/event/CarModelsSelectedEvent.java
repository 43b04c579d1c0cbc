package com.quadavik.app.product.ddcar.event;

import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Car models picked: source/type 0 from the search, 1 the final list of the shop screen. The list
 * is copied, since sender and receiver may hold the same list.
 */
public class CarModelsSelectedEvent {
    public final int source, type;
    public final ArrayList<CarModelsBean> models, carModels;

    public CarModelsSelectedEvent(List<CarModelsBean> models, int source) {
        this.models = this.carModels = new ArrayList<CarModelsBean>(models);
        this.source = this.type = source;
    }
}
