package cn.syritra.log;

/**
 * Each level exists with and without a Throwable. Multiple objects are joined with ", ".
 */
public interface MethodLogger {

    /**
     * 打印这种，最不靠谱
     * @param objects 对象，多个对象会用逗号隔开
     */
    void verbose(final Object... objects);

    /**
     * 打印这种，一般有用
     * @param objects 对象，多个对象会用逗号隔开
     */
    void debug(final Object... objects);

    /**
     * 打印这种，正常是没有的，如果出现这种有警告比较好
     * @param objects 对象，多个对象会用逗号隔开
     */
    void warn(final Object... objects);

    /**
     * 打印这种，只是让你知道这里发生了什么
     * @param objects 对象，多个对象会用逗号隔开
     */
    void info(final Object... objects);

    /**
     * 打印这种，出现这个跟挂了没什么区别
     * @param objects 对象，多个对象会用逗号隔开
     */
    void error(final Object... objects);

    /**
     * 打印这种，绝对不可能出现
     * @param objects 对象，多个对象会用逗号隔开
     */
    void whatATerribleError(final Object... objects);

    /**
     * 打印这种，最不靠谱
     * @param e 异常
     * @param objects 对象，多个对象会用逗号隔开
     */
    void verbose(final Throwable e, final Object... objects);

    /**
     * 打印这种，一般有用
     * @param e 异常
     * @param objects 对象，多个对象会用逗号隔开
     */
    void debug(final Throwable e, final Object... objects);

    /**
     * 打印这种，只是让你知道这里发生了什么
     * @param e 异常
     * @param objects 对象，多个对象会用逗号隔开
     */
    void info(final Throwable e, final Object... objects);

    /**
     * 打印这种，正常是没有的，如果出现这种有警告比较好
     * @param e 异常
     * @param objects 对象，多个对象会用逗号隔开
     */
    void warn(final Throwable e, final Object... objects);

    /**
     * 打印这种，出现这个跟挂了没什么区别
     * @param e 异常
     * @param objects 对象，多个对象会用逗号隔开
     */
    void error(final Throwable e, final Object... objects);

    /**
     * 打印这种，绝对不可能出现
     * @param e 异常
     * @param objects 对象，多个对象会用逗号隔开
     */
    void whatATerribleError(final Throwable e, final Object... objects);
}
