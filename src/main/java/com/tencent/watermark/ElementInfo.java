/*
 * A plain holder pairing a name and an index with an untyped list of children.
 */
package com.tencent.watermark;

import java.util.ArrayList;

public class ElementInfo {
	public String name;
	public int index;
	public ArrayList<Object> children;
}
