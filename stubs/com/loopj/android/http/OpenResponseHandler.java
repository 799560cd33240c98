/* Opening in android-async-http 1.4.3 (not a stand-in): the library calls its handlers'
   sendResponseMessage(HttpResponse), which 1.4.3 keeps package-private, so handlers outside the
   package (NetworkClient.BinaryResponseHandler, DownloadRequest.DownloadHandler) could not read the
   response themselves. This class, in the library's package, makes that step public; it adds no
   behaviour. */
package com.loopj.android.http;

import org.apache.http.HttpResponse;

public class OpenResponseHandler extends AsyncHttpResponseHandler {
    @Override
    public void sendResponseMessage(HttpResponse response) {
        super.sendResponseMessage(response);
    }
}
