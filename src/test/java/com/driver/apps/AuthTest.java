/*
 * Drives the sign-up, sign-in and password-recovery screens end to end under Robolectric against
 * the replacement server. Each test starts from the splash screen through AppDriver and follows
 * the activities it starts. It fills fields, clicks, and checks toasts, the stored AppUser and
 * server replies. Before each test, host resets the app's shared state, so every test begins as a
 * new install.
 */
package com.driver.apps;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.driver.apps.activity.PageSlideActivity;
import com.driver.apps.activity.RecoverPasswordActivity;
import com.driver.apps.activity.RegisterActivity;
import com.driver.apps.activity.SelectPermissionActivity;
import com.driver.apps.activity.SignActivity;
import com.driver.apps.model.AppUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.driver.apps.AppDriver.click;
import static com.driver.apps.AppDriver.follow;
import static com.driver.apps.AppDriver.toast;
import static com.driver.apps.AppDriver.type;
import static com.driver.apps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J2-J7: the intro's ways in, registration, sign-in and forgot password, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so data registered by one test does not carry into the next.
        AppDriver.host();
    }

    /**
     * The register test expects these two picks to store the birth date 1990-03-01.
     */
    private static void pickBirthDate(Activity register) throws Exception {
        ((Spinner) register.findViewById(R.id.spinnerMonth)).setSelection(3);
        ((Spinner) register.findViewById(R.id.spinnerYear)).setSelection(20);
    }

    private static void waitForStep(final Activity register, final int step) throws Exception {
        // Each registration step is a child of one ViewAnimator; this waits up to 10 s until the
        // given child index shows.
        waitFor(() -> ((ViewAnimator) register.findViewById(R.id.relativeLayout2)).getDisplayedChild() == step, 10000);
    }

    @Test
    public void registerByEmailGoesThroughEveryStepToTheLicenceChoice() throws Exception {
        Activity intro = AppDriver.start();
        click(intro, R.id.buttonDone);
        Activity register = follow(intro, 5000);
        // The intro's done button opens registration by email.
        assertEquals("Email", register.getIntent().getStringExtra("type"));
        type(register, R.id.editTextName, "Marta");
        type(register, R.id.editTextSurname, "Gómez");
        type(register, R.id.editTextEmail, "marta.registro@example.com");
        type(register, R.id.editTextPassword, "clave123");
        type(register, R.id.editTextNumber, "600123123");
        pickBirthDate(register);
        AppDriver.settle(100);
        AppDriver.screenshot(register, "register_form");
        // the Spanish month names are read as Spanish on a device in another language too
        java.util.Locale.setDefault(java.util.Locale.UK);
        click(register, R.id.buttonDone);
        // Step 1 only shows after the server has answered, and by then the user is stored as
        // signed in.
        waitForStep(register, 1);
        assertTrue(AppUser.getAppUser().isLoggedIn);
        assertEquals("1990-03-01", AppUser.getAppUser().dateOfBirthString);
        AppDriver.screenshot(register, "register_step1");
        click(register, R.id.btnYes);
        waitForStep(register, 2);
        click(register, R.id.btnForward);
        // Going on with the school name empty is refused with this toast.
        assertEquals("Por favor, valor de entrada!", toast("valor"));
        type(register, R.id.edit_driving_school_name, "Autoescuela Sol");
        click(register, R.id.btnForward);
        waitForStep(register, 3);
        ((Spinner) register.findViewById(R.id.spinnerPermission)).setSelection(1);
        click(register, R.id.btnForwardFive);
        waitForStep(register, 4);
        ((Spinner) register.findViewById(R.id.spinnerPermissionTime)).setSelection(2);
        click(register, R.id.btnForwardSix);
        waitForStep(register, 5);
        ((Spinner) register.findViewById(R.id.spinnerCities)).setSelection(1);
        click(register, R.id.btnForwardSeven);
        waitForStep(register, 6);
        type(register, R.id.edit_population, "Alcalá");
        click(register, R.id.btnForwardEight);
        Activity choice = follow(register, 10000);
        assertEquals(SelectPermissionActivity.class, choice.getClass());
        // The test expects the city at position 1 of spinnerCities to be stored as provincia
        // Madrid.
        assertEquals("Madrid", AppUser.getAppUser().provincia);
    }

    @Test
    public void signInByEmailChecksItsFieldsAndThePassword() throws Exception {
        // Registers the account on the server only; unlike AppDriver.signIn, no local user is
        // stored, so the app has to sign in itself.
        AppDriver.post("registerUser", "email", "pablo@example.com", "password", "secreto1", "fName", "Pablo", "lName", "Ruiz");
        Activity intro = AppDriver.start();
        click(intro, R.id.btnLogin);
        Activity sign = follow(intro, 5000);
        assertEquals(SignActivity.class, sign.getClass());
        click(sign, R.id.btnLogin);
        // With both fields empty, the email check comes first.
        assertEquals("Debe enviar la entrada!", toast("entrada"));
        type(sign, R.id.edit_email, "pablo@example.com");
        click(sign, R.id.btnLogin);
        assertEquals("Usted debe ingresar la contraseña!", toast("contrase"));
        type(sign, R.id.edit_password, "otra-clave");
        click(sign, R.id.btnLogin);
        // A wrong password is answered by the server with a toast holding "incorrectos".
        toast("incorrectos");
        type(sign, R.id.edit_password, "secreto1");
        click(sign, R.id.btnLogin);
        Activity next = follow(sign, 10000);
        assertEquals(SelectPermissionActivity.class, next.getClass());
        // The full name is built from the first and last names given at registration.
        assertEquals("Pablo Ruiz", AppUser.getAppUser().userFullName);
    }

    /** The sign-in stand-ins' one identity: unknown at first, registered with Google, then known. */
    @Test
    public void socialSignInNeedsTheAccountThatSocialRegistrationCreates() throws Exception {
        Activity intro = AppDriver.start();
        click(intro, R.id.btnLogin);
        Activity sign = follow(intro, 5000);
        click(sign, R.id.buttonFacebook);
        // With no account yet, Facebook sign-in is refused.
        assertEquals(sign.getString(R.string.email_not_exists), toast("Regístrate"));
        // Closes the sign-in screen so the next clicks act on the intro again.
        sign.finish();

        click(intro, R.id.buttonGooglePlus);
        Activity register = follow(intro, 5000);
        assertEquals(RegisterActivity.class, register.getClass());
        EditText email = (EditText) register.findViewById(R.id.editTextEmail);
        assertEquals("lucia.fernandez@example.com", email.getText().toString());
        // Google registration fills in the email and locks the field.
        assertFalse(email.isEnabled());
        AppDriver.screenshot(register, "register_google");
        pickBirthDate(register);
        java.util.Locale.setDefault(java.util.Locale.UK);
        click(register, R.id.buttonDone);
        waitForStep(register, 1);
        assertEquals("g", AppUser.getAppUser().loginType);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Birth on the first of March: in January or February the expected age is the year
        // difference minus one, and from March on the full difference.
        assertEquals("" + (now.get(java.util.Calendar.YEAR) - 1990 - (now.get(java.util.Calendar.MONTH) < java.util.Calendar.MARCH ? 1 : 0)),
                AppUser.getAppUser().age);
        // Puts back the Spanish default that host sets, before the next registration attempt.
        java.util.Locale.setDefault(new java.util.Locale("es", "ES"));

        click(intro, R.id.buttonFacebook);
        Activity again = follow(intro, 5000);
        pickBirthDate(again);
        click(again, R.id.buttonDone);
        // The same identity cannot register a second time through Facebook.
        assertEquals(again.getString(R.string.email_already_exists), toast("ya está"));

        click(intro, R.id.btnLogin);
        sign = follow(intro, 5000);
        click(sign, R.id.buttonFacebook);
        assertEquals(SelectPermissionActivity.class, follow(sign, 10000).getClass());
        // The account now exists, so Facebook sign-in goes through and is stored with login type
        // "f".
        assertEquals("f", AppUser.getAppUser().loginType);
    }

    @Test
    public void forgotPasswordAnswersThroughTheServer() throws Exception {
        AppDriver.post("registerUser", "email", "olvido@example.com", "password", "antigua1", "fName", "Eva", "lName", "Sanz");
        Activity intro = AppDriver.start();
        click(intro, R.id.btnLogin);
        Activity sign = follow(intro, 5000);
        click(sign, R.id.textViewForgotPassword);
        Activity recover = follow(sign, 5000);
        assertEquals(RecoverPasswordActivity.class, recover.getClass());
        type(recover, R.id.edit_email, "nadie@example.com");
        click(recover, R.id.btnLogin);
        toast("No existe");
        type(recover, R.id.edit_email, "olvido@example.com");
        click(recover, R.id.btnLogin);
        // For a known email, the confirmation toast shows and the recovery screen closes.
        toast("Te hemos enviado");
        assertTrue(recover.isFinishing());
        // After recovery, the old password no longer signs in.
        assertEquals("error", AppDriver.post("loginUser", "email", "olvido@example.com", "password", "antigua1").getString("status"));
    }
}
