package cn.syritra.log;

/**
 * Turns class name, method name and arguments into the tag and text handed to android.util.Log.
 */
interface Layout {

    /**
     * 获得标签，总计：类名 中杠 方法名
     * @param className 类名
     * @param methodName 方法名
     * @return 标签
     */
    String getTag(final String className, final String methodName);

    /**
     * 获得日志的文本，多个参数用逗号隔开
     * @param objects 可变参
     * @return 日志文本
     */
    String getText(final Object... objects);
}
