/*
 * Holds one SQLiteDatabase handle opened read-write from a fixed path; callers open it, run
 * queries, then close it, in that order. Errors are logged and swallowed: a failed open leaves db
 * null, and a failing statement in execQuery is skipped while the rest still run.
 */
package com.app.crhesa;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Opens the app's database, save.db in the data folder, where Splash copies it from the assets.
 * rawQuery hands back its cursor already on the first row, or null when the query fails;
 * execQuery runs one or more statements joined by ';'.
 */
public class DBAdapter {
	static final String DB_PATH = "/data/data/com.app.crhesa/save.db";

	SQLiteDatabase db;

	public DBAdapter(Context context) {
	}

	public void openDBAdapter() {
		try {
			db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLException e) {
			Log.e("DBAdapter", "cannot open " + DB_PATH, e);
		}
	}

	public Cursor rawQuery(String sql, String[] args) {
		try {
			Cursor c = db.rawQuery(sql, args);
			// Callers can read columns straight away without moving the cursor themselves.
			c.moveToFirst();
			return c;
		} catch (RuntimeException e) {
			Log.e("DBAdapter", sql, e);
			return null;
		}
	}

	public void execQuery(String sql) {
		// split at the semicolons that stand outside quoted values
		boolean quoted = false;
		int start = 0;
		// i runs one past the end so the text after the last semicolon is flushed as a final
		// statement: for "a;b" the statement "a" ends at i=1 and "b" at i=3.
		for (int i = 0; i <= sql.length(); i++) {
			if (i == sql.length() || (sql.charAt(i) == ';' && !quoted)) {
				String statement = sql.substring(start, i).trim();
				start = i + 1;
				// Empty pieces, such as the one after a trailing ";", are skipped.
				if (statement.length() > 0) {
					try {
						db.execSQL(statement);
					} catch (RuntimeException e) {
						Log.e("DBAdapter", statement, e);
					}
				}
			} else if (sql.charAt(i) == '\'') {
				// Each apostrophe flips the state, so in "insert into t values ('x;y'); delete
				// from t" only the second semicolon splits. A doubled '' flips twice and leaves
				// the state as it was.
				quoted = !quoted;
			}
		}
	}

	public void closeDB() {
		// Tolerates a failed open, where db is null, and a second close.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
