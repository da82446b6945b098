/*
 * Creates and versions the SQLite file SearchOld.db, which holds one tag table of auto-numbered
 * rows with a tagname column; DBManager opens it through this helper.
 */
package cn.pg.app.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "SearchOld.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tag"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, tagname VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Called only when an existing database carries a version lower than DATABASE_VERSION; it
		// adds an "other" column to tag.
		db.execSQL("ALTER TABLE tag ADD COLUMN other STRING");
	}
}
