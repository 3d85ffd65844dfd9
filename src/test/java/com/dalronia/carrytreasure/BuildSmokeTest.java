/*
 * Opens the app's own SQLite helper on the Robolectric application, inserts a single keyword into
 * the searchrecord table and reads it back. This confirms that the helper creates that table and
 * that a row round-trips through it.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application from the manifest starts, and the app's local store keeps a search record. */
@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void localStoreKeepsSearchRecords() {
        SQLiteDatabase db = new MySQLiteUtils.MyDataHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("keyword", "pension");
        // The row id that insert returns (or -1 on failure) is not checked. A failed insert
        // therefore shows up only as the count of 0 asserted below.
        db.insert("searchrecord", null, values);
        try (Cursor c = db.rawQuery("select keyword from searchrecord", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("pension", c.getString(0));
        }
    }
}
