/*
 * Plain id and name pair, with a toString that prints both fields for logging.
 */
package com.tencent.ibg.camera.model;

public class SubCategory {

	public int id;
	public String name;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SubCategory{");
		builder.append("id=").append(id);
		builder.append(", name='").append(name);
		builder.append('}');
		return builder.toString();
	}
}
