// Stand-in for the app's server: a small HTTP server (JDK com.sun.net.httpserver, org.json) that
// answers the client's paths from the seed data file (stubs/server-data.json). What the calls
// change (orders, follows, deposits, profiles, cases, head images, tokens) lives in memory only.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Routes each request by its exact path: the JSON calls go to their handlers through the routes
 * table, and any other path goes to plain, which serves stored head images and small HTML pages.
 * Every handler and page runs under the server's lock, so db, tokens, follows and heads are read
 * and changed one call at a time. A route that is not open needs a token header, which login
 * issues and maps to a user id. A handler's result is sent as code 0 with data, while a thrown
 * Fail is sent as its code and message.
 */
public class StubServer {
    private static final int SIZE = 5;
    private static final String ZERO_TIME = "0000-00-00 00:00:00";
    private static final Object NULL = JSONObject.NULL;

    interface Fn<A> {
        Object run(A a) throws Exception;
    }

    /** method "*" takes any; an open route needs no token. */
    record Route(String method, boolean open, Fn<Req> handler) {
    }

    /** A refused call: answered with the failure envelope. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its parameters (query and body), uploaded files, server base and signed-in user. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String base, user;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private final int port;
    private final File dataFile;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, String> officeTitles = new HashMap<>();
    private final Map<String, byte[]> heads = new HashMap<>();
    private JSONObject db;
    private HttpServer server;
    private ExecutorService pool;

    public StubServer(int port, File dataFile) {
        this.port = port;
        this.dataFile = dataFile;
        route("POST", "/user/login", this::login);
        route("GET", "/account/pay_password", r -> obj("is_set", user(r).optString("pay_password").isEmpty() ? "0" : "1"));
        route("POST", "/account/deposit", this::deposit);
        route("*", "/account/notify", this::notifyPaid);
        route("GET", "/doctor/book_list", this::bookList);
        route("GET", "/hospital/offices", r -> obj("offices", one("hospitals", "id", r.p("id"), "医院不存在").getJSONArray("offices")));
        route("GET", "/doctor/show", this::doctorShow);
        route("GET", "/doctor/prices", r -> doctor(r.p("user_id")).getJSONArray("packages"));
        route("POST", "/order/submit", this::orderSubmit);
        route("POST", "/follow/add", r -> follow(r, true));
        route("POST", "/follow/cancel", r -> follow(r, false));
        route("GET", "/doctor/search", this::search);
        route("GET", "/order/list", this::orderList);
        route("POST", "/user/update", this::userUpdate);
        route("GET", "/area/provinces", r -> copyAll(all("provinces"), "code", "title"));
        route("GET", "/area/cities", r -> {
            JSONObject p = find(all("provinces"), "code", r.p("province"));
            return p == null ? new JSONArray() : copyAll(list(p.getJSONArray("cities")), "code", "title");
        });
        route("GET", "/hospital/list", r -> copyAll(where(all("hospitals"), "province", r.p("province")), "id", "title"));
        route("GET", "/case/list", r -> page(r, where(all("cases"), "user_id", r.user), c -> copy(c, "case_id", "title")));
        route("POST", "/case/delete", this::caseDelete);
    }

    private void route(String method, String path, Fn<Req> handler) {
        routes.put(path, new Route(method, path.equals("/user/login") || path.equals("/account/notify"), handler));
    }

    /** Loads the seed data and starts serving; returns the bound port. */
    public int start() {
        try {
            synchronized (this) {
                db = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8));
                JSONObject f = db.getJSONObject("follows");
                for (String user : names(f)) {
                    follows.put(user, new HashSet<>(strings(f.getJSONArray(user))));
                }
                for (JSONObject h : all("hospitals")) {
                    for (JSONObject o : list(h.getJSONArray("offices"))) {
                        officeTitles.put(o.getString("id"), o.getString("title"));
                        for (JSONObject c : list(o.getJSONArray("children"))) {
                            officeTitles.put(c.getString("id"), c.getString("title"));
                        }
                    }
                }
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("bad data file " + dataFile, e);
        }
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
        System.out.println("stub server on http://127.0.0.1:" + new StubServer(port, data).start());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            Route route = routes.get(path);
            if (route == null) {
                plain(ex, path, base);
                return;
            }
            if (!route.method().equals("*") && !route.method().equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(UTF_8));
                return;
            }
            Req r = parse(ex);
            r.base = base;
            JSONObject out;
            String text;
            synchronized (this) {
                try {
                    if (!route.open()) {
                        r.user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
                        if (r.user == null) {
                            throw new Fail(2, "请先登录");
                        }
                    }
                    out = obj("code", 0).put("data", route.handler().run(r));
                } catch (Fail f) {
                    out = obj("code", f.code).put("message", f.getMessage());
                }
                text = out.toString(); // the answer may hold the data's own objects
            }
            send(ex, 200, "application/json; charset=utf-8", text.getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Paths outside the JSON protocol: head images, the community page, doctors' pages. */
    private void plain(HttpExchange ex, String path, String base) throws Exception {
        byte[] body = null;
        String type = "text/html; charset=utf-8", html = null;
        synchronized (this) {
            if (path.startsWith("/head/")) {
                body = heads.get(path.substring(6));
                type = body != null && body.length > 1 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else if (path.equals("/community")) {
                html = "<h1>患者社区</h1><p>在这里与其他患者交流就医经验。</p>";
            } else if (path.startsWith("/wap/doctor/")) {
                JSONObject d = find(all("doctors"), "user_id", path.substring(12));
                if (d != null) {
                    JSONObject h = hospital(d);
                    html = "<h1>" + d.getString("realname") + "</h1><p>" + (h == null ? "" : h.getString("title"))
                            + "</p><img src=\"" + base + "/head/" + d.getString("user_id") + "\">";
                }
            }
        }
        if (html != null) {
            body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(UTF_8);
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(ex, 200, type, body);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, r); // non-ASCII must come %-escaped (UTF-8): the JDK server refuses raw bytes
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && m.find()) {
            multipart(body, ("--" + m.group(1)).getBytes(ISO_8859_1), r);
        } else if (body.length > 0) {
            form(new String(body, UTF_8), r);
        }
        return r;
    }

    private static void form(String s, Req r) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                r.params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Text parts go to params, parts with a filename to files, both keyed by part name. */
    private static void multipart(byte[] body, byte[] delim, Req r) {
        byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int at = indexOf(body, delim, 0), next; at >= 0; at = next) {
            int start = at + delim.length + 2; // past the delimiter and its CRLF (or "--")
            next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF_8);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (!name.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                r.files.put(name.group(1), content);
            } else {
                r.params.put(name.group(1), new String(content, UTF_8));
            }
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- calls ----

    private Object login(Req r) throws Exception {
        for (JSONObject u : all("users")) {
            if (u.getString("account").equals(r.p("account")) && u.getString("password").equals(r.p("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.getString("user_id"));
                return obj("token", token).put("userinfo", profile(u).put("head", head(r, u.getString("user_id"))));
            }
        }
        throw new Fail(1, "账号或密码错误");
    }

    private Object deposit(Req r) throws Exception {
        double money;
        try {
            money = Double.parseDouble(r.p("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (!(money > 0)) {
            throw new Fail(1, "充值金额无效");
        }
        if (!db.has("deposits")) {
            db.put("deposits", new JSONArray());
        }
        JSONArray deposits = db.getJSONArray("deposits");
        String flowId = String.valueOf(700001 + deposits.length());
        JSONObject d = obj("flow_id", flowId).put("user_id", r.user).put("status", "0").put("created_time", now());
        for (String k : new String[] { "money", "pay_method", "pay_type", "currency" }) {
            d.put(k, r.p(k));
        }
        deposits.put(d);
        return obj("remark", "账户充值" + r.p("money") + "元").put("flow_id", flowId).put("notify_url", r.base + "/account/notify");
    }

    private Object notifyPaid(Req r) throws Exception {
        JSONObject d = one("deposits", "flow_id", r.p("flow_id"), "流水号不存在");
        d.put("status", "1");
        return copy(d, "flow_id", "status");
    }

    private Object bookList(Req r) throws Exception {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject d : all("doctors")) {
            if (is(d, "hospital", r.p("hospital")) && is(d, "poffice", r.p("poffice")) && is(d, "office", r.p("office"))) {
                hits.add(d);
            }
        }
        return page(r, hits, d -> {
            String uid = d.getString("user_id");
            JSONObject h = hospital(d);
            return copy(d, "doctor_id", "user_id", "tel_price", "tel_unit", "talk_price", "start_time", "end_time",
                    "is_tel", "is_try", "description", "is_verified")
                    .put("userinfo", obj("realname", d.getString("realname")).put("head", head(r, uid)))
                    .put("hospital", h == null ? NULL : copy(h, "id", "title"))
                    .put("is_buy", isBuy(r.user, uid) ? 1 : 0)
                    .put("rank", titled(str(d, "rank")))
                    .put("poffice", office(str(d, "poffice")))
                    .put("office", office(str(d, "office")));
        });
    }

    private Object doctorShow(Req r) throws Exception {
        JSONObject d = doctor(r.p("user_id"));
        String uid = d.getString("user_id");
        JSONObject h = hospital(d);
        JSONObject info = copy(d, "doctor_id", "talk_price", "talk_unit", "tel_price", "tel_unit", "start_time",
                "end_time", "description", "is_verified")
                .put("hospital", titled(h == null ? null : h.getString("title")))
                .put("poffice", titled(officeTitles.get(str(d, "poffice"))))
                .put("office", titled(officeTitles.get(str(d, "office"))))
                .put("rank", titled(str(d, "rank")));
        return copy(d, "user_id", "realname").put("head", head(r, uid)).put("doctorinfo", info)
                .put("follow", followed(r.user).contains(uid) ? "1" : "0")
                .put("is_buy", isBuy(r.user, uid) ? "1" : "0")
                .put("is_try", String.valueOf(d.getInt("is_try")));
    }

    private Object orderSubmit(Req r) throws Exception {
        JSONObject d = one("doctors", "doctor_id", r.p("doctor_id"), "医生不存在");
        String price, title;
        if (r.p("buy_package").equals("10")) { // free consultation
            if (d.getInt("is_try") != 1) {
                throw new Fail(1, "该医生暂不提供免费咨询");
            }
            price = "0.00";
            title = "免费咨询";
        } else {
            JSONObject p = find(list(d.getJSONArray("packages")), "id", r.p("buy_package"));
            if (p == null) {
                throw new Fail(1, "套餐不存在");
            }
            price = p.getString("price");
            title = p.getString("title");
        }
        int id = 0;
        for (JSONObject o : all("orders")) {
            id = Math.max(id, Integer.parseInt(o.getString("order_id")));
        }
        String orderId = String.valueOf(id + 1);
        db.getJSONArray("orders").put(obj("order_id", orderId).put("user_id", r.user).put("doctor", d.getString("user_id"))
                .put("type", r.p("type")).put("order_status", "0").put("price", price).put("total_money", price)
                .put("package_title", title).put("created_time", now()).put("start_time", ZERO_TIME).put("end_time", ZERO_TIME));
        return obj("order_id", orderId).put("price", price).put("total_money", price)
                .put("doctorinfo", obj("talk_price", talkPrice(d)));
    }

    private Object follow(Req r, boolean add) throws Exception {
        String uid = doctor(r.p("f_uid")).getString("user_id");
        if (add) {
            followed(r.user).add(uid);
        } else {
            followed(r.user).remove(uid);
        }
        return obj("f_uid", uid).put("follow", add ? "1" : "0");
    }

    private Object search(Req r) throws Exception {
        JSONArray list = new JSONArray();
        String keyword = r.p("keyword");
        for (JSONObject d : all("doctors")) {
            if (!keyword.isEmpty() && d.getString("realname").contains(keyword)) {
                JSONObject h = hospital(d);
                list.put(obj("hospital", titled(h == null ? null : h.getString("title")))
                        .put("userinfo", copy(d, "user_id", "realname").put("head", head(r, d.getString("user_id")))));
            }
        }
        return obj("list", list);
    }

    private Object orderList(Req r) throws Exception {
        List<JSONObject> mine = where(all("orders"), "user_id", r.user);
        mine.sort((a, b) -> {
            int c = b.optString("created_time").compareTo(a.optString("created_time"));
            return c != 0 ? c : Integer.parseInt(b.optString("order_id")) - Integer.parseInt(a.optString("order_id"));
        });
        return page(r, mine, o -> {
            JSONObject d = doctor(o.getString("doctor")), h = hospital(d);
            return copy(o, "order_id", "created_time", "order_status", "package_title", "price", "total_money",
                    "start_time", "end_time").put("doctorinfo", obj("realname", d.getString("realname"))
                    .put("hospital", obj("title", h == null ? "" : h.getString("title"))).put("talk_price", talkPrice(d)));
        });
    }

    private Object userUpdate(Req r) throws Exception {
        JSONObject u = user(r);
        byte[] image = r.files.get("file");
        if (image != null) {
            heads.put(r.user, image);
            return obj("head", head(r, r.user));
        }
        if (r.params.containsKey("province") || r.params.containsKey("city")) {
            String pc = r.params.containsKey("province") ? r.p("province") : u.optString("province");
            String cc = r.params.containsKey("city") ? r.p("city") : u.optString("city");
            JSONObject p = find(all("provinces"), "code", pc);
            if (p == null || find(list(p.getJSONArray("cities")), "code", cc) == null) {
                throw new Fail(1, "地区不存在");
            }
        }
        if (r.params.containsKey("gender") && !Arrays.asList("0", "1", "2").contains(r.p("gender"))) {
            throw new Fail(1, "性别无效");
        }
        for (String k : new String[] { "nickname", "realname", "gender", "birthday", "province", "city" }) {
            if (r.params.containsKey(k)) {
                u.put(k, r.p(k));
            }
        }
        return profile(u);
    }

    private Object caseDelete(Req r) throws Exception {
        JSONArray cases = db.getJSONArray("cases");
        for (int i = 0; i < cases.length(); i++) {
            JSONObject c = cases.getJSONObject(i);
            if (c.getString("case_id").equals(r.p("case_id")) && c.getString("user_id").equals(r.user)) {
                cases.remove(i);
                return obj("case_id", r.p("case_id"));
            }
        }
        throw new Fail(1, "病历不存在");
    }

    // ---- data helpers (called with the lock held) ----

    private <T> JSONObject page(Req r, List<T> hits, Fn<T> item) throws Exception {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.p("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * SIZE; i < Math.min(hits.size(), page * SIZE); i++) {
            list.put(item.run(hits.get(i)));
        }
        return obj("page", page).put("size", SIZE).put("total", hits.size()).put("list", list);
    }

    private JSONObject profile(JSONObject u) throws Exception {
        JSONObject p = find(all("provinces"), "code", u.optString("province"));
        JSONObject c = p == null ? null : find(list(p.getJSONArray("cities")), "code", u.optString("city"));
        return copy(u, "user_id", "realname", "nickname", "gender", "birthday").put("location",
                obj("province", area(p, u.optString("province"))).put("city", area(c, u.optString("city"))));
    }

    private static JSONObject area(JSONObject found, String code) throws Exception {
        return obj("code", found == null ? code : found.getString("code")).put("title", found == null ? "" : found.getString("title"));
    }

    private JSONObject user(Req r) throws Exception {
        return one("users", "user_id", r.user, "请先登录");
    }

    private JSONObject doctor(String userId) throws Exception {
        return one("doctors", "user_id", userId, "医生不存在");
    }

    private JSONObject hospital(JSONObject doctor) throws Exception {
        return find(all("hospitals"), "id", str(doctor, "hospital"));
    }

    private Set<String> followed(String user) {
        return follows.computeIfAbsent(user, k -> new HashSet<>());
    }

    /** The user has an accepted (1) or finished (5) order with this doctor. */
    private boolean isBuy(String user, String doctorUserId) throws Exception {
        for (JSONObject o : where(where(all("orders"), "user_id", user), "doctor", doctorUserId)) {
            if (o.getString("order_status").equals("1") || o.getString("order_status").equals("5")) {
                return true;
            }
        }
        return false;
    }

    private static String talkPrice(JSONObject d) {
        String s = str(d, "talk_price");
        return s == null ? "0" : s;
    }

    private Object office(String id) throws Exception {
        return id == null || !officeTitles.containsKey(id) ? NULL : obj("id", id).put("title", officeTitles.get(id));
    }

    private static String head(Req r, String userId) {
        return r.base + "/head/" + userId;
    }

    private static Object titled(String title) throws Exception {
        return title == null ? NULL : obj("title", title);
    }

    /** The value as a string, or null when absent or JSON null. */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    private static boolean is(JSONObject o, String key, String wanted) {
        return wanted.isEmpty() || wanted.equals(str(o, key));
    }

    private static JSONObject obj(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    private static JSONObject copy(JSONObject o, String... keys) throws Exception {
        JSONObject c = new JSONObject();
        for (String k : keys) {
            c.put(k, o.isNull(k) ? NULL : o.get(k));
        }
        return c;
    }

    private static JSONArray copyAll(List<JSONObject> items, String... keys) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) {
            a.put(copy(o, keys));
        }
        return a;
    }

    private List<JSONObject> all(String name) throws Exception {
        return db.has(name) ? list(db.getJSONArray(name)) : new ArrayList<>();
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static List<String> strings(JSONArray a) throws Exception {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getString(i));
        }
        return l;
    }

    private static List<String> names(JSONObject o) {
        List<String> l = new ArrayList<>();
        o.keys().forEachRemaining(l::add);
        return l;
    }

    private static List<JSONObject> where(List<JSONObject> items, String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : items) {
            if (value != null && value.equals(str(o, key))) {
                l.add(o);
            }
        }
        return l;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) {
        List<JSONObject> l = where(items, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONObject one(String name, String key, String value, String missing) throws Exception {
        JSONObject o = find(all(name), key, value);
        if (o == null) {
            throw new Fail(1, missing);
        }
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
