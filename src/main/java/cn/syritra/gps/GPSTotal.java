/*
 * Plain public-field holder for one sport session's summary, filled field by field by its users;
 * numbers start at 0 and strings at null until assigned.
 */
package cn.syritra.gps;

/**
 * 一次运动的汇总数据，对应 gpsmain 表的一行。
 * gpsmain 的列大多为 not null，所以数值字段都用基本类型，默认 0。
 */
public class GPSTotal {
    public int id;
    public String userid;
    public int sportsType; // SportsType 的序号
    public int sportsMode;
    public int TotalTime; // 毫秒
    public float AverageSpeed;
    public double TotalDistance; // 公里
    public float TotalCostEnergy; // 千卡
    /**
     * Stored as a long; the class itself does nothing with the value.
     */
    public long StartDateTime;
    public long EndDateTime;
    public int LocationCount;
    public double MaxAltitude;
    public float MaxToPreviousSpeed;
    public int IsUpload;
    public int isShared;
    public String sportsModeText;
    public int isChallengeSuccess;
    public double goal_value;
    public String stage_des;
    public String program_name;
    public int last_of_program;
    public String disLocation;
    public String route_id;
    public int isAutoSave;
    public int is_real;
    public int is_download_detail;

    /**
     * The only constructor takes no arguments, so every field is set after creation.
     */
    public GPSTotal() {
        super();
    }
}
