package com.unionconfig;

/**
 * Keys of the server config kept on the device: the segment and channel names of the
 * union-config table (TalsaRenDBHelper) and the TalsaRenCache keys of the store settings.
 */
public class TalsaRenUnionConfig {

	/** segment of the store keys in the union-config table */
	public static final String segment = "union_config";
	/** channel of the Google Play public key (number1) */
	public static final String googleplay_channel = "googleplay";
	/** TalsaRenCache key of the Naver store public key */
	public static final String Nstore_channel = "Nstore_channel";
	/** TalsaRenCache key of the T-store app id */
	public static final String TstoreAppID_Channel = "TstoreAppID_Channel";
	/** TalsaRenCache key of the T-store pay environment */
	public static final String TstoreEnvironment_channel = "TstoreEnvironment_channel";
}
