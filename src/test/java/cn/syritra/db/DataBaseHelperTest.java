/*
 * Checks the Sports.db database that DataBaseHelper opens. A fresh database reaches version 46
 * with a step column in gpsmain. A version 45 file built with V1Migration is upgraded, and each
 * row's step is filled from its distance unless the row is a ride.
 */
package cn.syritra.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.syritra.gps.SportsType;
import cn.syritra.migrations.V1Migration;

import static org.junit.Assert.assertEquals;

/** The day motion list reads table gpsmain of Sports.db, which the migrations build. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void freshDatabaseReachesVersion46WithStepColumn() {
		SQLiteDatabase db = new DataBaseHelper(context).getDatabase();
		assertEquals(46, db.getVersion());
		// The query fails if the step column is absent; a fresh table has no rows.
		Cursor c = db.rawQuery("SELECT step FROM gpsmain", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void upgradeFrom45EstimatesStepsFromDistanceExceptRides() {
		// Opens the file path DataBaseHelper uses, so the helper later finds this database at
		// version 45 and upgrades it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Sports.db"), null);
		// Builds table gpsmain so the rows below can be inserted.
		new V1Migration().migrate(old);
		insert(old, SportsType.Walk, 2.6, 1000L);
		insert(old, SportsType.Ride, 2.6, 2000L);
		// Set to 45 and closed before the helper opens the file, so the helper's open runs the
		// upgrade.
		old.setVersion(45);
		old.close();

		SQLiteDatabase db = new DataBaseHelper(context).getDatabase();
		// Ordered by start time: the walk at 1000 comes first, the ride at 2000 second.
		Cursor c = db.rawQuery("SELECT step FROM gpsmain ORDER BY startdatetime", null);
		c.moveToNext();
		// 2.6 km of walking is stored as 4000 steps; the same distance on a ride gets 0.
		assertEquals(4000, c.getInt(0));
		c.moveToNext();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	private static void insert(SQLiteDatabase db, SportsType type, double km, long start) {
		// Every other column is 0. The sport type is stored as the enum's ordinal, and start and
		// end times are equal.
		db.execSQL("INSERT INTO gpsmain(id, userid, sportstype, sportsmode, totaltime, averagespeed, distance, totalcostenergy,"
				+ " startdatetime, enddatetime, locationcount, maxaltitude, maxtopreviousspeed, isupload, isshare,"
				+ " ischallengesuccess, isautosave, lastofprogram, is_real) VALUES (0, '1', ?, 0, 0, 0, ?, 0, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0, 0)",
				new Object[] { type.ordinal(), km, start, start });
	}
}
