/*
 * Generic filter whose GPU passes are whatever filter ids it is given, with no uniforms of its own
 * and no CPU apply. The static factories each build a two-pass chain that runs FILTER_1 first and
 * then one effect shader, under a fixed name.
 */
package com.valtetor.filter;

public class PresetFilter2 extends BaseFilter{
    public PresetFilter2(String name, int[] filters ) {
        super(name);
        // The array is kept as passed and not copied, so later changes to it change the passes.
        this.filterParams = filters;
    }

    /**
     * None of these shaders need extra uniforms, so there is nothing to look up.
     */
    @Override
    public void onProgramReady() {

    }

    @Override
    public void apply(QImage QImageSrc, QImage QImageDest) {
    }

    /**
     * Every factory follows the same pattern: FILTER_1, then the effect-specific shader.
     */
    public static PresetFilter2 createFisheye() {
        return new PresetFilter2("fisheye", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_29 });
    }

    public static PresetFilter2 createFlex() {
        return new PresetFilter2("flex", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_30 });
    }

    public static PresetFilter2 createKaleidoscope() {
        return new PresetFilter2("kaleidoscope", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_31 });
    }

    /**
     * The names "mirrov" and "mirroh" are stored exactly as written here.
     */
    public static PresetFilter2 createMirrorV() {
        return new PresetFilter2("mirrov", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_32 });
    }

    public static PresetFilter2 createMirrorH() {
        return new PresetFilter2("mirroh", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_41 });
    }

    public static PresetFilter2 createSqueeze() {
        return new PresetFilter2("squeeze", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_33 });
    }

    public static PresetFilter2 createThermalImage() {
        return new PresetFilter2("thermalimage", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_34 });
    }

    public static PresetFilter2 createTimeChannel() {
        return new PresetFilter2("timechannel", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_35 });
    }

    public static PresetFilter2 createTwirl() {
        return new PresetFilter2("twirl", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_36 });
    }

    public static PresetFilter2 createXray() {
        return new PresetFilter2("xray", new int[] { GLSLRender.FILTER_1, GLSLRender.FILTER_37 });
    }

    public void prepareBuffers(int[] textures, int[] framebuffers, int w, int h) {

    }
}
