/* Loopback stand-in for the upload statistics collector (component.upload.report's BatchReporter and ReportSender
   post to it, op=upload or op=down). It keeps each batch whose body is strict JSON, an object, under its op, and
   answers 200; any other body is answered 400 and kept nowhere. */
package loopback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadStatServer extends LoopbackServer {
    public final List<JsonObject> batches = Collections.synchronizedList(new ArrayList<JsonObject>());

    public UploadStatServer() throws IOException {
        super();
    }

    @Override
    protected Reply answer(String method, String path, String query, byte[] body, String range) {
        try {
            JsonObject batch = new Gson().getAdapter(JsonObject.class).fromJson(new String(body, StandardCharsets.UTF_8));
            if (batch == null) {
                return new Reply(400, "no batch");
            }
            batch.addProperty("op", form(query).get("op"));
            batches.add(batch);
            return new Reply(200, "");
        } catch (IOException | JsonParseException e) {
            return new Reply(400, String.valueOf(e.getMessage()));
        }
    }
}
