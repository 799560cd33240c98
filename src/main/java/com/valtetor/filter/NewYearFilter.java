/*
 * Names native program GLSLRender.FILTER_47 only, and leaves apply empty.
 */
package com.valtetor.filter;

public class NewYearFilter extends BaseFilter {
	public NewYearFilter() {
		super("NewYear");
		this.filterParams = new int[] { GLSLRender.FILTER_47 };
	}

	@Override
	public void apply(QImage input, QImage output) {}
}
