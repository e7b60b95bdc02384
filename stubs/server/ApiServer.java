/*
 * Stand-in for the REST server the classifieds app in this project talks to. It was written for
 * this project, for local runs and tests; it is not the real server and only mimics the parts of
 * the API the app calls (see the README). Everything is kept in memory, per start().
 *
 *   From the project root:  java stubs/server/ApiServer.java 8000
 *   From a test:            HttpServer s = server.ApiServer.start(0); ... s.stop(0);
 *
 * It reads src/main/res/raw/subcat.json (subcategory names and categories) and
 * stubs/server/catalog.txt (brands and ad types), both relative to the working directory, and
 * serves src/main/res/drawable/camera.png as the placeholder image.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final Path SUBCAT_JSON = Path.of("src/main/res/raw/subcat.json");
    private static final Path CATALOG = Path.of("stubs/server/catalog.txt");
    private static final Path PLACEHOLDER = Path.of("src/main/res/drawable/camera.png");
    private static final String JSON = "application/json; charset=utf-8";

    private record SubCategory(int pk, String name, int category) {}
    private record Reply(int code, String type, byte[] body) {}

    private static final class Ad {
        final int pk;
        final Map<String, String> fields;
        final Instant posted = Instant.now();
        int views;
        Ad(int pk, Map<String, String> fields) { this.pk = pk; this.fields = fields; }
        String price() { String p = fields.get("price"); return p == null || p.isEmpty() ? null : p; }
    }

    // State of one running server; every start() makes a new instance.
    private final Map<Integer, SubCategory> subcats;
    private final Map<String, List<String>> catalog;
    private final List<Ad> ads = new ArrayList<>();
    private final Map<String, List<String>> photosByRef = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextPhoto = 1;

    private ApiServer(Map<Integer, SubCategory> subcats, Map<String, List<String>> catalog) {
        this.subcats = subcats;
        this.catalog = catalog;
    }

    /** Starts a fresh server on 127.0.0.1:port (0 = any free port) and returns it, running. */
    public static HttpServer start(int port) throws IOException {
        ApiServer api = new ApiServer(loadSubcats(), loadCatalog());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in API server at http://127.0.0.1:" + server.getAddress().getPort());
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String base = "http://" + ex.getLocalAddress().getAddress().getHostAddress() + ":"
                    + ex.getLocalAddress().getPort();
            synchronized (this) {
                reply = route(ex, body, base);
            }
        } catch (RuntimeException e) {
            reply = text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body, String base) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        boolean get = method.equals("GET");
        if (get && path.equals("/api-teka/suggestion/1/2/")) return json(adList(ads, base));
        if (get && path.equals("/api-teka/subcat/1/1/")) {
            List<String> out = new ArrayList<>();
            for (SubCategory s : subcats.values())
                out.add(obj("pk", s.pk(), "name", s.name(), "icon", base + "/icon/" + s.pk() + ".png"));
            return json(out);
        }
        if (get && path.equals("/api-teka/getBrand/")) return json(names("brand", query.get("sub_cat")));
        if (get && path.equals("/api-teka/getAdType/")) return json(names("type", query.get("sub_cat")));
        if (method.equals("POST") && path.equals("/api-teka/post/")) {
            Ad ad = new Ad(ads.size() + 1, parseForm(new String(body, StandardCharsets.UTF_8)));
            ads.add(ad);
            return text(200, String.valueOf(ad.pk));
        }
        if (method.equals("POST") && path.equals("/upload_photo/")) return upload(ex, body);
        if (get && path.matches("/api-teka/ad/\\d{1,9}/?")) {
            int pk = Integer.parseInt(path.replaceAll("\\D", ""));
            if (pk < 1 || pk > ads.size()) return text(404, "No such ad");
            return json(adDetail(ads.get(pk - 1)));
        }
        if (get && path.equals("/api-teka/photo_ad/")) {
            List<String> out = new ArrayList<>();
            for (String name : photosByRef.getOrDefault(query.getOrDefault("refId", ""), List.of()))
                out.add(obj("file", base + "/media/" + name));
            return json(out);
        }
        if (get && path.equals("/api-teka/result/")) return result(query, base);
        if (get && path.startsWith("/media/")) return image(path.substring("/media/".length()));
        if (get && path.matches("/icon/\\d+(\\.medium)?\\.png")) return image("placeholder.png");
        return text(404, "Not found");
    }

    private Reply upload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!m.find()) return text(400, "Expected multipart/form-data");
        Map<String, byte[]> parts = parseMultipart(body, m.group(1));
        byte[] file = parts.get("uploaded_file");
        byte[] ref = parts.get("ref_id");
        if (file == null || ref == null) return text(400, "Need uploaded_file and ref_id");
        boolean png = file.length > 3 && file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        String name = (nextPhoto++) + (png ? ".png" : ".jpg");
        files.put(name, file);
        photosByRef.computeIfAbsent(new String(ref, StandardCharsets.UTF_8), k -> new ArrayList<>()).add(name);
        return text(200, name);
    }

    private Reply result(Map<String, String> query, String base) {
        Integer cat = query.containsKey("cat") ? Integer.valueOf(query.get("cat").trim()) : null;
        String subCat = query.containsKey("sub_cat") ? query.get("sub_cat").trim() : null;
        double low = Double.NEGATIVE_INFINITY, high = Double.POSITIVE_INFINITY;
        String range = query.get("price");
        if (range != null) {
            String[] bounds = range.split(",");
            low = Double.parseDouble(bounds[0].trim());
            high = Double.parseDouble(bounds[1].trim());
        }
        List<Ad> matching = new ArrayList<>();
        for (Ad ad : ads) {
            String adSub = ad.fields.getOrDefault("sub_cat", "").trim();
            if (subCat != null && !subCat.equals(adSub)) continue;
            if (cat != null) {
                SubCategory s = subcategory(adSub);
                if (s == null || s.category() != cat) continue;
            }
            if (range != null) {
                Double price = parseNumber(ad.price());
                if (price == null || price < low || price > high) continue;
            }
            matching.add(ad);
        }
        return json(adList(matching, base));
    }

    private Reply image(String name) throws IOException {
        name = name.replaceFirst("\\.medium\\.(jpg|png)$", ".$1");
        byte[] bytes;
        if (name.equals("placeholder.png")) {
            bytes = Files.isRegularFile(PLACEHOLDER) ? Files.readAllBytes(PLACEHOLDER) : null;
        } else {
            bytes = files.get(name);
        }
        if (bytes == null) return text(404, "No such image");
        return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    // ---------------------------------------------------------------- answers

    private List<String> adList(List<Ad> list, String base) {
        List<String> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Ad ad = list.get(i);
            List<String> photos = photosByRef.getOrDefault(ad.fields.getOrDefault("key_id", ""), List.of());
            String photo = base + "/media/" + (photos.isEmpty() ? "placeholder.png" : photos.get(0));
            out.add(obj("pk", ad.pk, "photo", photo, "price", ad.price()));
        }
        return out;
    }

    private String adDetail(Ad ad) {
        ad.views++;
        Map<String, String> f = ad.fields;
        SubCategory s = subcategory(f.getOrDefault("sub_cat", ""));
        return obj("pk", ad.pk, "photo_refID", f.get("key_id"), "title", f.get("title"),
                "views", ad.views, "subcategorie_nom", s == null ? null : s.name(),
                "dateTimeSince", since(ad.posted), "price", ad.price(),
                "condition_iWant", f.get("conditionIWant"), "roomNo", f.get("nbreRoom"),
                "brand", f.get("brand"), "model", f.get("model"), "ad_type", f.get("adType"),
                "car_transmission", f.get("transmissionCar"), "car_km", f.get("kmCar"),
                "location", f.get("location"), "description", f.get("description"),
                "sellerPhone", f.get("phone"));
    }

    private List<String> names(String kind, String subCat) {
        List<String> out = new ArrayList<>();
        for (String name : catalog.getOrDefault(kind + " " + (subCat == null ? "" : subCat.trim()), List.of()))
            out.add(obj("name", name));
        return out;
    }

    private static String since(Instant posted) {
        long minutes = Duration.between(posted, Instant.now()).toMinutes();
        if (minutes < 60) return "il y a " + minutes + " minutes";
        if (minutes < 24 * 60) return "il y a " + minutes / 60 + " heures";
        return "il y a " + minutes / (24 * 60) + " jours";
    }

    private SubCategory subcategory(String pk) {
        try {
            return subcats.get(Integer.parseInt(pk.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double parseNumber(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON, forms, multipart

    private static Reply json(List<String> items) { return json("[" + String.join(",", items) + "]"); }

    private static Reply json(String s) { return new Reply(200, JSON, s.getBytes(StandardCharsets.UTF_8)); }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from key, value pairs; values are null, numbers or strings. */
    private static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote((String) kv[i])).append(':');
            Object v = kv[i + 1];
            sb.append(v == null ? "null" : v instanceof Number ? v.toString() : quote(v.toString()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    /** Decodes "a=1&b=2&" (query strings and url-encoded bodies); empty pieces are skipped. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Part name to part bytes for a multipart/form-data body. */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // A CRLF in front lets the first delimiter match like all the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headersEnd = indexOf(data, headerEnd, start);
            if (headersEnd < 0) break;
            int next = indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- data files

    private static Map<Integer, SubCategory> loadSubcats() throws IOException {
        Map<Integer, SubCategory> out = new LinkedHashMap<>();
        String text = Files.readString(SUBCAT_JSON);
        Matcher objects = Pattern.compile("\\{[^{}]*\\}").matcher(text);
        while (objects.find()) {
            String o = objects.group();
            Matcher pk = Pattern.compile("\"pk\"\\s*:\\s*(\\d+)").matcher(o);
            Matcher name = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(o);
            Matcher cat = Pattern.compile("\"categorie\"\\s*:\\s*(\\d+)").matcher(o);
            if (pk.find() && name.find() && cat.find()) {
                int id = Integer.parseInt(pk.group(1));
                out.put(id, new SubCategory(id, name.group(1), Integer.parseInt(cat.group(1))));
            }
        }
        return out;
    }

    /** Lines "brand 1 Toyota,Nissan" / "type 1 SUV,Berline"; keys are "brand 1", "type 1". */
    private static Map<String, List<String>> loadCatalog() throws IOException {
        Map<String, List<String>> out = new HashMap<>();
        for (String line : Files.readAllLines(CATALOG)) {
            String[] f = line.trim().split("\\s+", 3);
            if (f.length < 3 || f[0].startsWith("#")) continue;
            List<String> values = out.computeIfAbsent(f[0] + " " + f[1], k -> new ArrayList<>());
            for (String v : f[2].split(",")) if (!v.isBlank()) values.add(v.trim());
        }
        return out;
    }
}
