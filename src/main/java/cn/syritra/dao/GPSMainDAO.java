package cn.syritra.dao;

import android.content.Context;

import cn.syritra.db.GPSMainDB;
import cn.syritra.gps.CollectData;
import cn.syritra.gps.GPSTotal;
import cn.syritra.gps.SportsType;
import cn.syritra.model.Motion;
import cn.syritra.model.S_SportsData;

import java.util.List;

/**
 * Most methods open the database, make one call and close it. beginTransaction,
 * insertInTransaction, setTransactionSuccessful, endTransaction and deleteUploaded do not, so the
 * caller must call open() before them and close() after them.
 */
public class GPSMainDAO {
    private final GPSMainDB mGpsMainDB;

    public GPSMainDAO(Context paramContext) {
        this.mGpsMainDB = new GPSMainDB(paramContext);
    }

    public void Insert(int step, GPSTotal paramGPSTotal) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.Insert(step, paramGPSTotal);
        this.mGpsMainDB.close();
    }

    public void UpdateWristData(int step, GPSTotal paramGPSTotal) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.UpdateWristDB(step, paramGPSTotal);
        this.mGpsMainDB.close();
    }
    public void UpdatePhoneDB(int step, GPSTotal paramGPSTotal) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.UpdatePhoneDB(step, paramGPSTotal);
        this.mGpsMainDB.close();
    }

    public void Update(int paramInt1, String paramString1, int paramInt2, String paramString2) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.Update(paramInt1, paramString1, paramInt2, paramString2);
        this.mGpsMainDB.close();
    }

    public void UpdateIsUpLoad(int isUpLoad, SportsType sportsType) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.UpdateIsUpLoad(isUpLoad,sportsType);
        this.mGpsMainDB.close();
    }

    /**
     * Does not open the database; call open() first.
     */
    public void beginTransaction() {
        this.mGpsMainDB.beginTransaction();
    }

    /**
     * Only closes; pairs with open() around the methods that do not manage the connection
     * themselves.
     */
    public void close() {
        this.mGpsMainDB.close();
    }

    public boolean deleteAll() {
        this.mGpsMainDB.open();
        boolean bool = this.mGpsMainDB.deleteAll();
        this.mGpsMainDB.close();
        return bool;
    }


    public void deleteByStartTime(long paramInt) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.deleteByStartTime(paramInt);
        this.mGpsMainDB.close();
    }

    public void deleteUploaded(String paramString) {
        // Runs without opening or closing, so the database must already be open.
        this.mGpsMainDB.deleteUploaded(paramString);
    }

    public void endTransaction() {
        this.mGpsMainDB.endTransaction();
    }

    public List<Motion> getAllByDay(Long start, Long end) {
        this.mGpsMainDB.open();
        List<Motion> localList = this.mGpsMainDB.getAllByDate(start, end);
        this.mGpsMainDB.close();
        return localList;
    }

    public GPSTotal getByID(Integer paramInt) {
        this.mGpsMainDB.open();
        GPSTotal localGPSTotal = this.mGpsMainDB.getByID(paramInt);
        this.mGpsMainDB.close();
        return localGPSTotal;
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



    public List<CollectData> getSportsTypeData(String paramString) {
        List<CollectData> localList;
        // Any exception yields null instead of a list, so callers must tell null apart from empty.
        try {
            this.mGpsMainDB.open();
            localList = this.mGpsMainDB.getCollectDatas(paramString);
            this.mGpsMainDB.close();
        } catch (Exception e) {
            localList = null;
            this.mGpsMainDB.close();
        }
        return localList;
    }

    public CollectData getTotalData(String paramString) {
        this.mGpsMainDB.open();
        CollectData localCollectData = this.mGpsMainDB.getCollectData(paramString);
        this.mGpsMainDB.close();
        return localCollectData;
    }

    /**
     * Unlike Insert, this leaves the connection open, so many rows can go into one transaction
     * without reopening.
     */
    public void insertInTransaction(int step, GPSTotal paramGPSTotal) {
        this.mGpsMainDB.Insert(step, paramGPSTotal);
    }

    public void open() {
        this.mGpsMainDB.open();
    }

    public void setTransactionSuccessful() {
        this.mGpsMainDB.setTransactionSuccessful();
    }

    public void update(String paramString) {
        this.mGpsMainDB.open();
        this.mGpsMainDB.update(paramString);
        this.mGpsMainDB.close();
    }
}
