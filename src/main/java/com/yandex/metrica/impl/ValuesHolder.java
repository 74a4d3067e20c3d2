/*
 * One shared empty row, so any change to it reaches every user.
 */
package com.yandex.metrica.impl;

import android.content.ContentValues;

class ValuesHolder {
    /**
     * Sent when no row is stored.
     */
    static final ContentValues EMPTY_VALUES = new ContentValues();
}
