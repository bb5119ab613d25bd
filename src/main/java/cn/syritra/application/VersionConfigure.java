package cn.syritra.application;

/**
 * <strong>Configurable information.</strong>
 * 
 */
public final class VersionConfigure {

	/**
	 * Private constructor.
	 */
	private VersionConfigure() {
		super();
	}

	/**
	 * <strong>init the version.</strong>
	 */
	public static void init() {
		// Called from the IHealthApplication static block; calling it again anywhere throws
		// IllegalStateException.
		Version.init(Version.DebugOrRelease.RELEASE, Version.ApiSource.EXTRANET);
	}

}
