/*
 * withValues attaches a row. run copies each key into a JSON object and POSTs it to the stored
 * report address with the type as a query parameter. The factories build requests of a fixed type:
 * default here, report in RequestTypes.
 */
package com.yandex.metrica.impl;

import android.content.ContentValues;

import com.yandex.metrica.impl.ob.ServiceComponents;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A request of one type that sends its values as JSON to the report address.
 */
class Request implements Runnable {

    interface RequestFactory {
        Request create(ServiceComponents component);
    }

    private static final RequestFactory DEFAULT_FACTORY = component -> new Request(component, "default");

    static RequestFactory getDefaultFactory() {
        return DEFAULT_FACTORY;
    }

    private final ServiceComponents component;
    private final String type;
    private ContentValues values;

    Request(ServiceComponents component, String type) {
        this.component = component;
        this.type = type;
    }

    Request withValues(ContentValues values) {
        this.values = values;
        return this;
    }

    @Override
    public void run() {
        JSONObject body = new JSONObject();
        try {
            // withValues must have been called first. With no row, keySet throws, the catch prints
            // it, and nothing is sent.
            for (String key : values.keySet()) {
                body.put(key, values.get(key));
            }
            NetworkUtils.send(component.getPreferenceStorage().getReportUrl() + "?type=" + type, body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
