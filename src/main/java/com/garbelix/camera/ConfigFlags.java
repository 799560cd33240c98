/*
 * Holds one private static flag that defaults to true.
 */
package com.garbelix.camera;

public final class ConfigFlags {
	private static boolean enabled = true;

	public ConfigFlags() {
	}
}
