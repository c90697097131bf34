/*
 * Backend stand-in for tests and local runs: NOT the real service. A small HTTPS server on
 * 127.0.0.1:443 that answers for every host the app names (apis.company.example,
 * api.mathapp.example, courses.example, apis.nornelin.com, static.mathapp.example; stubs/hosts maps
 * them here), dispatching on the path only.
 * It keeps: the users (profile, user courses, wallets) and course 8 with its sections and each
 * section's media, loaded afresh from stubs/backend-data.json on every start(); the tokens it issues,
 * the users and profiles that sign-up, oauth login and profile saving create or change (in memory
 * only); and one subscription switch, off unless a test turns it on.
 * It answers: /v1/courses/sections, /v1/courses/usercourses, /v1/account/login,
 * /v1/account/oauth/login, /v1/account/profile (GET and POST), /v1/account/register,
 * /hoc/offline/GetOfflineMediaInfo, /hoc/offline/GetOfflineMedia (a zip built from the data) and
 * /images/<name>.png (a solid-colour PNG whose colour comes from the name). Errors are a 4xx status
 * with {"message": "..."}.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class BackendServer {

    static final String DATA_FILE = "stubs/backend-data.json";
    static final String KEYSTORE = "target/test-tls.p12";
    static final String CDN = "https://static.mathapp.example";
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;
    static final String NO_MEDIA = "Không có dữ liệu cho bài học này";
    static final String BAD_TOKEN = "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại";

    // The data file's shape; Gson fills these.
    static class Data { List<UserRec> users = new ArrayList<UserRec>(); List<CourseRec> courses = new ArrayList<CourseRec>(); }
    static class UserRec {
        int userId; String userName; String password; ProfileRec profile = new ProfileRec();
        JsonArray userCourses = new JsonArray(); JsonArray wallets = new JsonArray();
    }
    static class ProfileRec { String name = ""; String birthday; int gender = -1; String avatarUrl = ""; }
    static class CourseRec { int courseId; List<SectionRec> sections = new ArrayList<SectionRec>(); }
    static class SectionRec {
        int sectionId; String type; String name; String description; String imageUrl;
        JsonArray children = new JsonArray(); MediaRec media;
    }
    static class MediaRec { long updateTime; Map<String, String> files; }
    static class TokenRec { String tokenId; int userId; String expiredOn; transient long expiresAt; }

    /** An answer: status, content type and body. */
    static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Object LOCK = new Object();
    private static final Map<String, TokenRec> tokens = new HashMap<String, TokenRec>();
    private static final Map<String, Integer> oauthUsers = new HashMap<String, Integer>();
    private static HttpsServer server;
    private static ExecutorService pool;
    private static Data data;
    private static boolean subscription;

    // ---- static API for tests and the start command ----

    /** Loads the data file afresh, turns subscription off and listens on 127.0.0.1:443. */
    public static synchronized void start() throws Exception {
        stop();
        loadData();
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // Made here, not earlier: Robolectric changes the security providers for each test.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        pool = Executors.newFixedThreadPool(6);
        server.setExecutor(pool);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
        pool = null;
    }

    public static void setSubscription(boolean on) {
        synchronized (LOCK) { subscription = on; }
    }

    /** Issues a token for a data-file user exactly as a login would, and returns the login's JSON. */
    public static String issueToken(String userName) {
        synchronized (LOCK) {
            if (data == null) loadData();
            UserRec user = findUser(userName);
            if (user == null) throw new IllegalArgumentException("No user " + userName + " in " + DATA_FILE);
            return GSON.toJson(newToken(user.userId));
        }
    }

    public static void expireToken(String tokenId) {
        synchronized (LOCK) {
            TokenRec token = tokens.get(tokenId);
            if (token != null) token.expiresAt = System.currentTimeMillis() - 1000;
        }
    }

    private static void loadData() {
        try (Reader reader = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            Data loaded = GSON.fromJson(reader, Data.class);
            synchronized (LOCK) {
                data = loaded;
                tokens.clear();
                oauthUsers.clear();
                subscription = false;
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
    }

    // ---- HTTP ----

    static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(status, o);
    }

    /** Query and form body together, names in any letter case; the body wins. */
    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            synchronized (LOCK) {
                reply = route(path.replaceAll("/+$", "").toLowerCase(Locale.ROOT), path, ex.getRequestMethod(), p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "Lỗi máy chủ");
        }
        byte[] body = reply.body;
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (reply.status < 300 && reply.type.startsWith("application/json")
                && accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write(body);
            }
            body = buf.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // No keep-alive: a client must not reuse a connection to a server a test has since stopped.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Reply route(String path, String rawPath, String method, Map<String, String> p) throws IOException {
        if (path.equals("/v1/courses/sections")) return sections(p);
        if (path.equals("/v1/courses/usercourses")) return userCourses(p);
        if (path.equals("/v1/account/login")) return login(p);
        if (path.equals("/v1/account/oauth/login")) return oauthLogin(p);
        if (path.equals("/v1/account/profile")) return "POST".equalsIgnoreCase(method) ? saveProfile(p) : profile(p);
        if (path.equals("/v1/account/register")) return register(p);
        if (path.equals("/hoc/offline/getofflinemediainfo")) return mediaInfo(p);
        if (path.equals("/hoc/offline/getofflinemedia")) return media(p);
        if (path.startsWith("/images/") && path.endsWith(".png")) return image(rawPath.substring(8));
        return error(404, "Không tìm thấy địa chỉ này");
    }

    // ---- courses ----

    private static Reply sections(Map<String, String> p) {
        String type = value(p, "type");
        JsonArray out = new JsonArray();
        CourseRec course = findCourse(p.get("courseId"));
        for (SectionRec s : course == null ? new ArrayList<SectionRec>() : course.sections) {
            if (!type.equals(s.type == null ? "" : s.type)) continue;
            JsonObject o = GSON.toJsonTree(s).getAsJsonObject(); // a copy: sectionId, name, ..., children
            o.remove("type");
            o.remove("media");
            o.addProperty("courseId", course.courseId);
            out.add(o);
        }
        return json(200, out);
    }

    private static Reply userCourses(Map<String, String> p) {
        UserRec user = tokenUser(p.get("token"));
        JsonObject root = new JsonObject();
        JsonObject u = new JsonObject();
        if (user != null) {
            u.addProperty("userId", user.userId);
            u.addProperty("name", user.profile.name);
        }
        u.addProperty("CDN", CDN);
        u.addProperty("authenticated", user != null);
        root.add("User", u);
        root.add("Wallets", user == null ? new JsonArray() : user.wallets.deepCopy());
        root.add("UserCourses", user == null ? new JsonArray() : user.userCourses.deepCopy());
        JsonObject course = new JsonObject();
        course.addProperty("courseId", toInt(p.get("courseId"), 8));
        course.addProperty("subscription", subscription);
        root.add("Course", user == null ? null : course);
        return json(200, root);
    }

    // ---- account ----

    private static Reply login(Map<String, String> p) {
        UserRec user = findUser(p.get("UserName"));
        if (user == null || user.password == null || !user.password.equals(p.get("Password"))) {
            return error(401, "Sai tài khoản hoặc mật khẩu");
        }
        return json(200, newToken(user.userId));
    }

    /** ProviderName + AccessToken name one provider account; its first login creates the user. */
    private static Reply oauthLogin(Map<String, String> p) {
        String accessToken = value(p, "AccessToken");
        if (accessToken.isEmpty()) return error(400, "Thiếu mã đăng nhập của nhà cung cấp");
        String provider = value(p, "ProviderName").toLowerCase(Locale.ROOT);
        String key = provider + "|" + accessToken;
        if (!oauthUsers.containsKey(key)) {
            UserRec user = addUser(null, null);
            user.userName = (provider.isEmpty() ? "oauth" : provider) + "-" + user.userId;
            oauthUsers.put(key, user.userId);
        }
        return json(200, newToken(oauthUsers.get(key)));
    }

    private static Reply register(Map<String, String> p) {
        String userName = value(p, "UserName").trim();
        String password = value(p, "Password");
        if (userName.isEmpty() || password.isEmpty()) return error(400, "Vui lòng nhập tài khoản và mật khẩu");
        if (findUser(userName) != null) return error(409, "Tài khoản đã tồn tại");
        return json(200, newToken(addUser(userName, password).userId));
    }

    private static Reply profile(Map<String, String> p) {
        UserRec user = tokenUser(p.get("tokenId"));
        return user == null ? error(401, BAD_TOKEN) : json(200, profileJson(user));
    }

    private static Reply saveProfile(Map<String, String> p) {
        UserRec user = tokenUser(p.get("tokenId"));
        if (user == null) return error(401, BAD_TOKEN);
        String name = value(p, "Name").trim();
        String birthday = value(p, "Birthday").trim();
        if (name.isEmpty()) return error(400, "Vui lòng nhập tên của bé");
        try {
            if (!birthday.isEmpty()) new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(birthday);
        } catch (java.text.ParseException e) {
            return error(400, "Ngày sinh không hợp lệ");
        }
        user.profile.name = name;
        user.profile.birthday = birthday.isEmpty() ? null : birthday;
        user.profile.gender = toInt(p.get("Gender"), -1);
        return json(200, profileJson(user));
    }

    // ---- offline media and images ----

    private static Reply mediaInfo(Map<String, String> p) {
        SectionRec s = findSection(p.get("courseId"), p.get("sectionId"));
        JsonObject o = new JsonObject();
        boolean has = s != null && s.media != null;
        o.addProperty("status", has ? 1 : 0);
        if (has) o.addProperty("lastUpdateTime", "/Date(" + s.media.updateTime + ")/");
        o.addProperty("message", has ? "" : NO_MEDIA);
        return json(200, o);
    }

    private static Reply media(Map<String, String> p) throws IOException {
        SectionRec s = findSection(p.get("courseId"), p.get("sectionId"));
        if (s == null || s.media == null || s.media.files == null) return error(404, NO_MEDIA);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            for (Map.Entry<String, String> file : s.media.files.entrySet()) {
                ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(s.media.updateTime);
                zip.putNextEntry(entry);
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", buf.toByteArray());
    }

    /** A 64x64 PNG of one colour, its hue taken from the image name. */
    private static Reply image(String name) throws IOException {
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.9f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        return new Reply(200, "image/png", buf.toByteArray());
    }

    // ---- state helpers (called with LOCK held) ----

    /** Gson writes it as the Token the app reads: tokenId, userId, expiredOn (expiresAt is transient). */
    private static TokenRec newToken(int userId) {
        TokenRec t = new TokenRec();
        t.tokenId = UUID.randomUUID().toString();
        t.userId = userId;
        t.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME;
        t.expiredOn = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(t.expiresAt));
        tokens.put(t.tokenId, t);
        return t;
    }

    /** The user of a known, unexpired token, else null. */
    private static UserRec tokenUser(String tokenId) {
        TokenRec t = tokenId == null ? null : tokens.get(tokenId);
        if (t == null || t.expiresAt <= System.currentTimeMillis()) return null;
        for (UserRec u : data.users) if (u.userId == t.userId) return u;
        return null;
    }

    private static JsonObject profileJson(UserRec user) {
        JsonObject o = GSON.toJsonTree(user.profile).getAsJsonObject(); // name, birthday, gender, avatarUrl
        o.addProperty("userId", user.userId);
        o.addProperty("userName", user.userName);
        o.addProperty("courseId", 8);
        return o;
    }

    private static UserRec addUser(String userName, String password) {
        UserRec user = new UserRec();
        user.userId = 1000;
        for (UserRec u : data.users) user.userId = Math.max(user.userId, u.userId);
        user.userId++;
        user.userName = userName;
        user.password = password;
        data.users.add(user);
        return user;
    }

    private static UserRec findUser(String userName) {
        for (UserRec u : data.users) if (userName != null && userName.trim().equalsIgnoreCase(u.userName)) return u;
        return null;
    }

    private static CourseRec findCourse(String courseId) {
        for (CourseRec c : data.courses) if (c.courseId == toInt(courseId, Integer.MIN_VALUE)) return c;
        return null;
    }

    private static SectionRec findSection(String courseId, String sectionId) {
        CourseRec course = findCourse(courseId);
        for (SectionRec s : course == null ? new ArrayList<SectionRec>() : course.sections) {
            if (s.sectionId == toInt(sectionId, Integer.MIN_VALUE)) return s;
        }
        return null;
    }

    // ---- small helpers ----

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static String value(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name);
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
