/*
 * Replacement for the cinema chain's now-showing feed:
 * GetNowShowingScheduledFilms?CinemaId=...&$format=json answers {"value": [...]} with the films of
 * that cinema in stubs/data.json, and posters/{ScheduledFilmId} a listed film's poster.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * Gives each request the films whose CinemaId equals the query's CinemaId and ignores every other
 * query option; without a CinemaId, the whole query is compared, so the list comes back empty. The
 * down flag affects only this feed, never posters.
 */
public class CinemaFeed implements HttpHandler {

    /** The films of every cinema; a test may change them. */
    public final JSONArray films;

    /** Set by a test: the feed answers 503 with an HTML page, as a server that is down does. */
    public volatile boolean down;

    CinemaFeed(JSONArray films) {
        this.films = films;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            Stubs.send(exchange, 503, "text/html", "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (!exchange.getRequestURI().getPath().endsWith("/GetNowShowingScheduledFilms")) {
            Stubs.json(exchange, 404, Stubs.error("No such feed"));
            return;
        }
        String cinema = query.replaceAll(".*CinemaId=([^&]*).*", "$1");
        JSONArray showing = new JSONArray();
        for (int i = 0; i < films.length(); i++) {
            if (films.optJSONObject(i).optString("CinemaId").equals(cinema)) {
                showing.put(films.optJSONObject(i));
            }
        }
        Stubs.json(exchange, 200, Stubs.object("value", showing));
    }

    /** posters/{ScheduledFilmId}: the placeholder image for a film in the feed, else 404. */
    void poster(HttpExchange exchange) throws IOException {
        String film = exchange.getRequestURI().getPath().replaceFirst("^/feed/posters/", "");
        for (int i = 0; i < films.length(); i++) {
            if (films.optJSONObject(i).optString("ScheduledFilmId").equals(film)) {
                Stubs.placeholder(exchange);
                return;
            }
        }
        Stubs.json(exchange, 404, Stubs.error("No such poster"));
    }
}
