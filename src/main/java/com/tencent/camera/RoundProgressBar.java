/*
 * Only declares ProgressListener, an interface with no methods.
 */
package com.tencent.camera;

/**
 * The round capture progress; the module listens to it.
 */
public class RoundProgressBar {
	public interface ProgressListener {
	}
}
