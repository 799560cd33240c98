/* Stand-in for the JCE request/response packet: a request id, servant and function name and the named structs of
 * the base class, encoded to one byte array and decoded back. The array starts with its own length (4 bytes, big-endian,
 * counting themselves), which SocketUploader reads to frame a response and which decoding skips. */
package com.qq.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class f extends c {
    private static final HashMap<String, byte[]> DATA_PROTOTYPE = new HashMap<String, byte[]>();
    static {
        DATA_PROTOTYPE.put("", new byte[0]);
    }

    private int requestId;
    private String servantName = "";
    private String funcName = "";

    /** Sets the request id. */
    public void c(int requestId) {
        this.requestId = requestId;
    }

    /** Sets the servant (service) name. */
    public void f(String servantName) {
        this.servantName = servantName;
    }

    /** Sets the function name. */
    public void g(String funcName) {
        this.funcName = funcName;
    }

    /** Encodes the packet. */
    public byte[] f() {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        // Tags 0 to 3 differ from the TAF request packet, which puts version and packet type first
        // and the request id, servant and function at tags 4 to 6, so these bytes decode only
        // through a(byte[]).
        out.write(requestId, 0);
        out.write(servantName, 1);
        out.write(funcName, 2);
        out.write(data, 3);
        byte[] body = out.toByteArray();
        return ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array();
    }

    /** Decodes a packet made by f(), replacing what this one holds. */
    @SuppressWarnings("unchecked")
    public void a(byte[] bytes) {
        JceInputStream in = new JceInputStream(Arrays.copyOfRange(bytes, 4, bytes.length));
        in.setServerEncoding(encoding);
        requestId = in.read(0, 0, true);
        servantName = in.readString(1, true);
        funcName = in.readString(2, true);
        data = in.read(DATA_PROTOTYPE, 3, true);
    }
}
