/*
 * Exercises Login from the app's launcher intent through sign-up, OTP verification and password
 * sign-in, against the test server's otps map of codes sent per mobile number. launch,
 * filledSignUpForm and typeOtp build the screens. nextScreen and follow move to whatever activity
 * was started. Error-path tests call serverFails before the action and then require the loading
 * dialog to close with no screen started.
 */
package com.fendalor;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.fendalor.app.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-up, sign-in by OTP and by password, resend, terms. */
public class LoginTest extends ShopTest {

    /**
     * Asserts that the manifest's launcher activity is Login, then starts Login with that same
     * launcher intent so the screen sees what a real launch delivers.
     */
    private Login launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login.class.getName(), launcher.getComponent().getClassName());
        return start(Login.class, launcher);
    }

    private void typeOtp(android.app.Activity screen, String code) {
        int[] digits = {R.id.digit_one, R.id.digit_two, R.id.digit_three, R.id.digit_four};
        // Fills the four digit boxes one character each; code must have at least four characters
        // or substring throws. The tests click nothing after typing, so the fourth digit is what
        // submits the code.
        for (int i = 0; i < 4; i++) type(screen, digits[i], code.substring(i, i + 1));
    }

    /** Opens the sign-up form and fills it in for Asha Rao of Mumbai, with the terms ticked. */
    private Login filledSignUpForm() {
        Login login = launch();
        click(login, "New here? Sign up");
        Spinner city = login.findViewById(R.id.sp_city);
        // The city list is filled asynchronously. Index 0 is the "Select City" placeholder, and
        // index 2 is the city the Register test expects to arrive as Mumbai.
        waitFor(() -> city.getAdapter() != null);
        assertEquals("Select City", city.getAdapter().getItem(0));
        city.setSelection(2);
        // Runs the selection callback posted to the main looper before the text fields are typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(login, R.id.sign_up_name, "Asha Rao");
        type(login, R.id.sign_up_mobile, "9876543210");
        type(login, R.id.sign_up_email, "asha@mail.in");
        type(login, R.id.sign_up_password, "secret1");
        type(login, R.id.sign_up_cnf_password, "secret1");
        login.<android.widget.CheckBox>findViewById(R.id.check_box).setChecked(true);
        return login;
    }

    @Test
    public void launcherShowsSignInFormAndStoredLoginGoesHome() throws Exception {
        Login login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.sign_up).getVisibility());
        assertEquals("Sign in with password", text(login, R.id.bt_login_type));
        // With no stored login, Login stays on screen and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        logIn("Asha", "9876543210");
        // A second launch after logIn skips the form, starts Home and finishes itself.
        Login again = launch();
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signUpWithReferralCodeCreatesAccountAndCreditsReferrer() throws Exception {
        // Ravi registers with no referral code. Asha typing "FEN1001" must credit him, so that is
        // the code Ravi's account holds.
        String referrer = signUp("Ravi", "9123456780", "");
        Login login = filledSignUpForm();
        type(login, R.id.sign_up_referral_code, "FEN1001");
        click(login, "Register");

        Intent otp = nextScreen();
        assertEquals("signUp", otp.getStringExtra("EXTRA_TYPE"));
        assertEquals("Mumbai", otp.getStringExtra("EXTRA_CITY"));
        OtpVerification verification = (OtpVerification) follow(otp);
        // The server's stored code for the number is typed back, as a user would after receiving
        // it.
        typeOtp(verification, server.otps.get("9876543210"));

        assertEquals(Home.class.getName(), nextScreen().getComponent().getClassName());
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("Asha Rao", session.sessionUserName());
        // Asha's own code follows Ravi's in sequence, and Ravi's balance shows the 50 credit.
        assertEquals("FEN1002", session.getReferralCode());
        assertEquals("50", call("getWalletHistory.php", "user_id=" + referrer).getString("balance"));
    }

    @Test
    public void signUpRefusesBadFieldsUnmatchedPasswordsAndUntickedTerms() throws Exception {
        Login login = launch();
        click(login, "New here? Sign up");
        type(login, R.id.sign_up_name, "Asha");
        type(login, R.id.sign_up_mobile, "1234567890");
        type(login, R.id.sign_up_email, "asha@mail.in");
        type(login, R.id.sign_up_password, "secret1");
        type(login, R.id.sign_up_cnf_password, "secret2");
        // The checks run in order and each stops the submit. The mobile number is refused first,
        // then the mismatched confirmation, then the unticked terms. No code is requested and no
        // screen opens.
        click(login, "Register");
        assertNotNull(login.<android.widget.EditText>findViewById(R.id.sign_up_mobile).getError());

        type(login, R.id.sign_up_mobile, "9876543210");
        click(login, "Register");
        assertEquals("Password does not match", login.<android.widget.EditText>findViewById(R.id.sign_up_cnf_password).getError().toString());

        type(login, R.id.sign_up_cnf_password, "secret1");
        click(login, "Register");
        assertEquals("Kindly Accept Terms & Conditions", ShadowToast.getTextOfLatestToast());
        assertTrue(server.otps.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInWithOtpGoesHomeAndWrongCodeIsRefused() throws Exception {
        signUp("Asha", "9876543210", "");
        Login login = launch();
        type(login, R.id.sign_in_mobile, "9876543210");
        click(login, "Sign in");
        Intent otp = nextScreen();
        assertEquals("signIn", otp.getStringExtra("EXTRA_TYPE"));
        OtpVerification verification = (OtpVerification) follow(otp);

        String code = server.otps.get("9876543210");
        // Chooses a code guaranteed to differ from the real one: "1111" if the real code is
        // "0000", otherwise "0000".
        typeOtp(verification, code.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid OTP", waitForToast());
        assertFalse(new SessionManager(app).isLoggedIn());

        // The same screen accepts a second try after a refusal.
        typeOtp(verification, code);
        assertEquals(Home.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("Asha", new SessionManager(app).sessionUserName());
    }

    @Test
    public void signInWithPasswordGoesHomeAndWrongPasswordShowsMessage() throws Exception {
        signUp("Asha", "9876543210", "");
        Login login = launch();
        // Switches the form to password mode, which shows the password field; "secret1" is the
        // password the sign-up helper's accounts use.
        click(login, "Sign in with password");
        assertEquals(View.VISIBLE, login.findViewById(R.id.til_password).getVisibility());
        type(login, R.id.sign_in_mobile, "9876543210");
        type(login, R.id.sign_in_password, "wrong12");
        click(login, "Sign in");
        assertEquals("Wrong mobile number or password", waitForToast());

        type(login, R.id.sign_in_password, "secret1");
        click(login, "Sign in");
        assertEquals(Home.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("9876543210", new SessionManager(app).sessionUserMobile());
    }

    @Test
    public void resendGivesANewCode() throws Exception {
        // Started directly with its extras, with no Login before it, so Resend works from the
        // intent's contact alone.
        Intent intent = new Intent(app, OtpVerification.class).putExtra("EXTRA_TYPE", "signIn").putExtra("EXTRA_CONTACT", "9876543210");
        OtpVerification verification = start(OtpVerification.class, intent);
        click(verification, "Resend code");
        assertEquals("OTP sent to 9876543210", waitForToast());
        assertNotNull(server.otps.get("9876543210"));
    }

    @Test
    public void signInAndSignUpCloseTheirDialogWhenServerAnswersAnError() throws Exception {
        Login signUp = filledSignUpForm();
        // The failure set here stays in force for the later sign-in attempts, by OTP and by
        // password. None of them may reach another screen.
        serverFails(500);
        click(signUp, "Register");
        waitForLoadingToClose();

        Login login = launch();
        type(login, R.id.sign_in_mobile, "9876543210");
        click(login, "Sign in");
        waitForLoadingToClose();
        click(login, "Sign in with password");
        type(login, R.id.sign_in_password, "secret1");
        click(login, "Sign in");
        waitForLoadingToClose();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void codeScreensCloseTheirDialogWhenServerAnswersAnErrorOrIsGone() throws Exception {
        OtpVerification signIn = start(OtpVerification.class, new Intent(app, OtpVerification.class)
                .putExtra("EXTRA_TYPE", "signIn").putExtra("EXTRA_CONTACT", "9876543210"));
        OtpVerification signUp = start(OtpVerification.class, new Intent(app, OtpVerification.class)
                .putExtra("EXTRA_TYPE", "signUp").putExtra("EXTRA_CONTACT", "9876543210").putExtra("EXTRA_NAME", "Asha"));
        // 500 covers an error answer and 0 covers a server that is gone. Each pass fails Resend
        // and both code submissions, and the loading dialog must still close.
        for (int status : new int[]{500, 0}) {
            serverFails(status);
            click(signIn, "Resend code");
            typeOtp(signIn, "1234");
            typeOtp(signUp, "1234");
            waitForLoadingToClose();
        }
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void termsLinkOpensTermsPage() {
        Login login = launch();
        click(login, "New here? Sign up");
        click(login, "Read the Terms & Conditions");
        // The terms link opens the server's terms.php as an ACTION_VIEW intent rather than an
        // in-app screen.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8080/android_apis/terms.php", view.getDataString());
    }
}
