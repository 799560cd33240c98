/*
 * Static factories that build a new filter on every call; all but createSwirl wrap one FILTER_ id
 * in a PresetFilter with 0 as the last argument.
 */
package com.valtetor.filter;

/**
 * Theme filters: one native program each, chosen by its FILTER_ id, with no overlay image.
 */
public class theme {
	public static BaseFilter createSummerTime() {
		return new PresetFilter("SummerTimeFilter", GLSLRender.FILTER_9, 0);
	}

	public static BaseFilter createFoggy() {
		return new PresetFilter("FoggyFilter", GLSLRender.FILTER_10, 0);
	}

	public static BaseFilter createFacialContacyBest() {
		return new PresetFilter("FacialContacyBestFilter", GLSLRender.FILTER_11, 0);
	}

	public static BaseFilter createSprightlyMike() {
		return new PresetFilter("SprightlyMikeFilter", GLSLRender.FILTER_12, 0);
	}

	public static BaseFilter createFuturistic() {
		return new PresetFilter("FuturisticFilter", GLSLRender.FILTER_13, 0);
	}

	public static BaseFilter createNiuNaiBai() {
		return new PresetFilter("NiuNaiBaiFilter", GLSLRender.FILTER_14, 0);
	}

	public static BaseFilter createSwirl() {
		// Swirl is the only two-program filter here, with FILTER_1 ahead of FILTER_36 as in the
		// PresetFilter2 factories of EffectFilters.
		return new PresetFilter2("SwirlFilter", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_36 });
	}

	public static BaseFilter createSeaBottom() {
		return new PresetFilter("SeaBottomFilter", GLSLRender.FILTER_16, 0);
	}

	public static BaseFilter createEvilGhost() {
		return new PresetFilter("EvilGhostFilter", GLSLRender.FILTER_17, 0);
	}

	public static BaseFilter createGoodLadyTea() {
		return new PresetFilter("GoodLadyTeaFilter", GLSLRender.FILTER_18, 0);
	}

	public static BaseFilter createStarsHyaline() {
		return new PresetFilter("StarsHyalineFilter", GLSLRender.FILTER_19, 0);
	}

	public static BaseFilter createWaveComfortable() {
		return new PresetFilter("WaveComfortableFilter", GLSLRender.FILTER_20, 0);
	}

	public static BaseFilter createSmog() {
		return new PresetFilter("SmogFilter", GLSLRender.FILTER_21, 0);
	}

	public static BaseFilter createKimono() {
		return new PresetFilter("KimonoFilter", GLSLRender.FILTER_22, 0);
	}

	public static BaseFilter createStar() {
		return new PresetFilter("StarFilter", GLSLRender.FILTER_23, 0);
	}

	public static BaseFilter createLantern() {
		return new PresetFilter("LanternFilter", GLSLRender.FILTER_24, 0);
	}

	public static BaseFilter createPersimmon() {
		return new PresetFilter("PersimmonFilter", GLSLRender.FILTER_25, 0);
	}

	public static BaseFilter createDiamond() {
		// FILTER_27 here and FILTER_38, 40, 44 and 47 below are the same ids that WaterWaveFilter,
		// SketchFilter, GlassLanternFilter, ChineseCutoutFilter and NewYearFilter set as their
		// only program; WaterWaveFilter and SketchFilter add uniform and texture setup of their
		// own, which these factories do not use.
		return new PresetFilter("DiamondFilter", GLSLRender.FILTER_27, 0);
	}

	public static BaseFilter createChineseInkPainting() {
		return new PresetFilter("ChineseInkPaintingFilter", GLSLRender.FILTER_28, 0);
	}

	public static BaseFilter createDust() {
		return new PresetFilter("DustFilter", GLSLRender.FILTER_38, 0);
	}

	public static BaseFilter createMoonlight() {
		return new PresetFilter("MoonlightFilter", GLSLRender.FILTER_40, 0);
	}

	public static BaseFilter createMilkyway() {
		return new PresetFilter("MilkywayFilter", GLSLRender.FILTER_44, 0);
	}

	public static BaseFilter createColorInvert() {
		return new PresetFilter("ColorInvertFilter", GLSLRender.FILTER_47, 0);
	}

	public static BaseFilter createLuminance() {
		// From here on, ids 2, 4, 6 and 7 repeat those of EffectFilters' Aurora, ShareFilm_2,
		// ShareFilm_3 and Exposure under new names.
		return new PresetFilter("LuminanceFilter", GLSLRender.FILTER_2, 0);
	}

	public static BaseFilter createWaves() {
		return new PresetFilter("WavesFilter", GLSLRender.FILTER_4, 0);
	}

	public static BaseFilter createEmboss() {
		return new PresetFilter("EmbossFilter", GLSLRender.FILTER_6, 0);
	}

	public static BaseFilter createGpuDilation() {
		return new PresetFilter("GpuDilationFilter", GLSLRender.FILTER_7, 0);
	}
}
