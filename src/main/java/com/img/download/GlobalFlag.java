package com.img.download;

/**
 * The case being viewed and whether the case list must reload on its next return.
 */
public class GlobalFlag {
	public static String cur_caseName;
	public static int cur_caseid;
	public static boolean needRefreshCaseList;
}
