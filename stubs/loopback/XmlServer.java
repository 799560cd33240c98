/* Loopback stand-in for the XML feedback and push servers (ProtocolXmlFeedback, ProtocolXmlPush).
   POST .../feedback with <root><mail/><content/>...</root> keeps the feedback and answers
   <root><result>0</result></root>, or 400 with result -1 when mail or content is empty.
   POST .../getpush with <root><appname/><openudid/><country/>...</root> answers the oldest message
   held for that app and country (empty country: every country) that this openudid has not had yet,
   as <root><pushMsg>Base64 of the text</pushMsg></root>, or <root></root> when there is none. */
package loopback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlServer extends LoopbackServer {
    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    private final List<String[]> messages = new ArrayList<String[]>();
    private final Set<String> delivered = new HashSet<String>();

    public XmlServer() throws IOException {
        super();
    }

    /** Holds a push message for the app's users in a country ("" for every country). */
    public synchronized void addMessage(String appName, String country, String text) {
        messages.add(new String[] {appName, country, text});
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        Map<String, String> fields = elements(new String(body, StandardCharsets.UTF_8));
        if (path.endsWith("/feedback")) {
            if (isEmpty(fields.get("mail")) || isEmpty(fields.get("content"))) {
                return new Reply(400, "<root><result>-1</result></root>");
            }
            feedback.add(fields);
            return new Reply(200, "<root><result>0</result></root>");
        }
        if (path.endsWith("/getpush")) {
            String user = fields.get("openudid");
            if (isEmpty(fields.get("appname")) || isEmpty(user)) {
                return new Reply(400, "<root></root>");
            }
            for (int i = 0; i < messages.size(); i++) {
                String[] message = messages.get(i);
                boolean forUser = message[0].equals(fields.get("appname"))
                        && (message[1].isEmpty() || message[1].equals(fields.get("country")));
                if (forUser && delivered.add(user + "#" + i)) {
                    String encoded = Base64.getEncoder().encodeToString(message[2].getBytes(StandardCharsets.UTF_8));
                    return new Reply(200, "<root><pushMsg>" + encoded + "</pushMsg></root>");
                }
            }
            return new Reply(200, "<root></root>");
        }
        return new Reply(404, "");
    }

    private static Map<String, String> elements(String xml) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher matcher = ELEMENT.matcher(xml);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
        }
        return fields;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty() || "null".equals(text);
    }
}
