/* Loopback stand-in for the share-upload server (AddressUtil.SHARE_UPLOAD_URL): a POST to
   /fcgi-bin/upload_image_new stores its body as a new file and answers {"url": "<page>"}, where the
   page is /share?id=N; a GET of that page answers the stored file. An empty body gets 400. */
package loopback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareServer extends LoopbackServer {
    public static final String UPLOAD_PATH = "/fcgi-bin/upload_image_new";
    private final List<byte[]> files = new ArrayList<byte[]>();

    public ShareServer() throws IOException {
        super();
    }

    /** The address the code posts to. */
    public String uploadUrl() {
        return url() + UPLOAD_PATH;
    }

    public synchronized int fileCount() {
        return files.size();
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        if ("POST".equals(method) && UPLOAD_PATH.equals(path)) {
            if (body.length == 0) {
                return new Reply(400, "empty upload");
            }
            files.add(body);
            return new Reply(200, "{\"url\":\"" + url() + "/share?id=" + (files.size() - 1) + "\"}");
        }
        Map<String, String> fields = form(query);
        if ("GET".equals(method) && "/share".equals(path) && fields.containsKey("id")) {
            int id = Integer.parseInt(fields.get("id"));
            if (id >= 0 && id < files.size()) {
                return new Reply(200, files.get(id));
            }
        }
        return new Reply(404, "no page " + path);
    }
}
