/*
 * Builds the explicit intent naming MetricaService that a client binds with.
 */
package com.yandex.metrica.impl;

import android.content.Context;
import android.content.Intent;

import com.yandex.metrica.MetricaService;

public class MetricaIntents {

    public static Intent createBindIntent(Context context) {
        return new Intent(context, MetricaService.class);
    }
}
