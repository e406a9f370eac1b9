/*
 * Lets the signed-in user edit their first and last name, email, province, population and,
 * optionally, password, then posts the changes to the server. onCreateView reads the cached
 * AppUser, fills the form and hooks the host MainActivity's edit button. A tap checks connectivity
 * and runs validate, which copies the trimmed inputs into the String fields. It then runs
 * updateUserProfile, which builds the POST parameters from those fields. On a success reply,
 * updateProfileDataToLocal writes the same values back into AppUser, stores it and refreshes the
 * name the activity shows, and a loading dialog covers the request until a reply or error arrives.
 */
package com.driver.apps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.model.AppUser;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;
import com.parse.ParseObject;

import java.util.HashMap;

import org.json.JSONObject;

public class EditProfileFragment extends Fragment {
	public static int MainWnd_Fragment_ID = 10;
	private View mFragementView;
	private EditText editTextName, edtxtLastName, editTextEmail, editTextUsername, editTextPassword, editTextPoblacion,
			editTextProvincia, editTextRepeatPassword;

	private AppUser appUser = null;
	/**
	 * Filled by setProfileData and overwritten by validate. updateUserProfile and
	 * updateProfileDataToLocal read email, password, provincia and poblacion from here, so
	 * validate has to run before them, as it does in the click handler.
	 */
	private String name, lastName, email, userName, password, confirmPassword, provincia;
	/**
	 * Taken from AppUser when the view is created, sent as driverId, and written back unchanged
	 * after a successful update.
	 */
	private String userId = "";
	private String poblacion = "";
	ParseObject userObject;
	NetLoadingDailog dlg;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragementView = inflater.inflate(R.layout.fragment_editprofile, container, false);
		appUser = AppUser.getAppUser();
		// AppUser is read before initUI, because setProfileData fills the form from appUser.
		userId = appUser.userId;
		initUI();
		dlg = new NetLoadingDailog(getActivity());
		return mFragementView;
	}

	/**
	 * Initialize UI related references
	 */
	private void initUI() {
		editTextName = (EditText) mFragementView.findViewById(R.id.editTextName);
		edtxtLastName = (EditText) mFragementView.findViewById(R.id.edtxtLastName);
		editTextEmail = (EditText) mFragementView.findViewById(R.id.editTextEmail);
		editTextUsername = (EditText) mFragementView.findViewById(R.id.editTextUsername);
		editTextPassword = (EditText) mFragementView.findViewById(R.id.editTextPassword);
		editTextRepeatPassword = (EditText) mFragementView.findViewById(R.id.editTextRepeatPassword);
		editTextProvincia = (EditText) mFragementView.findViewById(R.id.editTextProvincia);
		editTextPoblacion = (EditText) mFragementView.findViewById(R.id.editTextPoblacion);
		setProfileData();
		// Only a MainActivity host gets the listener; under any other activity the form has no
		// submit action. Each new view replaces the listener an earlier one set on the same
		// button.
		try {
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).buttonEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When offline, nothing is validated or sent and only a toast appears.
						if (AppUtility.isDeviceOnline(getActivity())) {
							if (validate()) {
								updateUserProfile();
							}
						} else {
							AppUtility.showToastMessage(getActivity(), "No internet connection !");
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The password fields are left empty, so an untouched form passes validation without sending a
	 * password.
	 */
	private void setProfileData() {
		name = appUser.firstName;
		lastName = appUser.lastName;
		email = appUser.emailId;
		provincia = appUser.provincia;
		poblacion = appUser.population;
		editTextName.setText(name);
		edtxtLastName.setText(lastName);
		editTextEmail.setText(email);
		editTextProvincia.setText(provincia);
		editTextPoblacion.setText(poblacion);
	}

	public void showLoadingDialog(boolean isShow) {
		if (isShow) {
			dlg.loading();
		} else {
			dlg.dismissDialog();
		}
	}

	/**
	 * Returns true only when first and last name are non-empty, the email matches
	 * Patterns.EMAIL_ADDRESS, and the password is either empty or at least six characters and
	 * equal to the repeat. Each failed check shows its own toast, and an empty first or last name
	 * both show validate_name.
	 */
	private boolean validate() {
		boolean isValid = false;
		try {
			name = editTextName.getText().toString().trim();
			lastName = edtxtLastName.getText().toString().trim();
			email = editTextEmail.getText().toString().trim();
			password = editTextPassword.getText().toString().trim();
			confirmPassword = editTextRepeatPassword.getText().toString().trim();
			provincia = editTextProvincia.getText().toString().trim();
			poblacion = editTextPoblacion.getText().toString().trim();
			if (name != null && name.length() > 0) {
				if (lastName != null && lastName.length() > 0) {
					if (email != null && email.length() > 0 && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						// An empty password returns true at once, so the repeat field is never
						// compared: a password of "" with a repeat of "abc" passes.
						if (TextUtils.isEmpty(password)) {
							return true;
						}
						// Length is counted after trimming, so "  abc12 " becomes "abc12", five
						// characters, and fails.
						if (password != null && password.length() >= 6) {
							if (password.equals(confirmPassword)) {
								isValid = true;
							} else {
								isValid = false;
								AppUtility.showToastMessage(getActivity(),
										getActivity().getResources().getString(R.string.validate_password_confirmpassword));
							}
						} else {
							isValid = false;
							AppUtility.showToastMessage(getActivity(),
									getActivity().getResources().getString(R.string.validate_password_length));
						}
					} else {
						isValid = false;
						AppUtility.showToastMessage(getActivity(), getActivity().getResources().getString(R.string.validate_email));
					}
				} else {
					isValid = false;
					AppUtility.showToastMessage(getActivity(), getActivity().getResources().getString(R.string.validate_name));
				}

			} else {
				isValid = false;
				AppUtility.showToastMessage(getActivity(), getActivity().getResources().getString(R.string.validate_name));
			}
		} catch (Exception e) {
			// Any exception here shows a generic toast and returns false.
			e.printStackTrace();
			AppUtility.showToastMessage(getActivity(), getActivity().getResources().getString(R.string.validate_user_data));
		}
		return isValid;
	}

	/**
	 * Update User Profile
	 */
	private void updateUserProfile() {
		try {
			showLoadingDialog(true);
			// The endpoint is the base URL string resource with the update action resource
			// appended.
			String url = getActivity().getResources().getString(R.string.BASE_DRIVER_APP_URL)
					+ getActivity().getResources().getString(R.string.ACTION_UPDATE_USER_PROFILE);
			HashMap<String, String> params = new HashMap<>();
			params.put("key", AppConstants.getMD5Key(getActivity()));
			// Unix time in seconds: 1234567 ms becomes "1234".
			params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
			params.put("driverId", userId);
			params.put("email", email);
			// The names are read again from the views instead of from name and lastName, which
			// validate trimmed from the same views.
			params.put("fName", editTextName.getText().toString().trim());
			params.put("lName", edtxtLastName.getText().toString().trim());
			params.put("stateId", provincia);
			params.put("population", poblacion);
			// A blank password field sends no password key at all.
			if (password != null && password.length() > 0) {
				params.put("password", password);
			}
			// The reply may come after the user has left this screen, so its toast uses the
			// application's context.
			final Context context = getActivity().getApplicationContext();
			APIController.processJsonObjectRequest(getActivity(), Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					showLoadingDialog(false);
					AppLogger.printLog("User Profile Update : " + response.toString());
					if (response != null) {
						// Both status "success" and code "200" must match, ignoring case; any
						// other reply only closes the dialog, with no message.
						if (response.optString("status").equalsIgnoreCase("success") && response.optString("code").equalsIgnoreCase("200")) {
							updateProfileDataToLocal(response);
							AppUtility.showToastMessage(context,
									context.getResources().getString(R.string.user_profile_update_successful));
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Errors close the dialog and show nothing.
					showLoadingDialog(false);
				}
			});
		} catch (Exception e) {
			// If building the request throws, the dialog opened at the start is closed here.
			showLoadingDialog(false);
			e.printStackTrace();
		}
	}

	/**
	 * Local data update
	 */
	private void updateProfileDataToLocal(JSONObject profileObject) {
		// Copies the values that were sent, not fields of the response, into appUser and persists
		// them. userFullName becomes first + " " + last, so "Ana" and "Ruiz" give "Ana Ruiz".
		try {
			appUser.emailId = email;
			appUser.firstName = editTextName.getText().toString().trim();
			appUser.lastName = edtxtLastName.getText().toString().trim();
			appUser.userFullName = appUser.firstName + " " + appUser.lastName;
			appUser.userId = userId;
			appUser.provincia = provincia;
			appUser.population = poblacion;
			// The stored password changes only when one was sent.
			if (password != null && password.length() > 0) {
				appUser.password = password;
			}
			AppUser.storeAppUser(appUser);
			// The cast throws if the host is not a MainActivity; the catch then skips the header
			// update, after storeAppUser has already run.
			MainActivity activity = (MainActivity) getActivity();
			activity.mUserName.setText(appUser.userFullName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
