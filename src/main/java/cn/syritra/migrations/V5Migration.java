package cn.syritra.migrations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.syritra.gps.SportsType;
import cn.syritra.log.Logger;

/**
 * 增加步数列，并按距离估算非骑行记录的步数
 */
public class V5Migration implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) {
		Logger.getLogger(V5Migration.class).method("migrate").debug("v5 is runned!!!!!!!!!!!!!!!!!!!!");
		// The column must exist before updateTable writes to it; existing rows start at 0.
		db.execSQL("ALTER TABLE gpsmain ADD COLUMN step INTEGER NOT NULL DEFAULT 0");
		updateTable(db);
	}

	private void updateTable(SQLiteDatabase db) {
		// Ride rows are left at step 0; the ordinal is compared as a quoted literal.
		String sql = "SELECT distance, rowid FROM gpsmain WHERE sportstype != '" + SportsType.Ride.ordinal() + "'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			db.beginTransaction();
			while (cursor.moveToNext()) {
				// Distance is in km, and steps are distance in cm / 65: 2.6 km gives 2600*100/65 =
				// 4000. Each row is matched by its rowid, so rows that share a start time keep
				// their own value.
				sql = "update gpsmain set step = '" + Math.round(cursor.getFloat(0) * 1000 * 100 / 65) + "' where rowid = '" + cursor.getLong(1) + "'";
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			cursor.close();
		}
	}
}
