/*
 * Replacement for the app's REST backend and its static uploads. Every endpoint that the app's
 * services call is computed from stubs/data.json and the requests: users/login checks the service
 * credentials and issues the bearer token that every other call must carry. Lists answer JSON
 * arrays, single items JSON objects, errors a 4xx with {"error": ...}. Uploads answer a placeholder
 * image.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {

    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /** The data the answers are computed from; a test may change it. */
    public final JSONObject data;
    private final JSONObject service;
    private final JSONArray users, promotions;
    private final Set<String> tokens = new HashSet<>();
    private final Map<Integer, String> movieStates = new HashMap<>();
    /** What the app stored: logs/, payment_logs/ and payments/, in order. */
    public final List<JSONObject> logs = new ArrayList<>(), paymentLogs = new ArrayList<>(), payments = new ArrayList<>();
    private int nextId = 100;
    /** A call (such as "users/login") answered by closing the connection, as a network failure is; a test may set it. */
    public volatile String drop;

    Backend(JSONObject data) throws JSONException {
        this.data = data;
        service = data.getJSONObject("service");
        users = data.getJSONArray("users");
        promotions = data.getJSONArray("promotions");
        // Seeded subscriptions count back from today, so the data never goes stale.
        for (JSONObject user : each(users)) {
            for (JSONObject subscription : each(user.getJSONArray("subscription"))) {
                subscription.put("updated_at", daysAgo(subscription.optInt("updated_days_ago")));
                subscription.remove("updated_days_ago");
            }
        }
    }

    /** The service credentials that users/login accepts; a test may change them. */
    public void serviceCredentials(String username, String password) throws JSONException {
        service.put("username", username).put("password", password);
    }

    public synchronized JSONObject user(int id) {
        return byId(users, id);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        String method = exchange.getRequestMethod();
        if (exchange.getRequestURI().getPath().equals("/api/" + drop)) {
            exchange.close();
            return;
        }
        try {
            String body = Stubs.body(exchange);
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            if (path[0].equals("users") && path.length == 2 && path[1].equals("login")) {
                if (!service.optString("username").equals(request.optString("username"))
                        || !service.optString("password").equals(request.optString("password"))) {
                    Stubs.json(exchange, 401, Stubs.error("Invalid service credentials"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                synchronized (this) {
                    tokens.add(token);
                }
                Stubs.json(exchange, 200, Stubs.object("access_token", token, "token_type", "Bearer"));
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                    Stubs.json(exchange, 401, Stubs.error("Missing or unknown bearer token"));
                    return;
                }
                Object answer = answer(method, path, request);
                Stubs.json(exchange, answer instanceof Refusal ? ((Refusal) answer).status : 200,
                        answer instanceof Refusal ? Stubs.error(((Refusal) answer).getMessage()) : answer);
            }
        } catch (JSONException e) {
            Stubs.json(exchange, 400, Stubs.error("Malformed JSON: " + e.getMessage()));
        }
    }

    /** The answer to one authorised call: a JSONObject, a JSONArray or a Refusal. */
    private Object answer(String method, String[] path, JSONObject request) throws JSONException {
        String what = path[0] + (path.length > 1 ? "/" + path[1] : "/") + " " + method;
        String last = path[path.length - 1];
        switch (what) {
            case "users/auth POST":
                for (JSONObject user : each(users)) {
                    if (user.optString("email").equalsIgnoreCase(request.optString("email"))
                            && user.optString("password").equals(request.optString("password"))) {
                        return shown(user);
                    }
                }
                return new Refusal(401, "Wrong email or password");
            case "users/app_register POST":
                if (request.optString("email").isEmpty() || request.optString("password").isEmpty()) {
                    return new Refusal(422, "An email and a password are needed");
                }
                if (byEmail(request.optString("email")) != null) {
                    return new Refusal(409, "A user with that email exists already");
                }
                JSONObject user = new JSONObject(request.toString()).put("id", nextId++);
                user.put("subscription", new JSONArray().put(Stubs.object("id", nextId++,
                        "ref_number", String.format("BB%04d", nextId), "updated_at", daysAgo(0))));
                users.put(user);
                return shown(user);
            case "users/retrieve GET":
                JSONObject found = path.length == 3 ? byEmail(last) : null;
                return found == null ? new Refusal(404, "No user with email " + last) : shown(found);
            case "categories/ GET":
                JSONArray categories = new JSONArray();
                for (JSONObject category : each(data.getJSONArray("categories"))) {
                    JSONArray channels = new JSONArray();
                    JSONArray ids = category.getJSONArray("channel_ids");
                    for (int i = 0; i < ids.length(); i++) {
                        channels.put(byId(data.getJSONArray("channels"), ids.getInt(i)));
                    }
                    categories.put(Stubs.object("id", category.getInt("id"), "category_name",
                            category.getString("category_name"), "category_channels", channels));
                }
                return categories;
            case "channel/ GET":
                return data.getJSONArray("channels");
            case "cinemas/ GET":
                return data.getJSONArray("cinemas");
            case "movies/ GET":
                return data.getJSONArray("movies");
            case "movies/published GET":
                JSONArray published = new JSONArray();
                for (JSONObject movie : each(data.getJSONArray("movies"))) {
                    if (movie.optBoolean("published")) published.put(movie);
                }
                return published;
            case "movies/play GET":
            case "movies/pause PUT":
            case "movies/continue PUT":
            case "movies/kill PUT":
                return play(path[1], last);
            case "logs/ POST":
                return stored(logs, request);
            case "payment_logs/ POST":
                return stored(paymentLogs, request);
            case "payments/ POST":
                return stored(payments, request);
            case "promotions/active GET":
                JSONArray active = new JSONArray();
                for (JSONObject promotion : each(promotions)) {
                    if (promotion.optBoolean("active")) {
                        active.put(Stubs.object("id", promotion.getInt("id"), "name", promotion.getString("name"),
                                "avatar", promotion.getString("avatar")));
                    }
                }
                return active;
            case "vouchers/exists GET":
                JSONObject promotion = path.length == 4 ? byId(promotions, Integer.parseInt(path[2])) : null;
                return Stubs.object("success", promotion != null && unused(promotion, last) != null);
            case "subscriptions/activate PUT":
                return activate(last, request.optString("voucher_serial"));
            default:
                break;
        }
        if (path[0].equals("users") && path.length == 2 && path[1].matches("\\d+")) {
            JSONObject user = user(Integer.parseInt(path[1]));
            if (user == null) return new Refusal(404, "User " + path[1] + " not found");
            if (method.equals("GET")) return shown(user);
            if (method.equals("PUT")) {
                return shown(update(user, request, "id", "subscription"));
            }
        }
        if (path[0].equals("payment_logs") && path.length == 2 && method.equals("PUT")) {
            for (JSONObject log : paymentLogs) {
                if (String.valueOf(log.optInt("id")).equals(path[1])) {
                    return update(log, request, "id");
                }
            }
            return new Refusal(404, "Payment log " + path[1] + " not found");
        }
        return new Refusal(404, "No endpoint " + method + " " + String.join("/", path));
    }

    /** Play controls: each movie is stopped, playing or paused; a control that doesn't fit is refused. */
    private Object play(String control, String id) throws JSONException {
        if (!id.matches("\\d+") || byId(data.getJSONArray("movies"), Integer.parseInt(id)) == null) {
            return new Refusal(404, "Movie " + id + " not found");
        }
        int movie = Integer.parseInt(id);
        String state = movieStates.getOrDefault(movie, "stopped");
        String next = control.equals("play") ? "playing" : control.equals("pause") ? "paused"
                : control.equals("continue") ? "playing" : "stopped";
        if ((control.equals("pause") && !state.equals("playing")) || (control.equals("continue") && !state.equals("paused"))) {
            return new Refusal(409, "Movie " + id + " is " + state);
        }
        movieStates.put(movie, next);
        return Stubs.object("id", movie, "state", next);
    }

    /** Activating with a voucher uses the voucher up and renews the subscription from today. */
    private Object activate(String refNumber, String serial) throws JSONException {
        for (JSONObject user : each(users)) {
            for (JSONObject subscription : each(user.getJSONArray("subscription"))) {
                if (subscription.optString("ref_number").equals(refNumber)) {
                    for (JSONObject promotion : each(promotions)) {
                        JSONObject voucher = promotion.optBoolean("active") ? unused(promotion, serial) : null;
                        if (voucher != null) {
                            voucher.put("used", true);
                            subscription.put("updated_at", daysAgo(0));
                            return Stubs.object("success", true, "subscription", subscription);
                        }
                    }
                    return new Refusal(422, "Voucher " + serial + " is unknown or used");
                }
            }
        }
        return new Refusal(404, "No subscription " + refNumber);
    }

    private JSONObject stored(List<JSONObject> list, JSONObject request) throws JSONException {
        request.put("id", nextId++);
        list.add(request);
        return request;
    }

    private JSONObject unused(JSONObject promotion, String serial) {
        for (JSONObject voucher : each(promotion.optJSONArray("vouchers"))) {
            if (voucher.optString("serial_number").equals(serial) && !voucher.optBoolean("used")) return voucher;
        }
        return null;
    }

    private JSONObject byEmail(String email) {
        for (JSONObject user : each(users)) {
            if (user.optString("email").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static JSONObject byId(JSONArray array, int id) {
        for (JSONObject item : each(array)) {
            if (item.optInt("id") == id) return item;
        }
        return null;
    }

    /** A user as the API shows it: everything but the password. */
    private static JSONObject shown(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    private static List<JSONObject> each(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    /** Copies the request's fields onto the item, all but the kept ones. */
    private static JSONObject update(JSONObject item, JSONObject request, String... kept) throws JSONException {
        for (Iterator<String> names = request.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!Arrays.asList(kept).contains(name)) item.put(name, request.get(name));
        }
        return item;
    }

    private static String daysAgo(int days) {
        synchronized (STAMP) {
            return STAMP.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
        }
    }

    void upload(HttpExchange exchange) throws IOException {
        Stubs.placeholder(exchange);
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
