/*
 * Constants only; the two colour strings sit beside the texts and are written in #rrggbb form.
 */
package com.x.y;

/**
 * The app's fixed texts: the table name, asset names and the labels of a download row.
 */
public class Strings {
	public static final String DOWNLOAD_TABLE = "download_task";
	public static final String STAR_DEFAULT_IMAGE = "star_default.png";
	public static final String STAR_RATED_IMAGE = "star_rated.png";
	/**
	 * Starts with a space so it can follow a number directly.
	 */
	public static final String TIME_SUFFIX = " days ago";
	public static final String ACTION_DEFAULT_LABEL = "Start";
	public static final String PAUSED_LABEL = "Paused";
	public static final String RESUMED_LABEL = "Downloading";
	public static final String FINISHED_LABEL = "Finished";
	public static final String themeDefault = "#de6400";
	public static final String themeAlternate = "#f89797";
}
