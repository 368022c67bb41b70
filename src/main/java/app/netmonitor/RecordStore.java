/*
 * Persists report records in one SQLite table so they outlive the process until uploaded. add
 * inserts a row and writes its id back into the record. takeOutput reads the oldest rows without
 * deleting them, and remove deletes a row by that id once the caller is done with it.
 * AUTOINCREMENT ids only grow, so ordering by id gives insertion order.
 */
package app.netmonitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Persistent first-in first-out store of report records, one SQLite row each.
 */
public final class RecordStore extends SQLiteOpenHelper
{
    public RecordStore(Context context, String name)
    {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public final void add(CellRecord record)
    {
        ContentValues values = new ContentValues();
        values.put("json", record.json);
        // insert returns -1 on failure, so the record then keeps -1 as if it were never stored.
        record.id = getWritableDatabase().insert("records", null, values);
    }

    public final void remove(CellRecord record)
    {
        // A record with id -1 matches no row, so nothing is deleted.
        getWritableDatabase().delete("records", "id = ?", new String[] { String.valueOf(record.id) });
    }

    public final long count()
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "records");
    }

    /**
     * The oldest records, up to limit; they stay in the store until removed.
     */
    public final ArrayList<CellRecord> takeOutput(int limit)
    {
        ArrayList<CellRecord> records = new ArrayList<CellRecord>();
        // Ordered by id, with limit passed as the SQL LIMIT; a limit of 0 returns an empty list.
        Cursor cursor = getReadableDatabase().query("records", new String[] { "id", "json" },
                null, null, null, null, "id", String.valueOf(limit));
        try
        {
            while(cursor.moveToNext())
            {
                CellRecord record = new CellRecord();
                record.id = cursor.getLong(0);
                record.json = cursor.getString(1);
                records.add(record);
            }
        }
        finally
        {
            cursor.close();
        }
        return records;
    }
}
