/*
 * A stand-in for the app's server (api.cityguide.example, api.blogto.com, api.listings-service.example),
 * for Facebook's graph (comment counts per shared URL) and for Google's place autocomplete. It answers
 * from stubs/stubserver/data.json and from what the users do while it runs (kept in memory only).
 * The app reaches it when the system property "blogto.server" holds baseUrl(); routing is on the path.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class StubServer {

    private static final String SITE = "http://www.site.example";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final List<String> USER_LISTS = Arrays.asList("favourites", "todos", "ratings", "article-bookmarks", "event-bookmarks");

    private final HttpServer server;
    private final JsonObject data;
    private final LocalDate today = LocalDate.now();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, JsonObject> users = new HashMap<>();
    /** Entries of the users' lists: the list name in "kind", the user's token in "owner". */
    private final List<JsonObject> entries = new ArrayList<>();
    /** The data's photos, then the uploaded ones (with their "owner"). */
    private final List<JsonObject> photos = new ArrayList<>();
    private int nextId = 1000;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        photos.addAll(list("photos"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("Stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply detail(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", text);
        return new Reply(code, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                png(ex, path.substring(5, path.length() - 4), q);
                return;
            }
            String body = read(ex.getRequestBody());
            Map<String, String> form = new HashMap<>();
            if (body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    form.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            } else {
                form = params(body);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject user = auth != null && auth.startsWith("Token ") ? users.get(auth.substring(6).trim()) : null;
            String p = (path.endsWith("/") ? path : path + "/").replaceFirst("^/v2/", "/");
            send(ex, route(ex, ex.getRequestMethod(), p, p.substring(1).split("/"), q, form, user));
        } catch (Exception e) {
            send(ex, detail(500, e.toString()));
        }
    }

    private Reply route(HttpExchange ex, String m, String p, String[] s, Map<String, String> q, Map<String, String> f, JsonObject user) {
        String id = s.length > 1 ? s[1] : null;
        if (p.equals("/") && q.containsKey("id")) return ok(commentCount(q.get("id")));
        if (p.equals("/maps/api/place/autocomplete/json/")) return ok(autocomplete(q.get("input")));
        if (USER_LISTS.contains(s[0])) return userList(ex, m, s[0], id, q, f, user);
        switch (s[0]) {
            case "search":
                return ok(page(ex, q, search(q.get("q"))));
            case "articles":
                if (id == null) return ok(page(ex, q, articles(q)));
                if (id.equals("types")) return ok(page(ex, q, list("article_types")));
                if (id.equals("all-best-of-articles")) {
                    List<JsonObject> all = list("articles").stream().filter(this::isBestOf).map(this::article)
                            .sorted(Comparator.comparing(a -> str(a, "name"))).collect(Collectors.toList());
                    return ok(page(ex, q, all));
                }
                JsonObject a = find("articles", id);
                return a == null ? detail(404, "Not found.") : ok(article(a));
            case "events":
                if (id == null) return ok(page(ex, q, events(q)));
                JsonObject e = find("events", id);
                return e == null ? detail(404, "Not found.") : ok(event(e, null));
            case "listings":
                if (id == null) return ok(page(ex, q, listings(q)));
                if (id.equals("types") && s.length == 2) return ok(page(ex, q, listingTypes()));
                if (id.equals("types")) {
                    JsonObject t = find("listing_types", s[2]);
                    if (t == null) return detail(404, "Not found.");
                    List<JsonObject> subs = new ArrayList<>();
                    for (JsonElement sub : t.getAsJsonArray("sub_types")) subs.add(counted(sub.getAsJsonObject(), "sub_type"));
                    return ok(page(ex, q, subs));
                }
                JsonObject pl = find("places", id);
                return pl == null ? detail(404, "Not found.") : ok(place(pl));
            case "neighborhoods":
                return ok(page(ex, q, list("neighborhoods").stream().map(n -> counted(n, "default_neighborhood")).collect(Collectors.toList())));
            case "subway-stops":
                return ok(page(ex, q, list("subway_stops")));
            case "references":
                return reference(q.get("path"));
            case "users":
                return users(m, id, f, user);
            case "photos":
                return photos(ex, m, id, q, f, user);
        }
        return detail(404, "Not found.");
    }

    private void send(HttpExchange ex, Reply r) throws IOException {
        if (r.body == null) {
            ex.sendResponseHeaders(r.code, -1);
        } else {
            byte[] b = gson.toJson(r.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(r.code, b.length);
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    /** A PNG of one solid colour made from the image's name, as large as the query's width and height. */
    private void png(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        int w = Math.max(1, Integer.parseInt(q.getOrDefault("width", "64")));
        int h = Math.max(1, Integer.parseInt(q.getOrDefault("height", "64")));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.size());
        ex.getResponseBody().write(b.toByteArray());
        ex.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Query or form parameters; when a key repeats, its last value wins. */
    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** One page of a list, with count and links to the next and previous pages on this server. */
    private JsonObject page(HttpExchange ex, Map<String, String> q, List<JsonObject> all) {
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.add("next", offset + limit < all.size() ? link(ex, limit, offset + limit) : JsonNull.INSTANCE);
        o.add("previous", offset > 0 ? link(ex, limit, Math.max(0, offset - limit)) : JsonNull.INSTANCE);
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) results.add(all.get(i));
        o.add("results", results);
        return o;
    }

    private JsonPrimitive link(HttpExchange ex, int limit, int offset) {
        StringBuilder b = new StringBuilder(baseUrl()).append(ex.getRequestURI().getRawPath()).append('?');
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&"))
            if (!kv.isEmpty() && !kv.startsWith("limit=") && !kv.startsWith("offset=")) b.append(kv).append('&');
        return new JsonPrimitive(b.append("limit=").append(limit).append("&offset=").append(offset).toString());
    }

    // ---------------------------------------------------------------- data

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String key, String id) {
        for (JsonObject o : list(key)) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private String img(String name) {
        return baseUrl() + "/img/" + name + ".png";
    }

    private static String slug(String s) {
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** The object's path on the web site; its share URL is SITE + this path. */
    private static String sitePath(String kind, JsonObject o) {
        return "/" + kind + "/" + slug(str(o, o.has("title") ? "title" : "name")) + "/";
    }

    private int comments(String path) {
        JsonObject c = data.getAsJsonObject("comments");
        return c.has(path) ? c.get(path).getAsInt() : 0;
    }

    private boolean isBestOf(JsonObject article) {
        return slug(str(find("article_types", str(article, "type")), "name")).equals("best-of");
    }

    /** A reference object (type, sub-type, neighbourhood) with the number of places that use it. */
    private JsonObject counted(JsonObject o, String placeKey) {
        JsonObject c = o.deepCopy();
        c.remove("sub_types");
        c.addProperty("listing_count", list("places").stream().filter(p -> o.get("id").getAsString().equals(str(p, placeKey))).count());
        return c;
    }

    private List<JsonObject> listingTypes() {
        return list("listing_types").stream().sorted(Comparator.comparing(t -> t.get("order").getAsInt()))
                .map(t -> counted(t, "type")).collect(Collectors.toList());
    }

    private JsonObject place(JsonObject p) {
        JsonObject o = p.deepCopy();
        String id = str(p, "id");
        JsonObject type = find("listing_types", str(p, "type"));
        o.add("type", counted(type, "type"));
        for (JsonElement sub : type.getAsJsonArray("sub_types"))
            if (str(sub.getAsJsonObject(), "id").equals(str(p, "sub_type"))) o.add("sub_type", counted(sub.getAsJsonObject(), "sub_type"));
        if (p.has("default_neighborhood"))
            o.add("default_neighborhood", counted(find("neighborhoods", str(p, "default_neighborhood")), "default_neighborhood"));
        JsonArray appearances = new JsonArray();
        for (JsonObject a : list("articles"))
            if (a.has("best_of_items"))
                for (JsonElement item : a.getAsJsonArray("best_of_items"))
                    if (str(item.getAsJsonObject(), "listing").equals(id)) {
                        JsonObject ap = new JsonObject();
                        ap.addProperty("id", str(a, "id"));
                        ap.addProperty("name", str(a, "name"));
                        ap.addProperty("image_url", img("article-" + str(a, "id")));
                        appearances.add(ap);
                    }
        o.add("best_of_appearances", appearances);
        o.addProperty("appears_in_best_of_lists", appearances.size() > 0);
        // the data's average over "votes" ratings, with every user's rating of the place added in
        double sum = p.get("rating").getAsDouble() * p.get("votes").getAsInt();
        int votes = p.get("votes").getAsInt();
        for (JsonObject r : entries)
            if (str(r, "kind").equals("ratings") && str(r, "listing").equals(id)) {
                sum += r.get("rating").getAsInt();
                votes++;
            }
        o.remove("votes");
        o.addProperty("rating", votes == 0 ? 0 : Math.round(sum / votes * 100) / 100.0);
        o.addProperty("image_url", img("place-" + id));
        o.addProperty("share_url", SITE + sitePath("listings", p));
        return o;
    }

    private JsonObject article(JsonObject a) {
        JsonObject o = articleSummary(a);
        for (String k : new String[]{"image_credit", "author", "body"}) if (a.has(k)) o.add(k, a.get(k).deepCopy());
        JsonObject type = find("article_types", str(a, "type"));
        o.add("type", type.deepCopy());
        if (a.has("best_of_items")) {
            JsonArray items = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("best_of_items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonObject p = find("places", str(item, "listing"));
                item.addProperty("name", str(p, "name"));
                item.addProperty("image_url", img("place-" + str(p, "id")));
                item.add("coordinates", p.get("coordinates").deepCopy());
                items.add(item);
            }
            o.add("best_of_items", items);
        }
        if (a.has("ranked_events")) {
            JsonArray ranked = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("ranked_events")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                JsonObject ev = event(find("events", str(r, "event_id")), null);
                r.addProperty("title", str(ev, "title"));
                r.addProperty("venue_name", str(ev, "venue_name"));
                r.addProperty("date", LocalDateTime.parse(str(ev, "start_date_time"), ISO).format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)));
                ranked.add(r);
            }
            o.add("ranked_events", ranked);
        }
        JsonArray related = new JsonArray();
        for (JsonObject other : list("articles"))
            if (related.size() < 3 && str(other, "type").equals(str(a, "type")) && !str(other, "id").equals(str(a, "id")))
                related.add(articleSummary(other));
        o.add("related_articles", related);
        return o;
    }

    private JsonObject articleSummary(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("name", a.get("name"));
        o.addProperty("image_url", img("article-" + str(a, "id")));
        o.addProperty("share_url", SITE + sitePath("articles", a));
        o.add("date_published", a.get("date_published"));
        return o;
    }

    /** An event with its dates computed from the data's day offsets; its start is on the given day, else its next one. */
    private JsonObject event(JsonObject e, Integer onDay) {
        JsonObject o = e.deepCopy();
        int first = e.getAsJsonArray("days").get(0).getAsInt(), last = e.getAsJsonArray("days").get(1).getAsInt();
        LocalTime start = LocalTime.parse(str(e, "start")), end = LocalTime.parse(str(e, "end"));
        JsonArray periods = new JsonArray();
        for (int d = first; d <= last; d++) {
            JsonObject t = new JsonObject();
            t.addProperty("start_date_time", today.plusDays(d).atTime(start).format(ISO));
            t.addProperty("end_date_time", today.plusDays(d).atTime(end).format(ISO));
            t.addProperty("all_day", e.has("all_day") && e.get("all_day").getAsBoolean());
            periods.add(t);
        }
        for (String k : new String[]{"days", "start", "end", "all_day"}) o.remove(k);
        int day = onDay != null ? onDay : last < 0 ? last : Math.max(first, 0);
        o.add("time_periods", periods);
        o.addProperty("start_date_time", today.plusDays(day).atTime(start).format(ISO));
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        o.addProperty("start_time", start.format(clock));
        o.addProperty("end_time", end.format(clock));
        if (e.has("listing_id")) {
            JsonObject p = find("places", str(e, "listing_id"));
            o.addProperty("venue_name", str(p, "name"));
            o.addProperty("address", str(p, "address"));
            o.add("location", p.get("coordinates").deepCopy());
        }
        o.addProperty("image_url", img("event-" + str(e, "id")));
        o.addProperty("share_url", SITE + sitePath("events", e));
        return o;
    }

    private static void order(List<JsonObject> l, String ordering, String defaultOrdering) {
        String key = ordering != null ? ordering : defaultOrdering;
        Comparator<JsonObject> c = Comparator.comparing(o -> str(o, key.replaceFirst("^-", "")), Comparator.nullsLast(Comparator.<String>naturalOrder()));
        l.sort(key.startsWith("-") ? c.reversed() : c);
    }

    // ---------------------------------------------------------------- lists

    private List<JsonObject> articles(Map<String, String> q) {
        String type = q.get("type");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : list("articles"))
            if (type == null || type.equals(str(a, "type")) || type.equals(slug(str(find("article_types", str(a, "type")), "name"))))
                l.add(article(a));
        if ("1".equals(q.get("trending")))
            l.sort(Comparator.comparing((JsonObject a) -> comments(str(a, "share_url").substring(SITE.length()))).reversed());
        else
            order(l, q.get("ordering"), "-date_published");
        return l;
    }

    private List<JsonObject> events(Map<String, String> q) {
        Integer day = q.containsKey("date") ? (int) ChronoUnit.DAYS.between(today, LocalDate.parse(q.get("date"))) : null;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : list("events")) {
            int first = e.getAsJsonArray("days").get(0).getAsInt(), last = e.getAsJsonArray("days").get(1).getAsInt();
            // with a date: the events on that day; without: those not over yet
            if (day != null ? first > day || last < day : last < 0) continue;
            if ("ongoing".equals(q.get("status")) && !(first < 0 && last >= 0)) continue;
            if ("1".equals(q.get("recommended")) && !e.get("is_top_pick").getAsBoolean()) continue;
            if (q.containsKey("listing_id") && !q.get("listing_id").equals(str(e, "listing_id"))) continue;
            l.add(event(e, day));
        }
        order(l, q.get("ordering"), "start_date_time");
        return l;
    }

    private List<JsonObject> listings(Map<String, String> q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list("places")) {
            boolean keep = true;
            for (String k : new String[]{"type", "sub_type", "default_neighborhood"})
                if (q.containsKey(k) && !q.get(k).equals(str(p, k))) keep = false;
            JsonObject o = place(p);
            if ("1".equals(q.get("appears_in_best_of_lists")) && !o.get("appears_in_best_of_lists").getAsBoolean()) keep = false;
            if (keep) l.add(o);
        }
        String ordering = q.get("ordering");
        if ("distance".equals(ordering) && q.containsKey("latitude") && q.containsKey("longitude")) {
            double lat = Double.parseDouble(q.get("latitude")), lng = Double.parseDouble(q.get("longitude"));
            l.sort(Comparator.comparingDouble(o -> distance(lat, lng, o.getAsJsonObject("coordinates"))));
        } else if ("smart_review".equals(ordering)) {
            order(l, "-date_published", null);
        } else if (ordering != null && !ordering.equals("distance")) {
            order(l, ordering, null);
        }
        return l;
    }

    /** Kilometres on the earth's surface from a latitude and longitude to some coordinates. */
    private static double distance(double lat, double lng, JsonObject c) {
        double la = Math.toRadians(Double.parseDouble(str(c, "latitude"))), lo = Math.toRadians(Double.parseDouble(str(c, "longitude")));
        double dLat = la - Math.toRadians(lat), dLng = lo - Math.toRadians(lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(la) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Places and articles whose name holds the text; earlier matches first. */
    private List<JsonObject> search(String text) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.US);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : list("places")) hits.add(hit(p, "listing", "listing_id", str(p, "date_published"), "place-", "listings"));
        for (JsonObject a : list("articles")) hits.add(hit(a, "article", "article_id", str(a, "date_published"), "article-", "articles"));
        return hits.stream().filter(h -> str(h, "name").toLowerCase(Locale.US).contains(t))
                .sorted(Comparator.comparing((JsonObject h) -> str(h, "name").toLowerCase(Locale.US).indexOf(t)).thenComparing(h -> str(h, "name")))
                .collect(Collectors.toList());
    }

    private JsonObject hit(JsonObject o, String model, String idKey, String date, String image, String kind) {
        JsonObject h = new JsonObject();
        h.addProperty("name", str(o, "name"));
        h.addProperty("model_name", model);
        h.add(idKey, o.get("id"));
        h.addProperty("date_published", date);
        h.addProperty("box_thumbnail_url", img(image + str(o, "id")));
        h.addProperty("path", sitePath(kind, o));
        return h;
    }

    private Reply reference(String path) {
        String want = path == null ? "" : path.replaceAll("[?#].*", "").replaceAll("/$", "");
        String[][] kinds = {{"places", "listings"}, {"articles", "articles"}, {"events", "events"}};
        for (String[] k : kinds)
            for (JsonObject o : list(k[0]))
                if (sitePath(k[1], o).replaceAll("/$", "").equals(want)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("article_type", k[0].equals("places") ? "listing" : k[0].equals("events") ? "event" : isBestOf(o) ? "best_of" : "article");
                    r.add("id", o.get("id"));
                    return ok(r);
                }
        return detail(404, "Not found.");
    }

    /**
     * Unlike the Graph API, this stub gives each known URL a share object that holds only
     * comment_count, with no share count, and it never checks an access token. A URL of no site
     * item gets just its id, with no share object.
     */
    private JsonObject commentCount(String url) {
        String path = url.replaceFirst("^https?://www\\.site\\.example", "");
        JsonObject share = new JsonObject();
        share.addProperty("comment_count", comments(path));
        JsonObject o = new JsonObject();
        o.addProperty("id", url);
        // a URL of no item of the site was never shared, and the graph gives it no share
        if (reference(path).code == 200) o.add("share", share);
        return o;
    }

    /** Addresses of places, neighbourhoods and subway stops that hold the typed text. */
    private JsonObject autocomplete(String input) {
        String t = input == null ? "" : input.toLowerCase(Locale.US);
        List<String> names = new ArrayList<>();
        for (JsonObject p : list("places")) names.add(str(p, "address"));
        for (JsonObject n : list("neighborhoods")) names.add(str(n, "name"));
        for (JsonObject s : list("subway_stops")) names.add(str(s, "name") + " Station");
        JsonArray predictions = new JsonArray();
        for (String n : names)
            if (predictions.size() < 5 && n.toLowerCase(Locale.US).contains(t)) {
                JsonObject f = new JsonObject();
                f.addProperty("main_text", n);
                // The secondary text is the same fixed string for every match. In Google's answers
                // it comes from each predicted place.
                f.addProperty("secondary_text", "Toronto, ON, Canada");
                JsonObject pr = new JsonObject();
                pr.addProperty("description", n + ", Toronto, ON, Canada");
                pr.add("structured_formatting", f);
                predictions.add(pr);
            }
        JsonObject o = new JsonObject();
        o.add("predictions", predictions);
        // Only OK or ZERO_RESULTS can come back here. Google can also answer INVALID_REQUEST,
        // REQUEST_DENIED or OVER_QUERY_LIMIT, and this stub never produces those.
        o.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return o;
    }

    // ---------------------------------------------------------------- the user and their lists

    private JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("avatar_version");
        o.addProperty("avatar_url", img("avatar-" + str(u, "facebook_identifier") + "-" + str(u, "avatar_version")));
        return o;
    }

    private Reply users(String m, String id, Map<String, String> f, JsonObject user) {
        JsonObject known = null;
        for (JsonObject u : users.values())
            if (str(u, "facebook_identifier").equals(f.get("facebook_identifier")) && str(u, "service").equals(f.get("service"))) known = u;
        if (id == null && m.equals("POST")) {
            if (known != null) return ok(userOut(known));
            JsonObject u = new JsonObject();
            u.addProperty("full_name", f.get("full_name"));
            u.addProperty("service", f.get("service"));
            u.addProperty("facebook_identifier", f.get("facebook_identifier"));
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            u.addProperty("avatar_version", 0);
            users.put(str(u, "token"), u);
            return new Reply(201, userOut(u));
        }
        if ("login".equals(id) && m.equals("POST"))
            return known == null ? detail(401, "No account for this Facebook user.") : ok(userOut(known));
        if ("me".equals(id)) {
            if (user == null) return detail(401, "Authentication credentials were not provided.");
            if (m.equals("PATCH") && f.containsKey("full_name")) user.addProperty("full_name", f.get("full_name"));
            if (m.equals("PATCH") && f.containsKey("avatar")) user.addProperty("avatar_version", user.get("avatar_version").getAsInt() + 1);
            return ok(userOut(user));
        }
        return detail(404, "Not found.");
    }

    /** An entry of a user's list with the place, article or event it points at. */
    private JsonObject entry(JsonObject en) {
        JsonObject o = en.deepCopy();
        o.remove("kind");
        o.remove("owner");
        if (en.has("listing")) o.add("listing", place(find("places", str(en, "listing"))));
        if (str(en, "kind").equals("article-bookmarks")) o.add("article", article(find("articles", str(en, "object_id"))));
        if (str(en, "kind").equals("event-bookmarks")) o.add("event", event(find("events", str(en, "object_id")), null));
        return o;
    }

    private Reply userList(HttpExchange ex, String m, String kind, String id, Map<String, String> q, Map<String, String> f, JsonObject user) {
        if (user == null) return detail(401, "Authentication credentials were not provided.");
        String owner = str(user, "token");
        String key = kind.endsWith("bookmarks") ? "object_id" : "listing";
        List<JsonObject> mine = entries.stream().filter(e -> str(e, "kind").equals(kind) && str(e, "owner").equals(owner)).collect(Collectors.toList());
        if (id == null && m.equals("GET")) {
            List<JsonObject> l = new ArrayList<>();
            for (int i = mine.size() - 1; i >= 0; i--) l.add(entry(mine.get(i)));
            String ordering = q.get("ordering");
            if (ordering != null && ordering.replace("-", "").equals("article_name"))
                l.sort(Comparator.comparing((JsonObject o) -> str(o.getAsJsonObject("article"), "name")));
            if (ordering != null && ordering.replace("-", "").equals("article_date"))
                l.sort(Comparator.comparing((JsonObject o) -> str(o.getAsJsonObject("article"), "date_published")));
            if (ordering != null && ordering.startsWith("-")) Collections.reverse(l);
            return ok(page(ex, q, l));
        }
        if (id == null && m.equals("POST")) {
            String target = f.get(key);
            if (find(kind.startsWith("article") ? "articles" : kind.startsWith("event") ? "events" : "places", target) == null)
                return detail(400, "Unknown " + key + " " + target + ".");
            JsonObject en = mine.stream().filter(e -> str(e, key).equals(target)).findFirst().orElse(null);
            boolean created = en == null;
            if (created) {
                en = new JsonObject();
                en.addProperty("id", nextId++);
                en.addProperty("kind", kind);
                en.addProperty("owner", owner);
                en.addProperty("date_created", LocalDateTime.now().format(ISO));
                en.addProperty(key, Integer.parseInt(target));
                if (kind.equals("todos")) en.addProperty("is_done", false);
                entries.add(en);
            }
            if (kind.equals("ratings")) en.addProperty("rating", Integer.parseInt(f.get("rating")));
            return new Reply(created ? 201 : 200, entry(en));
        }
        JsonObject en = null;
        for (JsonObject e : mine)
            if (str(e, "id").equals(id)) en = e;
        // the event screens remove a saved event by the event's id, the saved-events list by the entry's
        if (en == null && kind.equals("event-bookmarks"))
            for (JsonObject e : mine) if (str(e, "object_id").equals(id)) en = e;
        if (en == null) return detail(404, "Not found.");
        if (m.equals("DELETE")) {
            entries.remove(en);
            return new Reply(204, null);
        }
        if (m.equals("PATCH") && kind.equals("todos") && f.containsKey("is_done")) en.addProperty("is_done", "1".equals(f.get("is_done")) || Boolean.parseBoolean(f.get("is_done")));
        if (m.equals("PATCH") && kind.equals("ratings") && f.containsKey("rating")) en.addProperty("rating", Integer.parseInt(f.get("rating")));
        return ok(entry(en));
    }

    private JsonObject photo(JsonObject ph) {
        JsonObject o = ph.deepCopy();
        o.remove("owner");
        o.add("listing", place(find("places", str(ph, "listing"))));
        o.addProperty("prism_image_url", img("photo-" + str(ph, "id")));
        if (ph.has("owner")) {
            JsonObject u = users.get(str(ph, "owner")), profile = new JsonObject();
            profile.addProperty("full_name", str(u, "full_name"));
            profile.addProperty("avatar_url", str(userOut(u), "avatar_url"));
            o.add("profile", profile);
        }
        for (String k : new String[]{"profile", "instagram_user"})
            if (o.has(k) && !o.getAsJsonObject(k).has("avatar_url"))
                o.getAsJsonObject(k).addProperty("avatar_url", img("avatar-" + slug(str(o.getAsJsonObject(k), "full_name"))));
        return o;
    }

    private Reply photos(HttpExchange ex, String m, String id, Map<String, String> q, Map<String, String> f, JsonObject user) {
        if (id == null && m.equals("GET")) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject ph : photos) if (!q.containsKey("listing") || q.get("listing").equals(str(ph, "listing"))) l.add(photo(ph));
            order(l, null, "-date_created");
            return ok(page(ex, q, l));
        }
        if (user == null) return detail(401, "Authentication credentials were not provided.");
        String owner = str(user, "token");
        if ("me".equals(id)) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject ph : photos) if (owner.equals(str(ph, "owner"))) l.add(photo(ph));
            order(l, null, "-date_created");
            return ok(page(ex, q, l));
        }
        if (id == null && m.equals("POST")) {
            if (find("places", f.get("listing")) == null) return detail(400, "Unknown listing " + f.get("listing") + ".");
            JsonObject ph = new JsonObject();
            ph.addProperty("id", nextId++);
            ph.addProperty("listing", Integer.parseInt(f.get("listing")));
            ph.addProperty("description", f.getOrDefault("description", ""));
            ph.addProperty("date_created", LocalDateTime.now().format(ISO));
            ph.addProperty("owner", owner);
            photos.add(ph);
            return new Reply(201, photo(ph));
        }
        for (JsonObject ph : photos)
            if (m.equals("DELETE") && str(ph, "id").equals(id) && owner.equals(str(ph, "owner"))) {
                photos.remove(ph);
                return new Reply(204, null);
            }
        return detail(404, "Not found.");
    }
}
