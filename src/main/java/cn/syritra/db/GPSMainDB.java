/*
 * Stores one summary row per sports session in the gpsmain SQLite table and reads those rows back
 * as GPSTotal, Motion, S_SportsData and CollectData objects. Every method works through the db
 * field, which starts null, is filled by open() from getDatabase() and is cleared by close(), so
 * open() has to run first or the calls throw NullPointerException. The phone and wrist save paths
 * use startdatetime as the row key: they look up an existing row by start time, then insert a full
 * record or update the one found. The isupload column holds upload state: the not-uploaded getters
 * filter on it and the Update methods change it. SportsType.Wrist's ordinal in sportstype
 * separates wrist-band rows from phone rows.
 */
package cn.syritra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.syritra.gps.CollectData;
import cn.syritra.gps.GPSTotal;
import cn.syritra.gps.SportsType;
import cn.syritra.log.Logger;
import cn.syritra.model.Motion;
import cn.syritra.model.S_SportsData;
import cn.syritra.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 运动汇总数据库 handle gpsMain table
 */
@SuppressWarnings("nls")
public class GPSMainDB extends DataBaseHelper {

    /**
     * Only getWristSportsDataNotUpLoad logs, and only when its query returns no cursor.
     */
    private static final Logger LOGGER = Logger.getLogger(GPSMainDB.class);

    /**
     * Null until open() and again after close(); open() fetches a handle only when this is null,
     * so repeated open() calls reuse it.
     */
    private SQLiteDatabase db;

    /**
     * Creating the object does not open anything; callers still need open() before any query.
     */
    public GPSMainDB(Context context) {
        super(context);
    }

    /**
     * inserts the GPSTotal record in the database
     */
    public void Insert(int step, GPSTotal gpsTotal) {
        // Writes every column plus the caller's step count without first checking for a row with
        // the same start time, which UpdatePhoneDB and UpdateWristDB do check; the row id that
        // insert returns is discarded.
        final ContentValues contValues = new ContentValues();
        contValues.put("id", gpsTotal.id);
        contValues.put("userid", gpsTotal.userid);
        contValues.put("sportstype", gpsTotal.sportsType);
        contValues.put("sportsmode", gpsTotal.sportsMode);
        contValues.put("totaltime", gpsTotal.TotalTime);
        contValues.put("averagespeed", gpsTotal.AverageSpeed);
        contValues.put("distance", gpsTotal.TotalDistance);
        contValues.put("totalcostenergy", gpsTotal.TotalCostEnergy);
        contValues.put("startdatetime", gpsTotal.StartDateTime);
        contValues.put("enddatetime", gpsTotal.EndDateTime);
        contValues.put("locationcount", gpsTotal.LocationCount);
        contValues.put("maxaltitude", gpsTotal.MaxAltitude);
        contValues.put("maxtopreviousspeed", gpsTotal.MaxToPreviousSpeed);
        contValues.put("isupload", gpsTotal.IsUpload);
        contValues.put("isshare", gpsTotal.isShared);
        contValues.put("sportsmodetext", gpsTotal.sportsModeText);
        contValues.put("ischallengesuccess", gpsTotal.isChallengeSuccess);
        contValues.put("sportsmodevalue", gpsTotal.goal_value);
        contValues.put("programdescription", gpsTotal.stage_des);
        contValues.put("programname", gpsTotal.program_name);
        contValues.put("lastofprogram", gpsTotal.last_of_program);
        contValues.put("dislocation", gpsTotal.disLocation);
        contValues.put("routeid", gpsTotal.route_id);
        contValues.put("isautosave", gpsTotal.isAutoSave);
        contValues.put("is_real", gpsTotal.is_real);
        contValues.put("isdownloaddetail", gpsTotal.is_download_detail);
        contValues.put("step", step);
        db.insert("gpsmain", null, contValues);
    }

    /**
     * Upserts a phone session keyed by StartDateTime: a new start time inserts the full record,
     * and a known one overwrites only the running totals (time, speed, distance, energy, end time,
     * step), so id, type, mode and flag columns keep their first values.
     */
    public void UpdatePhoneDB(int step, GPSTotal gpsTotal) {
        final ContentValues contValues = new ContentValues();
        boolean isExist = true;
        // 判断数据采集的数据是否已经存在
        final String[] str = new String[]{"id",
                "startdatetime"};

        // 查询
        final Cursor c = db.query("gpsmain", str, "startdatetime=?",
                new String[]{String.valueOf(gpsTotal.StartDateTime)}, null, null, null, null);

        // No row has this start time, so the full record goes in. For example, the first save of a
        // session starting at 1000 inserts, and later saves with start 1000 take the update branch
        // below.
        if (c.getCount() == 0) {
            isExist = false;
            // 不存在，插入
            contValues.put("id", gpsTotal.id);
            contValues.put("userid", gpsTotal.userid);
            contValues.put("sportstype", gpsTotal.sportsType);
            contValues.put("sportsmode", gpsTotal.sportsMode);
            contValues.put("totaltime", gpsTotal.TotalTime);
            contValues.put("averagespeed", gpsTotal.AverageSpeed);
            contValues.put("distance", gpsTotal.TotalDistance);
            contValues.put("totalcostenergy", gpsTotal.TotalCostEnergy);
            contValues.put("startdatetime", gpsTotal.StartDateTime);
            contValues.put("enddatetime", gpsTotal.EndDateTime);
            contValues.put("locationcount", gpsTotal.LocationCount);
            contValues.put("maxaltitude", gpsTotal.MaxAltitude);
            contValues.put("maxtopreviousspeed", gpsTotal.MaxToPreviousSpeed);
            contValues.put("isupload", gpsTotal.IsUpload);
            contValues.put("isshare", gpsTotal.isShared);
            contValues.put("sportsmodetext", gpsTotal.sportsModeText);
            contValues.put("ischallengesuccess", gpsTotal.isChallengeSuccess);
            contValues.put("sportsmodevalue", gpsTotal.goal_value);
            contValues.put("programdescription", gpsTotal.stage_des);
            contValues.put("programname", gpsTotal.program_name);
            contValues.put("lastofprogram", gpsTotal.last_of_program);
            contValues.put("dislocation", gpsTotal.disLocation);
            contValues.put("routeid", gpsTotal.route_id);
            contValues.put("isautosave", gpsTotal.isAutoSave);
            contValues.put("is_real", gpsTotal.is_real);
            contValues.put("isdownloaddetail", gpsTotal.is_download_detail);
            contValues.put("step", step);
            db.insert("gpsmain", null, contValues);
        }
        // The cursor is closed before the update runs; isExist carries the query result past this
        // point.
        c.close();
        if (isExist) {
            // Only the insert branch fills contValues, so on this path the update writes just the
            // six progress columns put below.
            contValues.clear();
            // 存在，更新
            contValues.put("totaltime", gpsTotal.TotalTime);
            contValues.put("averagespeed", gpsTotal.AverageSpeed);
            contValues.put("distance", gpsTotal.TotalDistance);
            contValues.put("totalcostenergy", gpsTotal.TotalCostEnergy);
            contValues.put("enddatetime", gpsTotal.EndDateTime);
            contValues.put("step", step);
            db.update("gpsmain", contValues,
                    "startdatetime=?",
                    new String[]{String.valueOf(gpsTotal.StartDateTime)});
        }
    }

    /**
     * 手表运动插入或更新
     */
    public void UpdateWristDB(int step, GPSTotal gpsTotal) {
        // The full record is built up front because both the insert and the update below write
        // every column.
        final ContentValues contValues = new ContentValues();
        contValues.put("id", gpsTotal.id);
        contValues.put("userid", gpsTotal.userid);
        contValues.put("sportstype", gpsTotal.sportsType);
        contValues.put("sportsmode", gpsTotal.sportsMode);
        contValues.put("totaltime", gpsTotal.TotalTime);
        contValues.put("averagespeed", gpsTotal.AverageSpeed);
        contValues.put("distance", gpsTotal.TotalDistance);
        contValues.put("totalcostenergy", gpsTotal.TotalCostEnergy);
        contValues.put("startdatetime", gpsTotal.StartDateTime);
        contValues.put("enddatetime", gpsTotal.EndDateTime);
        contValues.put("locationcount", gpsTotal.LocationCount);
        contValues.put("maxaltitude", gpsTotal.MaxAltitude);
        contValues.put("maxtopreviousspeed", gpsTotal.MaxToPreviousSpeed);
        contValues.put("isupload", gpsTotal.IsUpload);
        contValues.put("isshare", gpsTotal.isShared);
        contValues.put("sportsmodetext", gpsTotal.sportsModeText);
        contValues.put("ischallengesuccess", gpsTotal.isChallengeSuccess);
        contValues.put("sportsmodevalue", gpsTotal.goal_value);
        contValues.put("programdescription", gpsTotal.stage_des);
        contValues.put("programname", gpsTotal.program_name);
        contValues.put("lastofprogram", gpsTotal.last_of_program);
        contValues.put("dislocation", gpsTotal.disLocation);
        contValues.put("routeid", gpsTotal.route_id);
        contValues.put("isautosave", gpsTotal.isAutoSave);
        contValues.put("is_real", gpsTotal.is_real);
        contValues.put("isdownloaddetail", gpsTotal.is_download_detail);
        contValues.put("step", step);

        // 判断手环运动数据是否已经存在
        final String[] str = new String[]{"id",
                "startdatetime"};

        // 查询
        final Cursor c = db.query("gpsmain", str, "startdatetime=?",
                new String[]{String.valueOf(gpsTotal.StartDateTime)}, null, null, null, null);

        // An empty result means this wrist session is new, and it is inserted as is.
        if (c.getCount() == 0) {
            // 不存在，插入
            db.insert("gpsmain", null, contValues);
        } else {
            // 存在，更新
            if (getStepByDate(gpsTotal.StartDateTime) < step) {
                // The stored row is replaced only when its step count is strictly lower than the
                // new one. With 3000 stored, a sync carrying 2500 or 3000 changes nothing and one
                // carrying 3200 rewrites the whole row, including the upload flag.
                db.update("gpsmain", contValues,
                        "startdatetime=?",
                        new String[]{String.valueOf(gpsTotal.StartDateTime)});
            }
        }
        c.close();
    }

    /**
     * Returns the step column of the first row whose start time matches, or 0 when no row matches;
     * UpdateWristDB calls it only after finding a match.
     */
    private int getStepByDate(long startDateTime) {
        int step = 0;
        final String sql = "SELECT step FROM gpsmain WHERE startdatetime = '" + startDateTime + "'";

        final Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                step = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return step;
    }

    /**
     * closes the database
     */
    @Override
    public void close() {
        // closeDatabase() comes from DataBaseHelper; db is nulled so a later open() asks
        // getDatabase() for a new handle.
        closeDatabase();
        db = null;
    }

    /**
     * get GPSTotal by Database ID
     *
     * @param ID The ID of the GPSTotal you want
     * @return GPSTotal object or null if not found
     */
    public GPSTotal getByID(Integer ID) {
        // Only sportstype, distance, start, end and energy are read; every other GPSTotal field
        // stays at its default. Returns null when no row has this id.
        GPSTotal _gpsTotal = null;
        final String _where = "id ='" + ID + "'";
        final Cursor c = db.query("gpsmain", new String[]{
                        "sportstype", "distance",
                        "startdatetime", "enddatetime",
                        "totalcostenergy"}, _where,
                null, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    _gpsTotal = new GPSTotal();
                    _gpsTotal.sportsType = c.getInt(0);
                    _gpsTotal.TotalDistance = c.getFloat(1);
                    _gpsTotal.StartDateTime = c.getLong(2);
                    _gpsTotal.EndDateTime = c.getLong(3);
                    _gpsTotal.TotalCostEnergy = c.getFloat(4);
                }
            } finally {
                c.close();
            }
        }
        return _gpsTotal;
    }

    /**
     * 查询手机所有未上传数据
     */
    public List<Motion> getPhoneSportsByIsUpLoad() {
        // Selects phone sessions, meaning every sports type except Wrist, whose isupload is still
        // 0. The list is null only if the query returns no cursor; otherwise it may be empty.
        List<Motion> motionList = null;
        final String _where = "IsUpload ='0'" + " and "
                + "sportstype != '" + SportsType.Wrist.ordinal() + "'";

        // 查询
        final Cursor c = db.query("gpsmain", new String[]{
                        "sportstype", "distance",
                        "startdatetime", "enddatetime",
                        "totalcostenergy", "step",
                        "totaltime", "userid"}, _where,
                null, null, null, null, null);
        if (c != null) {
            try {
                motionList = new ArrayList<Motion>();
                // userid is selected as column 7 but is not copied into the Motion; only indexes 0
                // to 6 are read.
                while (c.moveToNext()) {
                    final Motion motion = new Motion();
                    motion.setSportsType(c.getInt(0));
                    motion.setDistance(c.getFloat(1));
                    motion.setStartTime(c.getLong(2));
                    motion.setEndTime(c.getLong(3));
                    motion.setCalories(c.getFloat(4));
                    motion.setStep(c.getInt(5));
                    motion.setTotalTime(c.getLong(6));
                    motionList.add(motion);
                }
            } finally {
                c.close();
            }
        }
        return motionList;
    }

    /**
     * 查询手环所有未上传数据
     */
    public List<S_SportsData> getWristSportsDataNotUpLoad() {
        // Collects wrist-band sessions with isupload 0 in the S_SportsData form, one entry per
        // row.
        List<S_SportsData> sportsData = null;
        S_SportsData s_sportsData = null;

        final String _where = "IsUpload = 0 and "
                + "sportstype = '" + SportsType.Wrist.ordinal() + "'";

        final Cursor c = db.query("gpsmain", new String[]{
                "startdatetime", "enddatetime",
                "distance", "step",
                "totalcostenergy"}, _where, null, null, null, null, null);
        // A null cursor makes the method log and return null; a cursor with no rows gives an empty
        // list instead.
        if (c == null) {
            LOGGER.method("getAllSportsDataNotUpLoad").debug("Database", "database is empty");
            return sportsData;
        }
        try {
            sportsData = new ArrayList<S_SportsData>();
            while (c.moveToNext()) {
                // This loop looks columns up by name rather than by position, so it does not
                // depend on the order of the projection array.
                s_sportsData = new S_SportsData();

                // 运动时长（单位为分钟）
                s_sportsData.activetime = (c.getInt(c
                        .getColumnIndex("enddatetime")) - c.getInt(c
                        .getColumnIndex("startdatetime"))) / 1000 / 60;
                // totalcostenergy is later read with getInt, so any fractional calories are
                // truncated here, unlike the getFloat reads in the phone getters.
                s_sportsData.step = c.getInt(c.getColumnIndex("step"));
                s_sportsData.distance = c.getFloat(c
                        .getColumnIndex("distance"));
                // 消耗卡路里
                s_sportsData.calories = c.getInt(c
                        .getColumnIndex("totalcostenergy"));

                // 日期，根据开始时间获取
                final long time = c.getLong(c
                        .getColumnIndex("startdatetime"));
                // The date string comes from the session's start time, so a session that runs past
                // midnight is filed under the day it began.
                s_sportsData.strDate = DateUtils.formatDate(new Date(time));
                sportsData.add(s_sportsData);
            }
        } finally {
            c.close();
        }
        return sportsData;
    }

    /**
     * Pass-throughs for the usual Android pattern: beginTransaction, the writes,
     * setTransactionSuccessful, then endTransaction in a finally block. Ending without marking
     * success rolls the writes back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * 取得一段时间内的所有运动数据
     */
    public List<Motion> getAllByDate(Long start, Long end) {
        // Returns sessions of every type whose start time lies in the half-open range [start,
        // end). With start = 0 and end = 86400000, a session starting exactly at 86400000 is left
        // out. The list is empty, never null, when nothing matches.
        final List<Motion> motionList = new ArrayList<Motion>();

        final Cursor c =

                db.query("gpsmain",

                        new String[]{
                                "sportstype",
                                "distance",
                                "startdatetime",
                                "enddatetime",
                                "totalcostenergy",
                                "step",
                                "isupload",
                                "totaltime"},

                        "startdatetime >=" + "'" + start + "'"
                                + " and " + "startdatetime <" + "'"
                                + end + "'", null, null, null, null);

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final Motion motion = new Motion();
                    motion.setSportsType(c.getInt(0));
                    motion.setDistance(c.getFloat(1));
                    motion.setStartTime(c.getLong(2));
                    motion.setEndTime(c.getLong(3));
                    motion.setCalories(c.getFloat(4));
                    motion.setStep(c.getInt(5));
                    motion.setIsUpLoad(c.getInt(6));
                    motion.setTotalTime(c.getLong(7));

                    // For Ride sessions the stored step value is replaced by calories / 0.04,
                    // which is calories × 25. For example, 120 calories become 3000 steps, and the
                    // fraction is dropped by the int cast.
                    if (c.getInt(0) == SportsType.Ride.ordinal()) {
                        // 骑行的步数由卡路里换算
                        double steps = motion.getCalories() / 0.04;
                        motion.setStep((int) steps);
                    }
                    motionList.add(motion);
                }
            } finally {
                c.close();
            }
        }
        return motionList;
    }

    /**
     * 删除所有运动数据
     */
    public boolean deleteAll() {
        // Returns true only when at least one row was removed, so an already empty table gives
        // false.
        return db.delete("gpsmain", null, null) > 0;
    }

    /**
     * Removes every row whose start time equals startTime, including any duplicates inserted
     * through Insert.
     */
    public void deleteByStartTime(long startTime) {
        db.delete(

        "gpsmain",

        "startdatetime=" + startTime, null);
    }

    /**
     * 删除已经上传的运动数据
     */
    public void deleteUploaded(String userid) {
        // Deletes only this user's rows marked isupload=1; rows for that user that have not been
        // uploaded stay.
        db.delete(

        "gpsmain",

        "userid=? and "
                + "isupload=1", new String[]{String.valueOf(userid)});
    }

    /**
     * opens the database so that it can be worked with
     */
    public void open() {
        // Repeat calls are no-ops while a handle is held.
        if (db == null) {
            db = getDatabase();
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * 获取采集数
     */
    public CollectData getCollectData(String _userID) {
        // Stays null only when the query yields no cursor.
        CollectData _data = null;
        final String _where = "userid =?";
        final Cursor c = db.query("gpsmain", new String[]{"count('*')",
                "sum(distance)",
                "sum(totalcostenergy)",
                "sportstype"}, _where, new String[]{String.valueOf(_userID)},
                "sportstype", null, null, null);
        if (c != null) {
            try {
                // The query groups by sportstype, so only the first group's counts are read here;
                // the remaining groups are ignored. If no rows match, the counts stay 0.
                _data = new CollectData();
                if (c.moveToFirst()) {
                    _data.total_count = c.getInt(0);
                    _data.total_distance = c.getFloat(1);
                    _data.total_calorie = c.getFloat(2);
                    _data.sports_mode = c.getInt(3);
                }
            } finally {
                c.close();
            }
        }
        return _data;
    }

    /**
     * 获取所有采集数
     */
    public List<CollectData> getCollectDatas(String userID) {
        // Produces one CollectData per distinct sportstype for the user. For example, 3 runs and 2
        // rides give two entries with total_count 3 and 2. With no rows the list is empty.
        final Cursor c = db.query("gpsmain", new String[]{"count('*')",
                "sum(distance)",
                "sum(totalcostenergy)",
                "sportstype"}, "userid =?",
                new String[]{String.valueOf(userID)}, "sportstype", null, null, null);

        final List<CollectData> collectDatas = new ArrayList<CollectData>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final CollectData data = new CollectData();
                    data.total_count = c.getInt(0);
                    data.total_distance = c.getFloat(1);
                    data.total_calorie = c.getFloat(2);
                    data.sports_mode = c.getInt(3);
                    collectDatas.add(data);
                }
            } finally {
                c.close();
            }
        }
        return collectDatas;
    }

    /**
     * 变换已经上传的数据为未上传
     */
    public void update(String userId) {
        // Resets every row of this user to isupload 0, so getPhoneSportsByIsUpLoad and
        // getWristSportsDataNotUpLoad return them again.
        final String sql = "update gpsmain set "
                + "isupload = 0 where "
                + "userid = ?";
        db.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    /**
     * 变换上传状态
     */
    public void Update(int id, String userId, int IsUp, String route_id) {
        // Changes only the row matching both id and userid.
        final String sql = "update gpsmain set "
                + "isupload = " + IsUp + ",routeid=? where "
                + "id= " + id + " and "
                + "userid = ?";
        // IsUp and id are written into the SQL text, while route_id and userId are bound.
        // String.valueOf turns a null route_id into the text "null".
        db.execSQL(sql, new Object[]{String.valueOf(route_id), String.valueOf(userId)});
    }

    /**
     * 变换数据为已经上传
     */
    public void UpdateIsUpLoad(int IsUp, SportsType sportsType) {
        String sql;
        // Only rows still at 0 change, so rows already flagged keep their value. Wrist selects
        // wrist rows, and any other value, including null, selects all non-wrist rows.
        if (sportsType == SportsType.Wrist) {
            sql = "update gpsmain set "
                    + "isupload = '" + IsUp + "'"
                    + " where isupload = '0'"
                    + " and sportstype = '"
                    + SportsType.Wrist.ordinal() + "'";
        } else {
            sql = "update gpsmain set "
                    + "isupload = '" + IsUp + "'"
                    + " where isupload = '0'"
                    + " and sportstype != '"
                    + SportsType.Wrist.ordinal() + "'";
        }

        db.execSQL(sql);
    }

    /**
     * 手环数据上传完成，修改数据库中的已上传标志
     */
    public void UpdateWristSportIsUpLoad() {
        String sql;
        // Sets isupload to 1 on the wrist rows still at 0, the set getWristSportsDataNotUpLoad
        // reads, so it belongs after those rows have been sent.
        sql = "update gpsmain set "
                + "isupload = 1 where "
                + "isupload = 0 and "
                + "sportstype = '"
                + SportsType.Wrist.ordinal() + "'";
        db.execSQL(sql);
    }
}
