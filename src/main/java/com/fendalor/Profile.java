/*
 * Lets the signed-in user edit name, mobile, email and city. onCreate pre-fills the three text
 * fields from SessionManager, registers the validation rules and starts loading the city list.
 * onClickUpdate copies the fields into sName, sMobile and sEmail only after every rule passes, and
 * sendOtp then asks the server for a code. On a reply without error, the callback passes those
 * values and the chosen city to ProfileVarification and finishes this screen. Both requests build
 * a fresh Retrofit through retrofit().
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.fendalor.app.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Shows the signed-in user's name, mobile and email for editing. Update sends a code to the
 * mobile entered and hands the new values to ProfileVarification, which saves them.
 */
public class Profile extends AppCompatActivity {

    SessionManager session;
    TextInputEditText etName, etMobile, etEmail;
    /**
     * Filled by getCities; it stays without an adapter when that request fails, and then sendOtp
     * sends no city.
     */
    Spinner spCity;
    AwesomeValidation awesomeValidation;
    /**
     * Captured when Update is tapped, so the OTP callback sends the values that passed validation
     * even if the fields change while the request runs.
     */
    String sName, sMobile, sEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        session = new SessionManager(getApplicationContext());
        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile);
        etEmail = findViewById(R.id.et_email);
        spCity = findViewById(R.id.sp_city);

        etName.setText(session.sessionUserName());
        etMobile.setText(session.sessionUserMobile());
        etEmail.setText(session.sessionUserEmail());

        // The same rules as at sign-up.
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Letters and spaces with at most one dot: "Anna Maria" and "J. Doe" pass, while "Anna2"
        // and an empty name fail.
        awesomeValidation.addValidation(this, R.id.et_name, "^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", R.string.invalid_name);
        // Ten digits starting with 5 to 9: "9123456789" passes, while "4123456789" and the
        // nine-digit "912345678" fail.
        awesomeValidation.addValidation(this, R.id.et_mobile, "^[5-9]{1}[0-9]{9}$", R.string.invalid_mobile);
        // Patterns.EMAIL_ADDRESS is the platform's email matcher.
        awesomeValidation.addValidation(this, R.id.et_email, Patterns.EMAIL_ADDRESS, R.string.invalid_email);

        getCities();
    }

    public void onClickUpdate(View view) {
        // validate() marks each failing field and returns false if any rule fails, so no request
        // is sent.
        if (awesomeValidation.validate()) {
            sName = etName.getText().toString().trim();
            sMobile = etMobile.getText().toString().trim();
            sEmail = etEmail.getText().toString().trim();
            sendOtp(sMobile);
        }
    }

    /**
     * Scalars converter: replies come back as raw strings, and each caller parses them with
     * org.json.
     */
    private Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    /**
     * Fills the city choice from update_type_api.php, "Select City" first.
     */
    private void getCities() {
        retrofit().create(profileInter.class).CITIES().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONArray cities = new JSONObject(response.body()).getJSONArray("cities");
                        ArrayList<String> citiesList = new ArrayList<>();
                        // Example: a reply {"cities":["A","B"]} gives the list ["Select
                        // City","A","B"], so a real city is always at position 1 or later.
                        citiesList.add("Select City");
                        for (int i = 0; i < cities.length(); i++) {
                            citiesList.add(cities.getString(i));
                        }
                        // On a failed request or a reply without "cities", the spinner gets no
                        // adapter and no city can be chosen.
                        spCity.setAdapter(new ArrayAdapter<>(Profile.this, R.layout.simple_spinner_item, citiesList));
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

    /**
     * Asks resendOtp.php for a code on the mobile entered, then opens ProfileVarification.
     */
    private void sendOtp(String mobile) {
        final Dialog progressDialog = ProgressDialog.show(Profile.this, "Please wait", "Loading...");
        retrofit().create(profileInter.class).RESEND_OTP(mobile).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jObj = new JSONObject(response.body());
                        // An error reply shows the server's message and leaves the form as typed.
                        if (jObj.getBoolean("error")) {
                            Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // Position 0 is the "Select City" entry, which means no city.
                            String sCity = spCity.getSelectedItemPosition() > 0 ? spCity.getSelectedItem().toString() : "";
                            // sCity was read from the spinner when this reply arrived, not when
                            // Update was tapped; with no adapter its position is -1, which also
                            // yields the empty string.
                            Intent intent = new Intent(getApplicationContext(), ProfileVarification.class);
                            intent.putExtra("EXTRA_NAME", sName);
                            intent.putExtra("EXTRA_CONTACT", sMobile);
                            intent.putExtra("EXTRA_EMAIL", sEmail);
                            intent.putExtra("EXTRA_CITY", sCity);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Removing Profile means back from ProfileVarification does not return
                            // to this form.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Two endpoints: a GET for the city list and a form-encoded POST that sends the code to a
     * mobile number.
     */
    private interface profileInter {
        @GET("update_type_api.php")
        Call<String> CITIES();

        @FormUrlEncoded
        @POST("resendOtp.php")
        Call<String> RESEND_OTP(@Field("mobile") String mobile);
    }
}
