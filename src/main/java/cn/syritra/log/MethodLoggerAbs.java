/*
 * Sends each message to android.util.Log at the matching level, but only when Version reports a
 * debug build. Subclasses supply the class and method names. The tag and text are built through a
 * Layout only after the debug check passes, so release builds skip the string work. The Throwable
 * overloads pass the exception on to Log so that its stack trace is printed too.
 */
package cn.syritra.log;

import android.util.Log;

import cn.syritra.application.Version;

/**
 * 只在调试版本中输出日志
 */
abstract class MethodLoggerAbs implements MethodLogger {

    /**
     * Each logger owns its own LayoutImpl; LayoutImpl keeps no state, so there is no need to share
     * one.
     */
    private final Layout mLayout = new LayoutImpl();

    @Override
    public void verbose(final Object... objects) {
        if (shouldLog()) {
            Log.v(getTag(), getText(objects));
        }
    }

    @Override
    public void debug(final Object... objects) {
        if (shouldLog()) {
            Log.d(getTag(), getText(objects));
        }
    }

    @Override
    public void warn(final Object... objects) {
        if (shouldLog()) {
            Log.w(getTag(), getText(objects));
        }
    }

    @Override
    public void info(final Object... objects) {
        if (shouldLog()) {
            Log.i(getTag(), getText(objects));
        }
    }

    @Override
    public void error(final Object... objects) {
        if (shouldLog()) {
            Log.e(getTag(), getText(objects));
        }
    }

    @Override
    public void whatATerribleError(final Object... objects) {
        if (shouldLog()) {
            // Routes to Log.wtf, the level Android reserves for conditions that should never
            // happen.
            Log.wtf(getTag(), getText(objects));
        }
    }

    @Override
    public void verbose(final Throwable e, final Object... objects) {

        if (shouldLog()) {
            Log.v(getTag(), getText(objects), e);
        }
    }

    @Override
    public void debug(final Throwable e, final Object... objects) {
        if (shouldLog()) {
            Log.d(getTag(), getText(objects), e);
        }
    }

    @Override
    public void info(final Throwable e, final Object... objects) {
        if (shouldLog()) {
            Log.i(getTag(), getText(objects), e);
        }
    }

    @Override
    public void warn(final Throwable e, final Object... objects) {
        if (shouldLog()) {
            Log.w(getTag(), getText(objects), e);
        }
    }

    @Override
    public void error(final Throwable e, final Object... objects) {
        if (shouldLog()) {
            Log.e(getTag(), getText(objects), e);
        }
    }

    @Override
    public void whatATerribleError(final Throwable e, final Object... objects) {
        if (shouldLog()) {
            Log.wtf(getTag(), getText(objects), e);
        }
    }

    /**
     * Re-evaluated on every call rather than cached, so each log call reads Version's current
     * mode.
     */
    private static boolean shouldLog() {
        return Version.getDebugOrRelease().equals(Version.DebugOrRelease.DEBUG);
    }

    protected abstract String getClassName();

    protected abstract String getMethodName();

    /**
     * Gives "class - method", for example "cn.syritra.http.AsyncHttpClientUtil - post" for the
     * post logger.
     */
    private String getTag() {
        return mLayout.getTag(getClassName(), getMethodName());
    }

    private String getText(final Object... objects) {
        return mLayout.getText(objects);
    }
}
