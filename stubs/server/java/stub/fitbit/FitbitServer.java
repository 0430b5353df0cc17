/*
 * Stand-in for the Fitbit service (www.fitbit.com OAuth pages and the api.fitbit.com OAuth and Web
 * API endpoints) that the norlafen app's Fitbit sync talks to. The real service needs a registered
 * client; this one knows one client (by default the app's placeholder id and secret), one user and
 * the redirect URI fitbit://logincallback, keeps its state in memory, and runs in the same JVM as
 * the tests or the start runner, on the loopback address. The app reaches it through its
 * "cur_fitbit_base_url" setting (default R.string.fitbit_base_url), which serves as the base of
 * all four endpoints:
 *
 *   GET  /oauth2/authorize?response_type=code&client_id&redirect_uri&scope[&state]
 *        consent page with "Allow" and "Deny" links (GET /oauth2/authorize/decision?request&allow),
 *        which redirect (302) to redirect_uri?code=... or redirect_uri?error_description=...&error=access_denied;
 *   POST /oauth2/token   (Basic client credentials; form grant_type=authorization_code with code,
 *        redirect_uri[, client_id])
 *        -> {access_token, expires_in, refresh_token, scope, token_type, user_id};
 *   POST /oauth2/revoke  (Basic client credentials; form token = access or refresh token) -> 200,
 *        the whole grant is revoked;
 *   POST /1/user/-/body/log/weight.json (Bearer access token with the "weight" scope; form weight,
 *        date yyyy-MM-dd[, time HH:mm:ss]) -> 201 {weightLog:{...}}.
 * Codes are single use and valid for 10 minutes; access tokens for 8 hours. Errors are Fitbit-style:
 * {"errors":[{"errorType","message"}],"success":false} with 400 (invalid_request, invalid_grant,
 * unsupported_grant_type, validation), 401 (invalid_client, invalid_token, expired_token) or 403
 * (insufficient_scope). Weights are taken in the unit system of the Accept-Language header, as
 * Fitbit does: en_US pounds, en_GB stone, anything else kilograms.
 */
package stub.fitbit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FitbitServer {

    /** The app's placeholder client credentials (FitBitActivity.CLIENT_ID / CLIENT_SECRET). */
    public static final String DEFAULT_CLIENT_ID = "YOUR_FITBIT_CLIENT_ID";
    public static final String DEFAULT_CLIENT_SECRET = "YOUR_FITBIT_CLIENT_SECRET";
    /** The redirect URI registered for the client. */
    public static final String REDIRECT_URI = "fitbit://logincallback";
    /** The one user that signs in on the consent page. */
    public static final String USER_ID = "7STUB1";

    static final long CODE_LIFETIME_MS = 10L * 60 * 1000;
    static final long TOKEN_LIFETIME_S = 8L * 3600;
    static final Set<String> KNOWN_SCOPES = new LinkedHashSet<>(Arrays.asList(
            "activity", "cardio_fitness", "electrocardiogram", "heartrate", "location", "nutrition",
            "oxygen_saturation", "profile", "respiratory_rate", "settings", "sleep", "social",
            "temperature", "weight"));

    private static final Pattern WEIGHT_LOG = Pattern.compile("/1/user/([^/]+)/body/log/weight\\.json");

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, AuthRequest> authRequests = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<Grant> grants = new ArrayList<>();
    private final List<WeightLog> weightLogs = new ArrayList<>();
    private long nextLogId = 1;

    /** Binds to the loopback address with the app's placeholder client; port 0 picks a free port. */
    public FitbitServer(int port) throws IOException {
        this(port, DEFAULT_CLIENT_ID, DEFAULT_CLIENT_SECRET);
    }

    public FitbitServer(int port, String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's "cur_fitbit_base_url" setting. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + getPort();
    }

    // ------------------------------------------------------------------ settings and reading back

    /** The weights logged so far, oldest first. */
    public synchronized List<WeightLog> getWeightLogs() {
        return new ArrayList<>(weightLogs);
    }

    /** True when token is the access or refresh token of a grant that is not revoked. */
    public synchronized boolean isTokenActive(String token) {
        Grant g = findGrant(token);
        return g != null && !g.revoked;
    }

    /** One logged weight. */
    public static final class WeightLog {
        public final long logId;
        public final String userId;
        public final double weight;
        /** "kg", "lb" or "stone": the unit system the weight was sent in. */
        public final String unit;
        public final String date;
        public final String time;

        WeightLog(long logId, String userId, double weight, String unit, String date, String time) {
            this.logId = logId;
            this.userId = userId;
            this.weight = weight;
            this.unit = unit;
            this.date = date;
            this.time = time;
        }

        @Override
        public String toString() {
            return "WeightLog{" + logId + " " + date + " " + time + " " + weight + " " + unit + "}";
        }
    }

    // ------------------------------------------------------------------ state

    private static final class AuthRequest {
        String redirectUri;
        String scope;
        String state;
    }

    private static final class Code {
        String redirectUri;
        String scope;
        long expiresMs;
    }

    private static final class Grant {
        String accessToken;
        String refreshToken;
        String scope;
        long accessExpiresMs;
        boolean revoked;
    }

    /** An answer other than success. */
    private static final class Refusal extends Exception {
        final int status;
        final String errorType;

        Refusal(int status, String errorType, String message) {
            super(message);
            this.status = status;
            this.errorType = errorType;
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            try {
                synchronized (this) {
                    if ("GET".equals(method) && "/oauth2/authorize".equals(path)) {
                        authorize(ex);
                    } else if ("GET".equals(method) && "/oauth2/authorize/decision".equals(path)) {
                        decide(ex);
                    } else if ("POST".equals(method) && "/oauth2/token".equals(path)) {
                        sendJson(ex, 200, token(ex));
                    } else if ("POST".equals(method) && "/oauth2/revoke".equals(path)) {
                        revoke(ex);
                        send(ex, 200, "application/json;charset=UTF-8", new byte[0]);
                    } else {
                        Matcher m = WEIGHT_LOG.matcher(path);
                        if ("POST".equals(method) && m.matches()) {
                            sendJson(ex, 201, logWeight(ex, m.group(1)));
                        } else {
                            throw new Refusal(404, "not_found", "The API you are requesting could not be found.");
                        }
                    }
                }
            } catch (Refusal r) {
                JsonObject error = new JsonObject();
                error.addProperty("errorType", r.errorType);
                error.addProperty("message", r.getMessage());
                JsonArray errors = new JsonArray();
                errors.add(error);
                JsonObject body = new JsonObject();
                body.add("errors", errors);
                body.addProperty("success", false);
                sendJson(ex, r.status, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain;charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** The consent page: the user is signed in as USER_ID and allows or denies the client. */
    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String problem = null;
        if (!clientId.equals(q.get("client_id"))) {
            problem = "invalid_request - Invalid client_id";
        } else if (!"code".equals(q.get("response_type"))) {
            problem = "unsupported_response_type - response_type must be code";
        } else if (!REDIRECT_URI.equals(q.get("redirect_uri"))) {
            problem = "invalid_request - Invalid redirect_uri parameter value";
        } else if (scopes(q.get("scope")) == null) {
            problem = "invalid_scope - Invalid scope: " + q.get("scope");
        }
        if (problem != null) {
            sendPage(ex, 400, "<p>" + html(problem) + "</p>");
            return;
        }
        AuthRequest request = new AuthRequest();
        request.redirectUri = q.get("redirect_uri");
        request.scope = String.join(" ", scopes(q.get("scope")));
        request.state = q.get("state");
        String id = newToken(16);
        authRequests.put(id, request);
        String base = "/oauth2/authorize/decision?request=" + id;
        sendPage(ex, 200, "<h1>Fitbit (stand-in)</h1>"
                + "<p>Signed in as user " + USER_ID + ".</p>"
                + "<p>The application " + html(clientId) + " asks for access to: " + html(request.scope) + "</p>"
                + "<p><a id=\"allow\" href=\"" + base + "&amp;allow=true\">Allow</a> "
                + "<a id=\"deny\" href=\"" + base + "&amp;allow=false\">Deny</a></p>");
    }

    /** Redirects back to the app with a code, or with the refusal. */
    private void decide(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        AuthRequest request = authRequests.remove(q.get("request"));
        if (request == null) {
            sendPage(ex, 400, "<p>invalid_request - Unknown or already answered authorization request</p>");
            return;
        }
        String location;
        if ("true".equals(q.get("allow"))) {
            Code code = new Code();
            code.redirectUri = request.redirectUri;
            code.scope = request.scope;
            code.expiresMs = System.currentTimeMillis() + CODE_LIFETIME_MS;
            String value = newToken(20);
            codes.put(value, code);
            location = request.redirectUri + "?code=" + value;
        } else {
            location = request.redirectUri + "?error_description=" + encode("The user denied the request.")
                    + "&error=access_denied";
        }
        if (request.state != null) {
            location += "&state=" + encode(request.state);
        }
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain;charset=UTF-8", new byte[0]);
    }

    private JsonObject token(HttpExchange ex) throws IOException, Refusal {
        checkClient(ex);
        Map<String, String> form = parseForm(readBody(ex));
        // Only authorization_code is accepted here, unlike Fitbit, whose token endpoint also takes
        // grant_type=refresh_token. A refresh token issued by this class therefore gets
        // unsupported_grant_type if it is used to refresh. It is only useful for revoking or as an
        // isTokenActive argument.
        if (!"authorization_code".equals(form.get("grant_type"))) {
            throw new Refusal(400, "unsupported_grant_type", "The grant_type must be authorization_code.");
        }
        if (form.containsKey("client_id") && !clientId.equals(form.get("client_id"))) {
            throw new Refusal(401, "invalid_client", "Invalid client_id: " + form.get("client_id"));
        }
        String value = form.get("code");
        if (value == null) {
            throw new Refusal(400, "invalid_request", "Missing parameters: code");
        }
        // Any code_challenge sent to authorize is never stored, so no code_verifier is checked
        // here, unlike Fitbit, which checks the verifier when the code was requested with PKCE. A
        // wrong verifier cannot be tested against this class.
        Code code = codes.remove(value);
        if (code == null || code.expiresMs < System.currentTimeMillis()) {
            throw new Refusal(400, "invalid_grant", "Authorization code invalid: " + value);
        }
        if (!code.redirectUri.equals(form.get("redirect_uri"))) {
            throw new Refusal(400, "invalid_grant", "Invalid redirect_uri parameter value: " + form.get("redirect_uri"));
        }
        Grant grant = new Grant();
        grant.accessToken = newToken(32);
        grant.refreshToken = newToken(32);
        grant.scope = code.scope;
        grant.accessExpiresMs = System.currentTimeMillis() + TOKEN_LIFETIME_S * 1000;
        grants.add(grant);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", grant.accessToken);
        reply.addProperty("expires_in", TOKEN_LIFETIME_S);
        reply.addProperty("refresh_token", grant.refreshToken);
        reply.addProperty("scope", grant.scope);
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("user_id", USER_ID);
        return reply;
    }

    private void revoke(HttpExchange ex) throws IOException, Refusal {
        checkClient(ex);
        String token = parseForm(readBody(ex)).get("token");
        if (token == null || token.isEmpty()) {
            throw new Refusal(400, "invalid_request", "Missing parameters: token");
        }
        // an unknown or already revoked token is not an error (RFC 7009)
        Grant grant = findGrant(token);
        if (grant != null) {
            grant.revoked = true;
        }
    }

    private JsonObject logWeight(HttpExchange ex, String user) throws IOException, Refusal {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            throw new Refusal(401, "invalid_token", "Access token missing");
        }
        String token = auth.substring("Bearer ".length()).trim();
        Grant grant = findGrant(token);
        if (grant == null || grant.revoked || !token.equals(grant.accessToken)) {
            throw new Refusal(401, "invalid_token", "Access token invalid: " + token);
        }
        if (grant.accessExpiresMs <= System.currentTimeMillis()) {
            throw new Refusal(401, "expired_token", "Access token expired: " + token);
        }
        if (!Arrays.asList(grant.scope.split(" ")).contains("weight")) {
            throw new Refusal(403, "insufficient_scope", "This application does not have permission to access weight data.");
        }
        if (!"-".equals(user) && !USER_ID.equals(user)) {
            throw new Refusal(403, "insufficient_permissions", "Access to user " + user + " is not allowed.");
        }
        Map<String, String> form = parseForm(readBody(ex));
        double weight;
        try {
            weight = Double.parseDouble(form.get("weight"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Refusal(400, "validation", "Invalid or missing weight: " + form.get("weight"));
        }
        if (!(weight > 0)) {
            throw new Refusal(400, "validation", "Weight must be positive: " + form.get("weight"));
        }
        String date = form.get("date");
        if (!isDate(date, "yyyy-MM-dd")) {
            throw new Refusal(400, "validation", "Invalid date: " + date);
        }
        String time = form.get("time");
        if (time == null) {
            time = "23:59:59";
        } else if (!isDate(time, "HH:mm:ss")) {
            throw new Refusal(400, "validation", "Invalid time: " + time);
        }
        WeightLog log = new WeightLog(nextLogId++, USER_ID, weight, unitFor(ex.getRequestHeaders().getFirst("Accept-Language")),
                date, time);
        weightLogs.add(log);
        JsonObject entry = new JsonObject();
        entry.addProperty("date", log.date);
        entry.addProperty("logId", log.logId);
        entry.addProperty("source", "API");
        entry.addProperty("time", log.time);
        entry.addProperty("weight", log.weight);
        // The entry carries only date, logId, source, time and weight. Fitbit's weight log entries
        // also include a bmi field, so a reader of this reply cannot rely on one being present.
        JsonObject reply = new JsonObject();
        reply.add("weightLog", entry);
        return reply;
    }

    // ------------------------------------------------------------------ helpers

    private void checkClient(HttpExchange ex) throws Refusal {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = clientId + ":" + clientSecret;
        if (auth != null && auth.startsWith("Basic ")) {
            try {
                String given = new String(Base64.getDecoder().decode(auth.substring("Basic ".length()).trim()),
                        StandardCharsets.UTF_8);
                if (expected.equals(given)) {
                    return;
                }
            } catch (IllegalArgumentException e) {
                // not base64: refused below
            }
        }
        throw new Refusal(401, "invalid_client", "Invalid authorization header format or client credentials.");
    }

    private Grant findGrant(String token) {
        if (token == null) {
            return null;
        }
        for (Grant g : grants) {
            if (token.equals(g.accessToken) || token.equals(g.refreshToken)) {
                return g;
            }
        }
        return null;
    }

    /** The requested scopes, or null when there are none or one is unknown. */
    private static List<String> scopes(String scope) {
        if (scope == null || scope.trim().isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String s : scope.trim().split("[ +]+")) {
            if (!KNOWN_SCOPES.contains(s)) {
                return null;
            }
            if (!list.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }

    private static String unitFor(String acceptLanguage) {
        if (acceptLanguage == null) {
            return "kg";
        }
        String lang = acceptLanguage.trim().replace('-', '_');
        if (lang.startsWith("en_US")) {
            return "lb";
        }
        if (lang.startsWith("en_GB")) {
            return "stone";
        }
        return "kg";
    }

    private static boolean isDate(String value, String pattern) {
        if (value == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        try {
            Date parsed = format.parse(value);
            return format.format(parsed).equals(value);
        } catch (ParseException e) {
            return false;
        }
    }

    private String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.put(key, value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendPage(HttpExchange ex, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Fitbit (stand-in)</title></head><body>"
                + body + "</body></html>";
        send(ex, status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
