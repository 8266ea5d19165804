// Stand-in for the app's API server (www.api.example / test.api.example): a local
// replacement answering every path of network/WebRetrofitInterface that the app calls, in the
// envelope the rsp/ classes read ({statusCode: 200 = ok, msg, data}). Content is data.json,
// media is files/ (both in -Dlocalserver.dir, default stubs/server); state lives in Store.
// Tokens: the Authorization header; an unknown or expired one is answered with HTTP 200 and
// {statusCode 10002, msg "token expired"}; tokenrefresh answers 10001 for an unknown refresh token.
// The API answers over HTTPS on port 443 (-Dlocalserver.httpsPort) with the key build/prepare.sh
// makes (target/localserver.p12, -Dlocalserver.keystore); plain HTTP on the given port serves media.
// Run alone: java localserver.ApiServer [port, default 80], with the hosts file next to data.json.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static localserver.Store.*;

/**
 * Answers requests by dispatching on the URI path in handle: a refusing flag answers 503 first,
 * paths under /files/ go to serveFile (uploads from the Store's upload folder, the rest from
 * files/ under dir), and any other path looks up a handler in the routes map, which routes() fills
 * from the four shared path prefixes. Each API call reads its query and body once into a Req and
 * runs while holding the ApiServer's lock, the same lock reset, expireTokens, lastSmsCode and
 * store take, so handlers and these test controls never touch the Store at once. Paths under the
 * JWT-CLIENT prefix skip the token check; every other route runs only when the Authorization
 * header maps to true in the Store's tokens. A path with no handler gets HTTP 404, an exception
 * escaping a handler gets HTTP 500 with the exception text as msg, and each request is logged with
 * the statusCode it returned.
 */
public class ApiServer {
    interface Api { Object call(Req r) throws Exception; }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String G = "/supportcmscloud-gateway-producer/JWT-CLIENT/", U = "/supportcmscloud-user-producer/user/",
            V = "/supportcmscloud-cms-producer/video/", A = "/supportcmscloud-cms-producer/arrange/";
    final Map<String, Api> routes = new HashMap<>();
    final Path dir = Paths.get(System.getProperty("localserver.dir", "stubs/server"));
    final Random random = new Random();
    final HttpServer http;
    final HttpsServer https;
    final ExecutorService pool = Executors.newCachedThreadPool();
    volatile boolean refusing;
    Store s;

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    ApiServer(int port) throws IOException {
        s = new Store(dir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // plain HTTP serves media only; the API answers over TLS alone
        http.createContext("/files/", this::handle);
        http.setExecutor(pool);
        int tlsPort = Integer.getInteger("localserver.httpsPort", 443);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tlsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        routes();
        http.start();
        https.start();
        log("listening on 127.0.0.1:" + port + " (http) and " + tlsPort + " (https), data " + dir.toAbsolutePath());
    }

    /** TLS with the key the build makes (build/prepare.sh), which the app's JVM trusts (the pom's argLine). */
    static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("localserver.keystore", "target/localserver.p12")))) {
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            keys.load(in, "localserver".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "localserver".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Reloads data.json and forgets users made, tokens, marks, codes, reports and uploads. */
    public synchronized void reset() throws IOException {
        s = new Store(dir);
        refusing = false;
    }

    /** While on, every request is answered with HTTP 503 and statusCode 503. */
    public void setRefusing(boolean on) {
        refusing = on;
    }

    /** Makes every access token issued so far expired (refresh tokens stay valid). */
    public synchronized void expireTokens() {
        s.tokens.replaceAll((t, valid) -> false);
    }

    public synchronized String lastSmsCode(String phone) {
        return s.smsCodes.get(phone);
    }

    public synchronized Store store() {
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    static void log(String line) {
        System.out.println("[localserver] " + line);
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = fail(200, "success");
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("msg", msg);
        return o;
    }

    void routes() {
        routes.put(G + "appAuth", r -> {
            JsonObject req = decodeAuth(r.text());
            boolean known = req != null && s.all("apps").stream()
                    .anyMatch(a -> a.keySet().stream().allMatch(k -> a.get(k).equals(req.get(k))));
            return known ? ok(s.issueTokens()) : fail(10001, "app auth failed");
        });
        routes.put(G + "tokenrefresh", r -> s.refreshTokens.remove(r.q("refreshToken"))
                ? ok(s.issueTokens()) : fail(10001, "refresh token invalid"));
        routes.put(V + "getEntrance", r -> ok(s.data.get("entrance")));
        routes.put(U + "getKeyValue", r -> {
            String v = str(s.data.getAsJsonObject("keys"), r.q("keyName"));
            return v.isEmpty() ? fail(404, "配置项不存在") : ok(obj("keyValue", v));
        });
        routes.put(A + "getCategoryList", r -> {
            JsonObject out = new JsonObject();
            JsonArray def = new JsonArray(), rec = new JsonArray();
            String channel = r.q("channelId").isEmpty() ? "1001" : r.q("channelId");
            List<JsonObject> blocks = s.where("blocks", obj("page", r.q("pageCode"), "channelId", channel));
            for (int i = 0; i < blocks.size(); i++) {
                JsonObject b = s.withDefaults("block", blocks.get(i));
                b.addProperty("block_seq", i + 1);
                (b.has("rec") ? rec : def).add(b);
                Stream.of("rec", "match", "page").forEach(b::remove);
            }
            out.add("defaultList", def);
            out.add("recommendList", rec);
            return ok(out);
        });
        routes.put(A + "getApkProductData", r -> {
            JsonArray out = new JsonArray(), blocks = s.data.getAsJsonObject("products").getAsJsonArray(r.q("pageCode"));
            for (int i = 0; blocks != null && i < blocks.size(); i++) {
                JsonObject b = s.withDefaults("block", blocks.get(i).getAsJsonObject());
                b.addProperty("block_seq", i + 1);
                JsonArray contents = new JsonArray();
                for (JsonElement c : b.getAsJsonArray("contentList")) {
                    JsonObject o = s.withDefaults("content", c.getAsJsonObject());
                    o.add("block_id", b.get("id"));
                    contents.add(o);
                }
                b.add("contentList", contents);
                out.add(b);
            }
            return ok(out);
        });
        routes.put(V + "getArticleData", r -> blockList(r, "articles", r.q("contentId")));
        routes.put(V + "getVideoData", r -> blockList(r, "videos", r.q("contentId")));
        routes.put(A + "getFindPageData", r -> blockList(r, "articles", r.q("contentIds")));
        routes.put(V + "getWebPageData", r -> ok(page(s.where("pages", obj("block", r.q("contentId"))), 1, 100)));
        routes.put(V + "getRankData", r -> {
            List<JsonObject> l = s.views(s.all("videos"), r.q("userId"));
            l.sort((a, b) -> b.get("likes").getAsInt() - a.get("likes").getAsInt());
            return paged(r, l);
        });
        routes.put(V + "getRandomArticleData", r -> {
            JsonObject a = s.find("articles", r.q("contentId"));
            List<JsonObject> l = s.where("articles", obj("kind", a == null ? "news" : str(a, "kind")));
            l.remove(a);
            Collections.shuffle(l, new Random(r.q("contentId").hashCode()));
            return paged(r, s.views(l, ""));
        });
        routes.put(V + "getArticleInfo", r -> {
            JsonObject a = s.find("articles", r.q("articleId"));
            if (a == null) return fail(404, "内容不存在");
            String id = str(a, "id"), type = r.q("contentType").isEmpty() ? typeOf(a) : r.q("contentType");
            JsonObject o = s.view(a, type, r.q("userId")), author = s.user(str(a, "userid"));
            o.addProperty("author", author == null ? "趣悦资讯" : str(author, "nick_name"));
            o.addProperty("author_img", str(s.withDefaults("user", author == null ? new JsonObject() : author), "avatar"));
            o.addProperty("description", "<p>" + str(a, "des") + "</p>" + (a.has("text") ? "<p>" + str(a, "text") + "</p>" : "")
                    + "<p><img src=\"" + str(a, "pic") + "\"/></p>");
            o.addProperty("lookinUsers", num(a, "hits") + s.reads.merge(id, 1, Integer::sum));
            o.addProperty("type", List.of("news", "activity", "find").indexOf(str(a, "kind")) + 1);
            o.addProperty("sortnum", 0);
            o.addProperty("status", 1);
            return ok(o);
        });
        routes.put(V + "searchPage", r -> {
            String key = r.q("content").trim(), type = r.q("contentType"), coll = type.equals("user") ? "users" : collOf(type);
            List<JsonObject> hits = s.all(coll).stream().filter(i -> (!coll.equals("articles") || str(i, "kind").equals(type))
                    && Stream.of("title", "des", "topics", "description", "name", "nick_name").anyMatch(f -> str(i, f).contains(key)))
                    .collect(Collectors.toList());
            return paged(r, coll.equals("users") ? hits.stream().map(u -> s.userRow(u, r.q("userId"))).collect(Collectors.toList())
                    : s.views(newest(hits), r.q("userId")));
        });
        routes.put(U + "isFavorites", r -> {
            String user = r.q("userId"), id = r.q("contentId"), type = r.q("contentType");
            if (s.user(user) == null) return fail(10003, "请先登录");
            if (s.find(collOf(type), id) == null) return fail(404, "内容不存在");
            if (!r.q("isfavorite").isEmpty()) s.mark(user, "f", type, id, r.q("isfavorite").equals("0"));
            if (!r.q("islike").isEmpty()) s.mark(user, "l", type, id, r.q("islike").equals("0"));
            return ok(null);
        });
        routes.put(U + "queryisFavorites", r -> {
            String user = r.q("userId"), id = r.q("contentId"), type = r.q("contentType");
            JsonObject o = new JsonObject();
            o.addProperty("isfavorite", flag(s.marked(user, "f", type, id)));
            o.addProperty("islike", flag(s.marked(user, "l", type, id)));
            JsonArray a = new JsonArray();
            a.add(o);
            return ok(a);
        });
        routes.put(U + "favoritesList", r -> {
            String user = r.q("userId"), type = r.q("contentType");
            return paged(r, s.markedIds(user, r.q("type").equals("0") ? "l" : "f", type).stream()
                    .map(id -> s.find(collOf(type), id)).filter(Objects::nonNull).map(i -> s.view(i, type, user))
                    .collect(Collectors.toList()));
        });
        routes.put("/supportadscloud-cms-producer/ads/getAdsData", r -> paged(r, s.views(s.where("ads",
                obj("position_type", r.q("position_type"), "application", r.q("application"))), "")));
        routes.put("/supportcmscloud-cms-producer/ads/reportAdsData", r -> {
            String id = r.q("creativity_id");
            if (s.find("ads", id) == null) return fail(404, "广告不存在");
            s.adStats.computeIfAbsent(id, k -> new int[2])[r.q("type").equals("2") ? 1 : 0]++;
            return ok(null);
        });
        routes.put(V + "getUserNotes", r -> paged(r, s.views(newest(s.all("questions")), r.q("userId"))));
        routes.put(V + "getMyQuestion", r -> paged(r, s.views(newest(s.where("questions", obj("user_id", r.q("userId")))), r.q("userId"))));
        routes.put(V + "getSpecificUserNotes", r -> {
            JsonObject q = s.find("questions", r.q("questionId"));
            if (q == null) return fail(404, "问题不存在");
            JsonObject o = s.view(q, "question", r.q("userId"));
            List<JsonObject> answers = new ArrayList<>();
            for (JsonElement e : q.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject(), u = s.withDefaults("user", Objects.requireNonNullElse(
                        s.user(str(a, "user_id")), obj("nick_name", "已注销用户")));
                JsonObject v = pick(a, "id", "content", "create_time", "user_id");
                v.add("question_id", q.get("id"));
                v.addProperty("channelId", 1001);
                v.add("nick_name", u.get("nick_name"));
                v.add("avatar", u.get("avatar"));
                answers.add(v);
            }
            o.add("answer", page(newest(answers), r.n("pageNumber", 1), r.n("pageSize", 10)));
            o.addProperty("comments", answers.size());
            o.addProperty("favorite", s.count("f", "question", str(q, "id")));
            o.add("good", o.get("likes"));
            return ok(o);
        });
        routes.put(V + "saveNotes", r -> {
            JsonObject b = r.json(), user = s.user(str(b, "user_id"));
            String topics = str(b, "topics").trim(), des = str(b, "description").trim();
            if (user == null) return fail(10003, "请先登录");
            if (topics.isEmpty() || des.isEmpty()) return fail(400, "问题和描述不能为空");
            JsonObject q = obj("topics", topics, "description", des, "image", str(b, "image"), "create_time", now());
            if (str(q, "image").isEmpty()) q.addProperty("image", "[]");
            q.addProperty("id", s.seq++);
            q.add("user_id", user.get("id"));
            q.add("answers", new JsonArray());
            s.data.getAsJsonArray("questions").add(q);
            return ok(null);
        });
        routes.put(V + "saveAnswer", r -> {
            JsonObject b = r.json(), user = s.user(str(b, "user_id")), q = s.find("questions", str(b, "question_id"));
            if (user == null) return fail(10003, "请先登录");
            if (q == null) return fail(404, "问题不存在");
            if (str(b, "content").trim().isEmpty()) return fail(400, "回答内容不能为空");
            JsonObject a = obj("content", str(b, "content").trim(), "create_time", now());
            a.addProperty("id", s.seq++);
            a.add("user_id", user.get("id"));
            q.getAsJsonArray("answers").add(a);
            return ok(null);
        });
        routes.put("/supportcmscloud-user-producer/SMS/send", r -> {
            String tel = r.q("tel"), code = String.format("%06d", random.nextInt(1000000));
            if (!tel.matches("1\\d{10}")) return fail(400, "手机号格式不正确");
            s.smsCodes.put(tel, code);
            log("SMS code for " + tel + ": " + code);
            return ok(null);
        });
        routes.put(U + "login", r -> {
            String tel = r.q("tel");
            if (!tel.matches("1\\d{10}") || !r.q("rand").equals(s.smsCodes.get(tel))) return fail(10005, "验证码错误");
            s.smsCodes.remove(tel);
            JsonObject user = s.where("users", obj("mobile", tel)).stream().findFirst().orElse(null);
            if (user == null) {
                user = obj("mobile", tel, "nick_name", "趣友" + tel.substring(7));
                user.addProperty("id", s.seq++);
                s.data.getAsJsonArray("users").add(user);
            }
            return ok(s.userView(user));
        });
        routes.put(U + "getUserInfo", r -> {
            JsonObject user = s.user(r.q("id"));
            return user == null ? fail(404, "用户不存在") : ok(s.userView(user));
        });
        routes.put(U + "modifyUserInfo", r -> {
            JsonObject b = r.json(), user = s.user(str(b, "id"));
            if (user == null) return fail(10003, "请先登录");
            for (String k : new String[]{"nick_name", "avatar", "sex", "address", "birthday"})
                if (!str(b, k).isEmpty()) user.addProperty(k, str(b, k));
            return ok(pick(s.userView(user), "id", "address", "avatar", "birthday", "nick_name", "sex", "enterprise_id", "type"));
        });
        routes.put(U + "cancellationUser", r -> {
            JsonObject user = s.user(r.q("userId"));
            if (user == null) return fail(404, "用户不存在");
            s.data.getAsJsonArray("users").remove(user);
            String id = str(user, "id");
            s.marks.removeIf(m -> m.startsWith(id + "|") || m.endsWith("|user|" + id));
            return ok(null);
        });
        routes.put(U + "homePageInfo", r -> {
            JsonObject user = s.user(r.q("homeuserId"));
            if (user == null) return fail(404, "用户不存在");
            String id = str(user, "id"), viewer = r.q("userId");
            JsonObject u = s.withDefaults("user", user), o = pick(u, "id", "avatar", "nick_name", "homepage", "profiles");
            o.addProperty("fans", num(u, "fans") + s.count("follow", "user", id));
            o.addProperty("attention", s.markedIds(id, "follow", "user").size());
            o.addProperty("likes", num(u, "likes") + s.count("ulike", "user", id));
            o.addProperty("status", flag(s.marked(viewer, "follow", "user", id)));
            o.addProperty("islike", flag(s.marked(viewer, "ulike", "user", id)));
            return ok(o);
        });
        routes.put(U + "attention", r -> {
            String viewer = r.q("userId"), id = r.q("focusUserId");
            if (s.user(viewer) == null) return fail(10003, "请先登录");
            if (s.user(id) == null) return fail(404, "用户不存在");
            if (!r.q("status").isEmpty()) {
                if (viewer.equals(id)) return fail(400, "不能关注自己");
                s.mark(viewer, "follow", "user", id, r.q("status").equals("0"));
            }
            if (!r.q("islike").isEmpty()) s.mark(viewer, "ulike", "user", id, r.q("islike").equals("0"));
            return ok(null);
        });
        routes.put(U + "getFocusList", r -> paged(r, s.markedIds(r.q("userId"), "follow", "user").stream().map(s::user)
                .filter(Objects::nonNull).map(u -> s.userRow(u, r.q("mineuserId"))).collect(Collectors.toList())));
        routes.put(U + "saveReport", r -> {
            JsonObject b = r.json();
            if (str(b, "report_classify").isEmpty() && str(b, "report_content").trim().isEmpty()) return fail(400, "请选择或填写举报内容");
            b.addProperty("create_time", now());
            s.reports.add(b);
            return ok(null);
        });
        routes.put("/supportcmscloud-admin-producer/upload", this::upload);
    }

    Object paged(Req r, List<JsonObject> items) {
        return ok(page(items, r.n("pageNumber", 1), r.n("pageSize", 10)));
    }

    /** Items of a channel/block: the block's "match" fields, else the items whose "block" is its id. */
    Object blockList(Req r, String coll, String blockId) {
        JsonObject b = s.find("blocks", blockId);
        if (b == null) return fail(404, "栏目不存在");
        JsonObject match = b.has("match") ? b.getAsJsonObject("match") : obj("block", blockId);
        return paged(r, s.views(newest(s.where(coll, match)), r.q("userId")));
    }

    /** The appAuth body: Base64 of the JSON XOR-ed with the bytes of userId + userKey ("0" + "0"). */
    static JsonObject decodeAuth(String text) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(text), key = "00".getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < b.length; i++) b[i] ^= key[i % key.length];
            return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Multipart part "filedata": stored in the temp upload folder and served at /files/uploads/. */
    Object upload(Req r) throws IOException {
        String type = Objects.requireNonNullElse(r.ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return fail(400, "不是 multipart 请求");
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"filedata\"")) continue;
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            String name = s.seq++ + "_" + (fm.find() ? fm.group(1) : "file").replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(s.uploads.resolve(name), part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            String url = "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/files/uploads/" + name;
            return ok(obj("liveimgurl", url, "livesmallimgurl", url));
        }
        return fail(400, "缺少上传文件 filedata");
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), code = "";
        try {
            if (refusing) {
                send(ex, 503, "application/json", GSON.toJson(fail(503, "服务暂不可用")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if (path.equals("/")) {
                send(ex, 200, "text/plain", "localserver".getBytes(StandardCharsets.UTF_8));
            } else {
                Api api = routes.get(path);
                Object out;
                synchronized (this) {
                    Req r = new Req(ex);
                    String token = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Authorization"), "");
                    out = api == null ? fail(404, "no such api")
                            : path.startsWith(G) || Boolean.TRUE.equals(s.tokens.get(token)) ? api.call(r) : fail(10002, "token expired");
                }
                code = " -> " + ((JsonObject) out).get("statusCode");
                send(ex, api == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + (refusing ? " -> refused" : code));
        }
    }

    void serveFile(HttpExchange ex, String rel) throws IOException {
        boolean uploaded = rel.startsWith("uploads/");
        Path base = uploaded ? s.uploads : dir.resolve("files"), p = base.resolve(uploaded ? rel.substring(8) : rel).normalize();
        if (!p.startsWith(base) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = p.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        send(ex, 200, Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "mp4", "video/mp4",
                "html", "text/html; charset=utf-8").getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(p));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    static class Req {
        final HttpExchange ex;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        String q(String k) {
            return query.getOrDefault(k, "");
        }

        int n(String k, int def) {
            try {
                return Integer.parseInt(q(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            return text().isBlank() ? new JsonObject() : JsonParser.parseString(text()).getAsJsonObject();
        }
    }
}
