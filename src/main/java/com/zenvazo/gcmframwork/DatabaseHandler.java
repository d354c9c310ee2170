/*
 * Keeps received notifications in one SQLite table: addNews inserts a row, getAllNews reads every
 * row of a named table back as News objects ordered by id, and deleteNews removes a row by id. The
 * schema is created on first open at version 1, and any upgrade drops the table and recreates it
 * empty, so stored rows are lost.
 */
package com.zenvazo.gcmframwork;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// Stores the received notifications in the table News
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "notifications.db";
	private static final String TABLE_NEWS = "News";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is assigned by SQLite on insert, so addNews never stores the id a News carries.
		db.execSQL("CREATE TABLE " + TABLE_NEWS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, link TEXT, code TEXT, seen TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
		onCreate(db);
	}

	public void addNews(News news) {
		ContentValues values = new ContentValues();
		values.put("name", news.getName());
		values.put("date", news.getDate());
		values.put("link", news.getLink());
		values.put("code", news.getCode());
		values.put("seen", news.getSeen());
		getWritableDatabase().insert(TABLE_NEWS, null, values);
	}

	public List<News> getAllNews(String table) {
		List<News> list = new ArrayList<News>();
		// A null column list returns every column in the order onCreate declares them: id, name,
		// date, link, code, seen. The indexes in the next line depend on that order.
		Cursor c = getReadableDatabase().query(table, null, null, null, null, null, "id");
		while (c.moveToNext()) {
			list.add(new News(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
		}
		c.close();
		return list;
	}

	public void deleteNews(News news) {
		// Matches on id only, so the News must carry an id read back through getAllNews.
		getWritableDatabase().delete(TABLE_NEWS, "id = ?", new String[] { String.valueOf(news.getID()) });
	}
}
