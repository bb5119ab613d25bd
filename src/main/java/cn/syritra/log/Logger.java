/*
 * Caches one Logger per class and, inside it, one MethodLogger per method name, so repeated
 * lookups return the same objects. getLogger is synchronized on the class and method() on the
 * Logger instance, and these locks guard the two HashMaps. Each MethodLogger is an anonymous
 * MethodLoggerAbs whose tag pairs the class's full name with the method name.
 */
package cn.syritra.log;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类缓存日志对象，每个方法名的日志对象只实例化一次
 */
public final class Logger {

    /**
     * Plain HashMap, read and written only inside the synchronized getLogger.
     */
    private static final Map<Class<?>, Logger> sLoggerMap = new HashMap<Class<?>, Logger>();
    private final Map<String, MethodLogger> mMethodLoggerMap = new HashMap<String, MethodLogger>();
    private final Class<?> mUserClass;

    /**
     * @param userClass 谁调用的
     */
    private Logger(final Class<?> userClass) {
        mUserClass = userClass;
    }


    /**
     * 获得日志对象
     * @param userClass 谁调用的
     * @return 日志对象
     */
    public static synchronized Logger getLogger(final Class<?> userClass) {

        Logger logger = sLoggerMap.get(userClass);
        if (logger == null) {
            logger = new Logger(userClass);
            sLoggerMap.put(userClass, logger);
        }
        return logger;
    }

    /**
     * 获得日志对象
     * @param object 谁调用的
     * @return 日志对象
     */
    public static Logger getObjLogger(final Object object) {
        // Uses the runtime class, so a subclass instance gets its subclass's Logger rather than
        // the declaring class's.
        return getLogger(object.getClass());
    }

    /**
     * 获得某个方法的日志对象
     * @param methodName 方法名
     * @return 日志对象
     */
    public synchronized MethodLogger method(final String methodName) {


        MethodLogger methodLogger = mMethodLoggerMap.get(methodName);
        if (methodLogger == null) {
            // Created once per name and then reused; the anonymous class captures methodName for
            // the tag.
            methodLogger = new MethodLoggerAbs() {
                @Override
                protected String getClassName() {
                    return mUserClass.getName();
                }

                @Override
                protected String getMethodName() {
                    return methodName;
                }
            };
            mMethodLoggerMap.put(methodName, methodLogger);
        }
        return methodLogger;
    }
}
