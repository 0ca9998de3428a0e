/*
 * Verifies a four-digit one-time code for a profile update. The name, contact, email and city
 * arrive as intent extras, and the user id comes from SessionManager. Four single-digit fields
 * share one TextWatcher that moves focus forward. Once the fourth field holds a character, it
 * joins the digits and posts them with the profile data to update_profile.php. A successful reply
 * stores the name, email and mobile in the session and leads to Profile, while the resend button
 * posts the mobile number to resendOtp.php and shows the server's message.
 */
package com.fendalor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendalor.app.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ProfileVarification extends AppCompatActivity implements TextWatcher {

    /**
     * Supplies the id sent as user_id, and receives the new name, email and mobile after a
     * successful update.
     */
    SessionManager sessionManager;
    EditText digitOne, digitTwo, digitThree, digitFour;
    /**
     * Values from the launching intent, the session user id and the code joined from the four
     * digits; an extra that is absent stays null.
     */
    String sName, sMobile, sEmail, sCity, sID, sOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_varification);

        sessionManager = new SessionManager(getApplicationContext());
        // Read before any request can start, since verifyOtp is handed this field as its user id.
        sID = sessionManager.sessionUserId();

        digitOne = findViewById(R.id.digit_one);
        digitTwo = findViewById(R.id.digit_two);
        digitThree = findViewById(R.id.digit_three);
        digitFour = findViewById(R.id.digit_four);

        sName = getIntent().getStringExtra("EXTRA_NAME");
        sMobile = getIntent().getStringExtra("EXTRA_CONTACT");
        sEmail = getIntent().getStringExtra("EXTRA_EMAIL");
        sCity = getIntent().getStringExtra("EXTRA_CITY");

        // One listener serves all four fields, so afterTextChanged cannot tell which field changed
        // and checks every one of them.
        digitOne.addTextChangedListener(this);
        digitTwo.addTextChangedListener(this);
        digitThree.addTextChangedListener(this);
        digitFour.addTextChangedListener(this);
    }

    public void onClickBack(View view) {
        super.onBackPressed();
    }

    /**
     * Resends to the number taken from EXTRA_CONTACT, not to anything typed on this screen.
     */
    public void onClickResend(View view) {
        resendOTP(sMobile);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after an edit of any digit field. Only an edit that leaves exactly one character
     * counts, so deleting a digit does nothing. The four checks are separate ifs, so every filled
     * field asks for focus on its successor and the last request wins. With fields one and two
     * filled, focus goes to two, then three, and ends on three. Whenever the fourth field holds a
     * character, the code is rebuilt and verification is sent.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 1){

            if (digitOne.length() == 1){
                digitTwo.requestFocus();
            } if (digitTwo.length() == 1){
                digitThree.requestFocus();
            } if (digitThree.length() == 1){
                digitFour.requestFocus();
            } if (digitFour.length() == 1){

                // Concatenates the trimmed digits in field order; typing 7, 0, 4, 2 gives "7042".
                sOtp = digitOne.getText().toString().trim() + digitTwo.getText().toString().trim()
                        + digitThree.getText().toString().trim() + digitFour.getText().toString().trim();

                verifyOtp(sName, sEmail, sID, sOtp, sMobile, sCity);
            }
        }
    }

    /**
     * Posts the mobile number and shows the reply's message as a toast. An unsuccessful status,
     * empty body or unparsable JSON only closes the progress dialog.
     */
    private void resendOTP(String mobile) {

        // Covers the screen while the call runs and is dismissed in both callbacks.
        final Dialog progressDialog = ProgressDialog.show(this, "Please wait", "Loading...");

        // Ini konsep Retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());
        Retrofit retrofit = builder.build();
        ResendOtpInter request = retrofit.create(ResendOtpInter.class);

        Call<String> call = request.STRING_CALL(mobile);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {

                    String jsonString = response.body();

                    try {

                        JSONObject jObj = new JSONObject(jsonString);
                        String sMessage = jObj.getString("message");

                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, and the caller passes those fields. All
     * six values are posted, and the JSON reply must carry a boolean error and a message.
     */
    private void verifyOtp(final String sName, final String sEmail, String sID, String sOtp, final String sMobile, String sCity) {

        final Dialog progressDialog = ProgressDialog.show(this, "Please wait", "Loading...");

        // Ini konsep Retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());
        Retrofit retrofit = builder.build();
        updateProfileInter request = retrofit.create(updateProfileInter.class);

        Call<String> call = request.STRING_CALL(sName, sEmail, sID, sOtp, sMobile, sCity);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                progressDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        String jsonString = response.body();

                        try {

                            JSONObject jObj = new JSONObject(jsonString);
                            // Both keys are required: if either is missing, the JSONException
                            // skips the dialog and the toast alike.
                            boolean error = jObj.getBoolean("error");
                            String sMessage = jObj.getString("message");

                            if (!error) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileVarification.this);
                                builder.setTitle(Html.fromHtml("<font color='#509324'>Successful</font>"));
                                builder.setMessage(sMessage);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                        // After OK, Profile is opened and finish() removes this
                                        // screen, so going back from Profile does not return to
                                        // code entry.
                                        Intent intent = new Intent(getApplicationContext(), Profile.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                                // The session is updated as soon as the dialog appears, before OK
                                // is pressed; the city is sent to the server but not stored here.
                                sessionManager.setUserName(sName);
                                sessionManager.setUserEmail(sEmail);
                                sessionManager.setUserMobile(sMobile);

                            } else {
                                Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    private interface updateProfileInter {
        @FormUrlEncoded
        @POST("update_profile.php")
        Call<String> STRING_CALL(@Field("name") String name,
                                 @Field("email") String email,
                                 @Field("user_id") String sId,
                                 @Field("otp") String sOtp,
                                 @Field("number") String number,
                                 @Field("city") String city);
    }

    /**
     * Form-encoded POST with the single field mobile.
     */
    private interface ResendOtpInter {
        @FormUrlEncoded
        @POST("resendOtp.php")
        Call<String> STRING_CALL(@Field("mobile") String mobile);
    }
}
