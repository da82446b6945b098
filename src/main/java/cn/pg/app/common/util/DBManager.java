/*
 * Stores, lists and deletes search tags in the tag table of DBHelper's database. The constructor
 * opens one writable connection that every method shares until closeDB is called, so no method may
 * be used after closeDB. add skips names that already exist, and query rebuilds TagEntity objects
 * from the stored names.
 */
package cn.pg.app.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pg.app.common.entity.TagEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库增删改查
 * 
 */
public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 
	 * 此方法将实现存储方法，在存储前先判断是否有相同的TAG（根据tagname判断）
	 * 
	 */
	public void add(List<TagEntity> tags) {
		// One transaction covers the whole list, so the lookups and inserts commit together; an
		// exception skips setTransactionSuccessful and endTransaction rolls everything back.
		db.beginTransaction();
		try {
			for (TagEntity tagEntity : tags) {
				Cursor cursor = queryWhere(tagEntity);
				// A name already present is not inserted again; duplicates inside the same list
				// are also caught, because earlier inserts in this transaction are visible to
				// queryWhere.
				if (cursor.getCount() == 0) {
					// Passing null for _id lets AUTOINCREMENT assign the key.
					db.execSQL("INSERT INTO tag VALUES(null, ?)",
							new Object[] { tagEntity.getTagName() });
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void updateTag(TagEntity tag) {
		ContentValues cv = new ContentValues();
		cv.put("tagname", tag.getTagName());
		db.update("tag", cv, "tagname = ?", new String[] { tag.getTagName() });
	}
	
	public void deleteTag(TagEntity tag) {
		// Removes every row whose tagname matches, not just one.
		db.delete("tag", "tagname = ?",
				new String[] { String.valueOf(tag.getTagName()) });
	}

	public List<TagEntity> query() {
		ArrayList<TagEntity> tags = new ArrayList<TagEntity>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			TagEntity tag = new TagEntity();
			tag.setTagName(c.getString(c.getColumnIndex("tagname")));
			// Each tag loaded from the database is given type 4.
			tag.setType(4);
			tags.add(tag);
		}
		c.close();
		return tags;
	}

	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM tag", null);
	}
	
	public Cursor queryWhere(TagEntity tagEntity){
		// String.valueOf makes a null tag name match rows containing the literal text "null".
		return db.rawQuery("SELECT * FROM tag where tagname = ?", new String[] { String.valueOf(tagEntity.getTagName()) });
	}

	public void closeDB() {
		db.close();
	}
}
