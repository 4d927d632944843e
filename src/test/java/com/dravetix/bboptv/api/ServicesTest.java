/*
 * Runs the backend, cinema feed, movie database and payment clients under Robolectric against the
 * servers started by Stubs.start, and checks what each call hands its listener. Answer records
 * that, and await blocks until one of its fields is set, so every test reads results as if the
 * calls were synchronous. Tests that change a stub's shared setting restore it in finally, so a
 * failed assertion can't leave later tests with the changed setting.
 */
package com.dravetix.bboptv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.Wait;
import com.dravetix.bboptv.tmdb.LegacyMovie;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.draleto.app.payfast.Payfast;
import pro.draleto.app.ster_kinekor.SterKinekor;
import stubs.Stubs;

/** The app's clients against the replacements in stubs/ (logins, errors and the outside servers). */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** Keeps what a call handed to its listener. */
    public static class Answer implements ServiceListener<Object> {
        public Object entity;
        public String error;

        @Override
        public void completed(Object entity) {
            this.entity = entity;
        }

        @Override
        public void failed(ServiceException exception) {
            error = exception.getMessage();
        }

        /**
         * Returns as soon as either field is set, so a failing call ends the wait as well as a
         * successful one. It returns this so that calls chain, as in answer.await().entity.
         */
        public Answer await() throws Exception {
            Wait.until(() -> entity != null || error != null);
            return this;
        }
    }

    /**
     * The Robolectric application, used as the Context each client is built with.
     */
    Application app;

    @Before
    public void start() throws Exception {
        // Started before every test, so each test finds the stub servers running.
        Stubs.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void servicesLogInAndGetTheirData() throws Exception {
        Answer answer = new Answer();
        // A successful list comes back as a JSONArray; the stub seeds three channels, the first
        // named "News Live".
        new ChannelService(app, answer, false).list();
        JSONArray channels = (JSONArray) answer.await().entity;
        assertEquals(3, channels.length());
        assertEquals("News Live", channels.getJSONObject(0).getString("channel_name"));
    }

    @Test
    public void refusedLoginAndServerErrorsReachFailed() throws Exception {
        // Changes the credentials the stub expects, so the service login that comes before each
        // call is refused.
        Stubs.backend.serviceCredentials("bboptv-app", "another-secret");
        try {
            Answer list = new Answer();
            new ChannelService(app, list, false).list();
            // A refused login surfaces differently on each path: the list call reports "Connection
            // failed", while the single get reports "Invalid service credentials".
            assertEquals("Connection failed", list.await().error);
            Answer single = new Answer();
            new UserService(app, single, false).getUser(1);
            assertEquals("Invalid service credentials", single.await().error);
        } finally {
            // Restores the credentials in finally so later tests still log in.
            Stubs.backend.serviceCredentials("bboptv-app", "stub-service-secret");
        }
        Answer missing = new Answer();
        // With the login working again, an unknown user id comes back from the server as the
        // failure message.
        new UserService(app, missing, false).getUser(99);
        assertEquals("User 99 not found", missing.await().error);
    }

    /** A dropped connection, at the login or at the call after it, reaches failed with its message. */
    @Test
    public void failuresWithoutABodyReachFailed() throws Exception {
        // Each call gets a fresh Answer, because await returns as soon as a field is set and would
        // otherwise see an earlier call's result.
        Answer login = new Answer(), single = new Answer(), put = new Answer(), list = new Answer(), post = new Answer();
        try {
            // drop names the path the stub stops answering. users/login fails the login itself,
            // while the paths below let the login pass and fail the call after it.
            Stubs.backend.drop = "users/login";
            new UserService(app, login, false).getUser(1);
            assertTrue(login.await().error.endsWith("failed to respond"));
            Stubs.backend.drop = "users/1";
            new UserService(app, single, false).getUser(1);
            assertTrue(single.await().error.endsWith("failed to respond"));
            // updateUserDetails also targets users/1, so the dropped path covers the put as well
            // as the single get; with the list and post below, all four ServiceMethods calls are
            // exercised.
            new UserService(app, put, false).updateUserDetails(1, new JSONObject().put("surname", "Mokoena"));
            assertTrue(put.await().error.endsWith("failed to respond"));
            Stubs.backend.drop = "channel/";
            new ChannelService(app, list, false).list();
            assertTrue(list.await().error.endsWith("failed to respond"));
            Stubs.backend.drop = "payments/";
            new PaymentService(app, post, false).post(new JSONObject().put("user_id", 1));
            assertTrue(post.await().error.endsWith("failed to respond"));
        } finally {
            // Cleared in finally so later tests get answers again.
            Stubs.backend.drop = null;
        }
    }

    @Test
    public void cinemaFeedListsTheCinemasFilms() throws Exception {
        Answer answer = new Answer();
        // The cinema feed answers with a JSON object whose "value" array holds the films, two in
        // the stub.
        new SterKinekor(app, answer, false).getFeed();
        JSONArray films = ((JSONObject) answer.await().entity).getJSONArray("value");
        assertEquals(2, films.length());
        assertEquals("Desert Storm", films.getJSONObject(0).getString("Title"));
    }

    @Test
    public void movieDatabaseNeedsItsKey() throws Exception {
        Answer upcoming = new Answer();
        // With the key the stub expects, upcoming yields the results array of the answer.
        new LegacyMovie(app, upcoming, false).upcoming();
        assertEquals("Tomorrow's Tale", ((JSONArray) upcoming.await().entity).getJSONObject(0).getString("title"));

        // A different expected key makes the stub refuse; the message comes from the answer's
        // status_message, which is where LegacyMovie's failure handler reads it.
        Stubs.movieDatabase.apiKey("another-key");
        try {
            Answer refused = new Answer();
            new LegacyMovie(app, refused, false).popular();
            assertTrue(refused.await().error.startsWith("Invalid API key"));
        } finally {
            Stubs.movieDatabase.apiKey("stub-tmdb-key");
        }
    }

    @Test
    public void payfastAnswersThePaymentPage() throws Exception {
        JSONObject user = new JSONObject().put("id", 1).put("name", "Thandi").put("surname", "Mokoena")
                .put("email", "thandi@example.com").put("username", "thandi");
        // processTrans returns a map with one entry whose value is the payment page URL; its last
        // path segment must be a payment the stub has recorded, so a URL ending in "/p1" checks
        // for key "p1".
        Map<Integer, String> page = Payfast.processTrans(user);
        assertEquals(1, page.size());
        String url = page.values().iterator().next();
        assertTrue(url, url.startsWith("https://127.0.0.1:18443/eng/process/payment/"));
        assertTrue(Stubs.payfast.payments.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }

    /**
     * Waits for the answer and casts the entity; calling it again on the same answer returns at
     * once with the same object.
     */
    JSONObject single(Answer answer) throws Exception {
        return (JSONObject) answer.await().entity;
    }

    @Test
    public void userServiceRegistersRetrievesAndUpdates() throws Exception {
        JSONObject details = new JSONObject().put("name", "Lerato").put("surname", "Nkosi").put("username", "lerato")
                .put("email", "lerato@example.com").put("password", "lerato-pass");
        Answer registered = new Answer();
        // Registering yields the stored user with an id and one subscription entry.
        new UserService(app, registered, false).register(details);
        int id = single(registered).getInt("id");
        assertEquals(1, single(registered).getJSONArray("subscription").length());
        Answer again = new Answer();
        // The same details sent again are refused, with the answer naming the existing email.
        new UserService(app, again, false).register(details);
        assertEquals("A user with that email exists already", again.await().error);

        Answer retrieved = new Answer();
        new UserService(app, retrieved, false).retrieve("lerato@example.com");
        assertEquals(id, single(retrieved).getInt("id"));
        Answer updated = new Answer();
        new UserService(app, updated, false).updateUserDetails(id, new JSONObject().put("surname", "Dlamini"));
        assertEquals("Dlamini", single(updated).getString("surname"));
        Answer user = new Answer();
        // Reading the user back separately shows the update was stored, not just echoed in the
        // put's answer.
        new UserService(app, user, false).getUser(id);
        assertEquals("Dlamini", single(user).getString("surname"));
    }

    @Test
    public void movieServiceListsAndControlsPlayback() throws Exception {
        Answer list = new Answer();
        new MovieService(app, list, false).list();
        assertEquals(3, ((JSONArray) list.await().entity).length());

        Answer play = new Answer(), pause = new Answer(), resume = new Answer(), stop = new Answer(), refused = new Answer();
        // Each control call answers with the movie's new state, so the sequence walks through
        // playing, paused, playing and stopped.
        new MovieService(app, play, false).playMovie(3);
        assertEquals("playing", single(play).getString("state"));
        new MovieService(app, pause, false).pauseMovie(3);
        assertEquals("paused", single(pause).getString("state"));
        new MovieService(app, resume, false).resumeMovie(3);
        assertEquals("playing", single(resume).getString("state"));
        new MovieService(app, stop, false).stopMovie(3);
        assertEquals("stopped", single(stop).getString("state"));
        // Resuming a stopped movie is refused with a message naming its state.
        new MovieService(app, refused, false).resumeMovie(3);
        assertEquals("Movie 3 is stopped", refused.await().error);
    }

    @Test
    public void paymentsAndPaymentLogsAreStored() throws Exception {
        Answer payment = new Answer(), log = new Answer(), updated = new Answer(), missing = new Answer();
        new PaymentService(app, payment, false).post(new JSONObject().put("user_id", 2).put("amount", "29.00"));
        assertEquals("29.00", single(payment).getString("amount"));
        int paymentId = single(payment).getInt("id");
        // Checks that the payment reached the stub's store, not only the answer.
        assertTrue(Stubs.backend.payments.stream().anyMatch(stored -> stored.optInt("id") == paymentId));

        new PaymentLogService(app, log, false).save(new JSONObject().put("payment_id", 77).put("status", "CREATED"));
        int id = single(log).getInt("id");
        // The update sends only status, yet the answer still carries payment_id 77, so fields that
        // aren't sent are kept.
        new PaymentLogService(app, updated, false).update(id, new JSONObject().put("status", "COMPLETE"));
        assertEquals("COMPLETE", single(updated).getString("status"));
        assertEquals(77, single(updated).getInt("payment_id"));
        // An unknown log id reaches failed with the server's not-found message.
        new PaymentLogService(app, missing, false).update(99999, new JSONObject().put("status", "COMPLETE"));
        assertEquals("Payment log 99999 not found", missing.await().error);
    }
}
