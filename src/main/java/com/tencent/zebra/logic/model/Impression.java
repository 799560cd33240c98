/*
 * Holds the text fields of one impression model; it is filled through setters and handed to
 * LoadCallback.onLoaded once loading succeeds. Setters store each value as given with no checks,
 * and getters return exactly what was set, or null for a string that was never set.
 */
package com.tencent.zebra.logic.model;

/**
 * 模型表情实体类
 */
public class Impression {
	private String happy;
	private String twoCharacter;
	private String threeCharacter;
	private String fourCharacter;
	// 主标题
	private String mainImpression;
	// 补充说明
	private String character;
	// 画面
	private String looks;
	// 五行
	private String features;
	private String dynamic;
	// 此模型是否启用
	private boolean enabled;
	// 模型Id
	private int impressionId;
	private String pointer;
	private int level;

	public String getMainImpression() {
		return mainImpression;
	}

	public void setMainImpression(String mainImpression) {
		this.mainImpression = mainImpression;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public int getImpressionId() {
		return impressionId;
	}

	/**
	 * impressionId stays 0 until this is called.
	 */
	public void setImpressionId(int impressionId) {
		this.impressionId = impressionId;
	}

	public String getLooks() {
		return looks;
	}

	public void setLooks(String looks) {
		this.looks = looks;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getHappy() {
		return happy;
	}

	public void setHappy(String happy) {
		this.happy = happy;
	}

	public String getTwoCharacter() {
		return twoCharacter;
	}

	public void setTwoCharacter(String twoCharacter) {
		this.twoCharacter = twoCharacter;
	}

	public String getThreeCharacter() {
		return threeCharacter;
	}

	public void setThreeCharacter(String threeCharacter) {
		this.threeCharacter = threeCharacter;
	}

	public String getFourCharacter() {
		return fourCharacter;
	}

	public void setFourCharacter(String fourCharacter) {
		this.fourCharacter = fourCharacter;
	}

	public String getDynamic() {
		return dynamic;
	}

	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * enabled starts false, so a model counts as disabled until setEnabled(true) is called.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
