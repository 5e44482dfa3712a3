/*
 * Keeps each level's progress (Score, Stars, Status) in one SQLite table, seeded with zeroed rows
 * for levels 1 to 4 when the database file is first created. Callers construct it, call open()
 * before any query or update, and call close() when done. On first use open() also triggers
 * onCreate, which adds the seed rows through the same db field. Getters read the first matching
 * row, and setters update every row with that Level but never insert a missing one.
 */
package telleFen.Mbiz.Egypt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "GameDatabase";
	private static final String TABLE_NAME = "GameData";
	private static final int DATABASE_VERSION = 1;
	private static final String sqlQuery = "CREATE TABLE GameData(Level integer not null ,Score integer not null,Stars integer not null,Status integer not null)";
	/**
	 * Set by onCreate or open() and null until one of them runs, so every other method needs
	 * open() first.
	 */
	SQLiteDatabase db;

	public GameDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		// insert() writes through this field, so it must be assigned before the seed rows are
		// added.
		db = _db;
		try {
			db.execSQL(sqlQuery);
			insert(1, 0, 0, 0);
			insert(2, 0, 0, 0);
			insert(3, 0, 0, 0);
			insert(4, 0, 0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public GameDatabase open() throws SQLException {
		db = this.getWritableDatabase();
		return this;
	}

	public boolean delete(int level) {
		// True only when at least one row had that Level.
		return db.delete(TABLE_NAME, "Level" + "=" + level, null) > 0;
	}

	private long insert(int Level, int Score, int Stars, int Status) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("Level", Level);
		initialValues.put("Score", Score);
		initialValues.put("Stars", Stars);
		initialValues.put("Status", Status);

		return db.insert(TABLE_NAME, null, initialValues);
	}

	public Cursor getLevels() {
		return db.query(TABLE_NAME, null, null, null, null, null, null, null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public int getScore(int level) {
		int i = 0;
		try {
			String query = "select Score from GameData where Level = " + level;
			Cursor c = db.rawQuery(query, null);
			// With no row for the level, the cursor is empty and getInt throws, which the catch
			// turns into a return value of 0.
			c.moveToFirst();
			i = c.getInt(0);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public void setScore(int level, int Score) {
		try {
			String query = "update GameData SET Score = " + Score
					+ " where level = " + level;
			db.execSQL(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int getStars(int level) {
		int i = 0;
		String s1 = "select Stars from GameData where level = " + level;
		try {
			Cursor c = db.rawQuery(s1, null);
			c.moveToFirst();
			i = c.getInt(0);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public void setStars(int level, int Stars) {
		try {
			String query = "update GameData SET Stars = " + Stars
					+ " where level = " + level;
			db.execSQL(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int getStatus(int level) {
		String s1 = "select Status from GameData where level = " + level;
		// Unlike getScore and getStars there is no catch here, so a missing level reaches the
		// caller as an exception.
		Cursor c = db.rawQuery(s1, null);

		c.moveToFirst();
		int i = c.getInt(0);
		c.close();

		return i;
	}

	public void setStatus(int level, int Status) {
		try {
			String query = "update GameData SET Status = " + Status
					+ " where level = " + level;
			db.execSQL(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
