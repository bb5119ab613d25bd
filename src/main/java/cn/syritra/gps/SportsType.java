/*
 * Lists six activity kinds and maps each one to a drawable icon and a Chinese label, and maps an
 * integer index back to a kind.
 */
package cn.syritra.gps;

import cn.syritra.R;

/**
 * The declaration order matters, because getValue maps indexes 0–5 to the constants in order.
 */
public enum SportsType {
    Walk,
    Run,
    Ride,
    Wrist,
    Skiing,
    Skating;
    public static int getIcon(SportsType type){
        // Wrist has no case of its own, so it returns this walking icon.
        int icon=R.drawable.icon_start_walk;
        switch (type) {
            case Walk:
                icon=R.drawable.icon_start_walk;
                break;
            case Run:
                icon=R.drawable.icon_start_run;
                break;
            case Ride:
                icon=R.drawable.icon_start_riding;
                break;
            case Wrist:
                break;
            case Skiing:
                icon=R.drawable.icon_start_skiing;
                break;
            case Skating:
                icon=R.drawable.icon_start_skating;
                break;
        }
        return icon;
    }

    public static String getStringValue(SportsType type) {
        // Skiing and Skating have no case, so they return this Walk label.
        String string="走路";
        switch (type) {
            case Walk:
                string="走路";
                break;
            case Run:
                string="跑步";
                break;
            case Ride:
                string="骑行";
                break;
            case Wrist:
                string="手环";
                break;
        }
        return string;
    }

    /**
     * Indexes 0–5 are mapped; any other index returns Walk.
     */
    public static SportsType getValue(int index) {
        SportsType type= SportsType.Walk;
        switch (index) {
            case 0:
                type=SportsType.Walk;
                break;
            case 1:
                type=SportsType.Run;
                break;
            case 2:
                type=SportsType.Ride;
                break;
            case 3:
                type=SportsType.Wrist;
                break;
            case 4:
                type=SportsType.Skiing;
                break;
            case 5:
                type=SportsType.Skating;
                break;
        }
        return type;
    }

}
