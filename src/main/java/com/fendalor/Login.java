/*
 * Drives the sign-in and sign-up screen: one activity holds two overlaid layouts and swaps their
 * visibility. On creation it starts a background fetch of the city list for the sign-up spinner
 * and sends an already logged-in user straight to Home. Sign-in goes one of two ways: an OTP
 * request that hands off to OtpVerification, or a password check whose JSON reply fills the
 * SessionManager. Sign-up validates the form, requests an OTP, then passes every entered field to
 * OtpVerification as intent extras. Each network call builds its own Retrofit client with a
 * plain-string converter and parses the body with org.json.
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.fendalor.app.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class Login extends AppCompatActivity{

    /**
     * Created at the end of onCreate. Only the password-login callback writes to it.
     */
    SessionManager session;
    /**
     * Only one of these two layouts is visible at a time; onClickSignUp and onClickSignIn swap
     * them.
     */
    RelativeLayout layoutSignIn, layoutSignUp;
    TextInputEditText signinMobile, signinPassword;
    TextInputEditText signupName, signupMobile, signupEmail, signupPassword, signupCnfPassword, signUpReferralCode;
    /**
     * Its visibility is the only record of the sign-in mode: GONE means OTP login and VISIBLE
     * means password login.
     */
    TextInputLayout textInputLayoutPassword;
    TextView btLoginType;
    TextView btSignUp;
    /**
     * Set by onClickLogin before loginWithOTP runs, because the OTP callback puts this field, not
     * its parameter, into the OtpVerification intent.
     */
    String siMobile;
    String siPassword;
    /**
     * Filled only after sign-up validation passes. sendOtp's callback reads them to build the
     * verification intent.
     */
    String suName;
    String suMobile;
    String suEmail;
    String suPassword;
    String suCnfPassword;
    /**
     * Mirrors the terms checkbox through its change listener, so onClickRegister never queries the
     * view.
     */
    Boolean isCheckBox = false;
    /**
     * Starts empty and is overwritten with the trimmed field text on each validated sign-up, which
     * may also be empty.
     */
    String suReferralCode = "";
    CheckBox checkBox;
    Spinner spCity;
    /**
     * Stays "" until a real city is picked. Choosing the placeholder at index 0 resets it to "".
     */
    String sCity = "";
    ArrayList<String> citiesList;


    /**
     * Separate validators per form: 1 for sign-up, 2 for OTP sign-in (mobile only), 3 for password
     * sign-in (mobile and password).
     */
    AwesomeValidation awesomeValidation1,awesomeValidation2,awesomeValidation3;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button behaves like the back button.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        layoutSignIn = findViewById(R.id.sign_in);
        textInputLayoutPassword = findViewById(R.id.til_password);
        signinMobile = findViewById(R.id.sign_in_mobile);
        signinPassword = findViewById(R.id.sign_in_password);
        btLoginType = findViewById(R.id.bt_login_type);

        layoutSignUp = findViewById(R.id.sign_up);
        checkBox = findViewById(R.id.check_box);
        btSignUp = findViewById(R.id.bt_sign_up);
        signupName = findViewById(R.id.sign_up_name);
        signupMobile = findViewById(R.id.sign_up_mobile);
        signupEmail = findViewById(R.id.sign_up_email);
        signupPassword = findViewById(R.id.sign_up_password);
        signupCnfPassword = findViewById(R.id.sign_up_cnf_password);
        signUpReferralCode = findViewById(R.id.sign_up_referral_code);

        spCity = findViewById(R.id.sp_city);

        // Fires an asynchronous request, so the spinner stays empty until the reply arrives and
        // parseCities attaches an adapter.
        getData();

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckBox = isChecked;
            }
        });

        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Index 0 is the "Select City" entry that parseCities always inserts first, so it
                // counts as no selection.
                if (position != 0) {
                    sCity = parent.getItemAtPosition(position).toString();
                } else {
                    sCity = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        awesomeValidation1 = new AwesomeValidation(ValidationStyle.BASIC);
        awesomeValidation2 = new AwesomeValidation(ValidationStyle.BASIC);
        awesomeValidation3 = new AwesomeValidation(ValidationStyle.BASIC);

        session = new SessionManager(getApplicationContext());
        // Views, listeners and the city fetch are already set up at this point. finish() removes
        // Login from the back stack, so Back from Home does not return here.
        if (session.isLoggedIn()) {
            startActivity(new Intent(Login.this, Home.class));
            finish();
        }

    }

    /**
     * GETs update_type_api.php and expects a body like {"cities":["A","B"]}. Any other outcome
     * leaves the spinner without data and shows nothing to the user.
     */
    private void getData() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());
        // ScalarsConverterFactory for Strings

        Retrofit retrofit = builder.build();

        getDataInter client = retrofit.create(getDataInter.class);

        Call<String> callString = client.STRING_CALL();

        callString.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                // A non-2xx reply or empty body is ignored, and so is a network failure in
                // onFailure below.
                if (response.isSuccessful() && response.body() != null) {

                    String serverResponse = response.body();

                    try {
                        JSONObject myResponse = new JSONObject(serverResponse);
                        // getJSONArray throws if the "cities" key is missing or is not an array.
                        // The catch only logs it.
                        JSONArray locationList = myResponse.getJSONArray("cities");
                        parseCities(locationList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            }
        });
    }

    private void parseCities(JSONArray locationList) {
        // A new list is built on every call, so a repeated fetch replaces the adapter and does not
        // append to it.
        citiesList = new ArrayList<>();
        try {
            // Placeholder at index 0, which the spinner listener treats as "no city". With
            // ["A","B"] the adapter shows Select City, A, B, and picking A sets sCity to "A".
            citiesList.add("Select City");
            // getString stringifies non-string elements. A JSONException here leaves the spinner
            // without a new adapter.
            for (int j = 0; j < locationList.length(); ++j) {
                String city = locationList.getString(j);
                citiesList.add(city);
            }
            spCity.setAdapter(new ArrayAdapter<>(this,
                    R.layout.simple_spinner_item, citiesList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onClickSignUp(View v) {
        layoutSignIn.setVisibility(View.GONE);
        layoutSignUp.setVisibility(View.VISIBLE);
    }

    public void onClickSignIn(View v) {
        layoutSignIn.setVisibility(View.VISIBLE);
        layoutSignUp.setVisibility(View.GONE);
    }

    /**
     * Chooses OTP or password login from the password layout's visibility. Each branch only
     * proceeds when its validator passes.
     */
    public void onClickLogin(View v) {

        // The pattern needs exactly ten digits with the first between 5 and 9: "9876543210"
        // passes, while "1234567890" and "987654321" fail.
        awesomeValidation2.addValidation(this, R.id.sign_in_mobile, "^[5-9]{1}[0-9]{9}$", R.string.invalid_mobile);
        if (textInputLayoutPassword.getVisibility() == View.GONE) {
            if (awesomeValidation2.validate()) {

                siMobile = signinMobile.getText().toString().trim();
                loginWithOTP(siMobile);
            }

        } else {
            awesomeValidation3.addValidation(this, R.id.sign_in_mobile, "^[5-9]{1}[0-9]{9}$", R.string.invalid_mobile);
            // ".{6,}" accepts any six or more characters, so "abc123" passes and "abc12" fails.
            awesomeValidation3.addValidation(this, R.id.sign_in_password, ".{6,}", R.string.invalid_password);

            if (awesomeValidation3.validate()) {

                siMobile = signinMobile.getText().toString().trim();
                siPassword = signinPassword.getText().toString().trim();
                loginWithPassword(siMobile, siPassword);
            }

        }


    }

    /**
     * Flips between password and OTP mode by showing or hiding the password field. It calls
     * clear() on the validator that the newly shown mode uses, then relabels the button to name
     * the other mode.
     */
    public void onClickLoginType(View v) {

        if (textInputLayoutPassword.getVisibility() == View.GONE) {
            awesomeValidation3.clear();
            textInputLayoutPassword.setVisibility(View.VISIBLE);
            btLoginType.setText("Sign in with OTP");
        } else {
            awesomeValidation2.clear();
            textInputLayoutPassword.setVisibility(View.GONE);
            btLoginType.setText("Sign in with password");
        }

    }

    /**
     * POSTs the mobile number to sendLoginOtp.php. On an error-free reply it opens OtpVerification
     * with type "signIn".
     */
    private void loginWithOTP(String MobileNumber) {

        // Modal progress dialog dismissed from the callbacks below. Its text is fixed, the same
        // for every request in this class.
        final Dialog progress = ProgressDialog.show(Login.this, "Please wait", "Loading...");


        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());
        // ScalarsConverterFactory for Strings

        Retrofit retrofit = builder.build();

        loginWithOTPInter client = retrofit.create(loginWithOTPInter.class);

        Call<String> callString = client.STRING_CALL(MobileNumber);

        callString.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {


                // The dialog is closed before the status and body are checked, so an error status
                // or a null body only closes it.
                progress.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String serverResponse = response.body();

                        try {
                            JSONObject myResponse = new JSONObject(serverResponse);
                            // The reply must carry a boolean "error" and a string "message". If
                            // either key is missing, getBoolean or getString throws and the catch
                            // below swallows it.
                            boolean error = myResponse.getBoolean("error");
                            String message = myResponse.getString("message");

                            if (!error) {

                                Intent intent = new Intent(getApplicationContext(), OtpVerification.class);
                                // siMobile was set by onClickLogin just before this request, so it
                                // equals the number that was sent.
                                intent.putExtra("EXTRA_CONTACT", siMobile);
                                intent.putExtra("EXTRA_TYPE", "signIn");

                                // Needed because the intent is started from the application
                                // context rather than the activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            // Unlike the other callbacks, this shows the server message on success
                            // as well as on error.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progress.dismiss();
            }
        });
    }

    /**
     * POSTs the mobile and password to signInWithPassword.php. On success it stores the returned
     * profile in the session and opens Home.
     */
    private void loginWithPassword(String MobileNumber, String Password) {

        final Dialog progress = ProgressDialog.show(Login.this, "Please wait", "Loading...");

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());
        // ScalarsConverterFactory for Strings

        Retrofit retrofit = builder.build();

        loginWithPasswordInter client = retrofit.create(loginWithPasswordInter.class);

        Call<String> callString = client.STRING_CALL(MobileNumber, Password);

        callString.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {


                progress.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    String serverResponse = response.body();


                    try {
                        JSONObject myResponse = new JSONObject(serverResponse);
                        boolean error = myResponse.getBoolean("error");
                        String message = myResponse.getString("message");

                        // On success the reply must also contain "ID", "Name", "Mobile", "Email"
                        // and "referral_code". A missing key throws at that getString and skips
                        // everything after it.
                        if (!error) {

                            //  Login Response

                            String ID = myResponse.getString("ID");
                            String Name = myResponse.getString("Name");
                            String Mobile = myResponse.getString("Mobile");
                            String Email = myResponse.getString("Email");


                            //  Create login session
                            session.setLogin(true);
                            // The login flag is written before the profile fields, so a reply
                            // missing a later key leaves the session flagged as logged in with
                            // only part of the profile.
                            session.setUserId(ID);
                            session.setUserName(Name);
                            session.setUserMobile(Mobile);
                            session.setUserEmail(Email);

                            // Read after the other session writes. If it is absent, the exception
                            // stops the flow here and Home is never started.
                            String ReferralCode = myResponse.getString("referral_code");
                            session.setReferralCode(ReferralCode);

                            Intent intent = new Intent(Login.this, Home.class);

                            // Login is not finished here, so it stays beneath Home on the back
                            // stack.
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progress.dismiss();
            }
        });
    }

    /**
     * Sign-up path: validate the form, check that both password fields match, require the terms
     * checkbox, then request an OTP. Each failed step shows its own message and sends nothing.
     */
    public void onClickRegister(View v) {

        // The name pattern allows letters and spaces with at most one dot: "Abc. Def" passes,
        // while "A.b.c" and "Abc1" fail.
        awesomeValidation1.addValidation(this, R.id.sign_up_name, "^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", R.string.invalid_name);
        awesomeValidation1.addValidation(this, R.id.sign_up_mobile, "^[5-9]{1}[0-9]{9}$", R.string.invalid_mobile);
        // The confirm-password and referral fields have no validator rule. The confirm field is
        // compared by hand below, and the referral code is optional.
        awesomeValidation1.addValidation(this, R.id.sign_up_email, Patterns.EMAIL_ADDRESS, R.string.invalid_email);
        awesomeValidation1.addValidation(this, R.id.sign_up_password, ".{6,}", R.string.invalid_password);


        if (awesomeValidation1.validate()) {
            suName = signupName.getText().toString().trim();
            suMobile = signupMobile.getText().toString().trim();
            suEmail = signupEmail.getText().toString().trim();
            suPassword = signupPassword.getText().toString().trim();
            suCnfPassword = signupCnfPassword.getText().toString().trim();
            suReferralCode = signUpReferralCode.getText().toString().trim();

            // Both values are compared after trimming, so surrounding spaces do not cause a
            // mismatch.
            if (suPassword.equals(suCnfPassword)) {

                if (isCheckBox) {


                    // The form data is already in the su* fields, which sendOtp's callback reads.
                    // Only the mobile number is sent at this stage.
                    sendOtp(suMobile);

                } else {
                    Toast.makeText(getApplicationContext(), "Kindly Accept Terms & Conditions", Toast.LENGTH_SHORT).show();
                }
            } else {
                signupCnfPassword.setError("Password does not match");
            }
        }

    }

    /**
     * POSTs the mobile number to sendOtp.php. On an error-free reply it forwards the whole sign-up
     * form to OtpVerification with type "signUp".
     */
    private void sendOtp(String MobileNumber) {

        final Dialog progress = ProgressDialog.show(Login.this, "Please wait", "Loading...");


        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());
        // ScalarsConverterFactory for Strings

        Retrofit retrofit = builder.build();

        SendOtpInter client = retrofit.create(SendOtpInter.class);

        Call<String> callString = client.STRING_CALL(MobileNumber);


        callString.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {


                progress.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        String serverResponse = response.body();


                        try {
                            JSONObject myResponse = new JSONObject(serverResponse);
                            boolean error = myResponse.getBoolean("error");
                            String message = myResponse.getString("message");

                            if (!error) {


                                // Uses Login.this as the context, yet still sets the NEW_TASK flag
                                // below like the sign-in OTP path.
                                Intent intent = new Intent(Login.this, OtpVerification.class);
                                intent.putExtra("EXTRA_NAME", suName);
                                intent.putExtra("EXTRA_CONTACT", suMobile);
                                intent.putExtra("EXTRA_EMAIL", suEmail);
                                intent.putExtra("EXTRA_PASSWORD", suPassword);
                                intent.putExtra("EXTRA_REFERRAL_CODE", suReferralCode);
                                // Can be "" when no city was selected or the city list never
                                // loaded. Nothing earlier requires a city.
                                intent.putExtra("EXTRA_CITY", sCity);
                                intent.putExtra("EXTRA_TYPE", "signUp");

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {
                                // The server message appears only on error. A successful OTP
                                // request moves on silently.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progress.dismiss();
            }
        });
    }

    /**
     * Opens the terms page by appending the terms path to the base URL and handing it to whatever
     * app handles ACTION_VIEW.
     */
    public void onClickTermsAndCondition(View v) {
        String url = UrlJsonFile.URL_Main + UrlJsonFile.URL_Terms;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    // Retrofit Interfaces

    private interface loginWithPasswordInter {
        /**
         * Form-encoded POST of the "mobile" and "password" fields, resolved against
         * UrlJsonFile.URL_Main. The reply arrives as a raw String because of the scalars
         * converter.
         */
        @FormUrlEncoded
        @POST("signInWithPassword.php")
        Call<String> STRING_CALL(@Field("mobile") String mobile,
                                 @Field("password") String password
        );
    }

    private interface loginWithOTPInter {
        /**
         * Form-encoded POST of "mobile" alone, used for the sign-in OTP request.
         */
        @FormUrlEncoded
        @POST("sendLoginOtp.php")
        Call<String> STRING_CALL(@Field("mobile") String mobile
        );
    }

    private interface SendOtpInter {
        /**
         * Same shape as the login-OTP call but a different endpoint, used during sign-up before
         * any account data is sent.
         */
        @FormUrlEncoded
        @POST("sendOtp.php")
        Call<String> STRING_CALL(@Field("mobile") String mobile
        );
    }

    private interface getDataInter {
        /**
         * Parameterless GET whose JSON body supplies the "cities" array for the spinner.
         */
        @GET("update_type_api.php")
        Call<String> STRING_CALL();
    }
}
