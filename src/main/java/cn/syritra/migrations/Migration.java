/*
 * One database upgrade step; migrate applies it to the given SQLiteDatabase.
 */
package cn.syritra.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库迁移类，一个完成一次升级
 */
public interface Migration {

    void migrate(final SQLiteDatabase db);
}
