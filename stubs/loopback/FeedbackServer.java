/* Loopback stand-in for the crash SDK's report server (feedback.upload.UploadImp posts to the address its upload
   strategy names). A request is a JCE packet whose "detail" is a RequestPackage; each is kept. The answer is a
   packet whose "detail" is a ResponsePackage: result 0, the server time, the loopback address as gateway and,
   when the server holds an upload strategy to hand out, that strategy (command 8, neither zipped nor encrypted);
   otherwise command 0 with no data. A body that isn't such a packet is answered 400. */
package loopback;

import com.qq.a.a.f;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.zebra.util.download.JceUtils;

import common.RequestPackage;
import common.ResponsePackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import strategy.UploadStrategyPackage;

public class FeedbackServer extends LoopbackServer {
    public final List<RequestPackage> requests = Collections.synchronizedList(new ArrayList<RequestPackage>());
    public volatile UploadStrategyPackage uploadStrategy;

    public FeedbackServer() throws IOException {
        super();
    }

    @Override
    protected Reply answer(String method, String path, String query, byte[] body, String range) {
        RequestPackage request;
        try {
            request = (RequestPackage) JceUtils.buildPacket(body).d("detail");
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null) {
            return new Reply(400, "no request package");
        }
        requests.add(request);
        ResponsePackage response = new ResponsePackage();
        response.result = 0;
        response.serverTime = System.currentTimeMillis();
        response.srcGatewayIp = "127.0.0.1";
        response.zipType = -1;
        response.encryType = -1;
        UploadStrategyPackage strategy = uploadStrategy;
        if (strategy != null) {
            JceOutputStream out = new JceOutputStream();
            strategy.writeTo(out);
            response.cmd = 8;
            response.sBuffer = out.toByteArray();
        }
        f answer = new f();
        answer.a("detail", response);
        return new Reply(200, answer.f());
    }
}
