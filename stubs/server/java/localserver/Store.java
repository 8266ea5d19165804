// Stand-in for the app's API server (www.api.example): the data and state of the local
// server (ApiServer). Content comes from data.json; users, tokens, favourites, likes, follows, SMS
// codes, reports, ad counts and uploads are kept here for one run. Not thread safe: ApiServer
// serialises the calls.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class Store {
    /** data.json as loaded; users and questions in it change with the requests. */
    public final JsonObject data;
    /** "user|kind|type|id": kind f = favourite, l = like (type news/activity/find/video/question),
     *  follow and ulike (type user). Insertion order = time order. */
    public final Set<String> marks = new LinkedHashSet<>();
    public final List<JsonObject> reports = new ArrayList<>();
    /** ad id -> {impressions (type 1), clicks (type 2)} */
    public final Map<String, int[]> adStats = new HashMap<>();
    final Map<String, Boolean> tokens = new HashMap<>();
    final Set<String> refreshTokens = new HashSet<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Integer> reads = new HashMap<>();
    final Path uploads;
    int seq = 900;

    Store(Path dir) throws IOException {
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        uploads = Files.createTempDirectory("localserver-uploads");
    }

    public List<JsonObject> all(String coll) {
        List<JsonObject> l = new ArrayList<>();
        data.getAsJsonArray(coll).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    /** The generic list filter: the items of coll whose fields equal every field of match. */
    public List<JsonObject> where(String coll, JsonObject match) {
        return all(coll).stream().filter(i -> match.keySet().stream().allMatch(k -> str(i, k).equals(str(match, k))))
                .collect(Collectors.toList());
    }

    public JsonObject find(String coll, String id) {
        return where(coll, obj("id", id)).stream().findFirst().orElse(null);
    }

    public JsonObject user(String id) {
        return id.isEmpty() ? null : find("users", id);
    }

    public boolean marked(String user, String kind, String type, String id) {
        return marks.contains(user + "|" + kind + "|" + type + "|" + id);
    }

    void mark(String user, String kind, String type, String id, boolean on) {
        String key = user + "|" + kind + "|" + type + "|" + id;
        marks.remove(key);
        if (on) marks.add(key);
    }

    public int count(String kind, String type, String id) {
        String end = "|" + kind + "|" + type + "|" + id;
        return (int) marks.stream().filter(m -> m.endsWith(end)).count();
    }

    /** Ids the user marked with kind/type, newest first. */
    List<String> markedIds(String user, String kind, String type) {
        String start = user + "|" + kind + "|" + type + "|";
        List<String> l = marks.stream().filter(m -> m.startsWith(start)).map(m -> m.substring(start.length()))
                .collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }

    JsonObject issueTokens() {
        JsonObject o = obj("token", UUID.randomUUID().toString().replace("-", ""),
                "refreshToken", UUID.randomUUID().toString().replace("-", ""));
        tokens.put(str(o, "token"), true);
        refreshTokens.add(str(o, "refreshToken"));
        return o;
    }

    /** An item as the list answers show it, with the viewer's favourite/like flags (0 = yes, 1 = no). */
    JsonObject view(JsonObject item, String type, String viewer) {
        JsonObject o = item.deepCopy();
        for (String k : new String[]{"answers", "text", "match", "kind"}) o.remove(k);
        String id = str(item, "id"), uid = str(item, "userid") + str(item, "user_id");
        o.addProperty("isfavorite", flag(marked(viewer, "f", type, id)));
        o.addProperty("islike", flag(marked(viewer, "l", type, id)));
        o.addProperty("likes", num(item, "likes") + count("l", type, id));
        if (!o.has("channelId")) o.addProperty("channelId", 1001);
        JsonObject block = find("blocks", str(item, "block"));
        if (block != null) o.addProperty("category_name", str(block, "block_name"));
        if (item.has("answers")) o.addProperty("count", item.getAsJsonArray("answers").size());
        if (!uid.isEmpty()) {
            JsonObject u = withDefaults("user", Objects.requireNonNullElse(user(uid), obj("nick_name", "已注销用户")));
            o.addProperty("userid", Integer.parseInt(uid));
            o.addProperty("user_id", Integer.parseInt(uid));
            o.addProperty("nick_name", str(u, "nick_name"));
            o.addProperty("avatar", str(u, "avatar"));
        }
        return o;
    }

    List<JsonObject> views(List<JsonObject> items, String viewer) {
        return items.stream().map(i -> view(i, typeOf(i), viewer)).collect(Collectors.toList());
    }

    /** A user as a row of the search and follow lists; status 0 = the viewer follows them. */
    JsonObject userRow(JsonObject u, String viewer) {
        JsonObject o = pick(withDefaults("user", u), "id", "nick_name", "avatar", "type");
        o.addProperty("status", flag(marked(viewer, "follow", "user", str(u, "id"))));
        return o;
    }

    JsonObject userView(JsonObject u) {
        return pick(withDefaults("user", u), "channelId", "id", "mobile", "nick_name", "avatar", "birthday", "sex",
                "address", "enterprise_id", "type");
    }

    JsonObject withDefaults(String name, JsonObject item) {
        JsonObject o = data.getAsJsonObject("defaults").getAsJsonObject(name).deepCopy();
        item.entrySet().forEach(e -> o.add(e.getKey(), e.getValue().deepCopy()));
        return o;
    }

    /** The generic paging helper: page number (from 1) of the given size, in the app's paged shape. */
    static JsonObject page(List<JsonObject> items, int number, int size) {
        size = size > 0 ? size : 10;
        number = Math.max(number, 1);
        int total = items.size(), pages = (total + size - 1) / size, from = Math.min((number - 1) * size, total);
        JsonArray list = new JsonArray();
        items.subList(from, Math.min(from + size, total)).forEach(list::add);
        JsonObject p = new JsonObject();
        p.addProperty("firstPage", number == 1);
        p.addProperty("lastPage", number >= pages);
        p.add("list", list);
        p.addProperty("pageNumber", number);
        p.addProperty("pageSize", size);
        p.addProperty("totalPage", pages);
        p.addProperty("totalRow", total);
        return p;
    }

    static List<JsonObject> newest(List<JsonObject> items) {
        List<JsonObject> l = new ArrayList<>(items);
        l.sort(Comparator.comparing((JsonObject o) -> str(o, "pubdate") + str(o, "create_time")).reversed());
        return l;
    }

    static String typeOf(JsonObject i) {
        return i.has("kind") ? str(i, "kind") : i.has("url") ? "video" : i.has("topics") ? "question" : "ad";
    }

    static String collOf(String type) {
        return type.equals("question") ? "questions" : type.equals("video") ? "videos" : "articles";
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        return str(o, k).isEmpty() ? 0 : o.get(k).getAsInt();
    }

    static int flag(boolean yes) {
        return yes ? 0 : 1;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
