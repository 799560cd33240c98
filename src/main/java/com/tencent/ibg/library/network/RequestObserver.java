/*
 * Adds nothing to RequestListener; GenericRequest uses it as its listener type.
 */
package com.tencent.ibg.library.network;

public interface RequestObserver extends RequestListener {
}
