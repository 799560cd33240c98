/*
 * Names native program GLSLRender.FILTER_44 as its only entry, and apply does nothing.
 */
package com.valtetor.filter;

public class ChineseCutoutFilter extends BaseFilter {
	public ChineseCutoutFilter() {
		super("ChineseCutout");
		this.filterParams = new int[] { GLSLRender.FILTER_44 };
	}

	@Override
	public void apply(QImage input, QImage output) {}
}
