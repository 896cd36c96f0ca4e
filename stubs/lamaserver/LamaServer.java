/*
 * Stand-in for the app's REST server, which can't be had here: a small working replacement written
 * from the app's callers and the contract in PROJECT.md. It keeps users, flats for sale and for rent
 * and their uploaded photos in memory, answers on 127.0.0.1 on a free port, and start() points the
 * system property lama.server.url, which LamaRestClient reads, at it. Replies hold only the keys
 * that the app's entity classes declare, since Jackson fails on an unknown key.
 */
package lamaserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LamaServer {

    /** Error codes; assets/errors.properties holds their texts. */
    static final String WRONG_LOGIN_OR_PASSWORD = "1", EMPTY_FIELD = "2", LOGIN_TAKEN = "3", UNKNOWN_USER = "4";

    private static final List<String> ROW_KEYS = Arrays.asList("id", "quantity_of_rooms", "home_number",
            "home_slash", "flat_number", "life_square", "total_square", "floor", "number_of_storeys", "price",
            "currency", "city", "region", "street");
    private static final List<String> INT_KEYS = Arrays.asList("quantity_of_rooms", "home_number", "home_slash",
            "flat_number", "floor", "number_of_storeys", "price");
    private static final List<String> TEXT_KEYS = Arrays.asList("currency", "city", "region", "street",
            "description", "type_of_flat");

    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> flats = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int lastFlatId;

    private LamaServer() throws IOException {
        flats.put("flat_for_sale", new ArrayList<Map<String, Object>>());
        flats.put("flat_for_rent", new ArrayList<Map<String, Object>>());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
    }

    /** Starts a server with no data and points lama.server.url at it. */
    public static LamaServer start() throws IOException {
        LamaServer lamaServer = new LamaServer();
        lamaServer.server.start();
        System.setProperty("lama.server.url", "http://127.0.0.1:" + lamaServer.server.getAddress().getPort() + "/");
        return lamaServer;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        readBody(exchange, form, files);

        String[] parts = path.split("/", 2);
        if (path.equals("login")) {
            reply(exchange, login(form));
        } else if (path.equals("registration")) {
            reply(exchange, register(form));
        } else if (path.equals("get_flats_for_sale") || path.equals("get_flats_for_rent")) {
            reply(exchange, search(flats.get(path.equals("get_flats_for_sale") ? "flat_for_sale" : "flat_for_rent"), form));
        } else if (path.equals("my_flats_for_sale")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> flat : flats.get("flat_for_sale")) {
                if (String.valueOf(flat.get("user_id")).equals(form.get("user_id"))) {
                    rows.add(row(flat));
                }
            }
            reply(exchange, rows);
        } else if (parts.length == 2 && flats.containsKey(parts[0]) && parts[1].equals("add")) {
            reply(exchange, add(parts[0], form, files));
        } else if (parts.length == 2 && flats.containsKey(parts[0])) {
            Map<String, Object> flat = find(flats.get(parts[0]), parts[1]);
            if (flat == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                reply(exchange, detail(flat));
            }
        } else if (parts.length == 2 && parts[0].equals("uploads") && photos.containsKey(parts[1])) {
            byte[] photo = photos.get(parts[1]);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, photo.length);
            exchange.getResponseBody().write(photo);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private Object login(Map<String, String> form) {
        if (isEmpty(form.get("login")) || isEmpty(form.get("password"))) {
            return error(EMPTY_FIELD);
        }
        for (Map<String, String> user : users) {
            if (user.get("login").equals(form.get("login")) && user.get("password").equals(form.get("password"))) {
                return identity(user);
            }
        }
        return error(WRONG_LOGIN_OR_PASSWORD);
    }

    private Object register(Map<String, String> form) {
        Map<String, String> user = new HashMap<>();
        for (String key : Arrays.asList("name", "phone_number", "login", "password")) {
            if (isEmpty(form.get(key))) {
                return error(EMPTY_FIELD);
            }
            user.put(key, form.get(key));
        }
        for (Map<String, String> other : users) {
            if (other.get("login").equals(user.get("login"))) {
                return error(LOGIN_TAKEN);
            }
        }
        user.put("id", String.valueOf(users.size() + 1));
        users.add(user);
        return identity(user);
    }

    private Object add(String kind, Map<String, String> form, Map<String, byte[]> files) {
        Map<String, String> user = user(form.get("user_id"));
        if (user == null) {
            return error(UNKNOWN_USER);
        }
        Map<String, Object> flat = new LinkedHashMap<>();
        flat.put("id", ++lastFlatId);
        flat.put("user_id", Integer.valueOf(user.get("id")));
        for (String key : INT_KEYS) {
            flat.put(key, toInt(form.get(key)));
        }
        for (String key : TEXT_KEYS) {
            flat.put(key, form.get(key) != null ? form.get(key) : "");
        }
        flat.put("life_square", toDouble(form.get("life_square")));
        flat.put("total_square", toDouble(form.get("total_square")));
        if (kind.equals("flat_for_rent")) {
            flat.put("price_for", form.get("price_for"));
        }
        // The place forms send neither a balcony nor an elevator.
        flat.put("with_balcony", "false");
        flat.put("with_elevator", "false");
        List<String> images = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String name = "photo" + (photos.size() + 1) + file.getKey().replaceAll("^.*?(\\.[A-Za-z]+)?$", "$1");
            photos.put(name, file.getValue());
            images.add(name);
        }
        flat.put("images", images);
        flats.get(kind).add(flat);
        Map<String, Object> reply = new HashMap<>();
        reply.put("success", "Объявление " + flat.get("id") + " размещено");
        return reply;
    }

    private List<Map<String, Object>> search(List<Map<String, Object>> kind, Map<String, String> form) {
        String region = form.get("region");
        int rooms = toInt(form.get("rooms_quantity"));
        int flatType = toInt(form.get("flat_type"));
        int floor = toInt(form.get("floor"));
        double price = toDouble(form.get("price"));
        double lifeSquare = toDouble(form.get("life_square"));
        String currency = toInt(form.get("currency_value")) == 0 ? "somoni" : "dollar";

        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> flat : kind) {
            int flatPrice = (Integer) flat.get("price");
            boolean priceFits = price == -1 || (price == -2 ? flatPrice == 0
                    : flatPrice > 0 && flatPrice <= price && currency.equals(flat.get("currency")));
            if (flat.get("city").equals(form.get("city"))
                    && ("0".equals(region) || flat.get("region").equals(region))
                    && (rooms == 0 || rooms == (Integer) flat.get("quantity_of_rooms"))
                    && (flatType == 0 || String.valueOf(flatType - 1).equals(flat.get("type_of_flat")))
                    && (floor == 0 || floor == (Integer) flat.get("floor"))
                    && (lifeSquare == 0 || (Double) flat.get("life_square") >= lifeSquare)
                    && (!"true".equals(form.get("balcony")) || "true".equals(flat.get("with_balcony")))
                    && (!"true".equals(form.get("elevator")) || "true".equals(flat.get("with_elevator")))
                    && priceFits) {
                rows.add(row(flat));
            }
        }
        return rows;
    }

    /** A search row: FlatForSearchResult's keys, and FlatForRentSearchResult's price_for. */
    private static Map<String, Object> row(Map<String, Object> flat) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : ROW_KEYS) {
            row.put(key, flat.get(key));
        }
        if (flat.containsKey("price_for")) {
            row.put("price_for", flat.get("price_for"));
        }
        List<?> images = (List<?>) flat.get("images");
        row.put("image_title", images.isEmpty() ? null : images.get(0));
        return row;
    }

    private Map<String, Object> detail(Map<String, Object> flat) {
        Map<String, Object> detail = new LinkedHashMap<>(flat);
        Map<String, String> user = user(String.valueOf(flat.get("user_id")));
        detail.put("name_of_adv_person", user.get("name"));
        detail.put("phone_number", user.get("phone_number"));
        return detail;
    }

    private static Map<String, Object> find(List<Map<String, Object>> kind, String id) {
        for (Map<String, Object> flat : kind) {
            if (String.valueOf(flat.get("id")).equals(id)) {
                return flat;
            }
        }
        return null;
    }

    private Map<String, String> user(String id) {
        for (Map<String, String> user : users) {
            if (user.get("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> identity(Map<String, String> user) {
        Map<String, Object> identity = new LinkedHashMap<>();
        identity.put("id", Integer.valueOf(user.get("id")));
        identity.put("name", user.get("name"));
        return identity;
    }

    private static Map<String, Object> error(String code) {
        Map<String, Object> error = new HashMap<>();
        error.put("error", code);
        return error;
    }

    private void reply(HttpExchange exchange, Object body) throws IOException {
        byte[] json = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
    }

    /** Reads a url-encoded or multipart body; multipart parts with a file name are files. */
    private static void readBody(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getRawQuery() != null) {
                text = exchange.getRequestURI().getRawQuery() + "&" + text;
            }
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    String[] keyValue = pair.split("=", 2);
                    form.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
            }
            return;
        }
        byte[] boundary = ("--" + contentType.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s)^.*[; ]name=\"([^\"]*)\".*$", "$1");
            if (headers.contains("filename=\"")) {
                files.put(name + "/" + headers.replaceAll("(?s)^.*filename=\"([^\"]*)\".*$", "$1"), content);
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = inputStream.read(buffer)) != -1; ) {
            outputStream.write(buffer, 0, read);
        }
        return outputStream.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int toInt(String value) {
        return (int) toDouble(value);
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
