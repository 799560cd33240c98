/*
 * Plain holder for face-analysis results, kept as seven strings in four groups: charm sex and
 * score, happy score, poem type and index, and couple sex and score. It does not implement
 * DatabaseItem and has no columns or cursor code, so it lives only in memory. Every field starts
 * as null, and the setters store whatever they are given without parsing or checks.
 */
package com.tencent.zebra.util.data.database;

public class FaceInfoItem{
	// 表情颜值信息
	private String charmSex = null;
	/**
	 * Scores are kept as text, so callers that need a number must parse them and handle null
	 * themselves.
	 */
	private String charmScore = null;

	// 表情动感信息
	private String happyScore = null;
	// 表情诗句信息
	private String poemType = null;
	private String poemIndex = null;
	// 情侣相位信息
	private String coupleSex = null;
	private String coupleScore = null;

	/**
	 * 功能：获取性别信息
	 */
	public String getCharmSex() {
		return this.charmSex;
	}

	/**
	 * 功能：设置性别信息
	 * 
	 * @param sex
	 */
	public void setCharmSex(String sex) {
		this.charmSex = sex;
	}

	/**
	 * 功能：获取颜值信息
	 */
	public String getCharmScore() {
		return this.charmScore;
	}

	/**
	 * 功能：设置颜值信息
	 * 
	 * @param score
	 */
	public void setCharmScore(String score) {
		this.charmScore = score;
	}

	/**
	 * 功能：获取动感信息
	 */
	public String getHappyScore() {
		return this.happyScore;
	}

	/**
	 * 功能：设置动感信息
	 * 
	 * @param score
	 */
	public void setHappyScore(String score) {
		this.happyScore = score;
	}

	/**
	 * 功能：获取诗句信息
	 */
	public String getPoemType() {
		return this.poemType;
	}

	/**
	 * 功能：设置诗句信息
	 * 
	 * @param type
	 */
	public void setPoemType(String type) {
		this.poemType = type;
	}

	/**
	 * 功能：获取诗句索引信息
	 */
	public String getPoemIndex() {
		return this.poemIndex;
	}

	/**
	 * 功能：设置诗句索引信息
	 * 
	 * @param index
	 */
	public void setPoemIndex(String index) {
		this.poemIndex = index;
	}

	/**
	 * The couple getters and setters follow the same plain store-and-return pattern as the pairs
	 * above.
	 */
	public String getCoupleSex() {
		return coupleSex;
	}

	public void setCoupleSex(String coupleSex) {
		this.coupleSex = coupleSex;
	}

	public String getCoupleScore() {
		return coupleScore;
	}

	public void setCoupleScore(String coupleScore) {
		this.coupleScore = coupleScore;
	}

	@Override
	public String toString() {
		// Each value is wrapped in single quotes, so an unset field prints as 'null' and an empty
		// one as ''.
		return "FaceInfoItem{" +
				"charmSex='" + charmSex + '\'' +
				", charmScore='" + charmScore + '\'' +
				", happyScore='" + happyScore + '\'' +
				", poemType='" + poemType + '\'' +
				", poemIndex='" + poemIndex + '\'' +
				", coupleSex='" + coupleSex + '\'' +
				", coupleScore='" + coupleScore + '\'' +
				'}';
	}
}
