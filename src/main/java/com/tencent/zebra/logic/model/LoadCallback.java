package com.tencent.zebra.logic.model;

/**
 * 模型加载结束之后的回调函数
 */
public interface LoadCallback {
	/**
	 * 成功加载
	 */
	void onLoaded(Impression impression);

	/**
	 * 加载出现异常
	 */
	void onError(Exception e);
}
