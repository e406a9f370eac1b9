/*
 * Signs a driver in by email and password, by Facebook or by Google+, posts the credentials or the
 * social profile to a server endpoint built from string resources, and on a success reply copies
 * the returned record into an AppUser, stores it and opens the next activity. Facebook results
 * come back through onActivityResult into callbackManager. Google+ runs a connect-and-resolve loop
 * across googlePlusSignInActivity, onConnectionFailed, resolveSignInError and onActivityResult,
 * steered by the mIntentInProgress and mSignInClicked flags, and ends in onConnected. A shared
 * loading dialog is shown before each request and dismissed in its callbacks, and one click-sound
 * player is created in initUI and released in onDestroy.
 */
package com.driver.apps.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the Google API connection callbacks so the client built in onCreate reports its
 * connect results back to this activity.
 */
public class SignActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	EditText edit_mail, edit_password;
	Button btnLogin;
	private Button buttonCancel;
	private CallbackManager callbackManager;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code passed when launching the Google resolution intent and matched in
	 * onActivityResult.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * Last failed connection result that had a resolution, kept so a later tap can launch that
	 * resolution directly.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * True while a resolution activity is open, so onConnectionFailed neither overwrites the
	 * stored result nor launches a second resolution.
	 */
	private boolean mIntentInProgress;
	/**
	 * Set by the user's Google tap and cleared on connect or on a cancelled resolution; only while
	 * it is true does onConnectionFailed start a resolution itself.
	 */
	private boolean mSignInClicked;
	/**
	 * Filled by whichever login path succeeds and then stored through AppUser.storeAppUser.
	 */
	private AppUser appUser = null;
	/**
	 * Built at field initialisation with this activity as its context, before onCreate runs.
	 */
	NetLoadingDailog dlg = new NetLoadingDailog(this);
	private MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Entry animation pair; onBackPressed plays the mirrored pair on the way out.
		overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_right_out);
		setContentView(R.layout.activity_sign);
		appUser = new AppUser();
		// Must exist before loginUsingFacebook registers with it and before onActivityResult
		// forwards results to it.
		callbackManager = CallbackManager.Factory.create();
		// The client is only built here; connect is first called from resolveSignInError or after
		// a resolution returns.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addScope(Plus.SCOPE_PLUS_PROFILE).build();
		initUI();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook manager first, whatever its request code; only
		// RC_SIGN_IN results then go on to the Google branch.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// A cancelled resolution clears mSignInClicked, so later connection failures are only
			// stored and do not reopen the resolution screen.
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			} else {
				mIntentInProgress = false;
				Log.v("", "isConnecting=" + mGoogleApiClient.isConnecting());
				// Skips connect while a connect is already in flight.
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	void initUI() {
		// One player serves every button; the login button plays it inside loginUser rather than
		// in its listener.
		mp = MediaPlayer.create(SignActivity.this, R.raw.button_push);
		edit_mail = (EditText) findViewById(R.id.edit_email);
		edit_password = (EditText) findViewById(R.id.edit_password);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mp.start();
				onBackPressed();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginUser();
			}
		});
		
		TextView textForgotPassword= (TextView)findViewById(R.id.textViewForgotPassword);
		textForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mp.start();
				Intent intent=new Intent(SignActivity.this,RecoverPasswordActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout customBtnFacebook = (RelativeLayout) this.findViewById(R.id.buttonFacebook);
		customBtnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mp.start();
				loginUsingFacebook();
			}
		});
		RelativeLayout customBtnGoogle = (RelativeLayout) this.findViewById(R.id.buttonGooglePlus);
		customBtnGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mp.start();
				googlePlusSignInActivity();
			}
		});
	}

	private void loginUsingFacebook() {
		// The callback is registered on each tap. Only success acts, and cancel or error do
		// nothing, so no dialog appears until loginWithFacebook starts.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				loginWithFacebook(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
			}
		});
		// The login result returns through onActivityResult to callbackManager, which then calls
		// the registered callback.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_friends", "public_profile"));
	}

	/**
	 * Shows the shared loading dialog for true and dismisses it for false; every request path
	 * calls it on both sides.
	 */
	public void showLoadingDialog(boolean isShow) {
		if (isShow)
			dlg.loading();
		else
			dlg.dismissDialog();
	}

	private void googlePlusSignInActivity() {
		// Ignores taps while a connect is already running.
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}
	}

	/**
	 * Launches the stored result's resolution when it has one. Otherwise (no stored result, no
	 * resolution, or a failed launch) it clears mIntentInProgress and connects. Trace of a first
	 * tap: the result is null, so it connects; the connect fails with a resolution;
	 * onConnectionFailed stores it and, since mSignInClicked is true, calls back here; this time
	 * the resolution is launched.
	 */
	private void resolveSignInError() {
		Log.v("", "mConnectionResult=" + mConnectionResult);
		if (mConnectionResult != null) {
			if (mConnectionResult.hasResolution())
				try {
					mIntentInProgress = true;
					mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			else {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		} else {
			mIntentInProgress = false;
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs after any successful connect, both a fresh one and one following a resolution, and
		// fetches the profile at once.
		mSignInClicked = false;
		loginWithGooglePlus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects when the screen stops. mConnectionResult is kept, so the next tap resolves
		// the stored result without connecting first.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the click-sound player created in initUI.
		mp.release();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.v("", "result=" + result);
		// A failure with no resolution only shows the Play Services error dialog; the stored
		// result stays as it was.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
			return;
		}
		// While a resolution screen is open, further failures are ignored.
		if (!mIntentInProgress) {
			mConnectionResult = result;
			if (mSignInClicked) {
				resolveSignInError();
			}
		}
	}

	private void loginUser() {
		try {
			mp.start();
			String email = edit_mail.getText().toString().trim();
			String password = edit_password.getText().toString().trim();
			// Clears both highlights, then highlights just the field that failed validation.
			edit_mail.setSelected(false);
			edit_password.setSelected(false);
			// Email is checked first, so when both fields are empty only the email message is
			// shown.
			if (email.equals("")) {
				Toast.makeText(SignActivity.this, "Debe enviar la entrada!", Toast.LENGTH_LONG).show();
				edit_mail.setSelected(true);
				return;
			} else if (password.equals("")) {
				Toast.makeText(SignActivity.this, "Usted debe ingresar la contraseña!", Toast.LENGTH_LONG).show();
				edit_password.setSelected(true);
				return;
			}
			showLoadingDialog(true);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			params.put("password", password);
			// The key comes from AppConstants and is sent with every login request in this class.
			params.put("key", AppConstants.getMD5Key(SignActivity.this));
			params.put("deviceType", "A");
			// Unix time in whole seconds; for example 12,345,678 ms becomes "12345".
			params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
			// Endpoint URL is the base URL resource joined with the login action resource.
			String url = getResources().getString(R.string.BASE_DRIVER_APP_URL) + getResources().getString(R.string.ACTION_LOGIN_USER);
			APIController.processJsonObjectRequest(SignActivity.this, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					showLoadingDialog(false);
					AppLogger.printLog("Login User : " + response.toString());

					// Success needs a "list" object, status "success" in any case, and the code as
					// the string "200"; any other reply shows the server's "message" text.
					if (response == null || !response.has("list") || !response.optString("status").equalsIgnoreCase("success")
							|| !response.optString("code").equalsIgnoreCase("200")) {
						Toast.makeText(SignActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
						return;
					} else {
						JSONObject userObject = response.optJSONObject("list");
						appUser.userId = userObject.optString("driverId");
						appUser.userFullName = userObject.optString("name");
						appUser.firstName = userObject.optString("fName");
						appUser.lastName = userObject.optString("lName");
						appUser.emailId = userObject.optString("email");
						// The password is read again from the field without trimming, not taken
						// from the trimmed value that was sent.
						appUser.password = edit_password.getText().toString();
						appUser.avatarUrl = userObject.optString("image");
						appUser.dateOfBirthString = userObject.optString("dob");
						// A dob that is empty or not in yyyy-MM-dd gives an age of "0" through
						// getAge.
						appUser.age = Integer.toString(getAge(appUser.dateOfBirthString));
						appUser.phone1 = userObject.optString("phoneNo1");
						appUser.phone2 = userObject.optString("phoneNo2");
						appUser.population = userObject.optString("population");
						appUser.provincia = userObject.optString("stateId");
						appUser.loginType = "local";
						appUser.isLoggedIn = true;
						appUser.isSignupComplete = true;
						AppUser.storeAppUser(appUser);
						// ETestType.isTestTypeAvailable picks MainActivity or
						// SelectPermissionActivity. Both intents clear the task, so Back does not
						// return to this screen.
						if(ETestType.isTestTypeAvailable(SignActivity.this)){
						Intent intent = new Intent(SignActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("type", "Email");
						startActivity(intent);
						finish();
						}else{
							
							Intent intent = new Intent(SignActivity.this, SelectPermissionActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("type", "Email");
							startActivity(intent);
							finish();
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showLoadingDialog(false);
					error.printStackTrace();
					// Every Volley error, network or HTTP, shows the same invalid-credentials
					// message.
					Toast.makeText(SignActivity.this, "No válida de correo electrónico o contraseña!", Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			showLoadingDialog(false);
			Toast.makeText(SignActivity.this, "No válida de correo electrónico o contraseña!", Toast.LENGTH_LONG).show();
		}
	}

	private void loginWithFacebook(AccessToken token) {
		showLoadingDialog(true);
		// Asks the Graph API for the signed-in user's profile asynchronously with the fields set
		// below; the callback then posts that profile to the social signup endpoint.
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(final JSONObject object, GraphResponse graphResponse) {
				Log.e("facebookuserinfo", String.valueOf(object));
				if (object != null) {
					String url = getResources().getString(R.string.BASE_DRIVER_APP_URL) + getResources().getString(R.string.ACTION_SOCIAL_SIGNUP);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("key", AppConstants.getMD5Key(SignActivity.this));
					params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
					params.put("socialId", object.optString("id"));
					params.put("fName", object.optString("first_name"));
					params.put("lName", object.optString("last_name"));
					params.put("email", object.optString("email"));
					// Marks the request as Facebook; the Google path sends "g" to the same
					// endpoint.
					params.put("loginfrom", "f");
					params.put("deviceType", "A");
					APIController.processJsonObjectRequest(SignActivity.this, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
						
						@Override
						public void onResponse(JSONObject response) {
							showLoadingDialog(false);
							AppLogger.printLog("Facbook Login : " + response.toString());
							// A reply that is not a success dismisses the dialog and shows
							// nothing.
							if (response != null && response.optString("status").equalsIgnoreCase("success") && response.optString("code").equalsIgnoreCase("200")) {
								JSONObject userObject = response.optJSONObject("list");
								// Only existing accounts are signed in. optBoolean returns false
								// when isNewUser is missing, so a missing flag counts as existing.
								// New users get the email_not_exists message and nothing is
								// stored.
								if (userObject.optBoolean("isNewUser") == false) {		
									appUser.userId = userObject.optString("driverId");
									appUser.socialId = object.optString("id");
									appUser.firstName = userObject.optString("fName");
									appUser.lastName = userObject.optString("lName");
									appUser.userFullName = userObject.optString("name");
									appUser.emailId = userObject.optString("email");
									appUser.dateOfBirthString = userObject.optString("dob");
									appUser.age = Integer.toString(getAge(appUser.dateOfBirthString));
									appUser.avatarUrl = userObject.optString("image");
									appUser.phone1= userObject.optString("phoneNo1");
									appUser.phone2= userObject.optString("phoneNo2");
									appUser.population = userObject.optString("population");
									appUser.provincia = userObject.optString("stateId");
									appUser.loginType = "f";
									appUser.isLoggedIn = true;
									appUser.isSignupComplete = true;
									AppUser.storeAppUser(appUser);

									// Unlike the email path, this intent sets no task-clearing
									// flags and skips the test-type check.
									Intent intent = new Intent(SignActivity.this, SelectPermissionActivity.class);
									intent.putExtra("type", "Facebook");
									startActivity(intent);
									finish();
								} else {
									AppUtility.showToastMessage(SignActivity.this,getResources().getString(R.string.email_not_exists));
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors only dismiss the dialog, with no message.
							showLoadingDialog(false);
						}
					});
				} else {
					// A null profile means the Graph request failed, so the dialog is dismissed
					// and the invalid-credentials message is shown.
					showLoadingDialog(false);
					Toast.makeText(SignActivity.this, "No válida de correo electrónico o contraseña!", Toast.LENGTH_LONG).show();
				}
			}
		});

		Bundle parameters = new Bundle();
		// Limits the Graph response to these fields; the callback reads only id, first_name,
		// last_name and email.
		parameters.putString("fields", "id,name,birthday,email,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Runs from onConnected. If no current person is available it does nothing and shows no
	 * dialog. The email comes from the signed-in account name, not from the profile.
	 */
	private void loginWithGooglePlus() {
		try {
			AppLogger.printLog("PeopleApi : " + Plus.PeopleApi.getCurrentPerson(mGoogleApiClient));
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				String personName = currentPerson.getDisplayName();
				String fName = currentPerson.getName().getGivenName();
				String lName = currentPerson.getName().getFamilyName();
				String photourl = currentPerson.getImage().getUrl();
				// Return value is discarded.
				currentPerson.getUrl();
				final String googleid = currentPerson.getId();
				String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				showLoadingDialog(true);
				String url = getResources().getString(R.string.BASE_DRIVER_APP_URL) + getResources().getString(R.string.ACTION_SOCIAL_SIGNUP);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", AppConstants.getMD5Key(SignActivity.this));
				params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
				params.put("socialId", googleid);
				params.put("fName", fName);
				params.put("lName", lName);
				params.put("email", email);
				// Only the Google path sends a photo URL.
				params.put("photoUrl", photourl);
				params.put("loginfrom", "g");
				params.put("deviceType", "A");
				APIController.processJsonObjectRequest(SignActivity.this, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						showLoadingDialog(false);
						AppLogger.printLog("Google+ Login : " + response);
						// Same success test as the Facebook path; a non-success reply dismisses
						// the dialog silently.
						if(response!=null && response.optString("status").equalsIgnoreCase("success") && response.optString("code").equalsIgnoreCase("200")){
							JSONObject userObject = response.optJSONObject("list");
							// As with Facebook, a new user is told the email does not exist and is
							// not stored.
							if (userObject.optBoolean("isNewUser") == false) {
								appUser.userId = userObject.optString("driverId");
								appUser.socialId=googleid;
								appUser.firstName = userObject.optString("fName");
								appUser.lastName = userObject.optString("lName");
								appUser.userFullName = userObject.optString("name");
								appUser.emailId = userObject.optString("email");
								appUser.dateOfBirthString = userObject.optString("dob");
								appUser.age = Integer.toString(getAge(appUser.dateOfBirthString));
								appUser.avatarUrl = userObject.optString("image");
								appUser.phone1= userObject.optString("phoneNo1");
								appUser.phone2= userObject.optString("phoneNo2");
								appUser.population = userObject.optString("population");
								appUser.provincia = userObject.optString("stateId");
								appUser.loginType = "g";
								appUser.isLoggedIn = true;
								appUser.isSignupComplete = true;
								AppUser.storeAppUser(appUser);
								
								Intent intent = new Intent(SignActivity.this, SelectPermissionActivity.class);
								intent.putExtra("type", "Google Plus");
								startActivity(intent);
								finish();
							}else{
								AppUtility.showToastMessage(SignActivity.this, getResources().getString(R.string.email_not_exists));
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showLoadingDialog(false);
					}
				});
				// Logged after the request is queued, before any reply arrives.
				Log.e("imppp", personName + "-" + photourl + "-" + email);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showLoadingDialog(false);
		}
	}
	
	/**
	 * Parses a yyyy-MM-dd date and returns whole years since it, or 0 on any failure. Example:
	 * born in August, now March, 24 calendar years later gives 24, then minus 1 because March
	 * comes before August, so 23.
	 */
	public int getAge(String dateOfBirthString){
		int age=0;
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date dateOfBirth=sdf.parse(dateOfBirthString);
			Calendar born = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			// Any parse failure, including an empty string, throws before this check and leaves
			// age at 0.
			if (dateOfBirth != null) {
				now.setTime(new Date());
			    born.setTime(dateOfBirth);
			    if (born.after(now)) {
			        // Thrown inside the try and caught below, so a future date also returns 0.
			        throw new IllegalArgumentException("Can't be born in the future");
			    }
			    age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);

			    // If birthday has not occurred yet this year, subtract 1.
			    if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
			            && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))  {
			        age--;
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return age;
	}
}
