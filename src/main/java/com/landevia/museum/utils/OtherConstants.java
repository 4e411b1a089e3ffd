package com.landevia.museum.utils;

/**
 * Set by SplashActivity when the server offers a newer version (ver_a, url_a); read by DashBoardActivity.
 */
public class OtherConstants {
	public static boolean bUpgrade = false;
	public static String url_upgrade = "";
}
