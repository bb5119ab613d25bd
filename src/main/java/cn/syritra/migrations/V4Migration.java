/*
 * Upgrade step that only logs at debug level and makes no change to db.
 */
package cn.syritra.migrations;

import android.database.sqlite.SQLiteDatabase;

import cn.syritra.log.Logger;

public class V4Migration implements Migration {

    @Override
    public void migrate(final SQLiteDatabase db) {
        Logger.getLogger(V4Migration.class).method("migrate").debug("sql4..........");
    }
}
