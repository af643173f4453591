/*
 * Stand-in for the FNS fleet-tracking server: the pages the app asks for (php/mob_getpage.php,
 * php/getpage.php, the gallery images) on an HTTP port, and the location packets of FNSLocator
 * on a TCP port. Its state starts from fns-data.json and changes with the requests it gets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FnsServer {
    private static final String COOKIE = "FNSSESSID";
    /** The server's state. */
    public final JSONObject data;
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    private final HttpServer http;
    private final ServerSocket packetSocket;
    private int nextId = 100;
    /** Every location packet received, as sent. */
    public final List<String> packets = new ArrayList<>();

    public FnsServer(String dataFile, int httpPort, int packetPort) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        packetSocket = new ServerSocket();
        packetSocket.setReuseAddress(true);
        packetSocket.bind(new InetSocketAddress("127.0.0.1", packetPort));
    }

    public FnsServer start() {
        http.start();
        Thread packetThread = new Thread(this::acceptPackets, "fns-packets");
        packetThread.setDaemon(true);
        packetThread.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            packetSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptPackets() {
        while (!packetSocket.isClosed()) {
            try (Socket socket = packetSocket.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; )
                    locationPacket(line.trim());
            } catch (IOException | JSONException e) {
                // a closed socket ends the loop; a bad packet is dropped
            }
        }
    }

    /** "#FNSLOC,uuid,type,lat,lon,accuracy,altitude,bearing,provider,speed(m/s),time". */
    public synchronized void locationPacket(String packet) throws JSONException {
        String[] f = packet.split(",");
        if (f.length < 11 || !f[0].equals("#FNSLOC"))
            return;
        packets.add(packet);
        JSONArray trackers = data.getJSONArray("trackers");
        for (int i = 0; i < trackers.length(); i++) {
            JSONObject t = trackers.getJSONObject(i);
            if (!f[1].equals(t.optString("uuid")))
                continue;
            double kmh = Double.parseDouble(f[9]) * 3.6;
            t.put("lat", Double.parseDouble(f[3])).put("lng", Double.parseDouble(f[4]));
            t.put("speed", Math.round(kmh)).put("date", now());
            t.put("status", kmh > 0 ? "m" : "s").put("iconIndex", kmh > 0 ? "0" : "1");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            Map<String, String> session = session(ex);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/tracker_gallery/")) {
                image(ex, path);
            } else if (path.equals("/php/mob_getpage.php")) {
                reply(ex, 200, "text/plain", mobile(p, session));
            } else if (path.equals("/php/getpage.php")) {
                page(ex, p, session);
            } else {
                reply(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private synchronized String mobile(Map<String, String> p, Map<String, String> session) throws JSONException {
        String fx = p.getOrDefault("fx", "");
        if ("login".equals(p.get("mode"))) {
            if (fx.equals("getSeed")) {
                session.put("seed", UUID.randomUUID().toString().replace("-", ""));
                return session.get("seed");
            }
            if (fx.equals("authenticate")) {
                String user = p.getOrDefault("uname", "");
                String password = data.getJSONObject("users").optString(user, null);
                if (password == null || session.get("seed") == null
                        || !md5(password + session.get("seed")).equals(p.get("hash")))
                    return "bu";
                session.put("user", user);
                tieDevice(user, p.get("uuid"));
                return "au";
            }
            return "error";
        }
        String user = session.get("user");
        if (user == null)
            return "error";
        switch (fx) {
            case "getTrackers": return trackers(user, p.get("tid")).toString();
            case "getCurrentTrip": return currentTrip(p.get("tid")).toString();
            case "getHistory": return history(p.get("tid"), p.get("from"), p.get("to")).toString();
            case "getTrackerDirectories": return folders(p.get("tid")).toString();
            case "getTrackerGallery": return gallery(p.get("tid")).toString();
            case "listGeofence": return listOf("geofences", user);
            case "saveGeofence": return save("geofences", user, p.get("data"));
            case "deleteGeofence": return delete("geofences", user, p.get("data[]"));
            case "getPOIList": return listOf("landmarks", user);
            case "savePOI": return save("landmarks", user, p.get("data"));
            case "deletePOI": return delete("landmarks", user, p.get("poilist"));
            case "messageUsersList": return chatUsers(user).toString();
            case "totalChatCount": return new JSONObject().put("totalCount", String.valueOf(unread(user, null).size())).toString();
            case "newChatCount": return newChatCount(user).toString();
            case "loadChat": return conversation(user, p.get("user")).toString();
            case "getMessage": return newMessages(user, p.get("sender")).toString();
            case "sendMessage": return sendMessage(user, p.get("receiver"), p.get("message"));
            default: return "error";
        }
    }

    private void tieDevice(String user, String uuid) throws JSONException {
        JSONArray trackers = data.getJSONArray("trackers");
        for (int i = 0; uuid != null && i < trackers.length(); i++) {
            JSONObject t = trackers.getJSONObject(i);
            if (t.optBoolean("mobile") && user.equals(t.optString("owner")))
                t.put("uuid", uuid);
        }
    }

    private JSONArray trackers(String user, String tid) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray trackers = data.getJSONArray("trackers");
        for (int i = 0; i < trackers.length(); i++) {
            JSONObject t = trackers.getJSONObject(i);
            if (user.equals(t.optString("owner")) && (tid == null || tid.equals(t.getString("tid"))))
                out.put(new JSONObject().put("tid", t.getString("tid")).put("name", t.getString("name"))
                        .put("status", t.getString("status")).put("iconText", t.getString("iconText"))
                        .put("iconIndex", t.getString("iconIndex")).put("lat", t.getDouble("lat"))
                        .put("lng", t.getDouble("lng")).put("speed", t.get("speed")).put("date", t.getString("date")));
        }
        return out;
    }

    private JSONObject tracker(String tid) throws JSONException {
        JSONArray trackers = data.getJSONArray("trackers");
        for (int i = 0; i < trackers.length(); i++)
            if (trackers.getJSONObject(i).getString("tid").equals(tid))
                return trackers.getJSONObject(i);
        throw new JSONException("no tracker " + tid);
    }

    /** The tracker's last trip and what the dashboard shows of it. */
    private JSONObject currentTrip(String tid) throws JSONException {
        JSONObject t = tracker(tid);
        JSONArray trips = data.getJSONObject("trips").optJSONArray(tid);
        String[] date = t.getString("date").split(" ");
        JSONArray live = new JSONArray().put(t.getString("name")).put(t.getString("fscode")).put(tid)
                .put(String.valueOf(t.getDouble("lat"))).put(String.valueOf(t.getDouble("lng")))
                .put(t.getString("address")).put(t.getString("city")).put(t.getString("country"))
                .put(t.getString("date")).put(t.get("speed") + " km/h").put(date[0]).put(date[1])
                .put(t.getString("duration"));
        return new JSONObject().put("tid", tid).put("status", t.getString("status"))
                .put("points", trips == null ? new JSONArray() : trips.getJSONArray(trips.length() - 1))
                .put("live", live)
                .put("alerts", data.getJSONObject("alerts").optJSONArray(tid) == null ? new JSONArray() : data.getJSONObject("alerts").getJSONArray(tid))
                .put("sensors", data.getJSONObject("sensors").optJSONObject(tid) == null ? new JSONObject() : data.getJSONObject("sensors").getJSONObject(tid))
                .put("log", data.getJSONObject("log").optJSONObject(tid) == null ? new JSONObject() : data.getJSONObject("log").getJSONObject(tid));
    }

    /** The tracker's trips, each cut to the points between from and to; trips left empty are dropped. */
    private JSONArray history(String tid, String from, String to) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray trips = data.getJSONObject("trips").optJSONArray(String.valueOf(tid));
        for (int i = 0; trips != null && i < trips.length(); i++) {
            JSONArray points = new JSONArray();
            for (int j = 0; j < trips.getJSONArray(i).length(); j++) {
                JSONObject point = trips.getJSONArray(i).getJSONObject(j);
                String date = point.getString("date");
                if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0)
                    points.put(point);
            }
            if (points.length() > 0)
                out.put(points);
        }
        return out;
    }

    private JSONArray folders(String tid) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject folders = data.getJSONObject("gallery").optJSONObject(String.valueOf(tid));
        for (Iterator<String> it = folders == null ? new ArrayList<String>().iterator() : folders.keys(); it.hasNext(); )
            out.put(new JSONObject().put("name", it.next()));
        return out;
    }

    private JSONArray gallery(String tid) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject folders = data.getJSONObject("gallery").optJSONObject(String.valueOf(tid));
        int id = 0;
        for (Iterator<String> it = folders == null ? new ArrayList<String>().iterator() : folders.keys(); it.hasNext(); ) {
            JSONArray titles = folders.getJSONArray(it.next());
            for (int i = 0; i < titles.length(); i++, id++)
                out.put(new JSONObject().put("description", titles.getString(i)).put("id", String.valueOf(id))
                        .put("image", "/" + tid + "/" + id + ".png"));
        }
        return out;
    }

    /** A placeholder picture for each gallery image: one solid colour from its id. */
    private void image(HttpExchange ex, String path) throws IOException, JSONException {
        String[] parts = path.substring("/images/tracker_gallery/".length()).split("/");
        if (parts.length != 2 || data.getJSONObject("gallery").optJSONObject(parts[0]) == null) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor(parts[1].hashCode() % 360 / 360f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                picture.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png.toByteArray());
        }
    }

    private String listOf(String kind, String user) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = data.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++)
            if (user.equals(all.getJSONObject(i).optString("username")))
                out.put(all.getJSONObject(i));
        return out.length() == 0 ? "error" : out.toString();
    }

    /** Stores a geofence or landmark sent as JSON and answers its new id, or "0" when it is unusable. */
    private String save(String kind, String user, String json) throws JSONException {
        JSONObject item;
        try {
            item = new JSONObject(String.valueOf(json));
        } catch (JSONException e) {
            return "0";
        }
        String name = item.optString(kind.equals("geofences") ? "fencename" : "shortName");
        if (name.isEmpty() || (kind.equals("geofences") && item.optJSONArray("locations") == null))
            return "0";
        item.put("id", String.valueOf(nextId++)).put("username", user);
        data.getJSONArray(kind).put(item);
        return item.getString("id");
    }

    private String delete(String kind, String user, String id) throws JSONException {
        JSONArray all = data.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(id) && user.equals(all.getJSONObject(i).optString("username"))) {
                all.remove(i);
                return "success";
            }
        return "error";
    }

    private List<JSONObject> unread(String user, String sender) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("to").equals(user) && !m.getBoolean("read") && (sender == null || m.getString("from").equals(sender)))
                out.add(m);
        }
        return out;
    }

    private JSONArray chatUsers(String user) throws JSONException {
        JSONArray out = new JSONArray();
        for (Iterator<String> it = data.getJSONObject("users").keys(); it.hasNext(); ) {
            String other = it.next();
            if (other.equals(user))
                continue;
            JSONArray talk = conversationBetween(user, other);
            JSONObject last = talk.length() == 0 ? null : talk.getJSONObject(0);
            out.put(new JSONObject().put("username", other).put("message", last == null ? "" : last.getString("message"))
                    .put("timestamp", last == null ? "" : last.getString("timestamp")));
        }
        return out;
    }

    private JSONObject newChatCount(String user) throws JSONException {
        JSONObject out = new JSONObject();
        for (JSONObject m : unread(user, null)) {
            JSONObject entry = out.optJSONObject(m.getString("from"));
            int count = entry == null ? 0 : Integer.parseInt(entry.getString("nm"));
            out.put(m.getString("from"), new JSONObject().put("nm", String.valueOf(count + 1))
                    .put("message", m.getString("message")).put("timestamp", String.valueOf(m.getLong("timestamp"))));
        }
        return out;
    }

    /** The messages between two users, newest first. */
    private JSONArray conversationBetween(String user, String other) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray messages = data.getJSONArray("messages");
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject m = messages.getJSONObject(i);
            if ((m.getString("from").equals(user) && m.getString("to").equals(other))
                    || (m.getString("from").equals(other) && m.getString("to").equals(user)))
                out.put(new JSONObject().put("sender", m.getString("from")).put("message", m.getString("message"))
                        .put("timestamp", String.valueOf(m.getLong("timestamp"))));
        }
        return out;
    }

    private JSONArray conversation(String user, String other) throws JSONException {
        for (JSONObject m : unread(user, other))
            m.put("read", true);
        return conversationBetween(user, other);
    }

    private JSONArray newMessages(String user, String sender) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> fresh = unread(user, sender);
        for (int i = fresh.size() - 1; i >= 0; i--) {
            JSONObject m = fresh.get(i).put("read", true);
            out.put(new JSONObject().put("sender", m.getString("from")).put("message", m.getString("message"))
                    .put("timestamp", String.valueOf(m.getLong("timestamp"))));
        }
        return out;
    }

    private String sendMessage(String user, String receiver, String message) throws JSONException {
        if (!data.getJSONObject("users").has(String.valueOf(receiver)) || message == null || message.isEmpty())
            return "error";
        data.getJSONArray("messages").put(new JSONObject().put("from", user).put("to", receiver).put("message", message)
                .put("timestamp", System.currentTimeMillis() / 1000).put("read", false));
        return "success";
    }

    /** The web pages of the reports screen: login form, fleet page, reports page. */
    private void page(HttpExchange ex, Map<String, String> p, Map<String, String> session) throws IOException, JSONException {
        String target = "mode=" + p.get("mode") + "&fx=" + p.get("fx");
        String html;
        synchronized (this) {
            if (target.equals("mode=login&fx=check")) {
                String password = data.getJSONObject("users").optString(p.getOrDefault("uname", ""), null);
                boolean ok = password != null && password.equals(p.get("password"));
                if (ok)
                    session.put("user", p.get("uname"));
                redirect(ex, ok ? "/php/getpage.php?mode=fleet&fx=display" : "/php/getpage.php?mode=login&fx=display");
                return;
            }
            if (target.equals("mode=login&fx=display")) {
                html = "<form method='post' action='/php/getpage.php?mode=login&amp;fx=check'>"
                        + "<input id='inputEmail' name='uname'><input id='inputPassword' name='password' type='password'>"
                        + "<button id='log' type='submit'>Log in</button></form>";
            } else if (session.get("user") == null) {
                redirect(ex, "/php/getpage.php?mode=login&fx=display");
                return;
            } else if (target.equals("mode=fleet&fx=display")) {
                html = "<div id='menu'><a href='/php/getpage.php?mode=fleet&amp;fx=reports'>Reports</a></div>";
            } else if (target.equals("mode=fleet&fx=reports")) {
                StringBuilder rows = new StringBuilder();
                JSONArray trackers = trackers(session.get("user"), null);
                for (int i = 0; i < trackers.length(); i++) {
                    JSONObject t = trackers.getJSONObject(i);
                    rows.append("<tr><td>").append(t.getString("name")).append("</td><td>").append(t.getString("status"))
                            .append("</td><td>").append(t.get("speed")).append(" km/h</td><td>").append(t.getString("date")).append("</td></tr>");
                }
                html = "<div id='header'>FNS</div><div id='menu'></div><div class='links1'></div>"
                        + "<div class='centerBody'><select id='format'><option>HTML</option></select>"
                        + "<table><tr><th>Tracker</th><th>Status</th><th>Speed</th><th>Last report</th></tr>" + rows
                        + "</table></div><div id='footer'></div>";
            } else {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
        }
        reply(ex, 200, "text/html", "<html><body>" + html + "</body></html>");
    }

    private Map<String, String> session(HttpExchange ex) {
        String id = null;
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
            for (String cookie : header.split(";"))
                if (cookie.trim().startsWith(COOKIE + "="))
                    id = cookie.trim().substring(COOKIE.length() + 1);
        synchronized (sessions) {
            if (id == null || !sessions.containsKey(id)) {
                id = UUID.randomUUID().toString();
                sessions.put(id, new HashMap<>());
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
            }
            return sessions.get(id);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // the app's form posts (UrlEncodedFormEntity without a charset) are ISO-8859-1
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(part.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(part.substring(eq + 1), "ISO-8859-1"));
        }
        return p;
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String value) {
        try {
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))).toString(16);
            return String.format("%32s", hex).replace(' ', '0');
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
