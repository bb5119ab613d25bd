package cn.syritra.util;

public class CountDownTimerUtil {
    /**
     * States are consecutive ints: STOP 0, START 1, PAUSE 2.
     */
    public static final int STOP = 0;
    public static final int START = 1;
    public static final int PAUSE = 2;
}
