/*
 * Holds one registered font: its name key, a source string that picks where the file is read from,
 * a directory, and a Typeface. FontManager.registerFont creates entries without a Typeface, and
 * FontManager.getFontTypeface fills one in through setTypeface on the first lookup.
 */
package com.tencent.zebra.logic.font;

import android.graphics.Typeface;

public class FontEntry {
	private String key;
	private String source;
	private String directory;
	private Typeface typeface;
	
	
	public FontEntry(String key,String source,String directory) {
		this.key = key;
		this.source = source;
		this.directory = directory;
	}
	
	public FontEntry(String key,String source,String directory,Typeface typeface) {
		this.key = key;
		this.source = source;
		this.directory = directory;
		this.typeface = typeface;
	}
	
	
	public String getKey() {
		return key;
	}
	public String getSource() {
		return source;
	}
	public String getDirectory() {
		return directory;
	}
	
	public void setTypeface(Typeface typeface)
	{
		this.typeface = typeface;
	}
	public Typeface getTypeface()
	{
		return typeface;
	}
	
}
