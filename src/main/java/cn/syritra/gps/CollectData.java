/*
 * Public fields bundling totals of time, distance, calories, count and mode.
 */
package cn.syritra.gps;

public class CollectData {
    public long total_time;
    public float total_distance;
    public float total_calorie;
    public int total_count;
    public int sports_mode;
}
