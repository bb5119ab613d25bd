package cn.syritra.application;

/**
 * <strong>iHealth Version THE APK .</strong>
 * 
 */

public final class Version {

	/**
	 * 版本信息：发布、开发
	 */
	private static DebugOrRelease sDebugOrRelease = null;

	/**
	 * 选择内网服务器地址还是外网服务器地址
	 */
	private static ApiSource sApiSource = null;

	/**
	 * Whether init or not.
	 */
	private static boolean sInitialized = false;

	/**
	 * Private constructor.
	 */
	private Version() {
		super();
	}

	/**
	 * <strong>init the version.</strong>
	 * 
	 * @param debugOrRelease
	 *            DebugOrRelease
	 * @param apiSource
	 *            ApiSource
	 */
	public static void init(DebugOrRelease debugOrRelease, ApiSource apiSource) {
		// 已初始化则抛出异常
		if (sInitialized) {
			// init is one-shot: a second call throws, so the values set by VersionConfigure.init
			// cannot be replaced at runtime.
			throw new IllegalStateException("Already initialized!");
		}
		sDebugOrRelease = debugOrRelease;
		sApiSource = apiSource;

		// The flag is set only after both fields are assigned, so validate() lets reads through
		// only once both values are set.
		sInitialized = true;
	}

	/**
	 * <strong>get the build version.</strong>
	 * 
	 * @return DebugOrRelease
	 */
	public static DebugOrRelease getDebugOrRelease() {
		validate();
		return sDebugOrRelease;
	}

	/**
	 * <strong>get the API source.</strong>
	 * 
	 * @return ApiSource
	 */
	public static ApiSource getApiSource() {
		validate();
		return sApiSource;
	}

	/**
	 * <strong>determine whether is initialized successfully.</strong>
	 */
	private static void validate() {
		// Any getter called before init throws instead of returning the null defaults.
		if (!sInitialized) {
			throw new IllegalStateException("Not initialized!");
		}
	}

	/**
	 * <strong>mutually exclusive build version enum.</strong>
	 */
	public enum DebugOrRelease {

		/**
		 * build version is debug.
		 */
		DEBUG,

		/**
		 * build version is release.
		 */
		RELEASE
	}

	/**
	 * <strong>mutually exclusive API source enum.</strong>
	 * 
	 */
	public enum ApiSource {

		/**
		 * API source is intranet.
		 */
		INTRANET,

		/**
		 * API source is extranet.
		 */
		EXTRANET
	}
}
