/*
 * Keeps daily activity and sleep figures together in one SQLite table, sansuidata, and reads them
 * back as model objects. The two update methods find a row by the day in pdate: they insert one
 * when none matches, otherwise they overwrite the matching rows, and in both cases they reset that
 * kind's upload flag to 0. The loaders read every row, or only rows with issportupload = 0, in
 * pdate order. UpdateSportIsUpLoad then marks the pending rows. The db field is set only by open()
 * and cleared by close(), so open() has to come before any other call.
 */
package cn.syritra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.syritra.log.Logger;
import cn.syritra.model.S_SleepData;
import cn.syritra.model.S_SportsData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 步动数据库操作
 * 
 */
public class SanSuiDataDB extends DataBaseHelper {

	private static final Logger LOGGER = Logger.getLogger(SanSuiDataDB.class);

	/**
	 * Null until open() assigns it and null again after close(); every method below dereferences
	 * it without a check.
	 */
	private SQLiteDatabase db;

	/**
	 * Instantiates a new database.
	 * 
	 */
	public SanSuiDataDB(Context context) {
		super(context);
	}

	/**
	 * delete table.
	 */
	public void DropTable(String table) {
		// Any failure, such as a missing table, is swallowed, so the caller cannot tell whether
		// the table was dropped.
		try {
			db.execSQL("DROP TABLE " + table);
		} catch (Exception e) {
		}

	}

	/**
	 * update
	 */
	public void UpdateDB(int _step, float _distance, int _calories,
			int _restcal, Date _date, int activetime) {
		// The flag is reset on every call, so a day already marked uploaded becomes pending again
		// for getAllSportsDataNotUpLoad. Sleep columns are not put here, so an update keeps them
		// and an insert leaves them null.
		ContentValues data = new ContentValues();
		data.put("issportupload", 0);
		data.put("step", _step);
		data.put("dist", _distance);
		data.put("calories", _calories);
		data.put("restcal", _restcal);
		// Zero-padded yyyy-MM-dd text, which SQLite's date() accepts and which sorts in calendar
		// order as plain text.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		data.put("pdate", formatter.format(_date));
		data.put("activetime", activetime);
		String columns[] = { "_id", "pdate" };
		String selection = "date(pdate)=date(?)";
		String selectionArgs[] = { formatter.format(_date) };
		String selectionArgstoday[] = { formatter.format(new Date(System
				.currentTimeMillis())) };
		Cursor cursor = db.query("sansuidata", columns, selection,
				selectionArgs, null, null, null, null);
		// With no row for the day a new one is inserted; otherwise every row with that date
		// receives the same values.
		if (cursor.getCount() == 0) {
			db.insert("sansuidata", null, data);
		} else {
			selection = "date(pdate)=date(?) and issportupload = 1";
			Cursor cursorToday = db.query("sansuidata", columns, selection,
					selectionArgs, null, null, null, null);
			if (cursorToday.getCount() == 0) {
				db.update("sansuidata", data, "date(pdate)=date(?)",
						selectionArgs);
			} else {
				db.update("sansuidata", data, "date(pdate)=date(?)",
						selectionArgs);
			}
			cursorToday.close();
		}
		cursor.close();

	}


	/**
	 * update_SleepData
	 */
	public void UpdateSleepData(Date _date,int s_enter_time,
								int s_spindles_time,
								int s_deep_time,
								int s_rem_time,
								int s_wakeup_time,
								int s_wakeup_count,
								Date s_total_time,
								Date s_start_time) {
		ContentValues data = new ContentValues();
		// Marks the day's sleep data as pending; the sport columns are not in data, so an update
		// keeps them and an insert leaves them null.
		data.put("issleepupload", 0);
		data.put("s_enter_time", s_enter_time);
		data.put("s_spindles_time", s_spindles_time);
		data.put("s_deep_time", s_deep_time);
		data.put("s_rem_time", s_rem_time);
		data.put("s_wakeup_time", s_wakeup_time);
		data.put("s_wakeup_count", s_wakeup_count);
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		data.put("pdate", dateFormatter.format(_date));
		// Only the hour and minute of each Date are kept; a Date whose local time is 07:30 stores
		// "07:30" and its day is dropped.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
		data.put("s_total_time", timeFormatter.format(s_total_time));
		data.put("s_start_time", timeFormatter.format(s_start_time));
		String columns[] = { "_id", "pdate" };
		String selection = "date(pdate)=date(?)";
		String selectionArgs[] = { dateFormatter.format(_date) };
		String selectionArgstoday[] = { dateFormatter.format(new Date(System
				.currentTimeMillis())) };
		Cursor cursor = db.query("sansuidata", columns, selection,
				selectionArgs, null, null, null, null);
		if (cursor.getCount() == 0) {
			db.insert("sansuidata", null, data);
			LOGGER.method("UpdateSleepData").debug("Database","Insert data");
		} else {
			selection = "date(pdate)=date(?) and issleepupload = 1";
			Cursor cursorToday = db.query("sansuidata", columns, selection,
					selectionArgs, null, null, null, null);
			if (cursorToday.getCount() == 0) {
				db.update("sansuidata", data, "date(pdate)=date(?)",
						selectionArgs);
			} else {
				// Already uploaded: the given date's row is updated too, and its flag goes back to 0.
				db.update("sansuidata", data, "date(pdate)=date(?)",selectionArgs);
			}
			cursorToday.close();
		}
		cursor.close();
	}

	/**
	 * Insert.
	 * 
	 * @param item
	 *            the item
	 */
	public void add(ContentValues item) {
		// Inserts without the per-day check used by the update methods, so it can add a second row
		// for a date that already has one.
		db.insert("sansuidata", null, item);
	}
	
	/**
	 * Drops the data table if it exists.
	 */
	public void delDB() {
		// Unlike delTable, any SQL error other than a missing table reaches the caller.
		db.execSQL("DROP TABLE IF EXISTS " + "sansuidata");
	}

	/**
	 * Drops the data table, ignoring errors.
	 */
	public void delTable() {
		DropTable("sansuidata");
	}

	/**
	 * Delete.
	 * 
	 * 
	 * @return true if any rows were deleted
	 */
	public boolean deleteAll() {
		// A null where clause removes every row but keeps the table; on an empty table the result
		// is false.
		return db.delete("sansuidata", null, null) > 0;
	}

	/**
	 * Drops and recreates the data table.
	 */
	public void factory_reset() {
		// 运动数据表
		String CreateSportsTable = "CREATE TABLE IF NOT EXISTS "
				+ "sansuidata"
				+ " (_id INTEGER  PRIMARY KEY AUTOINCREMENT,"
				+ "pdate DATE, step INTEGER, dist INTEGER, calories INTEGER, restcal INTEGER, target_step INTEGER, activetime INTEGER,"
				+ "s_enter_time INTEGER, s_spindles_time INTEGER, s_deep_time INTEGER, s_rem_time INTEGER, s_wakeup_time INTEGER, s_wakeup_count INTEGER, s_total_time DATE, s_start_time DATE, issportupload INTEGER, issleepupload INTEGER)";
		// Dropping first discards all stored days, so the create that follows always builds a
		// fresh, empty table.
		db.execSQL("DROP TABLE IF EXISTS " + "sansuidata");
		db.execSQL(CreateSportsTable);

	}

	/**
	 * Load.
	 * 
	 * 
	 * 
	 * @return all sports data ordered by date, or null if the query returned no cursor
	 */
	// load_sports_data
	public List<S_SportsData> getAllSportsData() {
		// Null columns select every column; ordering by the yyyy-MM-dd text gives the rows day by
		// day.
		Cursor cursor = db.query("sansuidata", null, null, null, null, null,
				"pdate" + " ASC", null);
		if (null == cursor) {
			LOGGER.method("getAllSportsData").debug("Database","database is empty");
			return null;
		}
		try {
			List<S_SportsData> itemlist = new ArrayList<S_SportsData>();
			while (cursor.moveToNext()) {
				S_SportsData item = new S_SportsData();
				item.id = cursor.getInt(cursor.getColumnIndex("_id"));
				item.step = cursor.getInt(cursor.getColumnIndex("step"));
				item.distance = cursor.getFloat(cursor.getColumnIndex("dist"));
				item.calories = cursor.getInt(cursor.getColumnIndex("calories"));
				item.restcal = cursor.getInt(cursor.getColumnIndex("restcal"));
				item.activetime = cursor.getInt(cursor.getColumnIndex("activetime"));

				String datetime = cursor.getString(cursor.getColumnIndex("pdate"));
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
				// The ParsePosition overload returns null instead of throwing when the text does
				// not match, so item.date can be null while strDate keeps the raw text.
				item.date = dateformat.parse(datetime, new ParsePosition(0));
				item.strDate = datetime;
				itemlist.add(item);
			}
			return itemlist;
		} finally {
			cursor.close();
		}
	}

	// load_sleep_data
	public List<S_SleepData> getAllSleepData() {
		Cursor cursor = db.query("sansuidata", null, null, null, null, null,
				"pdate" + " ASC", null);

		if (null == cursor) {
			LOGGER.method("getAllSleepData").debug("Database", "database is empty");
			return null;
		}
		try {
			List<S_SleepData> itemlist = new ArrayList<S_SleepData>();
			while (cursor.moveToNext()) {
				S_SleepData item = new S_SleepData();
				item.enter_time = cursor.getInt(cursor.getColumnIndex("s_enter_time"));
				item.spindles_time = cursor.getInt(cursor.getColumnIndex("s_spindles_time"));
				item.deep_time = cursor.getInt(cursor.getColumnIndex("s_deep_time"));
				item.rem_time = cursor.getInt(cursor.getColumnIndex("s_rem_time"));
				item.wakeup_time = cursor.getInt(cursor.getColumnIndex("s_wakeup_time"));
				item.wakeup_count = cursor.getInt(cursor.getColumnIndex("s_wakeup_count"));
				String total_time = cursor.getString(cursor.getColumnIndex("s_total_time"));
				SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
				// Rows written only by UpdateDB have null time columns; falling back to "00:00"
				// gives them a parsed time and a display string anyway.
				item.total_time = dateformat.parse((total_time == null) ? "00:00"
								: total_time, new ParsePosition(0));
				item.strTotal_time = (total_time == null) ? "00:00" : total_time;
				String start_time = cursor.getString(cursor.getColumnIndex("s_start_time"));
				SimpleDateFormat startdateformat = new SimpleDateFormat("HH:mm");
				item.start_time = startdateformat.parse((start_time == null) ? "00:00"
								: start_time, new ParsePosition(0));
				item.strStart_time = (start_time == null) ? "00:00" : start_time;
				String date_time = cursor.getString(cursor.getColumnIndex("pdate"));
				SimpleDateFormat ndateformat = new SimpleDateFormat("yyyy-MM-dd");
				item.date = ndateformat.parse(date_time, new ParsePosition(0));
				item.strDate = date_time;
				itemlist.add(item);
			}
			return itemlist;
		} finally {
			cursor.close();
		}
	}

	public List<S_SportsData> getAllSportsDataNotUpLoad() {
		// _id and restcal are not selected, so those fields keep their default values in the
		// returned items.
		String columns[] = { "pdate", "activetime", "dist", "step", "calories" };
		Cursor cursor = db.query("sansuidata", columns,
				"issportupload = 0", null, null, null,
				"pdate" + " ASC", null);
		if (null == cursor) {
			LOGGER.method("getAllSportsDataNotUpLoad").debug("Database", "database is empty");
			return null;
		}
		try {
			List<S_SportsData> itemlist = new ArrayList<S_SportsData>();
			while (cursor.moveToNext()) {
				S_SportsData item = new S_SportsData();
				item.activetime = cursor.getInt(cursor.getColumnIndex("activetime"));
				item.step = cursor.getInt(cursor.getColumnIndex("step"));
				item.distance = cursor.getFloat(cursor.getColumnIndex("dist"));
				item.calories = cursor.getInt(cursor.getColumnIndex("calories"));

				String datetime = cursor.getString(cursor.getColumnIndex("pdate"));
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
				item.date = dateformat.parse(datetime, new ParsePosition(0));
				item.strDate = datetime;
				itemlist.add(item);
			}
			return itemlist;
		} finally {
			cursor.close();
		}
	}

	public void UpdateSportIsUpLoad(int isUpLoad) {
		// Every row still at 0 takes the new value; after rows from getAllSportsDataNotUpLoad are
		// sent, passing 1 keeps them out of the next load, while passing 0 changes nothing.
		String sql = "update sansuidata set issportupload = " + isUpLoad + " where issportupload = 0";
		db.execSQL(sql);
	}

	/**
	 * Close.
	 * 
	 * 
	 */
	@Override
	public void close() {
		this.closeDatabase();
		// Clearing the field makes a later open() fetch a new handle through getDatabase.
		db = null;
	}

	/**
	 * Open.
	 * 
	 * 
	 */
	public void open() {
		// A handle is fetched only when none is held, so repeated open() calls reuse the same one.
		if (db == null)
			db = this.getDatabase();
	}

}
