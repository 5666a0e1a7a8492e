/*
 * Exercises ItemContentProvider through AppRun's history helpers and its content URI. Inserting an
 * item id that already exists changes that row instead of adding one. delete takes a row's ID
 * column value as its selection argument.
 */
package com.velmeria.instagramdownloader.db;

import android.database.Cursor;

import com.velmeria.instagramdownloader.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemContentProviderTest {

    @Test
    public void insertingAnItemAgainUpdatesItsRow() {
        AppRun.addHistoryRow("SAVED", "First saved", false, true);
        AppRun.addHistoryRow("FAILED", "First failed", true, false);
        AppRun.addHistoryRow("SAVED", "Second saved", false, false);
        AppRun.addHistoryRow("FAILED", "Second failed", true, true);

        // Booleans read back as 0 or 1. Each row keeps the place of its first insert, and the
        // state always comes from the later insert. The name changed only for FAILED, whose later
        // insert was saved.
        assertEquals(Arrays.asList("SAVED|First saved|0|0", "FAILED|Second failed|1|1"), AppRun.historyRows());
    }

    @Test
    public void deleteRemovesTheRowWithThatId() {
        AppRun.addHistoryRow("A", "a", false, true);
        AppRun.addHistoryRow("B", "b", false, true);
        AppRun.addHistoryRow("C", "c", true, true);
        String id;
        try (Cursor c = AppRun.context().getContentResolver().query(dbItemNames.URI_DB_PROVIDER, null, null, null, null)) {
            // Position 1 is row B, the second one inserted.
            c.moveToPosition(1);
            id = c.getString(c.getColumnIndex(dbItemNames.ID));
        }

        // The row's ID value is passed as the selection string itself; the expected rows show only
        // B removed.
        AppRun.context().getContentResolver().delete(dbItemNames.URI_DB_PROVIDER, id, null);
        assertEquals(Arrays.asList("A|a|0|1", "C|c|1|1"), AppRun.historyRows());
    }
}
