// Stand-in for the clinic's web server (procs.clinic.example, procs.hospital.example,
// directory.example), which can't be had here: a small HTTP server on 127.0.0.1 that answers the
// app's requests from /clinic-data.json and keeps what the app sends (alerts, notes, SMS messages,
// push tokens). start() also installs, once per JVM, a URL handler that sends the app's https
// requests for those hosts to the running stand-in (its port is the System property clinic.port).
package stubs.clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClinicServer {
    static final List<String> HOSTS = Arrays.asList("procs.clinic.example", "procs.hospital.example", "directory.example");
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public final HttpServer http;
    /** The clinic's records: staff, directory, locations, patients, theatre, requests. */
    public final JsonObject data;
    /** Emergency alerts (name, uhid, mobile, lat, lng), in the order they came. */
    public final List<Map<String, String>> alerts = Collections.synchronizedList(new ArrayList<>());
    /** Notes on patients (mobile, uhid, note). */
    public final List<Map<String, String>> notes = Collections.synchronizedList(new ArrayList<>());
    /** Messages the SMS gateway sent, per mobile number. */
    public final Map<String, List<String>> sms = new ConcurrentHashMap<>();
    /** The last push token per mobile number. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    private ClinicServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                ClinicServer.class.getResourceAsStream("/clinic-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The records give days and minutes before now; the replies carry dates.
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("dd-M-yyyy", Locale.US);
        for (JsonElement e : data.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("AdmitDate", day.format(new Date(now - DAY * p.remove("AdmitDays").getAsInt())));
        }
        for (JsonElement e : data.getAsJsonArray("theatre")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("ScheduleDateTime", day.format(new Date(now)) + " " + s.remove("ScheduleTime").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("requests")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("timeStamp", now - 60000L * r.remove("MinutesAgo").getAsInt());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a stand-in on a free port and points the app's hosts at it. */
    public static ClinicServer start() throws IOException {
        return start(0);
    }

    public static ClinicServer start(int port) throws IOException {
        ClinicServer server = new ClinicServer(port);
        server.http.start();
        System.setProperty("clinic.port", String.valueOf(server.port()));
        installUrlHandler();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ClinicServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Clinic server stand-in on http://127.0.0.1:" + server.port());
    }

    /** A new consultation request for a staff member, as a ward files it; gives its cid. */
    public synchronized int addRequest(String mobile, String ward, String details) {
        int cid = 0;
        for (JsonElement e : data.getAsJsonArray("requests"))
            cid = Math.max(cid, e.getAsJsonObject().get("cid").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("cid", ++cid);
        r.addProperty("mobile", mobile);
        r.addProperty("Ward", ward);
        r.addProperty("Details", details);
        r.addProperty("accepted", 0);
        r.addProperty("timeStamp", System.currentTimeMillis());
        data.getAsJsonArray("requests").add(r);
        return cid;
    }

    /**
     * URL.setURLStreamHandlerFactory may be called once per JVM, while Robolectric loads this class
     * again in each sandbox: a System property marks the handler as installed.
     */
    private static synchronized void installUrlHandler() throws IOException {
        if (System.getProperty("clinic.urlhandler") != null)
            return;
        System.setProperty("clinic.urlhandler", "installed");
        // Made before the factory: it keeps the JDK's own https handler for the other hosts.
        URL jdkHttps = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!HOSTS.contains(u.getHost()))
                    return new URL(jdkHttps, u.toExternalForm()).openConnection();
                String port = System.getProperty("clinic.port");
                if (port == null)
                    throw new ConnectException("The clinic server stand-in is not running");
                return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post)
            p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply;
        int status = 200;
        synchronized (this) {
            switch (exchange.getRequestURI().getPath()) {
                case "/app/em.php":
                    if (post)
                        alerts.add(p);
                    reply = post ? String.valueOf(alerts.size()) : null;
                    break;
                case "/notes/submit.php":
                    if (post)
                        notes.add(p);
                    reply = post ? "1" : null;
                    break;
                case "/app/token.php":
                    boolean kept = post && !p.getOrDefault("mobile", "").isEmpty() && !p.getOrDefault("token", "").isEmpty();
                    if (kept)
                        tokens.put(p.get("mobile"), p.get("token"));
                    reply = kept ? "1" : "0";
                    break;
                case "/app/smsportal.php":
                    sms.computeIfAbsent(p.getOrDefault("mobile", ""), k -> Collections.synchronizedList(new ArrayList<>()))
                            .add(p.getOrDefault("msg", ""));
                    reply = "1";
                    break;
                case "/app/reg.php":
                    reply = register(p.getOrDefault("n", ""));
                    break;
                case "/app/":
                    reply = search("c".equals(p.get("t")), p.getOrDefault("q", ""));
                    break;
                case "/iplist/iplist.php":
                    reply = patients(staff(p.get("rmob")), p.getOrDefault("type", "0"), "1".equals(p.get("dnv")));
                    break;
                case "/otlist/otlist.php":
                    reply = theatre(staff(p.get("rmob")), "1".equals(p.get("type")));
                    break;
                case "/consult/requests.php":
                    reply = requests(p.getOrDefault("rmob", ""), p.getOrDefault("lastid", "0"));
                    break;
                default:
                    reply = null;
            }
        }
        if (reply == null) {
            status = 404;
            reply = "Not found";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return values;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private JsonObject staff(String mobile) {
        for (JsonElement e : data.getAsJsonArray("staff"))
            if (text(e.getAsJsonObject(), "mobile").equals(mobile))
                return e.getAsJsonObject();
        return null;
    }

    /** "0": not on the staff list, "1" and the name: registered now, "2": registered before. */
    private String register(String mobile) {
        JsonObject s = staff(mobile);
        if (s == null)
            return "0";
        if (s.has("registered") && s.get("registered").getAsBoolean())
            return "2";
        s.addProperty("registered", true);
        return "1" + text(s, "name");
    }

    /**
     * Entries holding every word of the query. Directory: extension or mobile to
     * "Name<Department>", "[Mobile]" after it for a mobile. Locations: place to a text ending in
     * its extension. "n" is the number of matches.
     */
    private String search(boolean directory, String query) {
        JsonObject found = new JsonObject();
        found.addProperty("n", 0);
        List<String> words = Arrays.asList(query.toLowerCase(Locale.US).trim().split("\\s+"));
        for (JsonElement e : data.getAsJsonArray(directory ? "directory" : "locations")) {
            JsonObject o = e.getAsJsonObject();
            StringBuilder all = new StringBuilder();
            for (Map.Entry<String, JsonElement> field : o.entrySet())
                all.append(field.getValue().getAsString().toLowerCase(Locale.US)).append(' ');
            boolean match = !query.trim().isEmpty();
            for (String word : words)
                match &= all.indexOf(word) >= 0;
            if (!match)
                continue;
            if (directory) {
                String label = text(o, "name") + (o.has("department") ? "<" + text(o, "department") + ">" : "");
                if (o.has("extension"))
                    found.addProperty(text(o, "extension"), label);
                if (o.has("mobile"))
                    found.addProperty(text(o, "mobile"), label + "[Mobile]");
            } else {
                found.addProperty(text(o, "place"), text(o, "where") + (o.has("extension") ? ", Ext " + text(o, "extension") : ""));
            }
        }
        found.addProperty("n", found.size() - 1);
        return found.toString();
    }

    /** The staff member's unit (type 0), department (1) or own patients (2); DNV ones only with dnv. */
    private String patients(JsonObject staff, String type, boolean dnv) {
        JsonArray list = new JsonArray();
        String key = type.equals("2") ? "Doctor" : type.equals("1") ? "Department" : "Unit";
        for (JsonElement e : staff == null ? new JsonArray() : data.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            String mine = text(staff, type.equals("2") ? "name" : key.toLowerCase(Locale.US));
            if (text(p, key).equals(mine) && (dnv || !(p.has("DNV") && p.get("DNV").getAsBoolean())))
                list.add(p);
        }
        return list.toString();
    }

    /** All of today's operations (type 0), or those the staff member operates or anaesthetises in. */
    private String theatre(JsonObject staff, boolean own) {
        JsonArray list = new JsonArray();
        for (JsonElement e : staff == null ? new JsonArray() : data.getAsJsonArray("theatre")) {
            JsonObject s = e.getAsJsonObject();
            String mobile = text(staff, "mobile");
            if (!own || text(s, "SurgMobile").equals(mobile) || text(s, "AnesMobile").equals(mobile))
                list.add(s);
        }
        return list.toString();
    }

    /** The staff member's requests newer than lastid, or "1" when there is none. */
    private String requests(String mobile, String lastId) {
        JsonArray list = new JsonArray();
        int last = lastId.matches("-?\\d+") ? Integer.parseInt(lastId) : 0;
        for (JsonElement e : data.getAsJsonArray("requests")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "mobile").equals(mobile) && r.get("cid").getAsInt() > last)
                list.add(r);
        }
        return list.size() == 0 ? "1" : list.toString();
    }
}
