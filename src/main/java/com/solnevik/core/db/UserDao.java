/*
 * A single SQLite helper over solnevik_user.db, version 1, with one user table keyed by account.
 * save inserts or replaces the row for an account, and findPassword looks up that row's password.
 */
package com.solnevik.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts kept on this device: account and password, and under "cur" the current account.
 */
public class UserDao extends SQLiteOpenHelper {
    private static UserDao sInstance;

    private UserDao(Context context) {
        super(context, "solnevik_user.db", null, 1);
    }

    public static synchronized UserDao getInstance(Context context) {
        if (sInstance == null) {
            // Built on the application context, so the shared instance does not hold a caller's
            // activity.
            sInstance = new UserDao(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        // CONFLICT_REPLACE keeps one row per account, so saving an existing account again
        // overwrites its password.
        getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String findPassword(String account) {
        Cursor cursor = getReadableDatabase().query("user", new String[]{"password"}, "account = ?",
                new String[]{account}, null, null, null);
        try {
            // Null when the account has no row; moveToFirst is needed because the cursor starts
            // before the first row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
