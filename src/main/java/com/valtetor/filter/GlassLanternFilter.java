/*
 * Names native program GLSLRender.FILTER_40 as its only entry, and apply does nothing.
 */
package com.valtetor.filter;

public class GlassLanternFilter extends BaseFilter {
	public GlassLanternFilter() {
		super("GlassLantern");
		this.filterParams = new int[] { GLSLRender.FILTER_40 };
	}

	@Override
	public void apply(QImage input, QImage output) {}
}
