/*
 * Stand-in for the school's HTTP server: every URL the app builds on website_base is answered here.
 * It is NOT the real server. It only serves the same paths with the same JSON shapes, for tests and
 * manual runs (website_base = http://127.0.0.1:8765/).
 *
 * Every answer is computed from school-data.json and the request. What requests change (student
 * links, tokens) lives in memory only: each start re-reads the file. Requests are handled one at a
 * time on the server's own thread, so that state needs no locking. Image paths in the data
 * ("img/...") are served as tiny solid-colour PNGs generated on the fly.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SchoolServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final Map<String, List<String>> links = new HashMap<>(); // user id -> linked student ids
    private final Map<String, String> tokens = new HashMap<>();      // token -> user id

    private SchoolServer(int port, JSONObject data) throws IOException, JSONException {
        this.data = data;
        for (JSONObject user : list(data.getJSONArray("users"))) {
            List<String> ids = new ArrayList<>();
            JSONArray stu = user.getJSONArray("students");
            for (int j = 0; j < stu.length(); j++) ids.add(stu.getString(j));
            links.put(user.getString("id"), ids);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
    }

    /** Loads the data (system property "school.data" or stubs/server/school-data.json) and starts serving. */
    public static SchoolServer start(int port) throws IOException {
        String file = System.getProperty("school.data", "stubs/server/school-data.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        try {
            SchoolServer server = new SchoolServer(port, new JSONObject(text));
            server.http.start();
            return server;
        } catch (JSONException e) {
            throw new IOException("bad data file " + file, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("School stand-in server on " + server.base);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            JSONObject out = answer(path, query(ex.getRequestURI().getRawQuery()), body);
            send(ex, out == null ? 404 : 200, JSON_TYPE,
                    (out == null ? error("not found") : out).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, JSON_TYPE, "{\"result\":\"ERROR\",\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON answer for one request, or null for an unknown path. */
    private JSONObject answer(String path, Map<String, String> q, JSONObject body) throws JSONException {
        switch (path) {
            case "/json/get_main_slider.php": {
                JSONArray slider = data.getJSONArray("slider");
                StringBuilder urls = new StringBuilder();
                for (int i = 0; i < slider.length(); i++) urls.append(i > 0 ? "," : "").append(url(slider.getString(i)));
                return ok().put("data", urls.toString());
            }
            case "/json/news_list.php": {
                String key = q.getOrDefault("key", "");
                if (!key.equals("last10") && !key.equals("DSD")) return error("unknown key");
                List<JSONObject> news = list(data.getJSONArray("news"));
                news.sort((a, b) -> b.optString("N_TIME").compareTo(a.optString("N_TIME")));
                JSONArray result = new JSONArray();
                for (JSONObject n : news.subList(0, key.equals("last10") ? Math.min(10, news.size()) : news.size())) {
                    result.put(new JSONObject(n.toString()).put("S_IMG", url(n.getString("S_IMG")))
                            .put("B_IMG", url(n.getString("B_IMG"))));
                }
                return new JSONObject().put("result", result);
            }
            case "/json/news_detail.php":
                for (JSONObject n : list(data.getJSONArray("news"))) {
                    if (n.getString("N_ID").equals(q.get("id"))) {
                        return new JSONObject().put("TITLE", n.getString("TITLE"))
                                .put("CONTENT", n.getString("CONTENT")).put("B_IMG", url(n.getString("B_IMG")));
                    }
                }
                return error("لا يوجد خبر بهذا الرقم");
            case "/json/login_check.php": {
                JSONObject user = user(body.optString("user_id"));
                if (user == null || !user.has("password") || !user.getString("password").equals(body.optString("user_pwd"))) {
                    return error("رقم المستخدم أو كلمة المرور غير صحيحة");
                }
                tokens.put(body.optString("token_id"), user.getString("id"));
                return ok().put("message", "token_updated");
            }
            case "/json/logout.php":
                tokens.remove(body.optString("token_id"));
                return ok();
            case "/fcm/refresh_token.php":
                tokens.put(body.optString("TOKEN_ID"), body.optString("USER_ID"));
                return ok();
            case "/json/stu_list.php": {
                JSONArray result = new JSONArray();
                for (String id : links.getOrDefault(body.optString("user_id"), new ArrayList<>())) result.put(student(id));
                return new JSONObject().put("result", result);
            }
            case "/stm/stu_delete.php": {
                List<String> ids = links.get(body.optString("user_id"));
                String stuId = body.optString("stu_id");
                if (ids == null || !ids.contains(stuId)
                        || !student(stuId).getString("BRAN_ID").equals(body.optString("bran_id"))) {
                    return error("هذا الطالب غير مرتبط بحسابك");
                }
                ids.remove(stuId);
                return ok();
            }
            case "/stm/stu_add.php": {
                String userId = body.optString("user_id");
                String stuId = body.optString("stu_id");
                JSONObject student = student(stuId);
                if (student == null) return error("رقم الطالب غير صحيح");
                List<String> ids = links.computeIfAbsent(userId, k -> new ArrayList<>());
                if (ids.contains(stuId)) return error("الطالب مضاف مسبقاً إلى حسابك");
                ids.add(stuId);
                return ok().put("data", student);
            }
            case "/json/app_content.php": {
                String content = data.getJSONObject("content").optString(q.getOrDefault("code", ""), null);
                return content == null ? error("لا يوجد محتوى") : new JSONObject().put("content", content);
            }
            case "/fcm/get_new_messages.php": {
                String userId = body.optString("user_id");
                long last = body.optLong("last_message_id", 0); // a non-numeric id counts as 0
                List<JSONObject> messages = list(data.getJSONArray("messages"));
                messages.sort((a, b) -> Long.compare(a.optLong("M_ID"), b.optLong("M_ID")));
                JSONArray result = new JSONArray();
                for (JSONObject m : messages) {
                    String to = m.getString("M_RECEIVER_ID");
                    if (m.optLong("M_ID") > last && (to.equals(userId) || to.equals("-1"))) result.put(m);
                }
                return ok().put("data", result);
            }
            default:
                return null; // unknown path: 404
        }
    }

    private JSONObject user(String id) throws JSONException {
        for (JSONObject u : list(data.getJSONArray("users"))) if (u.getString("id").equals(id)) return u;
        return null;
    }

    /** A copy of the student with the derived fields and a full image URL, or null. */
    private JSONObject student(String id) throws JSONException {
        for (JSONObject s : list(data.getJSONArray("students"))) {
            if (!s.getString("STU_ID").equals(id)) continue;
            return new JSONObject(s.toString())
                    .put("BRAN_DEP", s.getString("BRAN_NAME") + " - " + s.getString("DEP_NAME"))
                    .put("CLASS_DIV", s.getString("CLASS_NAME") + " - " + s.getString("DIV_NAME"))
                    .put("IMG_URL", url(s.getString("IMG_URL")));
        }
        return null;
    }

    private String url(String path) {
        return path.startsWith("http") ? path : base + path;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "OK");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("result", "ERROR").put("message", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A 32x18 PNG filled with one colour taken from the path's hash. */
    private static byte[] png(String path) throws IOException {
        int w = 32, h = 18, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0); // filter type: none
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // width, height, bit depth 8, colour type 2 (RGB), default compression, filter, no interlace
        chunk(d, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] bytes) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(bytes);
        d.writeInt(bytes.length);
        d.write(name);
        d.write(bytes);
        d.writeInt((int) crc.getValue());
    }
}
