/*
 * Compile-time switches and constants for the build: feature flags for each optional module, plus
 * the name, version and byte size of each expansion (OBB) file, with slot 1 left empty.
 */
package com.galdarel.adv_ppp;

public final class BuildSettings
{
	public final static boolean OBB_DOWNLOADER_ENABLE = true;

	public final static String IAB_ITEM_ID_PREFIX = "com.yoxproject..dlc";

	/**
	 * Must stay equal to the number embedded in OBB_FILE_0's name, since both describe the same
	 * expansion file.
	 */
	public final static int OBB_VERSION = 101015;
	public final static String OBB_FILE_0 = "main.101015.com.renvetro.hatou_trial.obb";
	public final static String OBB_FILE_1 = null;
	/**
	 * Sizes are parsed from strings into longs once, at class initialisation.
	 */
	public final static long OBB_SIZE_0 = Long.parseLong("1141583931");
	/**
	 * A null name and a size of 0 mark slot 1 as absent.
	 */
	public final static long OBB_SIZE_1 = Long.parseLong("0");

	public final static boolean OBB_IS_DEFAULT_PATH = true;

	public final static boolean NET_STORAGE_ENABLE = true;

	public final static boolean AD_ENABLE        = false;
	public final static boolean GAMEFEAT_ENABLE  = false;
	public final static boolean IAB_ENABLE       = false;
	public final static boolean LVL_ENABLE       = true;
	public final static boolean ASSETS_INSTALLER_ENABLE = false;
	public final static boolean GAI_ENABLE       = false;

	// AdMob
	public final static boolean ADMOB_ENABLE      = false;
	public final static String  ADMOB_AD_UNIT_ID = "ca-app-pub-";

	public final static String ASSETS_INSTALLER_VERSION_STR = "000000";
}
