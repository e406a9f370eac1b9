/*
 * Builds a four-page intro pager and wires four buttons to the ways in. Email registration builds
 * an AppUser at once. Facebook fills one asynchronously: first a login result, then a Graph "me"
 * request. Google fills one in the API client's onConnected callback. Every registration path ends
 * in openRegister, which stores the user before starting RegisterActivity. The Facebook path only
 * completes because onActivityResult forwards results to the same callbackManager created in
 * onCreate.
 */
package com.driver.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.driver.apps.R;
import com.driver.apps.fragment.FragmentPageSlide1;
import com.driver.apps.fragment.FragmentPageSlide2;
import com.driver.apps.fragment.FragmentPageSlide3;
import com.driver.apps.fragment.FragmentPageSlide4;
import com.driver.apps.model.AppUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.viewpagerindicator.LoopingCirclePageIndicator;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The intro: slides FragmentPageSlide1-4 and the ways in. Sign in opens SignActivity; the three
 * registrations store a new AppUser with its loginType (and the provider's details for Facebook
 * and Google) and open RegisterActivity with the matching "type".
 */
public class PageSlideActivity extends FragmentActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created once in onCreate; the Facebook login result reaches the registered callback only
     * when onActivityResult passes it through this same instance.
     */
    private CallbackManager callbackManager;
    /**
     * Built but not connected in onCreate; connect() is called only from the Google button, and a
     * successful connection continues in onConnected.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_slide);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter creates each slide fragment on demand from its position, and getCount fixes
        // the pager at four pages.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FragmentPageSlide1();
                    case 1:
                        return new FragmentPageSlide2();
                    case 2:
                        return new FragmentPageSlide3();
                    // Position 3 and any other position land here, so getItem never returns null.
                    default:
                        return new FragmentPageSlide4();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
        ((LoopingCirclePageIndicator) findViewById(R.id.pageIndicator)).setViewPager(pager);
        // The activity itself handles all four buttons; onClick dispatches by view id.
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.buttonDone).setOnClickListener(this);
        findViewById(R.id.buttonFacebook).setOnClickListener(this);
        findViewById(R.id.buttonGooglePlus).setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();
        // The Plus scope is what getCurrentPerson and the account-name lookup in onConnected rely
        // on.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                startActivity(new Intent(this, SignActivity.class));
                break;
            case R.id.buttonDone:
                // Email registration needs no provider data, so only loginType is set before the
                // user is stored.
                AppUser appUser = new AppUser();
                appUser.loginType = AppUser.LOCAL_LOGIN_TYPE;
                openRegister(appUser, "Email");
                break;
            case R.id.buttonFacebook:
                registerWithFacebook();
                break;
            case R.id.buttonGooglePlus:
                // Starts an asynchronous connect; registration continues in onConnected, and
                // nothing happens in onConnectionFailed.
                mGoogleApiClient.connect();
                break;
            default:
                break;
        }
    }

    /**
     * Stores appUser before starting RegisterActivity so the new screen can find it; type is one
     * of "Email", "Facebook" or "Google Plus".
     */
    private void openRegister(AppUser appUser, String type) {
        AppUser.storeAppUser(appUser);
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void registerWithFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The login only yields a token; the profile fields come from this second,
                // asynchronous Graph request.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // When the Graph call fails the object is null, so no user is stored and
                        // no screen opens.
                        if (object != null) {
                            AppUser appUser = new AppUser();
                            appUser.loginType = AppUser.SOCIAL_FACEBOOK_TYPE;
                            // optString returns an empty string for a missing field, so an account
                            // that shares no e-mail still registers with an empty emailId.
                            appUser.socialId = object.optString("id");
                            appUser.firstName = object.optString("first_name");
                            appUser.lastName = object.optString("last_name");
                            appUser.userFullName = object.optString("name");
                            appUser.emailId = object.optString("email");
                            openRegister(appUser, "Facebook");
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // This explicit fields list is what makes the Graph response carry the fields
                // copied in onCompleted.
                parameters.putString("fields", "id,name,birthday,email,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        // Starts the login UI; its result comes back through onActivityResult and then the
        // callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void onConnected(Bundle bundle) {
        // When no profile is available this is null, and nothing is stored or opened.
        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (person != null) {
            AppUser appUser = new AppUser();
            appUser.loginType = AppUser.SOCIAL_GOOGLE_PLUS_TYPE;
            appUser.socialId = person.getId();
            appUser.firstName = person.getName().getGivenName();
            appUser.lastName = person.getName().getFamilyName();
            appUser.userFullName = person.getDisplayName();
            appUser.avatarUrl = person.getImage().getUrl();
            // The e-mail comes from the account API, not from the Person.
            appUser.emailId = Plus.AccountApi.getAccountName(mGoogleApiClient);
            openRegister(appUser, "Google Plus");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook SDK so registerWithFacebook's callback fires; without
        // this line Facebook sign-up never completes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
