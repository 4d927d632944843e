/*
 * Launches the app as the launcher does and signs in through the Credentials form against the
 * stubs. The setup also checks that the manifest's launch intent names Credentials and that the
 * email field is shown. One test expects Home to start, the stored user id to be 1 and Credentials
 * to finish. The other expects the server's error in a snackbar, with nothing started and the
 * activity still open.
 */
package com.dravetix.bboptv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dravetix.bboptv.app.helper.AppPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Stubs;

/** The launcher signs in and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    /**
     * Built afresh in launch for every test.
     */
    Credentials activity;

    @Before
    public void launch() throws Exception {
        Stubs.start();
        Wait.forgetSnackbars();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dravetix.bboptv.app");
        assertEquals(Credentials.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(Credentials.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email).getVisibility());
    }

    /**
     * Types into both fields, then taps sign in. The answer arrives later on the main looper, so
     * callers wait for its effect.
     */
    private void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void signingInStoresTheUserAndOpensHome() throws Exception {
        signIn("thandi@example.com", "thandi-pass");
        assertEquals(Home.class.getName(), Wait.started(activity).getComponent().getClassName());
        assertEquals(1, new AppPreferencesManager(activity).getLoggedInUser().getInt("id"));
        // Credentials finishes after starting Home; the wrong-password test checks that it stays
        // open instead.
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        signIn("thandi@example.com", "not-her-password");
        Wait.snackbar(activity, "Wrong email or password");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
