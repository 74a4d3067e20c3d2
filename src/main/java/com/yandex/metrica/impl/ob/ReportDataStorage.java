/*
 * Opens metrica_reports.db at version 1 through SQLiteOpenHelper, which runs onCreate to make the
 * table on first use. onUpgrade does nothing. getValues copies each row into its own
 * ContentValues, so the cursor can be closed before the list is returned.
 */
package com.yandex.metrica.impl.ob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored report rows, in the SQLite table reports.
 */
public class ReportDataStorage extends SQLiteOpenHelper {

    ReportDataStorage(Context context) {
        super(context, "metrica_reports.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reports (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid INTEGER NOT NULL, name TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows of the uuid, or every row when it is null, in a list the caller may change.
     */
    public List<ContentValues> getValues(Long uuid) {
        List<ContentValues> values = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = uuid == null
                ? getReadableDatabase().query("reports", null, null, null, null, null, "id")
                : getReadableDatabase().query("reports", null, "uuid = ?", new String[] {String.valueOf(uuid)}, null, null, "id")) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                values.add(row);
            }
        }
        return values;
    }
}
