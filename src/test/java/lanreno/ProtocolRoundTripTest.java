/*
 * Round-trips JCE structs through JceOutputStream and JceInputStream and checks that they read
 * back equal. encode writes any JceStruct to bytes, and decode reads those bytes into a fresh
 * stSendPhotoReq. sendPhotoRequest builds a request with a nested stReqComm, a list of two
 * receivers, and a map holding one two-photo list and one empty list, so nested structs, lists,
 * maps and empty containers all cross the wire. Every assertEquals here relies on the structs' own
 * equals.
 */
package lanreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import FileUpload.UppUploadControlRsp;
import zentelix.stListPhotoByIndexReq;
import zentelix.stUppPhoto;

public class ProtocolRoundTripTest {

    private static stSendPhotoReq sendPhotoRequest(String sender, long uin) {
        stReqComm comm = new stReqComm("app", "user-" + uin, uin, 3, 1, 2, new byte[] {7, 8, 9}, 11L, 12L);
        ArrayList<stReceiverInfo> receivers = new ArrayList<stReceiverInfo>(
                Arrays.asList(new stReceiverInfo(uin + 1, "friend"), new stReceiverInfo(uin + 2, "")));
        Map<String, ArrayList<stPhotoInfo>> photos = new HashMap<String, ArrayList<stPhotoInfo>>();
        photos.put("album", new ArrayList<stPhotoInfo>(Arrays.asList(
                new stPhotoInfo("p1", "http://photo/1", "http://thumb/1", 1024L),
                new stPhotoInfo("p2", "http://photo/2", "http://thumb/2", 1L << 40))));
        // An empty list under its own key checks that an empty container still reads back.
        photos.put("empty", new ArrayList<stPhotoInfo>());
        return new stSendPhotoReq(comm, receivers, photos, sender, -5);
    }

    private static byte[] encode(com.qq.taf.jce.JceStruct struct) {
        JceOutputStream out = new JceOutputStream();
        struct.writeTo(out);
        return out.toByteArray();
    }

    private static stSendPhotoReq decode(byte[] bytes) {
        stSendPhotoReq request = new stSendPhotoReq();
        request.readFrom(new JceInputStream(bytes));
        return request;
    }

    /** A send-photo request (nested comm struct, list of receivers, map of photo lists) reads back equal, and each
     * read builds its own nested structs rather than filling the shared prototypes. */
    @Test
    public void sendPhotoRequestReadsBackEqual() {
        stSendPhotoReq first = sendPhotoRequest("Sender", 100L);
        // Two different requests are decoded one after the other to show whether the second read
        // overwrote structs that the first returned.
        stSendPhotoReq second = sendPhotoRequest("Other", 200L);

        stSendPhotoReq firstRead = decode(encode(first));
        stSendPhotoReq secondRead = decode(encode(second));

        assertEquals(first, firstRead);
        assertEquals(second, secondRead);
        // The uins differ, 100 and 200, so equal reqComm values here would mean both reads filled
        // the same object.
        assertNotEquals(firstRead.reqComm, secondRead.reqComm);
        assertEquals("p2", firstRead.mapPhotoInfo.get("album").get(1).photo_id);
    }

    /** Upload answers holding photo sizes read back equal. */
    @Test
    public void uploadAnswersWithPhotoSizesReadBackEqual() {
        // Classes named stPhotoSepcInfo exist in both FileUpload and zentelix, so each is written
        // with its package.
        FileUpload.stPhotoSepcInfo size = new FileUpload.stPhotoSepcInfo();
        size.url = "http://photo/1";
        UppUploadControlRsp upload = new UppUploadControlRsp(0, 0, "", "album", "p1", "http://photo/1",
                Collections.singletonMap(1L, size));
        UppUploadControlRsp uploadRead = new UppUploadControlRsp();
        uploadRead.readFrom(new JceInputStream(encode(upload)));
        assertEquals(upload, uploadRead);

        zentelix.stPhotoSepcInfo uppSize = new zentelix.stPhotoSepcInfo();
        uppSize.iPhotoWidth = 640;
        stUppPhoto photo = new stUppPhoto();
        photo.mapPhotoSpecInfo = Collections.singletonMap(1L, uppSize);
        photo.vecMD5 = new byte[] {1};
        stUppPhoto photoRead = new stUppPhoto();
        photoRead.readFrom(new JceInputStream(encode(photo)));
        assertEquals(photo, photoRead);
    }

    /** A packet carrying two named structs is encoded and decoded back into new structs of the same classes. */
    @Test
    public void packetCarriesTwoNamedStructs() {
        // The packet takes the zentelix stReqComm, not the lanreno one used above.
        zentelix.stReqComm comm = new zentelix.stReqComm("app", "user", 42L, 1, 2, 3, new byte[] {1}, 4L, 5L);
        stListPhotoByIndexReq list = new stListPhotoByIndexReq(comm, 20L, 10L, 640);
        com.qq.a.a.f packet = new com.qq.a.a.f();
        ((com.qq.a.a.c) packet).a("UTF-8");
        packet.f("UppServer");
        packet.g("listPhotoByIndex");
        packet.a("stReqComm", comm);
        packet.a("stListPhotoByIndexReq", list);
        byte[] bytes = packet.f();

        com.qq.a.a.f decoded = new com.qq.a.a.f();
        decoded.a(bytes);

        assertEquals(comm, decoded.d("stReqComm"));
        assertEquals(list, decoded.d("stListPhotoByIndexReq"));
    }
}
