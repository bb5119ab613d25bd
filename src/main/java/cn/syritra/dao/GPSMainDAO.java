/*
 * Wraps GPSMainDB so that most calls open the database, run one operation and close it again. For
 * batch writes, the caller drives the steps directly: open, beginTransaction, insertInTransaction
 * for each row, setTransactionSuccessful, endTransaction, then close. Those steps neither open nor
 * close on their own. The data covers phone and wrist sports totals, their upload flags, and
 * per-user summaries.
 */
package cn.syritra.dao;

import android.content.Context;

import cn.syritra.db.GPSMainDB;
import cn.syritra.gps.CollectData;
import cn.syritra.gps.GPSTotal;
import cn.syritra.gps.SportsType;
import cn.syritra.model.Motion;
import cn.syritra.model.S_SportsData;

import java.util.List;

public class GPSMainDAO {
    private final GPSMainDB mGpsMainDB;

    public GPSMainDAO(Context context) {
        this.mGpsMainDB = new GPSMainDB(context);
    }

    /**
     * If the database call throws, close() is skipped and the exception reaches the caller.
     */
    public void Insert(int step, GPSTotal gpsTotal) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.Insert(step, gpsTotal);
        this.mGpsMainDB.close();
    }

    public void UpdateWristData(int step, GPSTotal gpsTotal) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.UpdateWristDB(step, gpsTotal);
        this.mGpsMainDB.close();
    }
    public void UpdatePhoneDB(int step, GPSTotal gpsTotal) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.UpdatePhoneDB(step, gpsTotal);
        this.mGpsMainDB.close();
    }

    public void Update(int id, String userId, int isUpLoad, String routeId) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.Update(id, userId, isUpLoad, routeId);
        this.mGpsMainDB.close();
    }

    public void UpdateIsUpLoad(int isUpLoad, SportsType sportsType) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.UpdateIsUpLoad(isUpLoad,sportsType);
        this.mGpsMainDB.close();
    }

    /**
     * This does not open the database, so open() must be called first. endTransaction and close
     * must follow whatever happens.
     */
    public void beginTransaction() {
        this.mGpsMainDB.beginTransaction();
    }

    public void close() {
        this.mGpsMainDB.close();
    }

    public boolean deleteAll() {
        this.mGpsMainDB.open();
        boolean deleted = this.mGpsMainDB.deleteAll();
        this.mGpsMainDB.close();
        return deleted;
    }


    public void deleteByStartTime(long startTime) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.deleteByStartTime(startTime);
        this.mGpsMainDB.close();
    }

    /**
     * Unlike most methods here, this one does not open or close the database. The caller must open
     * it before the call and close it afterwards.
     */
    public void deleteUploaded(String userId) {
        this.mGpsMainDB.deleteUploaded(userId);
    }

    public void endTransaction() {
        this.mGpsMainDB.endTransaction();
    }

    public List<Motion> getAllByDay(Long start, Long end) {
        this.mGpsMainDB.open();
        List<Motion> motions = this.mGpsMainDB.getAllByDate(start, end);
        this.mGpsMainDB.close();
        return motions;
    }

    public GPSTotal getByID(Integer id) {
        this.mGpsMainDB.open();
        GPSTotal gpsTotal = this.mGpsMainDB.getByID(id);
        this.mGpsMainDB.close();
        return gpsTotal;
    }

    public List<Motion> getPhoneSportsDataNotUpLoad() {
        this.mGpsMainDB.open();
        List<Motion> motions = this.mGpsMainDB.getPhoneSportsByIsUpLoad();
        this.mGpsMainDB.close();
        return motions;
    }

    public List<S_SportsData> getWristDataNotUpLoad() {
        this.mGpsMainDB.open();
        List<S_SportsData> motions = this.mGpsMainDB.getWristSportsDataNotUpLoad();
        this.mGpsMainDB.close();
        return motions;
    }

    public void UpdateWristSportIsUpLoad() {
        this.mGpsMainDB.open();
        this.mGpsMainDB.UpdateWristSportIsUpLoad();
        this.mGpsMainDB.close();
    }



    /**
     * Any exception from the query is caught. The database is closed and null is returned, so
     * callers must handle null as well as a list.
     */
    public List<CollectData> getSportsTypeData(String userId) {
        List<CollectData> collectDatas;
        try {
            this.mGpsMainDB.open();
            collectDatas = this.mGpsMainDB.getCollectDatas(userId);
            this.mGpsMainDB.close();
        } catch (Exception e) {
            collectDatas = null;
            this.mGpsMainDB.close();
        }
        return collectDatas;
    }

    public CollectData getTotalData(String userId) {
        this.mGpsMainDB.open();
        CollectData collectData = this.mGpsMainDB.getCollectData(userId);
        this.mGpsMainDB.close();
        return collectData;
    }

    /**
     * This skips open and close so that many inserts can share one transaction. It must be called
     * between beginTransaction and endTransaction on an opened database.
     */
    public void insertInTransaction(int step, GPSTotal gpsTotal) {
        this.mGpsMainDB.Insert(step, gpsTotal);
    }

    public void open() {
        this.mGpsMainDB.open();
    }

    public void setTransactionSuccessful() {
        this.mGpsMainDB.setTransactionSuccessful();
    }

    public void update(String userId) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.update(userId);
        this.mGpsMainDB.close();
    }
}
