/* Base of the loopback servers that stand in for the app's servers in tests and runs: a JDK HTTP
   server on 127.0.0.1 (a free port) that hands each request to answer() and sends its reply. */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valtetor.filter.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LoopbackServer implements HttpHandler {
    /** An answer: HTTP status, body and extra headers. */
    public static class Reply {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public Reply(int status, String body) {
            this(status, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address of this server, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), StreamUtils.readBytes(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Range"));
        } catch (RuntimeException e) {
            reply = new Reply(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    protected abstract Reply answer(String method, String path, String query, byte[] body, String range);

    /** Decodes a query or form body (a=1&b=2) into its fields. */
    protected static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
