/* Loopback stand-in for the JCE push service (PushService, at AddressUtil.ANDROID_PUSH_URL).
   POST with a packet holding stReqHeader and stWMDBAndroidPushReq answers a packet with stRspHeader
   (iRet 0) and stWMDBAndroidPushRsp: the oldest message held whose version is above the asked
   pushVersion, with retAndroidPush 1 and curPushVersion its version, or retAndroidPush 0 and the
   asked version when none is newer. A test or a run gives it the messages: addMessage. */
package loopback;

import WMDBClientInterface.stAndroidPush;
import WMDBClientInterface.stWMDBAndroidPushReq;
import WMDBClientInterface.stWMDBAndroidPushRsp;

import com.tencent.zebra.util.download.JceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PushServer extends LoopbackServer {
    private final List<stAndroidPush> messages = new ArrayList<stAndroidPush>();
    private final List<Integer> versions = new ArrayList<Integer>();
    /** The stWMDBAndroidPushReq of each poll, in order. */
    public final List<stWMDBAndroidPushReq> polls = new ArrayList<stWMDBAndroidPushReq>();

    public PushServer() throws IOException {
        super();
    }

    /** Holds a push (mode, watermark, key name, scene) under a version. */
    public synchronized void addMessage(int version, int mode, String wmId, String keyname, String sceneId) {
        stAndroidPush push = new stAndroidPush();
        push.mode = mode;
        push.wmId = wmId;
        push.keyname = keyname;
        push.sceneId = sceneId;
        messages.add(push);
        versions.add(version);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        stWMDBAndroidPushReq poll = (stWMDBAndroidPushReq) JceUtils.buildPacket(body).d("stWMDBAndroidPushReq");
        if (poll == null) {
            return new Reply(400, "");
        }
        polls.add(poll);
        stWMDBAndroidPushRsp push = new stWMDBAndroidPushRsp();
        push.curPushVersion = poll.pushVersion;
        for (int i = 0; i < messages.size(); i++) {
            if (versions.get(i) > poll.pushVersion) {
                push.retAndroidPush = 1;
                push.androidPush = messages.get(i);
                push.curPushVersion = versions.get(i);
                break;
            }
        }
        return new Reply(200, WatermarkDbServer.reply("WMDBAndroidPush", 0, "stWMDBAndroidPushRsp", push));
    }
}
