/*
 * Opens the app's SQLite database at version 46 and builds or upgrades its schema by running
 * Migration objects in ascending key order. onCreate runs every registered migration, while
 * onUpgrade runs only those keyed from the old version up to but not including the new one, both
 * through executeMigrations. A static db reference is shared by all instances. getDatabase returns
 * it while it is open and otherwise falls back to getWritableDatabase, and closeDatabase closes
 * and clears it when no thread holds its lock.
 */
package cn.syritra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.syritra.log.Logger;
import cn.syritra.migrations.Migration;
import cn.syritra.migrations.V1Migration;
import cn.syritra.migrations.V2Migration;
import cn.syritra.migrations.V3Migration;
import cn.syritra.migrations.V4Migration;
import cn.syritra.migrations.V5Migration;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final Logger LOGGER = Logger.getLogger(DataBaseHelper.class);

	/**
	 * Must exceed the largest migration key, 45, for onUpgrade's subMap to reach the last
	 * migration. A migration added at 46 needs this raised to 47.
	 */
	public static final int DATABASE_VERSION = 46;
	static SQLiteDatabase db;
	private final static String DATABASE_NAME = "Sports.db";

	// key: the database version a migration starts from
	private final static SortedMap<Integer, Migration> ALL_MIGRATIONS;

	static {
		// TreeMap keeps keys sorted, so keySet iterates 41 to 45 and migrations run in that order.
		ALL_MIGRATIONS = new TreeMap<Integer, Migration>();

		ALL_MIGRATIONS.put(41, new V1Migration());
		ALL_MIGRATIONS.put(42, new V2Migration());
		ALL_MIGRATIONS.put(43, new V3Migration());
		ALL_MIGRATIONS.put(44, new V4Migration());
		ALL_MIGRATIONS.put(45, new V5Migration());
	}

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Close the database.
	 */
	protected void closeDatabase() {
		// Returns without closing when any thread holds the lock, leaving a busy database open.
		// Clearing db afterwards makes getDatabase fall back to getWritableDatabase.
		if (db == null || !db.isOpen() || db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads()) {
			return;
		} else {
			db.close();
			db = null;
		}
	}

	/**
	 * @return SQLiteDatabase the database.
	 */
	protected SQLiteDatabase getDatabase() {
		if (db == null || !db.isOpen()) {
			// The helper's database is returned but not stored in db.
			return this.getWritableDatabase();
		} else {
			return db;
		}

	}

	/**
	 * creates the databases by running all migrations.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// A fresh install runs all five migrations, 41 through 45, in order.
		executeMigrations(database, ALL_MIGRATIONS.keySet());
	}

	/**
	 * called, when the databases is updated. In this method updates on the tables are possible
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
		LOGGER.method("onUpgrade").debug("Upgrading database from version " + oldVersion + " to " + newVersion);

		// subMap includes oldVersion and excludes newVersion. Upgrading from 43 to 46 runs keys
		// 43, 44 and 45, and from a version below 41, such as 30, all five run.
		final SortedMap<Integer, Migration> migrations = ALL_MIGRATIONS.subMap(oldVersion, newVersion);
		executeMigrations(database, migrations.keySet());
	}

	private void executeMigrations(final SQLiteDatabase database, final Set<Integer> migrationVersions) {
		for (final Integer version : migrationVersions) {
			LOGGER.method("excuteMigrations").debug("Migrating to version ", version);
			// Each version comes from ALL_MIGRATIONS' own key set, so get never returns null here.
			ALL_MIGRATIONS.get(version).migrate(database);
		}

	}
}
