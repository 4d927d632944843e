/*
 * Replacement for the movie database's API: movie/upcoming and movie/popular answer
 * {"page": 1, "results": [...]} from stubs/data.json, and refuse a wrong api_key with 401; the image
 * service answers a listed poster_path's poster.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists always come back whole as page 1, whatever page or other option is asked, with no
 * total_pages or total_results, unlike TMDB's API; only a missing or differing api_key is refused,
 * and images answer one placeholder PNG for every listed poster_path.
 */
public class MovieDatabase implements HttpHandler {

    private final JSONObject lists;

    MovieDatabase(JSONObject lists) {
        this.lists = lists;
    }

    /** The API key that the replacement accepts; a test may change it. */
    public void apiKey(String key) throws JSONException {
        lists.put("api_key", key);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String key = query.matches(".*(^|&)api_key=[^&]+.*") ? query.replaceAll(".*(^|&)api_key=([^&]*).*", "$2") : "";
        if (!key.equals(lists.optString("api_key"))) {
            Stubs.json(exchange, 401, Stubs.object("status_code", 7, "status_message", "Invalid API key: you must be granted a valid key."));
            return;
        }
        String list = exchange.getRequestURI().getPath().replaceFirst("^/tmdb/3/movie/", "");
        JSONArray results = list.matches("upcoming|popular") ? lists.optJSONArray(list) : null;
        if (results == null) {
            Stubs.json(exchange, 404, Stubs.object("status_code", 34, "status_message", "The resource you requested could not be found."));
            return;
        }
        Stubs.json(exchange, 200, Stubs.object("page", 1, "results", results));
    }

    /** The image service: images/{poster_path} answers the placeholder image for a listed poster, else 404. */
    void image(HttpExchange exchange) throws IOException {
        String poster = exchange.getRequestURI().getPath().replaceFirst("^/tmdb/images/", "");
        for (String list : new String[] {"upcoming", "popular"}) {
            for (int i = 0; i < lists.optJSONArray(list).length(); i++) {
                if (lists.optJSONArray(list).optJSONObject(i).optString("poster_path").equals(poster)) {
                    Stubs.placeholder(exchange);
                    return;
                }
            }
        }
        Stubs.json(exchange, 404, Stubs.object("status_code", 34, "status_message", "The resource you requested could not be found."));
    }
}
