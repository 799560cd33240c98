/* Loopback stand-in for the download servers (sticker packs and other files fetched through
   DownloadRequest): GET <path> answers the bytes held under that path, or from the offset of a
   "Range: bytes=N-" header with 206 and the rest; 404 for a path it does not hold, 416 for an offset
   past the end. */
package loopback;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FileServer extends LoopbackServer {
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The Range header of the last request, or null. */
    public volatile String lastRange;

    public FileServer() throws IOException {
        super();
    }

    public synchronized void put(String path, byte[] content) {
        files.put(path, content);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        lastRange = range;
        byte[] content = files.get(path);
        if (content == null) {
            return new Reply(404, "no file " + path);
        }
        if (range == null || !range.startsWith("bytes=")) {
            return new Reply(200, content);
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (from > content.length) {
            return new Reply(416, "");
        }
        Reply reply = new Reply(206, Arrays.copyOfRange(content, from, content.length));
        reply.headers.put("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        return reply;
    }
}
