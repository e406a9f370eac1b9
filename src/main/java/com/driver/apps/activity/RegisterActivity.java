/*
 * Runs a multi-step driver sign-up inside one ViewAnimator: the first step collects name, email,
 * password, phone and a birth month and year and registers the account on the server, and each
 * later step sends one profile value before moving on. Field checks run when a watched field loses
 * focus or gets the Done action, drawing a tick or minus image beside it, while the Done button
 * runs its own ordered checks and stops at the first failure. Registration and every profile
 * update post form parameters through APIController, with the loading dialog shown until the reply
 * or error arrives. The shared AppUser carries the login type, social details and the server's
 * driver id between steps, so registration has to succeed before any profile update can name the
 * driver. After the population step succeeds, SelectPermissionActivity opens in a fresh task and
 * this activity finishes.
 */
package com.driver.apps.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.model.AppUser;
import com.driver.apps.util.AnimationFactory;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * For registering user from email or facebook or google
 *
 */
public class RegisterActivity extends FragmentActivity implements View.OnFocusChangeListener,
		TextView.OnEditorActionListener, View.OnClickListener {

	/**
	 * Passed to AnimationFactory.flipTransition on every step change made by setNavigation.
	 */
	public static final int FLIP_ANIMATION_DURATION = 200;

	private Button btnYes;
	private Button btnNo;
	private Button btnRegister;
	private Button buttonCancel;
	private Button btnForward;
	private Button btnBack;
	/**
	 * Filled from string-array resources in initUI and used as spinner data; the first month entry
	 * counts as the unselected placeholder, and the forward buttons reject position 0 of the
	 * permission, permission time and province spinners.
	 */
	String[] permissions;
	String[] permissionTimes;
	String[] provinces;
	String[] months;
	/**
	 * Age as text, computed by getAge during Done validation and copied into appUser.age, which
	 * registerUser sends.
	 */
	public String age_string = "";
	/**
	 * Birth date as yyyy-MM-dd, set during Done validation and sent as the dob parameter by
	 * registerUser.
	 */
	public String dateOfBirthString = "";

	/**
	 * Shown and dismissed only through showLoadingDialog, which wraps every server request.
	 */
	NetLoadingDailog dlg = new NetLoadingDailog(this);

	private EditText editTextName;
	private EditText editTextSurname;
	private EditText editTextEmail;
	private EditText editTextPassword;
	private EditText editTextNumber;
	private EditText editTextDrivingSchool;
	private EditText editPopulation, editTextPhoneNumberLast;

	private Spinner spinnerPermission;
	private Spinner spinnerPermissionTime;
	private Spinner spinnerCities;
	private Spinner spinnerMonth;
	private Spinner spinnerYear;

	private ImageView imageSurname;
	private ImageView imageEmail;
	private ImageView imageYear;
	private ImageView imagePassword;
	private ImageView imageNumber;

	private ViewAnimator viewAnimator;
	private Button btnForwardFive;
	private Button btnBackFive;
	private Button btnBackSix;
	private Button btnForwardSix;
	private Button btnBackSeven;
	private Button btnForwardSeven;
	private Button btnBackEight;
	private Button btnForwardEight;
	private Button btnBackTen;
	private Button btnForwardTen;

	/**
	 * Read from the type intent extra in initUI; validateInputFields applies the password length
	 * rule only when it equals Email, ignoring case.
	 */
	private String type = "";
	/**
	 * Shared user record; its loginType chooses the local or social flow, and a successful
	 * registration stores the driverId that updateTypeInfo later sends.
	 */
	private AppUser appUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		// initUI reads appUser.loginType, so the user must be loaded first.
		appUser = AppUser.getAppUser();
		initUI();
	}

	/**
	 * Binds every view, fills the spinners, attaches the listeners and shows the first step; the
	 * views must be found before setSpinnerData and setEventListnerToViews use them.
	 */
	void initUI() {
		type = getIntent().getStringExtra("type");
		permissions = getResources().getStringArray(R.array.permission_array);
		permissionTimes = getResources()
				.getStringArray(R.array.permission_time_array);
		provinces = getResources().getStringArray(R.array.provincia_array);
		months = getResources().getStringArray(R.array.month_array);

		String styledText = getString(R.string.registerform_bottom_message);

		TextView t_help = (TextView) findViewById(R.id.textView5);
		// Html.fromHtml renders the markup held in the string resource instead of showing the tags
		// as text.
		t_help.setText(Html.fromHtml(styledText));

		viewAnimator = (ViewAnimator) findViewById(R.id.relativeLayout2);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextSurname = (EditText) findViewById(R.id.editTextSurname);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		// Keeps the default font while the transformation method masks each typed character.
		editTextPassword.setTypeface(Typeface.DEFAULT);
		editTextPassword
				.setTransformationMethod(new PasswordTransformationMethod());
		editTextNumber = (EditText) findViewById(R.id.editTextNumber);
		editTextDrivingSchool = (EditText) findViewById(R.id.edit_driving_school_name);
		editPopulation = (EditText) findViewById(R.id.edit_population);

		editTextPhoneNumberLast = (EditText) findViewById(R.id.edit_number);

		imageSurname = (ImageView) findViewById(R.id.imageSurname);
		imageEmail = (ImageView) findViewById(R.id.imageEmail);
		imageYear = (ImageView) findViewById(R.id.imageYear);
		imagePassword = (ImageView) findViewById(R.id.imagePassword);
		imageNumber = (ImageView) findViewById(R.id.imageNumber);
		btnRegister = (Button) findViewById(R.id.buttonDone);

		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);
		btnForward = (Button) findViewById(R.id.btnForward);
		btnBack = (Button) findViewById(R.id.btnBack);

		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		btnBackFive = (Button) findViewById(R.id.btnBackFive);
		btnForwardFive = (Button) findViewById(R.id.btnForwardFive);
		btnBackSix = (Button) findViewById(R.id.btnBackSix);
		btnForwardSix = (Button) findViewById(R.id.btnForwardSix);
		btnBackSeven = (Button) findViewById(R.id.btnBackSeven);
		btnForwardSeven = (Button) findViewById(R.id.btnForwardSeven);
		btnBackEight = (Button) findViewById(R.id.btnBackEight);
		btnForwardEight = (Button) findViewById(R.id.btnForwardEight);
		btnBackTen = (Button) findViewById(R.id.btnBackTen);
		btnForwardTen = (Button) findViewById(R.id.btnForwardTen);

		spinnerPermission = (Spinner) findViewById(R.id.spinnerPermission);
		spinnerPermissionTime = (Spinner) findViewById(R.id.spinnerPermissionTime);
		spinnerCities = (Spinner) findViewById(R.id.spinnerCities);
		spinnerMonth = (Spinner) findViewById(R.id.spinnerMonth);
		spinnerYear = (Spinner) findViewById(R.id.spinnerYear);

		setSpinnerData();
		setEventListnerToViews();
		
		// Both branches show child 0; only a non-local login has its known fields prefilled and
		// locked.
		if (!appUser.loginType.equalsIgnoreCase("local")) {
			viewAnimator.setDisplayedChild(0);
			setSocialInfo();
		}else {
			viewAnimator.setDisplayedChild(0);
		}
			
	}
	
	/**
	 * Each non-empty social value is written into its field and the field is disabled so it cannot
	 * be edited; an empty value leaves the field open for manual entry.
	 */
	private void setSocialInfo() {
		if (!TextUtils.isEmpty(appUser.firstName)) {
			editTextName.setText(appUser.firstName);
			editTextName.setEnabled(false);
		}
		if (!TextUtils.isEmpty(appUser.lastName)) {
			editTextSurname.setText(appUser.lastName);
			editTextSurname.setEnabled(false);
		}
		if (!TextUtils.isEmpty(appUser.emailId)) {
			editTextEmail.setText(appUser.emailId);
			editTextEmail.setEnabled(false);
		}
		
	}

	/**
	 * Month and year spinners use their own item layout, while the other three use the platform
	 * dropdown layout.
	 */
	private void setSpinnerData() {

		ArrayAdapter<String> adapterPermission = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, permissions);
		spinnerPermission.setAdapter(adapterPermission);

		ArrayAdapter<String> adapterPermissionTime = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item, permissionTimes);
		spinnerPermissionTime.setAdapter(adapterPermissionTime);

		ArrayAdapter<String> adapterCities = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, provinces);
		spinnerCities.setAdapter(adapterCities);

		ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(this,
				R.layout.spinner_item_birth_date, months);
		spinnerMonth.setAdapter(adapterMonth);

		// Final so the listener below can compare against its placeholder at index 0.
		final ArrayList<String> years = new ArrayList<String>();
		years.add("Ano");
		// Holds the placeholder followed by every year from 1971 up to the current year, in
		// ascending order.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 1971; i <= thisYear; i++) {
			years.add(Integer.toString(i));
		}

		ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this,
				R.layout.spinner_item_birth_date, years);
		spinnerYear.setAdapter(adapterYear);
		// With current year Y, the last index holds Y, so index size - 18 holds Y - 17, which
		// becomes the initial selection.
		spinnerYear.setSelection(years.size() - 18);

		spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Leaves the image unchanged while either spinner still shows its placeholder;
				// only a change of year triggers this check.
				if (spinnerYear.getSelectedItem().equals(years.get(0))
						|| spinnerMonth.getSelectedItem().equals(months[0])) {

				} else {
					imageYear.setVisibility(View.VISIBLE);

					imageYear.setImageDrawable(RegisterActivity.this
							.getResources().getDrawable(R.drawable.tick_reg));

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Routes focus loss and the Done action of the five main text fields, and the clicks of every
	 * step button, to this activity; the driving school, population and last phone fields get no
	 * field listeners and are read only when their forward button is pressed.
	 */
	private void setEventListnerToViews() {

		editTextName.setOnFocusChangeListener(RegisterActivity.this);
		editTextSurname.setOnFocusChangeListener(RegisterActivity.this);
		editTextEmail.setOnFocusChangeListener(RegisterActivity.this);
		editTextPassword.setOnFocusChangeListener(RegisterActivity.this);
		editTextNumber.setOnFocusChangeListener(RegisterActivity.this);

		editTextName.setOnEditorActionListener(RegisterActivity.this);
		editTextSurname.setOnEditorActionListener(RegisterActivity.this);
		editTextEmail.setOnEditorActionListener(RegisterActivity.this);
		editTextPassword.setOnEditorActionListener(RegisterActivity.this);
		editTextNumber.setOnEditorActionListener(RegisterActivity.this);

		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		btnBackFive.setOnClickListener(this);
		btnForwardFive.setOnClickListener(this);
		btnBackSix.setOnClickListener(this);
		btnForwardSix.setOnClickListener(this);
		btnBackSeven.setOnClickListener(this);
		btnForwardSeven.setOnClickListener(this);
		btnBackEight.setOnClickListener(this);
		btnForwardEight.setOnClickListener(this);
		btnBackTen.setOnClickListener(this);
		btnForwardTen.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	}

	/**
	 * true shows the dialog, false dismisses it.
	 */
	public void showLoadingDialog(boolean isShow) {
		if (isShow)
			dlg.loading();
		else
			dlg.dismissDialog();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
	 * boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validating only on focus loss marks the field once the user has finished typing in it.
		if (!hasFocus) {
			validateInputFields(v.getId());
		}
	}

	/**
	 * Shows a tick or minus mark next to the field with the given id.
	 */
	private void validateInputFields(int id) {

		switch (id) {

		case R.id.editTextPassword:
			// The six-character minimum after trimming applies only to the Email type; any other
			// type always gets a tick.
			if (type.equalsIgnoreCase("Email")) {
				if (editTextPassword.getText().toString().trim().length() >= 6) {
					imagePassword.setVisibility(View.VISIBLE);
					imagePassword.setImageDrawable(getResources().getDrawable(
							R.drawable.tick_reg));
				} else {
					imagePassword.setVisibility(View.VISIBLE);
					imagePassword.setImageDrawable(getResources().getDrawable(
							R.drawable.minus));
				}
			}
			else
				{
				imagePassword.setVisibility(View.VISIBLE);
				imagePassword.setImageDrawable(getResources().getDrawable(
						R.drawable.tick_reg));
				}
			break;

		// Name and surname share one image and both must be non-empty, so the same check runs
		// under either id and leaving either field updates the shared mark.
		case R.id.editTextName:
			if ((editTextName.getText().toString().trim().length() > 0)
					&& (editTextSurname.getText().toString().trim().length() > 0)) {
				imageSurname.setVisibility(View.VISIBLE);
				imageSurname.setImageDrawable(getResources().getDrawable(
						R.drawable.tick_reg));
			} else {
				imageSurname.setVisibility(View.VISIBLE);
				imageSurname.setImageDrawable(getResources().getDrawable(
						R.drawable.minus));
			}
			break;

		case R.id.editTextSurname:
			if ((editTextName.getText().toString().trim().length() > 0)
					&& (editTextSurname.getText().toString().trim().length() > 0)) {
				imageSurname.setVisibility(View.VISIBLE);
				imageSurname.setImageDrawable(getResources().getDrawable(
						R.drawable.tick_reg));
			} else {
				imageSurname.setVisibility(View.VISIBLE);
				imageSurname.setImageDrawable(getResources().getDrawable(
						R.drawable.minus));
			}
			break;

		case R.id.editTextEmail:
			// The length test short-circuits, so an empty field is marked without running the
			// pattern.
			if ((editTextEmail.getText().toString().trim().length() > 0)
					&& (isEmailValid(editTextEmail.getText().toString().trim()))) {
				imageEmail.setVisibility(View.VISIBLE);
				imageEmail.setImageDrawable(getResources().getDrawable(
						R.drawable.tick_reg));
			} else {
				imageEmail.setVisibility(View.VISIBLE);
				imageEmail.setImageDrawable(getResources().getDrawable(
						R.drawable.minus));
			}
			break;

		case R.id.editTextNumber:

			// isNumberValid applies the platform phone pattern to the trimmed text.
			if ((editTextNumber.getText().toString().trim().length() > 0)
					&& (isNumberValid(editTextNumber.getText().toString()
							.trim()))) {
				imageNumber.setVisibility(View.VISIBLE);
				imageNumber.setImageDrawable(getResources().getDrawable(
						R.drawable.tick_reg));
			} else {
				imageNumber.setVisibility(View.VISIBLE);
				imageNumber.setImageDrawable(getResources().getDrawable(
						R.drawable.minus));
			}

			break;

		// Fields with no mark of their own, such as the driving school field, are ignored.
		default:
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.TextView.OnEditorActionListener#onEditorAction(android
	 * .widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the action unconsumed, so the input method still does its default
		// Done handling after the check.
		if (actionId == EditorInfo.IME_ACTION_DONE && v.hasFocus()) {
			validateInputFields(v.getId());
		}
		return false;
	}

	/**
	 * Returns 0 for a null date. Otherwise it is the year difference, reduced by one when this
	 * year's month and day have not yet reached the birth month and day. For example, born 1 March
	 * twenty years ago and today is mid February: 20 - 1 = 19.
	 */
	public int getAge(Date birthDate) {
		int age = 0;
		Calendar born = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		// A null date skips the block and returns the initial 0.
		if (birthDate != null) {
			now.setTime(new Date());
			born.setTime(birthDate);
			// Callers catch this exception and mark the birth year field.
			if (born.after(now)) {
				throw new IllegalArgumentException(
						"Can't be born in the future");
			}
			age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based on both sides, so comparing the raw values still orders
			// the months correctly.
			if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
				age -= 1;
			}
		}
		return age;
	}

	boolean isEmailValid(CharSequence email) {
		// matches() requires the whole input to fit the platform email pattern, not just a part of
		// it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	boolean isNumberValid(CharSequence number) {
		// Like isEmailValid, the whole input must fit the platform phone pattern.
		return Patterns.PHONE.matcher(number).matches();
	}

	/**
	 * For a local login the checks run in this order: name and surname, email, birth month and
	 * year, password, phone; email and password only need to be non-empty here, and the phone must
	 * also fit the phone pattern. The first failure shows a minus on its image and returns, and
	 * only when all pass are the values copied into appUser and registerUser called. A social
	 * login needs only the birth month and year.
	 */
	private void validateAndMoveToNextScreen() {
		if (appUser.loginType.equalsIgnoreCase("local")) {
			if (!TextUtils.isEmpty(editTextName.getText().toString().trim())
					&& !TextUtils.isEmpty(editTextSurname.getText().toString()
							.trim())) {
				imageSurname.setImageDrawable(getResources().getDrawable(
						R.drawable.tick_reg));
				if (!TextUtils.isEmpty(editTextEmail.getText().toString()
						.trim())) {
					imageEmail.setImageDrawable(getResources().getDrawable(
							R.drawable.tick_reg));

					// The literal here is the same placeholder added first to the year list in
					// setSpinnerData.
					if (!spinnerMonth.getSelectedItem().equals(months[0])
							&& !spinnerYear.getSelectedItem().equals("Ano")) {
						imageYear.setImageDrawable(getResources().getDrawable(
								R.drawable.tick_reg));

						if (!TextUtils.isEmpty(editTextPassword.getText()
								.toString().trim())) {
							imagePassword.setImageDrawable(getResources()
									.getDrawable(R.drawable.tick_reg));

							if (!TextUtils.isEmpty(editTextNumber.getText()
									.toString().trim())
									&& isNumberValid(editTextNumber.getText()
											.toString().trim())) {
								imageNumber.setImageDrawable(getResources()
										.getDrawable(R.drawable.tick_reg));

								// The selected month text is parsed as Spanish, the language of
								// month_array. A month that can't be parsed, or one after the
								// current month, marks the year and stops the registration.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"MMMM-yyyy", new Locale("es", "ES"));
								try {
									Date date = simpleDateFormat
											.parse(spinnerMonth
													.getSelectedItem()
													+ "-"
													+ spinnerYear
															.getSelectedItem());
									dateOfBirthString = date.toString();
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									// The day is the 1st, as in the parsed date, so setting a
									// shorter month can't roll over; the time comes from now.
									Calendar bornCal = Calendar.getInstance();
									bornCal.set(Calendar.DAY_OF_MONTH, 1);
									// Position 0 is the placeholder, so subtracting one gives
									// Calendar's zero-based month: the third month, at position 3,
									// becomes Calendar.MONTH 2.
									bornCal.set(Calendar.MONTH,
											spinnerMonth.getSelectedItemPosition() - 1);
									// By now the selected year is a digit string, because the
									// placeholder was rejected above.
									bornCal.set(Calendar.YEAR, Integer
											.parseInt((String) spinnerYear
													.getSelectedItem()));
									dateOfBirthString = sdf.format(bornCal
											.getTime());
									// The parsed date is always the first day of the chosen month.
									// getAge throws IllegalArgumentException when that day is
									// after now.
									age_string = "" + getAge(date);
								} catch (ParseException | IllegalArgumentException e) {
									e.printStackTrace();
									imageYear.setVisibility(View.VISIBLE);
									imageYear.setImageDrawable(getResources().getDrawable(
											R.drawable.minus));
									return;
								}

								// registerUser reads name and email from appUser, so these
								// assignments must come before the call; it reads the password and
								// phone again from their fields.
								appUser.firstName = editTextName.getText()
										.toString().trim();
								appUser.lastName = editTextSurname.getText()
										.toString().trim();
								appUser.emailId = editTextEmail.getText()
										.toString().trim();
								appUser.password = editTextPassword.getText()
										.toString().trim();
								appUser.phone1 = editTextNumber.getText()
										.toString().trim();
								appUser.loginType = "local";
								appUser.userFullName = appUser.firstName
										+ " " + appUser.lastName;
								appUser.dateOfBirthString = dateOfBirthString;
								appUser.age = age_string;
								
								registerUser();

							} else {
								imageNumber.setVisibility(View.VISIBLE);
								imageNumber
										.setImageDrawable(getResources()
												.getDrawable(R.drawable.minus));
							}

						} else {
							imagePassword.setVisibility(View.VISIBLE);
							imagePassword
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.minus));
						}
					} else {
						imageYear.setVisibility(View.VISIBLE);
						imageYear.setImageDrawable(getResources().getDrawable(
								R.drawable.minus));
					}

				} else {
					imageEmail.setVisibility(View.VISIBLE);
					imageEmail.setImageDrawable(getResources().getDrawable(
							R.drawable.minus));
				}
			} else {
				imageSurname.setVisibility(View.VISIBLE);
				imageSurname.setImageDrawable(getResources().getDrawable(
						R.drawable.minus));
			}
			//For Social Sign In
		}else {
			// Social accounts already carry name and email, so only the birth month and year are
			// checked.
			if (!spinnerYear.getSelectedItem().equals("Ano")
					&& !spinnerMonth.getSelectedItem().equals(months[0])) {
				//getting age
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM-yyyy", new Locale("es", "ES"));
				try {
					Date date = simpleDateFormat
							.parse(spinnerMonth.getSelectedItem()
									+ "-"+ spinnerYear.getSelectedItem());
					// Here the date of birth is formatted straight from the parsed date, which
					// falls on the first day of the chosen month.
					dateOfBirthString = new SimpleDateFormat("yyyy-MM-dd").format(date);
					age_string = "" + getAge(date);
					// registerUser sends appUser.age, so it is set here before the call.
					appUser.age = age_string;
					AppLogger.printLog("Social age_string : " + age_string);
				} catch (ParseException | IllegalArgumentException e) {
					e.printStackTrace();
					imageYear.setVisibility(View.VISIBLE);
					imageYear.setImageDrawable(getResources().getDrawable(
							R.drawable.minus));
					return;
				}
				
				registerUser();

			} else {
				imageYear.setVisibility(View.VISIBLE);
				imageYear.setImageDrawable(getResources().getDrawable(
						R.drawable.minus));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.buttonCancel:
			onBackPressed();
			break;
		case R.id.buttonDone:
			
			validateAndMoveToNextScreen();
			
			break;

		case R.id.btnYes:
			// Yes and No send the same type key with Y or N; success moves to step 2 or step 3.
			updateTypeInfo("autoEsculaType", "Y", 2);
			break;

		case R.id.btnNo:
			updateTypeInfo("autoEsculaType", "N", 3);
			break;
		case R.id.btnBackTen:
			// Back buttons only change the step and send nothing to the server.
			setNavigation(6, AnimationFactory.FlipDirection.LEFT_RIGHT);
			break;

		case R.id.btnForwardTen:
			if (editTextPhoneNumberLast.getText().toString().trim().length() > 0) {

			} else {
				Toast.makeText(RegisterActivity.this,
						"Por favor, valor de entrada!", Toast.LENGTH_LONG)
						.show();
			}
			break;

		case R.id.btnBack:
			setNavigation(1, AnimationFactory.FlipDirection.LEFT_RIGHT);
			break;

		case R.id.btnForward:
			// Success moves to step 3, the same step that the No answer leads to.
			if (editTextDrivingSchool.getText().toString().trim().length() > 0) {
				updateTypeInfo("driving_school", editTextDrivingSchool
						.getText().toString().trim(), 3);
			} else {
				Toast.makeText(RegisterActivity.this,
						"Por favor, valor de entrada!", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.btnBackFive:
			setNavigation(1, AnimationFactory.FlipDirection.LEFT_RIGHT);
			break;

		case R.id.btnForwardFive:
			// The selected text, not its position, is sent as the value.
			if (spinnerPermission.getSelectedItemPosition() != 0) {
				updateTypeInfo("permissionId", spinnerPermission
						.getSelectedItem().toString(), 4);
			} else {
				Toast.makeText(RegisterActivity.this,
						"Por favor, valor de entrada!", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.btnBackSix:
			setNavigation(3, AnimationFactory.FlipDirection.LEFT_RIGHT);
			break;

		case R.id.btnForwardSix:
			if (spinnerPermissionTime.getSelectedItemPosition() != 0) {
				updateTypeInfo("whenPermission", spinnerPermissionTime
						.getSelectedItem().toString(), 5);
			} else {
				Toast.makeText(RegisterActivity.this,
						"Por favor, valor de entrada!", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.btnBackSeven:
			setNavigation(4, AnimationFactory.FlipDirection.LEFT_RIGHT);
			break;

		case R.id.btnForwardSeven:
			if (spinnerCities.getSelectedItemPosition() != 0) {
				// The province is stored locally before the request, so it is kept even if the
				// server update fails.
				appUser.provincia = spinnerCities.getSelectedItem().toString();
				AppUser.storeAppUser(appUser);
				updateTypeInfo("stateId", spinnerCities.getSelectedItem()
						.toString(), 6);
			} else {
				Toast.makeText(RegisterActivity.this,
						"Por favor, valor de entrada!", Toast.LENGTH_LONG)
						.show();

			}
			break;

		case R.id.btnBackEight:
			setNavigation(5, AnimationFactory.FlipDirection.LEFT_RIGHT);
			break;

		case R.id.btnForwardEight:
			if (editPopulation.getText().toString().trim().length() > 0) {
				// Stored locally before the request; -1 marks this as the last step, so success
				// opens the next activity instead of flipping.
				appUser.population = editPopulation.getText().toString().trim();
				AppUser.storeAppUser(appUser);
				updateTypeInfo("population", editPopulation.getText()
						.toString().trim(), -1);
			} else {
				Toast.makeText(RegisterActivity.this,
						"Por favor, valor de entrada!", Toast.LENGTH_LONG)
						.show();
			}
			break;

		default:
			break;
		}

	}
	/**
	 * Flips straight to the given child and plays the flip sound 500 ms later through a Handler on
	 * the current thread's looper.
	 */
	private void setNavigation(final int position, final AnimationFactory.FlipDirection direction) {
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A new MediaPlayer is created on every step change and released when it ends.
				MediaPlayer mp = MediaPlayer.create(RegisterActivity.this, R.raw.flip_sound_1);
				mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
		        mp.start();	
	}
		},500);
		// Whatever flipTransition does, the setDisplayedChild call after it decides which step is
		// finally shown.
		AnimationFactory.flipTransition(viewAnimator, direction, FLIP_ANIMATION_DURATION);
		viewAnimator.setDisplayedChild(position);
	}
	/**
	 * This method call web service to register user with or without Social
	 * Media
	 */
	private void registerUser() {
		try {
			showLoadingDialog(true);
			HashMap<String, String> params = new HashMap<String, String>();
			String url;
			// Social sign-up sends loginfrom only for the types f and g; local sign-up adds the
			// password from its field.
			if (!appUser.loginType.equalsIgnoreCase("local")) {
				url = getResources().getString(R.string.BASE_DRIVER_APP_URL)
						+ getResources()
								.getString(R.string.ACTION_SOCIAL_SIGNUP);
				if (appUser.loginType.equalsIgnoreCase("f")) {
					params.put("loginfrom", "f");
				} else if (appUser.loginType.equalsIgnoreCase("g")) {
					params.put("loginfrom", "g");
				}
			} else {
				url = getResources().getString(R.string.BASE_DRIVER_APP_URL)
						+ getResources().getString(R.string.ACTION_REGISTER_USER);
				params.put("password", editTextPassword.getText().toString().trim());
				params.put("loginfrom", "local");
			}
			params.put("socialId", appUser.socialId + " ");
			params.put("email", appUser.emailId);
			params.put("fName", appUser.firstName);
			params.put("lName", appUser.lastName);
			params.put("phoneNo1", editTextNumber.getText().toString().trim());
			params.put("photoUrl", " " + appUser.avatarUrl);
			// Each request carries the key from AppConstants.getMD5Key, the device type and a
			// timestamp in whole seconds.
			params.put("key", AppConstants.getMD5Key(this));
			params.put("deviceType", "A");
			// Integer division drops the milliseconds, so 12,345 ms since the epoch becomes 12.
			params.put("timestamp",
					"" + System.currentTimeMillis() / 1000);
			params.put("dob", dateOfBirthString);
			params.put("age", appUser.age);

			APIController.processJsonObjectRequest(this, Request.Method.POST,
					url, params, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							showLoadingDialog(false);
							AppLogger.printLog("register user : "
									+ response.toString());
							// Success requires status equal to success and code equal to 200, both
							// compared as strings and ignoring case.
							if (response != null
									&& response.optString("status")
											.equalsIgnoreCase("success")
									&& response.optString("code")
											.equalsIgnoreCase("200")) {
								if (!appUser.loginType.equalsIgnoreCase("local")) {
									// A social reply counts as a new sign-up only when
									// list.isNewUser is true; otherwise the email-exists message
									// is shown and the step stays put.
									if (response.optJSONObject("list")
											.optBoolean("isNewUser")) {
										JSONObject userObject = response
												.optJSONObject("list");
										appUser.userId = userObject
												.optString("driverId");
										appUser.isLoggedIn = true;
										appUser.isSignupComplete = true;
										AppUser.storeAppUser(appUser);
										AppUtility
												.showToastMessage(
														RegisterActivity.this,
														getResources()
																.getString(
																		R.string.register_successful));
										// Slide animations are set just before moving to child 1,
										// the step whose Yes and No buttons lead on to steps 2 and
										// 3.
										viewAnimator
												.setInAnimation(AnimationFactory
														.inFromRightAnimation(500,
																new AccelerateInterpolator()));
										viewAnimator
												.setOutAnimation(AnimationFactory
														.outToLeftAnimation(500,
																new AccelerateInterpolator()));
										viewAnimator.setDisplayedChild(1);
									} else {
										AppUtility
												.showToastMessage(
														RegisterActivity.this,
														getResources()
																.getString(
																		R.string.email_already_exists));
									}
								} else {
									JSONObject userObject = response
											.optJSONObject("list");
									appUser.userId = userObject
											.optString("driverId");
									appUser.isLoggedIn = true;
									appUser.isSignupComplete = true;
									AppUser.storeAppUser(appUser);
									AppUtility
											.showToastMessage(
													RegisterActivity.this,
													getResources()
															.getString(
																	R.string.register_successful));
									viewAnimator
											.setInAnimation(AnimationFactory
													.inFromRightAnimation(500,
															new AccelerateInterpolator()));
									viewAnimator
											.setOutAnimation(AnimationFactory
													.outToLeftAnimation(500,
															new AccelerateInterpolator()));
									viewAnimator.setDisplayedChild(1);
								}

							} else if (response != null
									&& response.has("message")) {
								Toast.makeText(RegisterActivity.this,
										response.optString("message"),
										Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors only dismiss the dialog, leaving the user on the same
							// step to try again.
							showLoadingDialog(false);
						}
					});
		} catch (Exception e) {
			// Failures while building or sending the request dismiss the dialog and show the
			// exception message.
			e.printStackTrace();
			showLoadingDialog(false);
			Toast.makeText(RegisterActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * This Method user type related info like permission , permission time ,
	 * driving school etc
	 * 
	 * @param type
	 * @param value
	 * @param setChildAt
	 *            this is for nav to next screen
	 */
	private void updateTypeInfo(final String type, String value,
			final int setChildAt) {
		try {
			showLoadingDialog(true);
			// The driverId saved by a successful registerUser, so this must run only after
			// registration.
			String userId = appUser.userId;
			String url = getResources().getString(R.string.BASE_DRIVER_APP_URL)
					+ getResources().getString(R.string.ACTION_UPDATE_TYPE);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("driverId", userId);
			params.put("key", AppConstants.getMD5Key(this));
			params.put("deviceType", "A");
			params.put("type", type);
			params.put("timestamp",
					"" + System.currentTimeMillis() / 1000);
			params.put("value", value);

			APIController.processJsonObjectRequest(this, Request.Method.POST,
					url, params, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							showLoadingDialog(false);
							AppLogger.printLog(type + " : " + response.toString());
							if (response != null
									&& response.optString("status")
											.equalsIgnoreCase("success")
									&& response.optString("code")
											.equalsIgnoreCase("200")) {
								// -1 marks the final step, which leaves the flow instead of
								// flipping to another child.
								if (setChildAt != -1) {
									setNavigation(setChildAt,
											AnimationFactory.FlipDirection.RIGHT_LEFT);
								} else {
									if (type.equalsIgnoreCase("population")
											&& setChildAt == -1) {
										Intent intent = new Intent(
												RegisterActivity.this,
												SelectPermissionActivity.class);
										// Clearing the task and starting a new one means Back
										// cannot return to this registration flow.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
										finish();
									}
								}
							} else {
								// On failure the dialog is already dismissed and the user stays on
								// the current step.
								AppLogger.printLog("Error updating type");
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							showLoadingDialog(false);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// The dialog is dismissed so a failed request setup does not leave it showing.
			showLoadingDialog(false);
		}
	}
}
