package com.valbevan.vssmobile.utils;

/**
 * Values shared by the device screens: the cloud device picked last and which lists still have
 * to be uploaded to the account.
 */
public class GlobalData {
	public static String selectedCloudUuid;
	public static boolean needUploadFavorite;
	public static boolean needUploadChannel;
	public static boolean needUploadHistory;
}
