/*
 * Wraps one SQLite file that is opened and closed on each call. open creates any missing tables,
 * so every method works on a fresh install, and each method closes its handle in finally.
 * installDatabase rebuilds provinces and cities, which getCities reads back. addCity, saveForecast
 * and the query helpers manage saved cities, while saveState and loadForecastItems manage alert
 * topics.
 */
package app.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The "weatherdb" database: the provinces and their cities (from the shipped assets/cities.csv, one
 * "province,city,latitude,longitude" a line), the saved cities with their stored forecast JSON under the key
 * "LATandLNG", and the earthquake alert topics.
 */
public class CityRepository {
    public static final String DATABASE = "weatherdb";

    private SQLiteDatabase open(Context context) {
        // The tables are checked on every open, and no handle outlives the call that opened it.
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS provinces(id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cities(province INTEGER, name TEXT, lat TEXT, lng TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS mycities(city TEXT PRIMARY KEY, name TEXT, forecast TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS eqstates(topic TEXT PRIMARY KEY)");
        return db;
    }

    /** Fills the provinces and cities from the shipped data file; province ids follow its order from 1. */
    public void installDatabase(Context context) throws IOException {
        SQLiteDatabase db = open(context);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.csv"),
                StandardCharsets.UTF_8))) {
            // The transaction makes the wipe and refill all-or-nothing. If reading fails midway,
            // the transaction is never marked successful, endTransaction in finally rolls it back,
            // and the old data stays.
            db.beginTransaction();
            db.delete("provinces", null, null);
            db.delete("cities", null, null);
            ArrayList<String> provinces = new ArrayList<>();
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.split(",");
                if (fields.length < 4) {
                    // Lines with fewer than four fields, such as blank lines, are skipped; extra
                    // fields are ignored.
                    continue;
                }
                if (!provinces.contains(fields[0])) {
                    provinces.add(fields[0]);
                    ContentValues province = new ContentValues();
                    // Ids follow first appearance: lines for A, A, B give A id 1 and B id 2, and
                    // their cities get province 1, 1, 2.
                    province.put("id", provinces.size());
                    province.put("name", fields[0]);
                    db.insert("provinces", null, province);
                }
                ContentValues city = new ContentValues();
                city.put("province", provinces.indexOf(fields[0]) + 1);
                city.put("name", fields[1]);
                city.put("lat", fields[2]);
                city.put("lng", fields[3]);
                db.insert("cities", null, city);
            }
            db.setTransactionSuccessful();
        } finally {
            // This is true only when beginTransaction ran; if the asset could not be opened,
            // closing is all that is needed.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
    }

    /** Creates the earthquake alert table, records that it exists and closes the handle it is given. */
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS eqstates(topic TEXT PRIMARY KEY)");
            // The flag is set only after the table exists. On failure the exception propagates,
            // but the handle is still closed, so the caller must not use it afterwards.
            new WeatherPrefs().setPrefInt(context, "eq_database", 1);
        } finally {
            db.close();
        }
    }

    /** The cities of a province, each with its name and coordinates. */
    public ArrayList<PlaceResult> getCities(Context context, int provinceId) {
        ArrayList<PlaceResult> list = new ArrayList<>();
        SQLiteDatabase db = open(context);
        // Rows are inserted in file order, so rowid order returns the cities in the data file's
        // order.
        try (Cursor c = db.rawQuery("SELECT name, lat, lng FROM cities WHERE province = ? ORDER BY rowid",
                new String[]{String.valueOf(provinceId)})) {
            while (c.moveToNext()) {
                PlaceResult city = new PlaceResult();
                city.setData(c.getString(0), c.getString(1), c.getString(2));
                list.add(city);
            }
        } finally {
            db.close();
        }
        return list;
    }

    private String query(Context context, String sql, String arg) {
        SQLiteDatabase db = open(context);
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            // Returns the first column of the first row, or null when nothing matches; isCitySaved
            // and the title and forecast getters rely on this.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** The keys of the saved cities, in the order they were added. */
    public ArrayList<String> getSavedCities(Context context) {
        ArrayList<String> keys = new ArrayList<>();
        SQLiteDatabase db = open(context);
        try (Cursor c = db.rawQuery("SELECT city FROM mycities ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return keys;
    }

    public boolean isCitySaved(Context context, String key) {
        return query(context, "SELECT city FROM mycities WHERE city = ?", key) != null;
    }

    public void addCity(Context context, String key, String name) {
        SQLiteDatabase db = open(context);
        try {
            ContentValues city = new ContentValues();
            city.put("city", key);
            city.put("name", name);
            // A key that is already saved is left untouched and keeps its earlier name and
            // forecast.
            db.insertWithOnConflict("mycities", null, city, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            db.close();
        }
    }

    public String getCityTitle(Context context, String key) {
        return query(context, "SELECT name FROM mycities WHERE city = ?", key);
    }

    /** The stored forecast JSON of a saved city, or null. */
    public String getForecast(Context context, String key) {
        return query(context, "SELECT forecast FROM mycities WHERE city = ?", key);
    }

    public void saveForecast(Context context, String key, String json) {
        SQLiteDatabase db = open(context);
        try {
            ContentValues forecast = new ContentValues();
            forecast.put("forecast", json);
            // This is an update only: a key not in mycities changes nothing, so a city must be
            // added before its forecast can be stored.
            db.update("mycities", forecast, "city = ?", new String[]{key});
        } finally {
            db.close();
        }
    }

    /** The stored forecast, whose "timezone" is the city's zone; null when there is none. */
    public String requestTimezone(Context context, String key) {
        // Returns the whole forecast JSON; callers must read the zone out of it themselves.
        return getForecast(context, key);
    }

    /** Records a subscribed earthquake alert topic. */
    public void saveState(Context context, String topic) {
        SQLiteDatabase db = open(context);
        try {
            // A topic already recorded is ignored, so repeated subscriptions leave one row.
            db.execSQL("INSERT OR IGNORE INTO eqstates(topic) VALUES (?)", new Object[]{topic});
        } finally {
            db.close();
        }
    }

    /** The subscribed alert topics, titled with the province's name where "eq_state_N" names one. */
    public ArrayList<ForecastItem> loadForecastItems(Context context) {
        ArrayList<ForecastItem> items = new ArrayList<>();
        SQLiteDatabase db = open(context);
        // Example: topic "eq_state_3" joins province 3 and takes its name; a topic matching no
        // province gets a null name and is titled by itself.
        try (Cursor c = db.rawQuery("SELECT e.topic, p.name FROM eqstates e LEFT JOIN provinces p"
                + " ON e.topic = 'eq_state_' || p.id ORDER BY e.rowid", null)) {
            while (c.moveToNext()) {
                ForecastItem item = new ForecastItem();
                item.topic = c.getString(0);
                item.title = c.isNull(1) ? item.topic : c.getString(1);
                items.add(item);
            }
        } finally {
            db.close();
        }
        return items;
    }
}
