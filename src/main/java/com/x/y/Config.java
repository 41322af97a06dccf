/*
 * Holds one mutable app-wide setting, read and written statically.
 */
package com.x.y;

public class Config {
	// 0 picks the default tab colours, any other value the alternate ones
	public static int theme = 0;
}
