/*
 * Content provider backed by a single SQLite table, main, that stores settings as param/value text
 * rows with a numeric type group. DatabaseHelper creates and seeds the table the first time the
 * database is opened, generating a random UUID that is also copied into
 * V5GlobalVariables.APP_UUID. The URI argument never chooses a table: every operation works on
 * main, and the selection arguments pick the rows. insert and replace return an id under
 * CONTENT_ID_URI_BASE and notify observers of it, query registers its cursor for changes on the
 * given URI, and update notifies that URI after writing.
 */
package com.elbero.version5.Adata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

public class FNSDatabase extends ContentProvider {
    /**
     * Created in onCreate; every operation opens the database through it, so no method may run
     * before onCreate.
     */
    private DatabaseHelper fnsDatabase;

    static final private String DATABASE_NAME = "elbero";
    /**
     * Passed to SQLiteOpenHelper; onUpgrade is empty, so raising it changes no existing table.
     */
    static final private int DATABASE_VERSION = 2;
    static final private String DB_MAIN_TABLE = "main";

    public class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String query;
            // param is the primary key, so each setting name has one row: a plain insert of an
            // existing name fails, while replace overwrites it.
            query = "CREATE TABLE " + DB_MAIN_TABLE + " (type int, param VARCHAR(32)" +
                    " PRIMARY KEY, value VARCHAR(128))";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(1," +
                    "'username'," +
                    "'')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(1," +
                    "'password'," +
                    "'')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(1," +
                    "'timezone'," +
                    "'')";
            db.execSQL(query);

            // Runs only when the database file is first created, so the UUID is generated once and
            // later starts read it from the row.
            UUID u = UUID.randomUUID();
            V5GlobalVariables.APP_UUID = u.toString();

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(1," +
                    "'UUID'," +
                    "'" + u.toString() +"')";
            db.execSQL(query);

            // The type 2 rows hold tracking settings as text; FNSLocator parses most of them with
            // Integer.parseInt, so they must stay whole numbers, except metricSystem.
            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'networkRefreshTime'," +
                    "'60')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'mobileTracking'," +
                    "'1')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'movementReport'," +
                    "'0')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'stoppedReport'," +
                    "'20')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'movementFilter'," +
                    "'10')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'overspeedLimit'," +
                    "'0')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'distanceReport'," +
                    "'100')";
            db.execSQL(query);

            query = "INSERT INTO " + DB_MAIN_TABLE + " (type, param, value) VALUES" +
                    "(2," +
                    "'metricSystem'," +
                    "'KILOMETER')";
            db.execSQL(query);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // SQLiteDatabase.delete removes every row when selection is null and returns how many rows
        // went.
        SQLiteDatabase db = fnsDatabase.getWritableDatabase();
        // delete based on the incoming selection and selection arguments.
        count = db.delete(DB_MAIN_TABLE, selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is reported for every URI.
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert a new record into the main table
        // and return with the actual local id of the inserted field
        long rowid = fnsDatabase.getWritableDatabase()
                .insert(DB_MAIN_TABLE, null, values);

        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id ends in the
        // SQLException below.
        if (rowid > 0) {
            Uri resulturi = ContentUris.withAppendedId(V5GlobalVariables.CONTENT_ID_URI_BASE, rowid);
            getContext().getContentResolver().notifyChange(resulturi, null);
            return resulturi;
        }

        throw new SQLException("Failed to insert row " + uri);
    }

    /**
     * Not an override, so it is reached by calling this provider object directly rather than
     * through a ContentResolver.
     */
    public Uri replace(Uri uri, ContentValues values) {
        // insert or replace a record in the main table
        // and return with the actual local id of the inserted field
        long rowid = fnsDatabase.getWritableDatabase()
                .replace(DB_MAIN_TABLE, null, values);

        if (rowid > 0) {
            Uri resulturi = ContentUris.withAppendedId(V5GlobalVariables.CONTENT_ID_URI_BASE, rowid);
            getContext().getContentResolver().notifyChange(resulturi, null);
            return resulturi;
        }

        throw new SQLException("Failed to insert row " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened, and created if needed, on the first
        // getReadableDatabase or getWritableDatabase call.
        fnsDatabase = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DB_MAIN_TABLE);
        // If no sort order is specified, sort by param descending.
        String orderBy = sortOrder;
        if (TextUtils.isEmpty(orderBy)) {
            // Example: with the default order, "username" comes first and "UUID" last, because
            // SQLite's default binary comparison puts uppercase letters below lowercase ones.
            orderBy = "param DESC";
        }

        SQLiteDatabase db = fnsDatabase.getReadableDatabase();
        // Issue the query.
        Cursor c = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);

        // retrieve the content resolver and register for change in the uri
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // send the results to the caller.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // A failed update is only logged: count stays 0 and observers are still notified below.
        SQLiteDatabase db = fnsDatabase.getWritableDatabase();
        int count = 0;

        // TODO: check if this db.update works on SELECT part (selection param)
        try {
            count = db.update(DB_MAIN_TABLE, values, selection, selectionArgs);
        } catch (RuntimeException e) {
            FNSV5Log.i("Error", e.getMessage());
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
