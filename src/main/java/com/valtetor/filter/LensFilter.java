/*
 * Single-pass filter: the GPU path uses one shader, and apply does the CPU work through a native
 * call.
 */
package com.valtetor.filter;

public class LensFilter extends BaseFilter {
    public LensFilter() {
        super("LensFilter");

        // Writes into the existing filterParams array rather than replacing it, so the array must
        // already have at least one slot.
        this.filterParams[0] =GLSLRender.FILTER_1;
    }

    @Override
    public void apply(QImage QImageSrc, QImage QImageDest) {
        FilterAlgorithm.nativeLENS(QImageSrc, QImageDest);
    }

	public void prepareBuffers(int[] textures, int[] framebuffers, int w, int h) {
	}
}
