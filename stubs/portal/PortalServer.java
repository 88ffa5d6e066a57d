/*
 * Stand-in for the app's portal server, for local runs and tests only.
 * This is NOT the real portal server: it keeps accounts, tokens and submissions in memory,
 * listens on 127.0.0.1 only, and answers the portal API endpoints the app calls.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public class PortalServer {
    private static final String PREFIX = "/portal/api/";
    private static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList("login", "forgotpassword",
            "changepassword", "updateuser", "transportbooking", "bagorder", "feedback", "billlading"));
    private static final String[] USER_FIELDS = {"customers_firstname", "customers_lastname", "email",
            "store_name", "store_address", "store_suburb", "store_state", "postcode", "customers_telephone", "created_at"};
    private static final String[][] PROFILE_MAP = {{"first_name", "customers_firstname"}, {"last_name", "customers_lastname"},
            {"store_name", "store_name"}, {"telephone", "customers_telephone"}, {"store_suburb", "store_suburb"},
            {"store_state", "store_state"}, {"store_address", "store_address"}, {"postcode", "postcode"}};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final Map<String, Map<String, String>> tokens = new HashMap<>();
    private final Map<String, List<Map<String, String>>> submissions = new HashMap<>();
    private HttpServer server;

    public static PortalServer start(int port, String accountsFile) throws IOException {
        PortalServer ps = new PortalServer();
        String text = new String(Files.readAllBytes(Paths.get(accountsFile)), StandardCharsets.UTF_8);
        for (JsonElement e : new JsonParser().parse(text).getAsJsonArray()) ps.accounts.add(flatten(e.getAsJsonObject()));
        ps.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ps.server.createContext(PREFIX, ps::handle);
        ps.server.start();
        return ps;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }

    public void stop() { server.stop(0); }

    public synchronized List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : submissions.getOrDefault(endpoint, Collections.emptyList())) out.add(new LinkedHashMap<>(m));
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("portal.port", 8089);
        PortalServer ps = start(port, args.length > 1 ? args[1] : "stubs/accounts.json");
        System.out.println("Portal server stand-in listening on " + ps.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String endpoint = ex.getRequestURI().getPath().substring(PREFIX.length());
            if (!ENDPOINTS.contains(endpoint)) { send(ex, 404, error("Unknown endpoint: " + endpoint)); return; }
            if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, error("Only POST is supported")); return; }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            send(ex, 200, answer(endpoint, auth, type, body));
        } catch (RuntimeException e) {
            send(ex, 500, error("Internal error: " + e));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, Object reply) throws IOException {
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, Object> reply(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> error(Object value) { return reply("error", value); }

    private static Map<String, Object> success(Object value) { return reply("success", value); }

    // ---- application logic ----

    private synchronized Map<String, Object> answer(String endpoint, String auth, String type, byte[] body) {
        Map<String, String> account = null;
        if (!endpoint.equals("login") && !endpoint.equals("forgotpassword")) {
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            account = token == null || token.isEmpty() ? null : tokens.get(token);
            if (account == null) return error("Invalid session: missing or unknown token, please log in again");
        }
        Map<String, String> f;
        if (endpoint.equals("billlading")) {
            String boundary = type == null ? null : param(type, "boundary");
            if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || boundary == null)
                return error("Expected a multipart/form-data body");
            f = parseMultipart(body, boundary);
        } else {
            f = parseJson(body);
            if (f == null) return error("Request body is not a valid JSON object");
        }
        switch (endpoint) {
            case "login": {
                String missing = missing(f, "email", "password");
                if (missing != null) return error(missing + " is required");
                Map<String, String> a = find(f.get("email"));
                if (a == null || !a.get("password").equals(f.get("password"))) return error("Invalid e-mail or password");
                String token = UUID.randomUUID().toString();
                tokens.put(token, a);
                Map<String, Object> user = new LinkedHashMap<>();
                try { user.put("customers_id", Long.parseLong(a.get("customers_id"))); }
                catch (NumberFormatException e) { user.put("customers_id", a.get("customers_id")); }
                for (String k : USER_FIELDS) user.put(k, a.get(k));
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("token", token);
                s.put("user", user);
                return success(s);
            }
            case "forgotpassword": {
                if (missing(f, "email") != null) return error("email is required");
                String email = f.get("email").trim();
                return find(email) != null ? success("A password reset link has been sent to " + email)
                        : error("No account found for " + email);
            }
            case "changepassword": {
                String missing = missing(f, "current_password", "new_password");
                if (missing != null) return error(missing + " is required");
                if (!account.get("password").equals(f.get("current_password")))
                    return error(reply("current-password", "The current password is incorrect"));
                account.put("password", f.get("new_password"));
                return success("Password changed for " + account.get("email"));
            }
            case "updateuser": {
                String missing = missing(f, "first_name", "last_name", "telephone");
                if (missing != null) return error(missing + " is required");
                List<String> stored = new ArrayList<>();
                for (String[] p : PROFILE_MAP) if (f.containsKey(p[0])) {
                    account.put(p[1], f.get(p[0]));
                    stored.add(p[0] + "=" + f.get(p[0]));
                }
                return success("Profile of " + account.get("email") + " updated: " + String.join(", ", stored));
            }
            case "transportbooking": {
                String missing = missing(f, "bags", "bales", "cartons", "transport_date", "working_days");
                if (missing != null) return error(missing + " is required");
                keep(endpoint, f);
                return success("Transport booking for " + f.get("transport_date") + " (" + f.get("working_days") + ") stored");
            }
            case "bagorder": {
                String missing = missing(f, "bags", "bales", "tags", "order_date");
                if (missing != null) return error(missing + " is required");
                keep(endpoint, f);
                return success("Order for " + f.get("order_date") + " stored: bags=" + f.get("bags")
                        + ", bales=" + f.get("bales") + ", tags=" + f.get("tags"));
            }
            case "feedback": {
                String missing = missing(f, "first_name", "last_name", "position", "store_name", "comments");
                if (missing != null) return error(missing + " is required");
                keep(endpoint, f);
                return success("Thank you " + f.get("first_name") + ", your feedback was stored");
            }
            default: { // billlading
                String missing = missing(f, "bags", "bales", "cartons", "consignment_number", "pickup_date", "rating");
                if (missing == null && "0".equals(f.getOrDefault("image_bytes", "0"))) missing = "image";
                if (missing != null) return error(missing + " is required");
                keep(endpoint, f);
                return success("Bill of lading " + f.get("consignment_number") + " received");
            }
        }
    }

    private Map<String, String> find(String email) {
        for (Map<String, String> a : accounts) if (a.get("email").equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private void keep(String endpoint, Map<String, String> fields) {
        submissions.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(fields);
    }

    private static String missing(Map<String, String> f, String... names) {
        for (String n : names) if (f.get(n) == null || f.get(n).trim().isEmpty()) return n;
        return null;
    }

    private static Map<String, String> flatten(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    private static Map<String, String> parseJson(byte[] body) {
        try {
            JsonReader r = new JsonReader(new StringReader(new String(body, StandardCharsets.UTF_8)));
            r.setLenient(false); // strict: reject unquoted names, trailing junk etc.
            JsonElement e = new Gson().getAdapter(JsonElement.class).read(r);
            return e.isJsonObject() && r.peek() == JsonToken.END_DOCUMENT ? flatten(e.getAsJsonObject()) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Value of a header parameter such as boundary="x" or name="y"; null if absent. */
    private static String param(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    /** Text parts become fields; the part named "image" becomes image_bytes and image_name. */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> f = new LinkedHashMap<>();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = Arrays.copyOfRange(delim, 2, delim.length);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return f;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (headStart < 2 || next < 0) break;
            String disposition = null;
            for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n"))
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(20);
            String name = disposition == null ? null : param(disposition, "name");
            if ("image".equals(name)) {
                f.put("image_bytes", String.valueOf(next - (headEnd + 4)));
                f.put("image_name", String.valueOf(param(disposition, "filename")));
            } else if (name != null) {
                f.put(name, new String(body, headEnd + 4, next - (headEnd + 4), StandardCharsets.UTF_8));
            }
            pos = next + delim.length;
        }
        return f;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
