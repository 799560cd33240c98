/*
 * Single-pass filter that only selects the FILTER_8 shader; it needs no uniforms and has no CPU
 * path.
 */
package com.valtetor.filter;

public class ShareLaplacianFilter extends BaseFilter {


	public ShareLaplacianFilter() {
		super("ShareLaplacian");

        // The whole effect comes from this one shader.
        this.filterParams = new int[]{GLSLRender.FILTER_8};

	}


	@Override
	public void onProgramReady() {

	}

	@Override
	public void apply(QImage QImageSrc, QImage QImageDest) {

	}

	public void prepareBuffers(int[] textures, int[] framebuffers, int w, int h) {
	}
}
