/* Loopback stand-in for the photo upload server that component.upload's SocketUploader talks to, over plain TCP
   (mode 0) or as HTTP POST /upload (mode 1). Each request is a JCE packet holding SvcRequestHead, then its body.
   Command 0 (control): a FileUploadControlReq packet, answered with FileUploadControlRsp carrying the offset the
   server already holds for this upload. Command 1 (data): iFileLen bytes of the upload from that offset (the
   description packet, then the file), answered with FileUploadProgressRsp as they arrive (TCP only) and, once all
   are in, with the reply struct named after the description (UploadPicInfoReq: UploadPicInfoRsp); the file is then
   stored under the folder given. Uploads are told apart by uin and the two MD5s of the head. One longer than
   maxFileLength is refused with return code -1000. cutAfter(n) resets the connection once an upload holds n bytes,
   as a dropped network does. */
package loopback;

import FileUpload.FileUploadControlRsp;
import FileUpload.FileUploadProgressRsp;
import FileUpload.SvcRequestHead;
import FileUpload.SvcResponsePacket;

import com.qq.a.a.f;
import com.qq.taf.jce.JceStruct;
import com.tencent.zebra.util.download.JceUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadServer {
    /** The heads of all requests, in the order they came. */
    public final List<SvcRequestHead> heads = Collections.synchronizedList(new ArrayList<SvcRequestHead>());
    /** The files of the finished uploads. */
    public final List<File> stored = Collections.synchronizedList(new ArrayList<File>());
    public volatile long maxFileLength = Long.MAX_VALUE;
    /** Milliseconds each answer takes, as over a network rather than loopback. */
    public volatile long latency = 0;

    private final File folder;
    private final ServerSocket server;
    private final Map<String, ByteArrayOutputStream> held = new HashMap<String, ByteArrayOutputStream>();
    private volatile long cutAfter = 0;

    public UploadServer(File folder) throws IOException {
        this.folder = folder;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        Thread connection = new Thread() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        };
                        connection.setDaemon(true);
                        connection.start();
                    }
                } catch (IOException closed) {
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void cutAfter(long bytes) {
        cutAfter = bytes;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] prefix = new byte[4];
                in.readFully(prefix);
                boolean http = new String(prefix, StandardCharsets.US_ASCII).equals("POST");
                if (http) {
                    for (int matched = 0; matched < 4; ) {
                        int b = in.read();
                        if (b < 0) {
                            throw new IOException("request ended in its HTTP head");
                        }
                        matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
                    }
                    in.readFully(prefix);
                }
                SvcRequestHead head = (SvcRequestHead) JceUtils.buildPacket(readPacket(prefix, in)).d("SvcRequestHead");
                heads.add(head);
                String key = head.iUin + ":" + head.sFileMD5 + ":" + head.sDescMD5;
                if (head.iCmdID == 0) {
                    in.readFully(prefix);
                    readPacket(prefix, in);
                    FileUploadControlRsp control = new FileUploadControlRsp();
                    control.iOffset = upload(key).size();
                    reply(out, http, 0, 0, "", encode("FileUploadControlRsp", control));
                } else if (!receive(socket, in, out, http, head, key)) {
                    return;
                }
            }
        } catch (IOException endOfConnection) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Takes the data of one upload; false when the connection is to be closed. */
    private boolean receive(Socket socket, DataInputStream in, OutputStream out, boolean http, SvcRequestHead head,
            String key) throws IOException {
        long total = head.iOffset + head.iFileLen;
        if (total > maxFileLength) {
            reply(out, http, -1000, 1, "file too large: " + total + " bytes", new byte[0]);
            // The refused data is read and dropped, so the uploader reads the answer before its writes fail.
            byte[] dropped = new byte[64 * 1024];
            for (long left = head.iFileLen; left > 0; ) {
                int read = in.read(dropped, 0, (int) Math.min(dropped.length, left));
                if (read < 0) {
                    return false;
                }
                left -= read;
            }
            return true;
        }
        ByteArrayOutputStream upload = upload(key);
        byte[] bytes = upload.toByteArray();
        upload.reset();
        upload.write(bytes, 0, (int) Math.min(bytes.length, head.iOffset));
        byte[] chunk = new byte[64 * 1024];
        while (upload.size() < total) {
            long limit = cutAfter > upload.size() ? Math.min(cutAfter, total) : total;
            int read = in.read(chunk, 0, (int) Math.min(chunk.length, limit - upload.size()));
            if (read < 0) {
                throw new IOException("upload ended early");
            }
            upload.write(chunk, 0, read);
            if (upload.size() == cutAfter) {
                cutAfter = 0;
                socket.setSoLinger(true, 0);
                socket.close();
                return false;
            }
            if (!http) {
                FileUploadProgressRsp progress = new FileUploadProgressRsp();
                progress.iTotalLen = total;
                progress.iRecvDataLen = upload.size();
                reply(out, http, 0, 2, "", encode("FileUploadProgressRsp", progress));
            }
        }
        synchronized (held) {
            held.remove(key);
        }
        bytes = upload.toByteArray();
        int descriptionLength = ByteBuffer.wrap(bytes).getInt();
        Packet description = new Packet();
        description.a(Arrays.copyOf(bytes, descriptionLength));
        String answer = description.name().replace("Req", "Rsp");
        synchronized (stored) {
            File file = new File(folder, "upload-" + stored.size());
            FileOutputStream fileOut = new FileOutputStream(file);
            fileOut.write(bytes, descriptionLength, bytes.length - descriptionLength);
            fileOut.close();
            stored.add(file);
        }
        try {
            JceStruct result = (JceStruct) Class.forName("FileUpload." + answer).newInstance();
            reply(out, http, 0, 1, "", encode(answer, result));
        } catch (ReflectiveOperationException e) {
            reply(out, http, -3000, 2, "no answer for " + description.name(), new byte[0]);
        }
        return true;
    }

    private ByteArrayOutputStream upload(String key) {
        synchronized (held) {
            if (!held.containsKey(key)) {
                held.put(key, new ByteArrayOutputStream());
            }
            return held.get(key);
        }
    }

    private void reply(OutputStream out, boolean http, int retCode, int cmd, String description, byte[] data)
            throws IOException {
        if (latency > 0) {
            try {
                Thread.sleep(latency);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        SvcResponsePacket response = new SvcResponsePacket();
        response.iRetCode = retCode;
        response.iRetSubCode = retCode == 0 ? 0 : cmd;
        response.sResultDes = description;
        response.iCmdID = cmd;
        response.vRspData = data;
        byte[] frame = encode("SvcResponsePacket", response);
        if (http) {
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        out.write(frame);
        out.flush();
    }

    private static byte[] readPacket(byte[] prefix, DataInputStream in) throws IOException {
        int length = ByteBuffer.wrap(prefix).getInt();
        byte[] packet = Arrays.copyOf(prefix, length);
        in.readFully(packet, 4, length - 4);
        return packet;
    }

    private static byte[] encode(String name, Object struct) {
        f packet = new f();
        packet.a("UTF-8");
        packet.a(name, struct);
        return packet.f();
    }

    /** A packet that tells the name of the struct it holds. */
    private static class Packet extends f {
        String name() {
            return data.keySet().iterator().next();
        }
    }
}
