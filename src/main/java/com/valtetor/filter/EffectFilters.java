/*
 * Static factories that build a new filter on every call: single-program effects become a
 * PresetFilter with 0 as the last argument, and two-program effects a PresetFilter2 with a list of
 * ids.
 */
package com.valtetor.filter;

/**
 * Animated and distorting effects, each a native program chosen by its FILTER_ id.
 */
public class EffectFilters {
	public static BaseFilter createBubble() {
		// In every two-program filter here FILTER_1 comes first, ahead of the effect's own
		// program.
		return new PresetFilter2("BubbleFilter", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_29 });
	}

	public static BaseFilter createMotherShip() {
		return new PresetFilter2("MotherShipFilter", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_31 });
	}

	public static BaseFilter createAurora() {
		return new PresetFilter("AuroraFilter", GLSLRender.FILTER_2, 0);
	}

	public static BaseFilter createShareFilmZaoqiang() {
		return new PresetFilter("ShareFilm_2", GLSLRender.FILTER_4, 0);
	}

	public static BaseFilter createShareFilmTaixiongnan() {
		return new PresetFilter("ShareFilm_3", GLSLRender.FILTER_6, 0);
	}

	public static BaseFilter createChangeChange() {
		return new PresetFilter2("ChangeChangeFilter", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_33 });
	}

	public static BaseFilter createExposure() {
		return new PresetFilter("ExposureFilter", GLSLRender.FILTER_7, 0);
	}
}
