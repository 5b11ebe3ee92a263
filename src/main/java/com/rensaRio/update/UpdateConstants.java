/*
 * Shared enums for update state, mode and platform; the fixed Android platform decides which
 * updater Updater builds.
 */
package com.rensaRio.update;

public class UpdateConstants {
	public static final Platform platform = Platform.Android;

	// 更新状态
	public static enum UpdateState {
		CHECHING, DOWNLOAD, PATCHING, NONE
	};

	// 更新模式
	public static enum UpdateMode {
		Smart, Normal, HotUpdate
	};

	// 平台
	public static enum Platform {
		Windows, Android, Ios
	};
}
