/* Loopback stand-in for the report collectors (MMReportManager's net-quality reports,
   JPReportManager's timing reports and the stat SDK's batches of events). It keeps each report it
   is sent, with the path it came to: a single report as query fields; a batch as the form
   MMReportManager.buildParams writes (fields all reports share, "key" naming the fields that
   differ, "<report>_<key index>" holding them and "count"), unpacked into one report each; a JP
   report or a stat batch as the JSON of its "data" field. It answers {"Ret":0}, or 400 with
   {"Ret":-1} when a request carries no report. */
package loopback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportServer extends LoopbackServer {
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    public ReportServer() throws IOException {
        super();
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        Map<String, String> fields = form(query);
        fields.putAll(form(new String(body, StandardCharsets.UTF_8)));
        List<Map<String, String>> received = new ArrayList<Map<String, String>>();
        try {
            if (fields.containsKey("data")) {
                JSONObject json = new JSONObject(fields.get("data"));
                Map<String, String> report = new LinkedHashMap<String, String>();
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    report.put(key, json.getString(key));
                }
                received.add(report);
            } else if (fields.containsKey("count")) {
                int count = Integer.parseInt(fields.remove("count"));
                String[] differing = fields.containsKey("key") ? fields.remove("key").split(",") : new String[0];
                for (int j = 1; j <= count; j++) {
                    Map<String, String> report = new LinkedHashMap<String, String>();
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        if (!field.getKey().matches("\\d+_\\d+")) {
                            report.put(field.getKey(), field.getValue());
                        }
                    }
                    for (int i = 1; i <= differing.length; i++) {
                        report.put(differing[i - 1], fields.get(j + "_" + i));
                    }
                    received.add(report);
                }
            } else if (!fields.isEmpty()) {
                received.add(fields);
            }
        } catch (JSONException | NumberFormatException e) {
            received.clear();
        }
        if (received.isEmpty()) {
            return new Reply(400, "{\"Ret\":-1}");
        }
        for (Map<String, String> report : received) {
            report.put("path", path);
            reports.add(report);
        }
        return new Reply(200, "{\"Ret\":0}");
    }
}
