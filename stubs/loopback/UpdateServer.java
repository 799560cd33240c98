/* Loopback stand-in for the configuration and app-update service (AddressUtil.CONFIGURATION_URL,
   AddressUtil.UPDATE_URL).
   POST .../configuration with the device id as body answers the theme selection held by
   setSelection as <root><body><itemlist><item><id/><desc/><content>s1,s2,d3</content></item>
   </itemlist></body></root>, or an empty item list when none is held.
   POST .../update.php answers {"Ret":0,"Data":"<release JSON>"} with the release held by
   setRelease, newer than the installed version or not (the app compares the version codes), or
   {"Ret":1} when none is held. */
package loopback;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpdateServer extends LoopbackServer {
    private String selection;
    private Map<String, String> release;
    /** The device ids that asked for the configuration, in order. */
    public final List<String> configurationRequests = new ArrayList<String>();

    public UpdateServer() throws IOException {
        super();
    }

    /** Holds a selection: selected ids are sent as s<id>, excluded ones as d<id>. */
    public synchronized void setSelection(int id, String description, List<String> selected, List<String> excluded) {
        StringBuilder content = new StringBuilder();
        for (String item : selected) {
            content.append(content.length() == 0 ? "" : ",").append('s').append(item);
        }
        for (String item : excluded) {
            content.append(content.length() == 0 ? "" : ",").append('d').append(item);
        }
        selection = "<item><id>" + id + "</id><desc>" + description + "</desc><content>" + content
                + "</content></item>";
    }

    /** Holds the latest release: versioncode, versionname, whatisnew, url, title, ... */
    public synchronized void setRelease(Map<String, String> fields) {
        release = fields;
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        if (path.endsWith("/configuration")) {
            configurationRequests.add(new String(body, StandardCharsets.UTF_8));
            return new Reply(200, "<root><body><itemlist>" + (selection == null ? "" : selection)
                    + "</itemlist></body></root>");
        }
        if (path.endsWith("/update.php")) {
            if (release != null) {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("Ret", 0);
                    answer.put("Data", new JSONObject(release).toString());
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                return new Reply(200, answer.toString());
            }
            return new Reply(200, "{\"Ret\":1}");
        }
        return new Reply(404, "");
    }
}
