/*
 * Runs as a started service that asks the system LocationManager for raw GPS fixes and republishes
 * each fix as an AMapLocation. The latest fix lives in a static field shared with every reader.
 * Stopping the service unregisters the listener and clears that field, so getLocation returns null
 * until a fix arrives after a restart.
 */
package cn.syritra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.syritra.controller.NewMotionActivityNew;

import com.amap.api.location.AMapLocation;

/**
 * 运动定位服务：按 NewMotionActivityNew.mInterval 的间隔接收 GPS 定位，
 * 每次定位后保存为 AMapLocation 并发送 cn.syritra.gps.ON_GPS_SINGLE_CHANGE 广播，
 * 接收者通过 getLocation() 读取最新位置。
 */
public class GpsLocationService extends Service implements LocationListener {
	public static final String ACTION_GPS_CHANGE = "cn.syritra.gps.ON_GPS_SINGLE_CHANGE";

	/**
	 * Static so that broadcast receivers can read the fix through getLocation without binding to
	 * the service.
	 */
	private static AMapLocation mLocation;// 最新定位
	private LocationManager mLocationManager;

	/**
	 * 最近一次定位结果，没有时为 null
	 */
	public static AMapLocation getLocation() {
		return mLocation;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// minTime is mInterval milliseconds and minDistance is 0, so fixes arrive by time
			// alone. If the request throws, for example without location permission, the error is
			// only logged and no fixes arrive.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					NewMotionActivityNew.mInterval, 0, this);
		} catch (Exception e) {
			Log.e("GpsLocationService", "GPS定位启动失败", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationManager.removeUpdates(this);
		mLocation = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		AMapLocation aMapLocation = new AMapLocation(location);// 错误码为 0
		aMapLocation.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
		// The field is set before the broadcast so that any receiver calling getLocation sees this
		// fix.
		mLocation = aMapLocation;
		sendBroadcast(new Intent(ACTION_GPS_CHANGE));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
