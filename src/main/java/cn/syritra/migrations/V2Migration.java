/*
 * Upgrade step whose migrate only logs a debug message and leaves the database unchanged.
 */
package cn.syritra.migrations;

import android.database.sqlite.SQLiteDatabase;

import cn.syritra.log.Logger;

public class V2Migration implements Migration {

    @Override
    public void migrate(final SQLiteDatabase db) {
        Logger.getLogger(V2Migration.class).method("migrate").debug("sql2..........");
    }
}
