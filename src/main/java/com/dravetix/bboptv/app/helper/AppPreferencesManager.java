/*
 * Stores the first-launch flag, a device id and the logged-in user, as JSON text, in one private
 * SharedPreferences file. The constructor opens the file and keeps one editor. Each setter writes
 * through that editor and calls commit, which saves synchronously before returning.
 */
package com.dravetix.bboptv.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferencesManager {

    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // SharedPref file name
    private static final String PREF_NAME = "boptv-app-storage";

    // All Shared Preferences Keys
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public static final String DEVICEID = "DeviceId";

    public static final String LOGGED_IN_USER = "user";


    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public AppPreferencesManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).commit();
    }

    public String getDeviceId() {
        return pref.getString(DEVICEID, "");
    }

    public void setDeviceId(String id){
        editor.putString(DEVICEID, id).commit();
    }

    public void setLoggedInUser(JSONObject user) {
        editor.putString(LOGGED_IN_USER, user.toString()).commit();
    }

    public JSONObject getLoggedInUser() throws JSONException {
        // With no stored user, the "{}" default yields an empty object. Stored text that is not a
        // JSON object throws JSONException.
        return new JSONObject(pref.getString(LOGGED_IN_USER, "{}"));
    }

    public void clearUser() {
        editor.remove(LOGGED_IN_USER).commit();
    }

}
