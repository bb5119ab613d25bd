/*
 * Builds log tags and messages for MethodLoggerAbs by plain string concatenation.
 */
package cn.syritra.log;

/**
 * 布局实现，均采用最原始的拼接
 */
final class LayoutImpl implements Layout {
    @Override
    public String getTag(final String className, final String methodName) {
        return className + " - " + methodName;
    }

    @Override
    public String getText(final Object... objects) {

        // Arguments are joined with ", " and no trailing separator: ("a", 1, null) gives "a, 1,
        // null", and an empty array gives "".
        String text = "";
        for (int i = 0 ; i < objects.length ; i ++) {
            final Object object = objects[i];
            text = text + (i == objects.length - 1 ? object : object + ", ");
        }
        return text;
    }
}
