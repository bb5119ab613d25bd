/*
 * Serializable track point holding a position, a timestamp, and the speed, time, energy and
 * distance measured from the previous point and from the start.
 */
package cn.syritra.gps;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GPSPoint implements Serializable {

    @Expose() public double longitude;
    @Expose() public double latitude;
    @Expose() public double altitude;
    public int pointflag = 0;
    @Expose() public String time_stamp;
    @Expose() public float topreviousspeed;
    @Expose() public int topreviouscostTime;
    @Expose() public float topreviousenergy;
    @Expose() public double topreviousdistance;
    @Expose() public double tostartdistance;
    @Expose() public float tostartcostTime;
    @Expose() public int type = 0; //0:gps_walk 1:running 2 riding 3wrist;
    public int id;
}
