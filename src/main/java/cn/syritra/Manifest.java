package cn.syritra;

/**
 * 自动生成的帮助类，用于引用在AndroidManifest.xml中定义的各种类型的资源详细。
 * <p>
 * 编辑并重新构建，可重新生成该文件。
 * 
 * @generated
 */
public final class Manifest {
	/**
	 * 在应用程序的AndroidManifest.xml中使用的权限，这应该被用于java中或者XML中
	 */
	public static final class permission {
		public static final String JPUSH_MESSAGE = "cn.syritra" + ".permission.JPUSH_MESSAGE";

		public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
	}
}
