/*
 * Keeps the signed-in user's profile as one JSON string in DriverTestPreferenceManager under the
 * APP_USER key. storeAppUser writes the whole object with Gson, getAppUser builds a fresh instance
 * from that text, and resetAppUser overwrites it with a blank user. Changes made to a returned
 * user therefore last only once it is stored again.
 */
package com.driver.apps.model;

import com.driver.apps.util.AppLogger;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.google.gson.Gson;

import java.io.Serializable;

public class AppUser implements Serializable {

    public static final String APP_USER = "APP_USER";

    //Login types
    public static final String SOCIAL_FACEBOOK_TYPE = "f";
    public static final String SOCIAL_GOOGLE_PLUS_TYPE = "g";
    public static final String LOCAL_LOGIN_TYPE = "local";

    public String userId = null;
    public String socialId = null;
    public String emailId = null;
    public String password = null;
    public String userFullName = null;
    public String firstName = null;
    public String lastName = null;
    public String avatarUrl = null;
    public String age = null;
    public String dateOfBirthString = null;
    public String provincia = null;
    public String population = null;
    public String phone1 = null;
    public String phone2 = null;
    public String loginType = null;
    public boolean isLoggedIn = false;
    public boolean isSignupComplete = false;
    /**
     * Gson writes this nested test type into the same JSON, so the saved selection is kept with
     * the user record.
     */
    public ETestType eTestType = null;

    public static void storeAppUser(AppUser appUser) {
        try {
            Gson gson = new Gson();
            String userJson = gson.toJson(appUser);
            DriverTestPreferenceManager.setString(APP_USER, userJson);
            // The stored JSON holds the password, so it is not logged
            AppLogger.printLog("Store " + APP_USER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppUser getAppUser() {
        AppUser appUser = null;
        try {
            Gson gson = new Gson();
            // An empty default means nothing has been stored yet; Gson turns empty text into null,
            // and the check below replaces that with a blank user.
            String userJson = DriverTestPreferenceManager.getString(APP_USER, "");
            AppLogger.printLog("Get " + APP_USER);
            appUser = gson.fromJson(userJson, AppUser.class);
            if (appUser == null) {
                appUser = new AppUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null comes back only when reading or parsing throws.
        return appUser;
    }

    public static void resetAppUser() {
        try {
            storeAppUser(new AppUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
