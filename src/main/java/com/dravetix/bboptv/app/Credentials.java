/*
 * Sends the typed email and password to UserService.signin and acts on the answer. A JSON object
 * with an "error" key is shown as a snackbar, and any other object is saved as the logged-in user
 * before Home replaces this screen. Transport failures take the same snackbar path through failed.
 */
package com.dravetix.bboptv.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravetix.bboptv.api.UserService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.helper.AppPreferencesManager;
import com.dravetix.bboptv.app.helper.ui.CustomActivity;
import com.dravetix.bboptv.app.helper.ui.SnackbarFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: signs the user in, stores the returned user for the subscription checks and opens
 * Home.
 */
public class Credentials extends CustomActivity implements ServiceListener {

    EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credentials);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        setTouchNClick(R.id.sign_in);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.sign_in) {
            try {
                JSONObject credentials = new JSONObject();
                // Only the email is trimmed; the password goes as typed, so surrounding spaces
                // count.
                credentials.put("email", email.getText().toString().trim());
                credentials.put("password", password.getText().toString());
                // This activity is both context and listener, so the answer comes back to
                // completed or failed below.
                new UserService(this, this, true).signin(credentials);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void completed(Object entity) {
        JSONObject user = (JSONObject) entity;

        // An answer carrying an error key arrives through completed, not failed, and is shown as
        // an error instead of being saved.
        if (user.has("error")) {
            showError(user.optString("error"));
        } else {
            new AppPreferencesManager(this).setLoggedInUser(user);
            startActivity(new Intent(this, Home.class));
            // finish removes the sign-in screen, so Back from Home leaves the app instead of
            // returning here.
            finish();
        }
    }

    @Override
    public void failed(ServiceException e) {
        showError(e.getMessage());
    }

    private void showError(String message) {
        SnackbarFactory.make(message, SnackbarFactory.Type.ERROR, findViewById(android.R.id.content), this).show();
    }
}
