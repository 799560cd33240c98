/*
 * Extends RequestListener with a callback for bytes transferred and the total.
 */
package com.tencent.ibg.library.network;

public interface NetworkProgressListener extends RequestListener {
    void updateProgress(NetworkRequestBase<?> request, RequestState response, long currentLength, long totalLength);
}
