package com.dravetix.bboptv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    @Test
    public void launcherStartsWithItsFields() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dravetix.bboptv.app");
        assertEquals(Credentials.class.getName(), launch.getComponent().getClassName());
        Credentials activity = Robolectric.buildActivity(Credentials.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email).getVisibility());
        assertNotNull(activity.findViewById(R.id.password));
        assertNotNull(activity.findViewById(R.id.sign_in));
    }
}
