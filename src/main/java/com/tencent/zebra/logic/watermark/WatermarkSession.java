/*
 * Process-wide singleton that keeps the current watermark's ElementRegistry and its list of
 * DynamicTextElement between uses. Both fields are public and start null, and setItems stores the
 * given list itself, so later changes to that list show here.
 */
package com.tencent.zebra.logic.watermark;

import com.tencent.watermark.DynamicTextElement;
import com.tencent.watermark.ElementRegistry;

import java.util.ArrayList;

/**
 * 水印保留实体
 * 
 */
public class WatermarkSession {
	private static WatermarkSession instance;

	public ElementRegistry config;

	public ArrayList<DynamicTextElement> items;

	private WatermarkSession() {
	}

	public static WatermarkSession getInstance() {
		if (instance == null) {
			synchronized (WatermarkSession.class) {
				if (instance == null) {
					synchronized (WatermarkSession.class) {
						instance = new WatermarkSession();
					}
				}
			}
		}
		return instance;
	}

	public void setItems(ArrayList<DynamicTextElement> items) {
		this.items = items;
	}
}
