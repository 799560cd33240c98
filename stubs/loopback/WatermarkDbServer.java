/* Loopback stand-in for the watermark data service (JCE over HTTP at AddressUtil.JCE_COMMON_URL).
   POST .../WatermarkDB/WMDBCombinCompress with a packet holding stReqHeader and stWMDBCombinReq
   answers, LZ4-compressed, a packet with stRspHeader (iRet 0) and stWMDBCombinRsp: the server's
   versions of the three watermark sets (online 0, preset 1, hidden 2) with, for each set newer
   than the request's version, ret 1 and all its categories and watermarks; the other versions are
   sent back as requested, with ret 0.
   POST .../WatermarkDB/GetPicUrlByKeys with stGetPicUrlByKeysReq answers, uncompressed, the
   picUrl held for exactly those keys (iRet 0), or iRet 1 when none is held.
   A test or a run gives it the catalogue: addCategory, addWatermark, putPicUrl.
   The other functions sent to the same address (LBS/*, dataCollection/uploadData) are answered
   as JceServer answers them. */
package loopback;

import CommonClientInterface.stRspHeader;
import WMDBClientInterface.stCategory;
import WMDBClientInterface.stGetPicUrlByKeysReq;
import WMDBClientInterface.stGetPicUrlByKeysRsp;
import WMDBClientInterface.stRetures;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;
import WMDBClientInterface.stWatermark;

import com.qq.a.a.f;
import com.tencent.zebra.util.download.JceUtils;

import net.jpountz.lz4.LZ4Factory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkDbServer extends JceServer {
    private final ArrayList<stCategory> categories = new ArrayList<stCategory>();
    private final List<ArrayList<stWatermark>> watermarks = new ArrayList<ArrayList<stWatermark>>();
    private final int[] setVersions = new int[3];
    private final Map<Map<String, String>, String> picUrls = new HashMap<Map<String, String>, String>();
    /** The stWMDBCombinReq of each sync asked for, in order. */
    public final List<stWMDBCombinReq> syncRequests = new ArrayList<stWMDBCombinReq>();

    public WatermarkDbServer() throws IOException {
        super();
        for (int set = 0; set < 3; set++) {
            watermarks.add(new ArrayList<stWatermark>());
        }
    }

    public synchronized void addCategory(String id, String name, int priority) {
        stCategory category = new stCategory();
        category.id = id;
        category.name = name;
        category.priority = priority;
        categories.add(category);
    }

    /** Adds a watermark to a set (0 online, 1 preset, 2 hidden), whose version becomes setVersion. */
    public synchronized void addWatermark(int set, int setVersion, stWatermark watermark) {
        watermarks.get(set).add(watermark);
        setVersions[set] = setVersion;
    }

    public synchronized void putPicUrl(Map<String, String> keys, String picUrl) {
        picUrls.put(new HashMap<String, String>(keys), picUrl);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        f request = JceUtils.buildPacket(body);
        if (path.endsWith("/WatermarkDB/WMDBCombinCompress")) {
            stWMDBCombinReq sync = (stWMDBCombinReq) request.d("stWMDBCombinReq");
            syncRequests.add(sync);
            byte[] packet = reply("WMDBCombinCompress", 0, "stWMDBCombinRsp", combine(sync.versions));
            byte[] compressed = LZ4Factory.safeInstance().fastCompressor().compress(packet);
            return new Reply(200, compressed);
        }
        if (path.endsWith("/WatermarkDB/GetPicUrlByKeys")) {
            stGetPicUrlByKeysReq lookup = (stGetPicUrlByKeysReq) request.d("stGetPicUrlByKeysReq");
            String picUrl = picUrls.get(lookup.keys);
            stGetPicUrlByKeysRsp found = new stGetPicUrlByKeysRsp();
            found.picUrl = picUrl == null ? "" : picUrl;
            return new Reply(200, reply("GetPicUrlByKeys", picUrl == null ? 1 : 0, "stGetPicUrlByKeysRsp", found));
        }
        return super.answer(method, path, query, body, range);
    }

    private stWMDBCombinRsp combine(stVersions asked) {
        int[] askedVersions = {asked.watermarkVersion, asked.watermarkVersionInt, asked.watermarkVersionAdv};
        stWMDBCombinRsp sync = new stWMDBCombinRsp();
        sync.curVersions = new stVersions();
        sync.curVersions.wmResourceVersion = asked.wmResourceVersion;
        sync.curVersions.flashSceenVersion = asked.flashSceenVersion;
        sync.curVersions.androidPushVersion = asked.androidPushVersion;
        sync.curVersions.adVersion = asked.adVersion;
        sync.curVersions.opVersion = asked.opVersion;
        sync.retures = new stRetures();
        sync.categories = categories;
        sync.watermarks = new ArrayList<stWatermark>();
        sync.watermarksInt = new ArrayList<stWatermark>();
        sync.watermarksAdv = new ArrayList<stWatermark>();
        List<ArrayList<stWatermark>> sent = new ArrayList<ArrayList<stWatermark>>();
        sent.add(sync.watermarks);
        sent.add(sync.watermarksInt);
        sent.add(sync.watermarksAdv);
        for (int set = 0; set < 3; set++) {
            if (setVersions[set] > askedVersions[set]) {
                sent.get(set).addAll(watermarks.get(set));
            }
        }
        sync.retures.retWatermark = setVersions[0] > askedVersions[0] ? 1 : 0;
        sync.retures.retWatermarkInt = setVersions[1] > askedVersions[1] ? 1 : 0;
        sync.retures.retWatermarkAdv = setVersions[2] > askedVersions[2] ? 1 : 0;
        sync.curVersions.watermarkVersion = Math.max(setVersions[0], askedVersions[0]);
        sync.curVersions.watermarkVersionInt = Math.max(setVersions[1], askedVersions[1]);
        sync.curVersions.watermarkVersionAdv = Math.max(setVersions[2], askedVersions[2]);
        return sync;
    }

    static byte[] reply(String function, int ret, String name, Object struct) {
        stRspHeader header = new stRspHeader();
        header.iRet = ret;
        f packet = new f();
        packet.a("UTF-8");
        packet.f("WatermarkDB");
        packet.g(function);
        packet.a("stRspHeader", header);
        packet.a(name, struct);
        return packet.f();
    }
}
