/* Loopback stand-in for the sticker store: GET /store/single.html and /store/double.html answer a
   page listing the packs added for that kind; each line offers "jscall:save:<id>&<pack url>" and
   "jscall:moji:<id>", the page asks "jscall:check:<ids>" when it loads, and updateStatus(json)
   shows the states the app sends back. A pack is the zip of the files of a folder, served at
   /pack/<id>.zip as FileServer serves files. */
package loopback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer extends FileServer {
    private final List<String> singlePacks = new ArrayList<String>();
    private final List<String> doublePacks = new ArrayList<String>();

    public StoreServer() throws IOException {
        super();
    }

    /** Zips the files of the folder into the pack of the given id, listed on the page of its kind. */
    public synchronized void addPack(boolean single, int id, File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File file : folder.listFiles()) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        put("/pack/" + id + ".zip", bytes.toByteArray());
        (single ? singlePacks : doublePacks).add(String.valueOf(id));
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        if (path.equals("/store/single.html")) {
            return page(singlePacks);
        }
        if (path.equals("/store/double.html")) {
            return page(doublePacks);
        }
        return super.answer(method, path, query, body, range);
    }

    private Reply page(List<String> ids) {
        StringBuilder html = new StringBuilder("<html><head><script>\n"
                + "function updateStatus(s){for(var id in s){var e=document.getElementById('s'+id);"
                + "if(e)e.textContent=s[id];}}\n"
                + "window.onload=function(){location.href='jscall:check:" + String.join("&", ids) + "';};\n"
                + "</script></head><body>\n");
        for (String id : ids) {
            html.append("<p>").append(id).append(" <span id='s").append(id).append("'></span>")
                    .append(" <a href='jscall:save:").append(id).append('&').append(url())
                    .append("/pack/").append(id).append(".zip'>get</a>")
                    .append(" <a href='jscall:moji:").append(id).append("'>use</a></p>\n");
        }
        Reply reply = new Reply(200, html.append("</body></html>").toString());
        reply.headers.put("Content-Type", "text/html; charset=utf-8");
        return reply;
    }
}
