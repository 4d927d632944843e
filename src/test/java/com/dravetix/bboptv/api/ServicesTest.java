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

/** The app's clients against the replacements in stubs/ (J29 and the outside servers). */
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

        public Answer await() throws Exception {
            Wait.until(() -> entity != null || error != null);
            return this;
        }
    }

    Application app;

    @Before
    public void start() throws Exception {
        Stubs.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void servicesLogInAndGetTheirData() throws Exception {
        Answer answer = new Answer();
        new ChannelService(app, answer, false).list();
        JSONArray channels = (JSONArray) answer.await().entity;
        assertEquals(3, channels.length());
        assertEquals("News Live", channels.getJSONObject(0).getString("channel_name"));
    }

    @Test
    public void refusedLoginAndServerErrorsReachFailed() throws Exception {
        Stubs.backend.serviceCredentials("bboptv-app", "another-secret");
        try {
            Answer list = new Answer();
            new ChannelService(app, list, false).list();
            assertEquals("Connection failed", list.await().error);
            Answer single = new Answer();
            new UserService(app, single, false).getUser(1);
            assertEquals("Invalid service credentials", single.await().error);
        } finally {
            Stubs.backend.serviceCredentials("bboptv-app", "stub-service-secret");
        }
        Answer missing = new Answer();
        new UserService(app, missing, false).getUser(99);
        assertEquals("User 99 not found", missing.await().error);
    }

    @Test
    public void cinemaFeedListsTheCinemasFilms() throws Exception {
        Answer answer = new Answer();
        new SterKinekor(app, answer, false).getFeed();
        JSONArray films = ((JSONObject) answer.await().entity).getJSONArray("value");
        assertEquals(2, films.length());
        assertEquals("Desert Storm", films.getJSONObject(0).getString("Title"));
    }

    @Test
    public void movieDatabaseNeedsItsKey() throws Exception {
        Answer upcoming = new Answer();
        new LegacyMovie(app, upcoming, false).upcoming();
        assertEquals("Tomorrow's Tale", ((JSONArray) upcoming.await().entity).getJSONObject(0).getString("title"));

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
        Map<Integer, String> page = Payfast.processTrans(user);
        assertEquals(1, page.size());
        String url = page.values().iterator().next();
        assertTrue(url, url.startsWith("https://127.0.0.1:18443/eng/process/payment/"));
        assertTrue(Stubs.payfast.payments.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }
}
