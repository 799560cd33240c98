/*
 * Shared string keys and file names for the watermark code; the KEY_ values name the fields that
 * WatermarkCache picks from each FaceFeaturePool.
 */
package com.tencent.zebra.logic.watermark;

public class WatermarkConstants {

	public static final String KEY_MAIN_IMPRESSION = "mainImpression";
	public static final String KEY_CHARACTER = "character";
	public static final String KEY_LOOKS = "looks";
	public static final String KEY_FEATURES = "features";
	public static final String KEY_HAPPY = "happy";
	public static final String DYNAMIC = "Dynamic";

	public static final String TWO_CHARACTER_PNG = "twoCharacter.png";
	public static final String THREE_CHARACTER_PNG = "threeCharacter.png";
	public static final String FOUR_CHARACTER_PNG = "fourCharacter.png";

	public static final boolean ENABLED = true;
}
