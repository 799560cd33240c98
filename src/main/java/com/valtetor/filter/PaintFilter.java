/*
 * Paint effect with one GPU shader plus two native CPU paths that differ only in the mode passed.
 */
package com.valtetor.filter;

public class PaintFilter extends BaseFilter {
	public PaintFilter() {
		super("PAINT");
		
		this.filterParams = new int[] { GLSLRender.FILTER_5 };
	}

	@Override
	public void apply(QImage QImageSrc, QImage QImageDest) {
		// apply uses mode 1 and renderImages uses mode 2 of the same native routine.
		FilterAlgorithm.nativeFilterPaint(QImageSrc, QImageDest, 1);
	}

	public void prepareBuffers(int[] textures, int[] framebuffers, int w, int h) {
	}

	@Override
	public void onProgramReady() {
		
	}

	@Override
	public void renderImages(QImage QImageSrc, QImage QImageDest) {
		FilterAlgorithm.nativeFilterPaint(QImageSrc, QImageDest, 2);
	}
}
