/*
 * Stand-in for the app's own server (Constants.domin, which cannot be had here): a small HTTP server on
 * loopback doing the work of every path the app calls, for both network layers. It reads HTTP off
 * plain sockets because the app sends query values unencoded, which the JDK's HttpServer refuses.
 *  - the Volley layer (engine/*Api over core ApiClient): paths under Constants.public_host, see data/UrlConstants;
 *  - the Retrofit layer (api/* through network/RetrofitClient): the repositories' urlPaths
 *    (/sharing-server-course/, -user-common/, -shop/, -user-distributer/) under EnvironmentVariable.PREFIX;
 *  - Qiniu's form upload (multipart POST / with token, key, file) and the stored files (GET /files/KEY); each file
 *    that seed.json names under files/ starts as placeholder.png beside it;
 *  - the share/ links it hands out (courses, shop, join and invite): a plain page naming what is shared.
 * Replies are {code,msg,res_data}: "0" on success, "000003" when the access_token header is missing,
 * unknown or replaced by a newer login. State lives in memory, seeded from seed.json beside this file
 * (system property fenxiao.seed overrides the path; "{server}" in it becomes this server's address).
 * Start: AppServer.start(0) (free port), or `java server.AppServer [port]`, then run the app with
 * -Dfenxiao.server=http://127.0.0.1:PORT/ . For tests: lastCode(phone) reads a "sent" verification code,
 * addWechatCode registers a WeChat code, markPaid(prepayId) pays a WeChat bill (nothing else does; a membership
 * bill's invite code makes a buyer without a tutor the student of the code's owner),
 * find(...) reads stored rows, failures makes the next requests fail with HTTP 503.
 */
package server;

import com.dralevo.core.data.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    interface H { JsonElement run(Req r) throws Exception; }

    /** A reply with a non-zero code. */
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    /** One request: query and JSON body merged into p, path groups in m, the caller (if logged in) in user. */
    static class Req {
        Map<String, String> p = new HashMap<>();
        Matcher m;
        JsonObject user;
        byte[] body;
        String type;

        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
        String g(int i) { return m.group(i); }
        JsonObject me() {
            if (user == null) throw new Fail("000003", "登录已失效，请重新登录");
            return user;
        }
    }

    private static final Gson GSON = new Gson();
    private static final String V = Constants.public_host, C = "sharing-server-course/",
            U = "sharing-server-user-common/", S = "sharing-server-shop/";
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final Random random = new Random();
    private final ServerSocket server;
    private final String base;
    private final JsonObject db;
    private long seq;
    /** While above 0, each request answers HTTP 503 and counts it down (a server that is down). */
    public volatile int failures;

    public static AppServer start(int port) throws Exception {
        return new AppServer(port, System.getProperty("fenxiao.seed", "stubs/server/seed.json"));
    }

    public static void main(String[] args) throws Exception {
        System.out.println("fenxiao.server=" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
        Thread.currentThread().join();
    }

    AppServer(int port, String seedPath) throws Exception {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + server.getLocalPort() + "/";
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        db = new JsonParser().parse(seed.replace("{server}", base)).getAsJsonObject();
        byte[] placeholder = Files.readAllBytes(Paths.get(seedPath).resolveSibling("placeholder.png"));
        for (Matcher f = Pattern.compile("\\{server}files/([^\"]+)").matcher(seed); f.find(); ) files.put(f.group(1), placeholder);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (e.getValue().isJsonArray()) for (JsonElement row : e.getValue().getAsJsonArray()) stamp(row.getAsJsonObject(), now - 60_000);
        }
        routes();
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "app-server"); t.setDaemon(true); return t; });
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket c = server.accept();
                    pool.execute(() -> serve(c));
                } catch (Exception closed) {
                    // stop() closed the socket
                }
            }
        });
    }

    /** The address to put in the system property fenxiao.server, ending in "/". */
    public String url() { return base; }

    public void stop() throws Exception { server.close(); }

    /** The verification code last "sent" by SMS to this phone, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** Lets WeChat answer this auth code with the given account (codes are used once). */
    public synchronized void addWechatCode(String code, String openid, String nickName) {
        t("wechat").add(o("code", code, "openid", openid, "nick_name", nickName, "avatar_address", ""));
    }

    /** A stored row (live, not a copy), e.g. find("users", "user_id", "u1"), or null. */
    public synchronized JsonObject find(String table, String key, String value) { return row(table, key, value); }

    /** The live rows of a table, e.g. table("courses"): a test adds or removes rows (more courses to page through). */
    public synchronized JsonArray table(String name) { return t(name); }

    /** Bytes stored by an upload under this key, or null. */
    public synchronized byte[] file(String key) { return files.get(key); }

    /** Stores a file as an upload would (served at files/KEY), e.g. a new version's APK. */
    public synchronized void putFile(String key, byte[] bytes) { files.put(key, bytes); }

    /** The version row the app's version check reads (live, not a copy). */
    public synchronized JsonObject version() { return db.getAsJsonObject("version"); }

    /** Marks a WeChat bill paid, as WeChat's notify would; the purchase then takes effect. */
    public synchronized void markPaid(String prepayId) {
        JsonObject b = need("bills", "prepayid", prepayId);
        if (s(b, "paid").equals("1")) return;
        b.addProperty("paid", "1");
        JsonObject u = need("users", "user_id", s(b, "user_id"));
        if ("1".equals(s(b, "profit_type"))) {
            u.addProperty("is_vip", 1);
            JsonObject inviter = row("users", "invite_code", s(b, "invite_code"));
            if (inviter != null && inviter != u && s(u, "tutor").isEmpty()) {
                u.addProperty("tutor", s(inviter, "user_id"));
                u.addProperty("offer_money", "0");
            }
            add("costs", o("user_id", s(u, "user_id"), "consumer_behavior", "开通会员", "payment", d(b, "total_fee")));
            return;
        }
        JsonObject c = need("courses", "course_id", s(b, "course_id"));
        u.getAsJsonArray("bought").add(s(c, "course_id"));
        add("costs", o("user_id", s(u, "user_id"), "consumer_behavior", "购买课程:" + s(c, "course_title"), "payment", d(b, "total_fee")));
        JsonObject shop = row("shops", "shop_id", s(b, "shop_id"));
        if (shop != null) {
            add("sales", o("shop_id", s(shop, "shop_id"), "user_id", s(u, "user_id"), "course_id", s(c, "course_id"),
                    "sale_money", d(b, "total_fee"), "distributer_income", d(c, "distributer_income")));
            JsonObject owner = need("users", "user_id", s(shop, "user_id"));
            owner.addProperty("balance", d(owner, "balance") + d(c, "distributer_income"));
        }
    }

    private void routes() {
        // ---- users, login, upload, clock, version ----
        on("GET", V + "public/time", r -> o("server_time", String.valueOf(System.currentTimeMillis())));
        on("GET", V + "public/version|" + U + "user/common/sys/version/now", r -> db.get("version"));
        on("GET", V + "public/upload/token", r -> {
            r.me();
            String policy = "{\"scope\":\"fenxiao\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "fenxiao:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            uploadTokens.add(token);
            return o("upload_token", token, "access_prefix_url", base + "files/");
        });
        on("POST", "", this::upload);
        on("GET", "files/(.+)", r -> {
            if (!files.containsKey(r.g(1))) throw new Fail("404", "no such file");
            r.body = files.get(r.g(1));
            r.type = "application/octet-stream";
            return null;
        });
        on("GET", "share/(course|shop|join|invite)/?([^/]*)", r -> {
            String name = r.g(1).equals("course") ? s(need("courses", "course_id", r.g(2)), "course_title")
                    : r.g(1).equals("shop") ? s(need("shops", "shop_id", r.g(2)), "shop_name")
                    : r.g(1).equals("join") ? s(need("users", "invite_code", r.g(2)), "nick_name") + " 邀请你加入"
                    : "开通会员 ¥" + s(db.getAsJsonObject("config"), "vip_price");
            r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            r.type = "text/html; charset=utf-8";
            return null;
        });
        on("GET", V + "user/info", r -> {
            JsonObject u = r.me();
            return o("nick_name", s(u, "nick_name"), "avatar_address", s(u, "avatar_address"),
                    "subscribe", where("users", "tutor", s(u, "user_id")).size(), "course_num", myCourses(u).size());
        });
        on("PUT", V + "user/info/update", r -> {
            JsonObject u = r.me();
            for (String k : new String[]{"nick_name", "avatar_address", "rq_card_address"}) if (r.p.containsKey(k)) u.addProperty(k, r.p(k));
            return null;
        });
        on("GET", V + "user/courses", r -> o("course_info_list", afterId(myCourses(r.me()), r.p("last_course_id"), "course_id", r)));
        on("GET", V + "user/cost_history", r -> o("cost_info_list", byPos(where("costs", "user_id", s(r.me(), "user_id")), r)));
        on("POST", V + "user/login", r -> {
            // WeChat login: the auth code from WeChat comes as certification (or login_id).
            JsonObject wx = row("wechat", "code", r.p("certification").isEmpty() ? r.p("login_id") : r.p("certification"));
            if (wx == null || s(wx, "code").isEmpty()) throw new Fail("100001", "微信授权失败，请重试");
            t("wechat").remove(wx);
            JsonObject u = row("users", "openid", s(wx, "openid"));
            if (u == null) u = add("users", o("user_id", "u" + (t("users").size() + 1), "openid", s(wx, "openid"), "nick_name", s(wx, "nick_name"),
                    "avatar_address", s(wx, "avatar_address"), "phone", "", "is_vip", 0, "balance", 0, "level", "普通会员",
                    "invite_code", "INV" + (t("users").size() + 1), "bought", new JsonArray(), "joined", new JsonArray()));
            return login(u);
        });
        on("GET", V + "user/phone_login", r -> {
            JsonObject u = r.p("phone").isEmpty() ? null : row("users", "phone", r.p("phone"));
            if (u == null) throw new Fail("100002", "该手机号未注册");
            return login(u);
        });
        on("GET", V + "user/verification_code", r -> {
            String phone = r.p("phone");
            if (!phone.matches("1\\d{10}")) throw new Fail("120024", "手机号码格式不正确");
            JsonObject owner = row("users", "phone", phone);
            if (owner != null && owner != r.user) throw new Fail("120023", "该手机号已绑定其他账号");
            codes.put(phone, String.format("%04d", random.nextInt(10000)));
            return null;
        });
        on("POST", V + "user/bind_phone", r -> {
            JsonObject u = r.me();
            if (r.p("phone").isEmpty() || !r.p("verification_code").equals(codes.get(r.p("phone"))))
                throw new Fail("120025", "验证码错误");
            codes.remove(r.p("phone"));
            u.addProperty("phone", r.p("phone"));
            return null;
        });
        // ---- courses ----
        // classify_id "0" is the home page's own tab: every classify; "1" (isPublic) is the free plate: the free courses
        on("GET", "(?:" + V + "|" + C + ")course/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : rows("courses")) {
                if ("1".equals(r.p("list_type")) ? s(c, "hot").equals("1") : r.p("classify_id").equals("1") ? d(c, "charge_type") == 0
                        : r.p("classify_id").isEmpty() || r.p("classify_id").equals("0") || s(c, "classify_id").equals(r.p("classify_id"))) l.add(c);
            }
            return o("course_info_list", afterId(courses(l, r.user), r.p("last_course_id"), "course_id", r));
        });
        on("GET", V + "course/column_list", r -> o("course_info_list", byPos(courses(where("courses", "is_series", "1"), r.user), r)));
        on("GET", V + "course/classify_list", r -> o("classify_info_list", t("classifies")));
        on("GET", V + "course/search", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : rows("courses")) if (!r.p("search_key").isEmpty() && s(c, "course_title").contains(r.p("search_key"))) l.add(c);
            return o("course_info_list", byPos(courses(l, r.user), r));
        });
        on("GET", V + "course/posters", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : rows("posters")) {
                if (!r.p("course_id").isEmpty() && !s(m, "course_id").equals(r.p("course_id"))) continue;
                JsonObject x = course(need("courses", "course_id", s(m, "course_id")), r.user);
                for (String k : m.keySet()) x.add(k, m.get(k));
                l.add(x);
            }
            return o("material_info_list", byPos(l, r));
        });
        on("GET", C + "course/prefecture/index_course_list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : rows("prefectures")) {
                List<JsonObject> l = courses(where("courses", "prefecture_id", s(p, "prefecture_id")), r.user);
                a.add(o("prefecture_id", s(p, "prefecture_id"), "prefecture_name", s(p, "prefecture_name"), "course_info_list", l.subList(0, Math.min(4, l.size()))));
            }
            return o("prefecture_info_list", a);
        });
        on("GET", C + "course/prefecture/list", r -> {
            List<JsonObject> l = rows("prefectures");
            return o("prefecture_info_list", l.subList(0, Math.min(num(r.p("page_count"), 10), l.size())));
        });
        on("GET", C + "course/prefecture/([^/]+)/course_list", r ->
                o("course_info_list", afterId(courses(where("courses", "prefecture_id", r.g(1)), r.user), r.p("last_course_id"), "course_id", r)));
        on("GET", C + "course/carousel/list", r -> o("carousel_info_list", t("banners")));
        on("GET", C + "course/series/list", r ->
                o("course_info_list", afterId(courses(where("courses", "is_series", "1"), r.user), r.p("last_course_id"), "course_id", r)));
        on("GET", C + "course/lecturer/([^/]+)/(series|single)_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : where("courses", "lecturer_id", r.g(1))) if (s(c, "is_series").equals(r.g(2).equals("series") ? "1" : "0")) l.add(c);
            return o("course_info_list", afterId(courses(l, r.user), r.p("last_course_id"), "course_id", r));
        });
        on("POST", C + "course/free/join", r -> {
            JsonObject u = r.me(), c = need("courses", "course_id", r.p("course_id"));
            if (d(c, "charge_type") != 0) throw new Fail("110001", "该课程需要购买");
            if (!has(u, "joined", s(c, "course_id"))) u.getAsJsonArray("joined").add(s(c, "course_id"));
            return null;
        });
        on("GET", C + "course/comment/([^/]+)", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : where("comments", "course_id", r.g(1))) {
                JsonObject u = row("users", "user_id", s(m, "user_id"));
                l.add(o("user_info", o("nick_name", s(u, "nick_name"), "avatar_address", s(u, "avatar_address")), "content", s(m, "content"),
                        "create_time", m.get("create_time"), "position", m.get("position"), "is_lecturer", m.get("is_lecturer")));
            }
            return o("comment_info_list", byPos(l, r));
        });
        on("POST", C + "course/comment/new/([^/]+)", r -> {
            JsonObject u = r.me();
            // a series course's comments go under its sub-course id (is_series=1)
            if ("1".equals(r.p("is_series"))) need("subs", "s_course_id", r.g(1)); else need("courses", "course_id", r.g(1));
            if (r.p("content").trim().isEmpty()) throw new Fail("110002", "评论内容不能为空");
            add("comments", o("course_id", r.g(1), "user_id", s(u, "user_id"), "content", r.p("content"), "is_lecturer", 0));
            return null;
        });
        on("GET", C + "course/details/([^/]+)", r -> {
            JsonObject c = course(need("courses", "course_id", r.g(1)), r.user);
            return o("course_info", c, "is_bought", c.get("is_bought"), "is_join_shop", c.get("is_join_shop"), "distributer_income", c.get("distributer_income"));
        });
        on("GET", C + "course/vod/([^/]+)", r -> {
            JsonObject c = course(need("courses", "course_id", r.g(1)), r.user);
            // the full file only for those who may hear it; others get the free part
            if (!s(c, "is_bought").equals("1") && !s(c, "is_join_course").equals("1") && d(c, "charge_type") != 0)
                c.add("file_address", c.get("free_file_address"));
            return c;
        });
        on("GET", C + "course/series/vod/([^/]+)", r -> {
            JsonObject sub = need("subs", "s_course_id", r.g(1));
            JsonObject c = course(need("courses", "course_id", s(sub, "course_id")), r.user);
            c.addProperty("series_title", s(c, "course_title"));
            for (String k : sub.keySet()) c.add(k, sub.get(k));
            if (!s(c, "is_bought").equals("1") && !s(sub, "is_test").equals("1")) c.addProperty("file_address", "");
            c.add("file_path", c.get("file_address")); // the player plays a sub-course's file_path
            return c;
        });
        on("GET", C + "course/series/details/([^/]+)", r -> {
            JsonObject c = course(need("courses", "course_id", r.g(1)), r.user), test = null;
            for (JsonObject sub : where("subs", "course_id", r.g(1))) if (test == null && s(sub, "is_test").equals("1")) test = sub;
            return o("course_info", c, "lecturer_info", row("lecturers", "lecturer_id", s(c, "lecturer_id")), "distributer_income", c.get("distributer_income"),
                    "is_bought", c.get("is_bought"), "is_join_shop", c.get("is_join_shop"), "test_course_id", test == null ? "" : s(test, "s_course_id"));
        });
        on("GET", C + "course/series/([^/]+)/course_list", r -> {
            List<JsonObject> l = where("subs", "course_id", r.g(1));
            l.sort(Comparator.comparingDouble(x -> ("1".equals(r.p("order_by")) ? 1 : -1) * d(x, "position")));
            List<JsonObject> page = new ArrayList<>();
            boolean on = r.p("last_s_course_id").isEmpty() || r.p("last_s_course_id").equals("0");
            for (JsonObject sub : l) {
                if (on && page.size() < 20) page.add(sub);
                on |= s(sub, "s_course_id").equals(r.p("last_s_course_id"));
            }
            return o("s_course_info_list", page);
        });
        on("GET", C + "course/series/([^/]+)/s_course_id_list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject sub : where("subs", "course_id", r.g(1))) a.add(o("s_course_id", s(sub, "s_course_id"), "is_test", sub.get("is_test")));
            return o("s_course_ids_list", a);
        });
        on("GET", U + "user/common/sys/configuration", r -> o("config_info", db.get("config")));
        on("GET", U + "user/common/lecturer/([^/]+)/info", r -> {
            JsonObject l = need("lecturers", "lecturer_id", r.g(1)).deepCopy();
            List<JsonObject> cs = where("courses", "lecturer_id", r.g(1));
            int sold = 0, series = 0;
            for (JsonObject c : cs) { sold += where("sales", "course_id", s(c, "course_id")).size(); series += s(c, "is_series").equals("1") ? 1 : 0; }
            l.addProperty("sale_num_total", sold);
            return o("lecturer_info", l, "course_num", cs.size() - series, "series_num", series);
        });
        // ---- WeChat bills ----
        on("POST", U + "user/common/payment/weixin/bill", r -> {
            JsonObject u = r.me();
            double fee;
            if ("1".equals(r.p("profit_type"))) {
                fee = Double.parseDouble(s(db.getAsJsonObject("config"), "vip_price"));
            } else {
                JsonObject c = need("courses", "course_id", r.p("course_id"));
                if (has(u, "bought", s(c, "course_id"))) throw new Fail("110003", "已购买该课程");
                fee = d(c, "course_price");
            }
            String prepay = "wx" + UUID.randomUUID().toString().replace("-", ""), nonce = Long.toHexString(random.nextLong()),
                    time = String.valueOf(System.currentTimeMillis() / 1000);
            add("bills", o("prepayid", prepay, "user_id", s(u, "user_id"), "profit_type", r.p("profit_type"), "course_id", r.p("course_id"),
                    "shop_id", r.p("shop_id"), "invite_code", r.p("invite_code"), "total_fee", fee, "paid", "0"));
            String sign = "appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay + "&timestamp=" + time;
            // paySign here is the lower-case hex MD5 of the joined fields with no merchant key
            // appended. WeChat Pay's MD5 signature appends the merchant API key before hashing and
            // is upper-case, so this sign does not match what WeChat would compute for the same
            // fields.
            return o("package", "Sign=WXPay", "nonceStr", nonce, "timeStamp", time, "partnerid", "1900000109", "prepayid", prepay, "paySign", hash("MD5", sign.getBytes(StandardCharsets.UTF_8)));
        });
        on("GET", U + "user/common/payment/weixin/orderquery", r -> {
            JsonObject u = r.me(), b = row("bills", "prepayid", r.p("prepay_id"));
            if (b == null || !s(b, "user_id").equals(s(u, "user_id"))) throw new Fail("200002", "订单不存在");
            if (!s(b, "paid").equals("1")) throw new Fail("200001", "订单未支付");
            return null;
        });
        // ---- shop ----
        on("GET", V + "shop/info", r -> {
            JsonObject shop = row("shops", "user_id", s(r.me(), "user_id"));
            if (shop == null) throw new Fail("130001", "尚未开通店铺");
            JsonObject x = shop.deepCopy();
            x.remove("courses");
            x.addProperty("share_url", base + "share/shop/" + s(shop, "shop_id"));
            x.addProperty("join_share_url", base + "share/join/" + s(r.user, "invite_code"));
            long[] w = windows();
            int today = 0, month = 0;
            for (JsonObject sale : where("sales", "shop_id", s(shop, "shop_id"))) {
                today += d(sale, "create_time") >= w[0] ? 1 : 0;
                month += d(sale, "create_time") >= w[2] ? 1 : 0;
            }
            x.add("statistics_info", o("visit_times", shop.get("visit_times"), "course_total", shop.getAsJsonArray("courses").size(), "order_month", month, "order_today", today));
            return x;
        });
        on("PUT", V + "shop/info/([^/]+)", r -> {
            JsonObject shop = myShop(r);
            for (String k : new String[]{"shop_name", "avatar_address", "shop_remark"}) if (r.p.containsKey(k)) shop.addProperty(k, r.p(k));
            return null;
        });
        on("GET", V + "shop/course_list/([^/]+)", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement id : myShop(r).getAsJsonArray("courses")) l.add(need("courses", "course_id", id.getAsString()));
            return o("course_info_list", afterId(courses(l, r.user), r.p("last_course_id"), "course_id", r));
        });
        on("GET", V + "shop/course_ids/([^/]+)", r -> o("course_id_str", myShop(r).get("courses")));
        on("PUT", S + "shop/course/putaway/([^/]+)", r -> {
            JsonArray ids = myShop(r).getAsJsonArray("courses");
            String id = s(need("courses", "course_id", r.p("course_id")), "course_id");
            if ("1".equals(r.p("putaway_type"))) ids.remove(new JsonPrimitive(id));
            else if (!ids.contains(new JsonPrimitive(id))) ids.add(id);
            return null;
        });
        on("GET", V + "shop/sales/([^/]+)", r -> {
            JsonObject shop = myShop(r);
            List<JsonObject> l = where("sales", "shop_id", s(shop, "shop_id"));
            double money = sum(l, "sale_money"), income = sum(l, "distributer_income");
            List<JsonObject> recs = new ArrayList<>();
            for (JsonObject sale : byPos(l, r)) recs.add(record(sale));
            return o("student_offer", sum(where("users", "tutor", s(r.user, "user_id")), "offer_money"), "course_total", String.valueOf(shop.getAsJsonArray("courses").size()),
                    "sale_money_total", money, "sale_num_total", String.valueOf(l.size()), "sale_income_total", income, "sale_record_info_list", recs);
        });
        on("GET", V + "shop/customers/([^/]+)", r -> {
            Map<String, JsonObject> m = new LinkedHashMap<>();
            for (JsonObject sale : where("sales", "shop_id", s(myShop(r), "shop_id"))) {
                JsonObject c = m.computeIfAbsent(s(sale, "user_id"), k -> o("shop_customer_id", r.g(1) + "_" + k, "cost_money", 0, "cost_times", 0,
                        "create_time", sale.get("create_time"), "customer_info", o("nick_name", s(row("users", "user_id", k), "nick_name"))));
                c.addProperty("cost_money", d(c, "cost_money") + d(sale, "sale_money"));
                c.addProperty("cost_times", String.valueOf((int) d(c, "cost_times") + 1));
                c.add("position", sale.get("position"));
            }
            return o("customer_num_total", String.valueOf(m.size()), "customer_info_list", byPos(new ArrayList<>(m.values()), r));
        });
        on("GET", V + "shop/customer_records/([^/]+)", r -> {
            List<JsonObject> mine = new ArrayList<>(), recs = new ArrayList<>();
            for (JsonObject sale : where("sales", "shop_id", s(myShop(r), "shop_id")))
                if (r.p("shop_customer_id").equals(r.g(1) + "_" + s(sale, "user_id"))) mine.add(sale);
            for (JsonObject sale : byPos(mine, r)) recs.add(record(sale));
            return o("buy_record_info_list", recs);
        });
        // ---- distributor ----
        on("GET", V + "distributer/account", r -> {
            JsonObject u = r.me();
            List<JsonObject> sales = mySales(u);
            return o("balance", d(u, "balance"), "update_time", u.get("update_time"), "level", s(u, "level"), "sale_money_total", sum(sales, "sale_money"),
                    "customer_offer", sum(sales, "distributer_income"), "rq_card_address", s(u, "rq_card_address"));
        });
        on("POST", V + "distributer/withdraw", r -> {
            JsonObject u = r.me();
            double money = Double.parseDouble(r.p("money").isEmpty() ? "0" : r.p("money"));
            if (money <= 0 || money > d(u, "balance") + 1e-6) throw new Fail("140001", "可提现余额不足");
            u.addProperty("balance", Math.round((d(u, "balance") - money) * 100) / 100.0);
            u.addProperty("update_time", System.currentTimeMillis());
            add("withdrawals", o("user_id", s(u, "user_id"), "money", money, "status", 0, "remark", "提现到微信 " + r.p("real_name"),
                    "alipay_account", r.p("alipay_account")));
            return null;
        });
        on("GET", V + "distributer/withdraw_history", r -> o("withdraw_info_list", byPos(where("withdrawals", "user_id", s(r.me(), "user_id")), r)));
        on("GET", V + "distributer/income", r -> {
            JsonObject u = r.me();
            long[] w = windows();
            double[] sum = new double[4];
            List<JsonObject> sales = mySales(u);
            for (JsonObject sale : sales) {
                long t = (long) d(sale, "create_time");
                for (int i = 0; i < 3; i++) if (t >= w[i]) sum[i] += d(sale, "distributer_income");
                if (t >= w[3] && t < w[2]) sum[3] += d(sale, "distributer_income");
            }
            return o("day_income", sum[0], "week_income", sum[1], "month_income", sum[2], "last_month_income", sum[3], "customer_offer", sum(sales, "distributer_income"));
        });
        on("GET", V + "distributer/students", r -> {
            JsonObject u = r.me();
            List<JsonObject> students = where("users", "tutor", s(u, "user_id")), l = new ArrayList<>();
            for (JsonObject st : students)
                l.add(o("nick_name", s(st, "nick_name"), "create_time", st.get("create_time"), "offer_money", s(st, "offer_money"), "position", st.get("position")));
            return o("invite_code", s(u, "invite_code"), "student_offer", sum(students, "offer_money"), "rq_card_address", s(u, "rq_card_address"), "student_info_list", byPos(l, r));
        });
        on("GET", V + "distributer/tutor", r -> {
            JsonObject tutor = row("users", "user_id", s(r.me(), "tutor"));
            return o("public_rq_code_address", s(db.getAsJsonObject("config"), "public_rq_code_address"),
                    "rq_card_address", s(tutor, "rq_card_address"), "user_id", s(tutor, "user_id"));
        });
        on("GET", V + "distributer/notices/(official|earning)", r -> {
            JsonObject u = r.me();
            List<JsonObject> l = new ArrayList<>();
            if (r.g(1).equals("official")) l = rows("notices");
            else {
                List<JsonObject> sales = mySales(u), withdrawals = where("withdrawals", "user_id", s(u, "user_id"));
                for (JsonObject sale : sales) {
                    JsonObject c = row("courses", "course_id", s(sale, "course_id"));
                    // the balance after this sale: today's, less the income of later sales, plus later withdrawals
                    double balance = d(u, "balance");
                    for (JsonObject later : sales) balance -= d(later, "position") > d(sale, "position") ? d(later, "distributer_income") : 0;
                    for (JsonObject w : withdrawals) balance += d(w, "position") > d(sale, "position") ? d(w, "money") : 0;
                    l.add(o("create_time", sale.get("create_time"), "position", sale.get("position"), "income", s(sale, "distributer_income"), "from_type", "0",
                            "course_name", s(c, "course_title"), "balance", balance, "nick_name", s(row("users", "user_id", s(sale, "user_id")), "nick_name")));
                }
            }
            // need_new_count=1: position is the last one read, to count the unread ones; the list still starts at the newest
            boolean count = "1".equals(r.p("need_new_count"));
            int unread = 0;
            for (JsonObject n : l) unread += count && d(n, "position") > num(r.p("position"), 0) ? 1 : 0;
            if (count) r.p.remove("position");
            return o("inform_info_list", byPos(l, r), "unread_count", String.valueOf(unread));
        });
        on("GET", V + "distributer/extension/(list|index)", r -> { r.me(); return o("extension_info_list", byPos(rows("extensions"), r)); });
    }

    // ---- Qiniu's form upload: multipart fields token, key, file; answers {key, hash} ----
    private JsonElement upload(Req r) throws Exception {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.type == null ? "" : r.type);
        if (!bm.find()) throw new Fail("400", "not multipart");
        Map<String, byte[]> fields = new HashMap<>();
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !nm.find() || nm.start() > split) continue;
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(nm.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        byte[] token = fields.get("token"), key = fields.get("key"), file = fields.get("file");
        // Only checks that this server issued the token since it started: the deadline in the
        // token's policy is never read and nothing in it is signed. Qiniu, by contrast, verifies
        // the token's signature against the account's secret key and refuses a token whose
        // deadline has passed.
        if (token == null || !uploadTokens.contains(new String(token, StandardCharsets.UTF_8))) throw new Fail("401", "bad token");
        if (file == null) throw new Fail("400", "no file");
        // With no key field, the file is stored under the lower-case hex SHA-1 of its bytes, and
        // that same hex string is returned as hash. Qiniu instead uses its own etag, a URL-safe
        // Base64 value derived from SHA-1, for both the default key and the hash, so keys and
        // hashes here look different from Qiniu's.
        String k = key == null ? hash("SHA-1", file) : new String(key, StandardCharsets.UTF_8);
        files.put(k, file);
        r.type = "qiniu";
        return o("key", k, "hash", hash("SHA-1", file));
    }

    // ---- HTTP ----
    private void on(String method, String path, H h) { routes.add(new Object[]{method, Pattern.compile(path), h}); }

    /** One connection, one request (HTTP/1.1 with Content-Length, answered with Connection: close). */
    private void serve(Socket socket) {
        try (Socket c = socket) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h; !(h = readLine(in)).isEmpty(); ) headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
            Req r = new Req();
            r.body = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
            new DataInputStream(in).readFully(r.body);
            r.type = headers.get("Content-Type");
            Object[] reply;
            try {
                reply = answer(line[0], line[1], headers.get("access_token"), r);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Object[]{500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)};
            }
            byte[] b = (byte[]) reply[2];
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + reply[0] + " " + (reply[0].equals(200) ? "OK" : "Error") + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + b.length
                    + "\r\nX-Reqid: " + UUID.randomUUID() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(b);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {status, content type, body} for a request; target is the raw path and query as sent. */
    private Object[] answer(String method, String target, String token, Req r) throws Exception {
        if (failures > 0) { failures--; return new Object[]{503, "text/plain", "down".getBytes()}; }
        String[] pq = target.split("\\?", 2);
        String path = pq[0].replaceAll("/+", "/").replaceFirst("^/", "");
        // the app appends query values unencoded; decoding leaves such text as it is
        if (pq.length > 1) for (String kv : pq[1].split("&")) {
            String[] p = kv.split("=", 2);
            r.p.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
        }
        for (Object[] route : routes) {
            r.m = ((Pattern) route[1]).matcher(path);
            if (!route[0].equals(method) || !r.m.matches()) continue;
            JsonObject out = new JsonObject();
            synchronized (this) {
                r.user = token == null || token.isEmpty() ? null : row("users", "token", token);
                try {
                    JsonElement data = ((H) route[2]).run(r);
                    if (path.matches("(files|share)/.*")) return new Object[]{200, r.type, r.body};
                    if ("qiniu".equals(r.type)) return new Object[]{200, "application/json", data.toString().getBytes(StandardCharsets.UTF_8)};
                    out.addProperty("code", "0");
                    out.addProperty("msg", "成功");
                    if (data != null) out.add("res_data", data);
                } catch (Fail f) {
                    if (f.code.matches("40\\d")) return new Object[]{Integer.parseInt(f.code), "application/json", ("{\"error\":\"" + f.getMessage() + "\"}").getBytes()};
                    out.addProperty("code", f.code);
                    out.addProperty("msg", f.getMessage());
                }
            }
            return new Object[]{200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8)};
        }
        return new Object[]{404, "text/plain", "not found".getBytes()};
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    // ---- data ----
    private JsonArray t(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t(table)) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows(table)) if (!value.isEmpty() && s(o, key).equals(value)) l.add(o);
        return l;
    }

    private JsonObject row(String table, String key, String value) {
        List<JsonObject> l = value == null ? new ArrayList<>() : where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject need(String table, String key, String value) {
        JsonObject o = row(table, key, value);
        if (o == null) throw new Fail("100404", "数据不存在");
        return o;
    }

    private JsonObject add(String table, JsonObject o) {
        stamp(o, System.currentTimeMillis());
        t(table).add(o);
        return o;
    }

    /** Gives a row its position (a rising number, newest highest) and create_time. */
    private void stamp(JsonObject o, long time) {
        if (!o.has("position")) o.addProperty("position", ++seq);
        if (!o.has("create_time")) o.addProperty("create_time", time + seq);
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static double sum(List<JsonObject> rows, String k) {
        double total = 0;
        for (JsonObject o : rows) total += d(o, k);
        return total;
    }

    static int num(String v, int dflt) {
        return v == null || !v.matches("\\d+") || v.equals("0") && dflt > 0 ? dflt : Integer.parseInt(v);
    }

    static boolean has(JsonObject o, String list, String id) {
        return o != null && o.has(list) && o.getAsJsonArray(list).contains(new JsonPrimitive(id));
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String hash(String algorithm, byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance(algorithm).digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Newest first; position=P (when above 0) starts after the row at P; page_count rows (default 10). */
    private static List<JsonObject> byPos(List<JsonObject> l, Req r) {
        List<JsonObject> out = new ArrayList<>();
        l.sort(Comparator.comparingDouble(x -> -d(x, "position")));
        long from = num(r.p("position"), 0);
        for (JsonObject o : l) if ((from <= 0 || d(o, "position") < from) && out.size() < num(r.p("page_count"), 10)) out.add(o);
        return out;
    }

    /** Newest first; starts after the row whose idKey is last ("0" or empty: from the top). */
    private static List<JsonObject> afterId(List<JsonObject> l, String last, String idKey, Req r) {
        l.sort(Comparator.comparingDouble(x -> -d(x, "position")));
        boolean on = last.isEmpty() || last.equals("0");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) {
            if (on && out.size() < num(r.p("page_count"), 10)) out.add(o);
            on |= s(o, idKey).equals(last);
        }
        return out;
    }

    /** A course as the app reads it: lecturer, classify and prefecture names, sales, and the caller's flags. */
    private JsonObject course(JsonObject c, JsonObject user) {
        JsonObject x = c.deepCopy();
        String id = s(c, "course_id");
        JsonObject l = row("lecturers", "lecturer_id", s(c, "lecturer_id")), shop = user == null ? null : row("shops", "user_id", s(user, "user_id"));
        for (String k : new String[]{"lecturer_name", "lecturer_title", "lecturer_remark"}) x.addProperty(k, s(l, k));
        x.addProperty("lecturer_avatar_address", s(l, "avatar_address"));
        x.addProperty("classify_name", s(row("classifies", "classify_id", s(c, "classify_id")), "classify_name"));
        x.addProperty("prefecture_name", s(row("prefectures", "prefecture_id", s(c, "prefecture_id")), "prefecture_name"));
        x.addProperty("share_url", base + "share/course/" + id);
        x.addProperty("up_update_time", s(c, "create_time"));
        int sold = where("sales", "course_id", id).size();
        for (String k : new String[]{"sale_total", "sale_num", "buy_times", "distribute_times"}) x.addProperty(k, sold);
        x.addProperty("count", where("subs", "course_id", id).size());
        x.addProperty("is_bought", has(user, "bought", id) ? "1" : "0");
        x.addProperty("is_join_course", has(user, "joined", id) ? "1" : "0");
        x.addProperty("is_join_shop", has(shop, "courses", id) ? "1" : "0");
        return x;
    }

    private List<JsonObject> courses(List<JsonObject> l, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : l) out.add(course(c, user));
        return out;
    }

    private List<JsonObject> myCourses(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : rows("courses")) if (has(u, "bought", s(c, "course_id")) || has(u, "joined", s(c, "course_id"))) l.add(c);
        return courses(l, u);
    }

    private JsonObject login(JsonObject u) {
        // a new login replaces the token, so an older one now answers 000003
        u.addProperty("token", UUID.randomUUID().toString());
        return o("avatar_address", s(u, "avatar_address"), "nick_name", s(u, "nick_name"), "phone", s(u, "phone"), "access_token", s(u, "token"),
                "user_id", s(u, "user_id"), "is_vip", (int) d(u, "is_vip"), "login_process", s(u, "phone").isEmpty() ? "1" : "0");
    }

    /** The shop in the path, which must be the caller's. */
    private JsonObject myShop(Req r) {
        JsonObject shop = need("shops", "shop_id", r.g(1));
        if (!s(shop, "user_id").equals(s(r.me(), "user_id"))) throw new Fail("130002", "无权操作该店铺");
        return shop;
    }

    private List<JsonObject> mySales(JsonObject u) {
        JsonObject shop = row("shops", "user_id", s(u, "user_id"));
        return shop == null ? new ArrayList<>() : where("sales", "shop_id", s(shop, "shop_id"));
    }

    private JsonObject record(JsonObject sale) {
        return o("record_id", "r" + s(sale, "position"), "create_time", s(sale, "create_time"), "position", s(sale, "position"),
                "sale_money", d(sale, "sale_money"), "distributer_income", d(sale, "distributer_income"),
                "course_info", o("course_title", s(row("courses", "course_id", s(sale, "course_id")), "course_title"),
                        "sale_money", d(sale, "sale_money"), "distributer_income", d(sale, "distributer_income")),
                "user_info", o("nick_name", s(row("users", "user_id", s(sale, "user_id")), "nick_name")));
    }

    /** Start of today, this week (Monday), this month and last month, in ms. */
    private static long[] windows() {
        ZoneId z = ZoneId.systemDefault();
        LocalDate d = LocalDate.now(z), m = d.withDayOfMonth(1);
        LocalDate[] days = {d, d.with(DayOfWeek.MONDAY), m, m.minusMonths(1)};
        long[] w = new long[4];
        for (int i = 0; i < 4; i++) w[i] = days[i].atStartOfDay(z).toInstant().toEpochMilli();
        return w;
    }
}
