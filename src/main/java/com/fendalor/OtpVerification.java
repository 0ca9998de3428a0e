/*
 * Collects a four-digit one-time code in four separate fields and verifies it with the server for
 * either sign-in or sign-up, chosen by the EXTRA_TYPE extra. onCreate copies the extras needed for
 * that flow into fields and registers this activity as the text watcher of all four inputs.
 * afterTextChanged moves focus forward and, once the fourth field holds a character, joins the
 * four values and posts them to the endpoint for that flow. A successful verification stores the
 * login state and user details in SessionManager and opens Home, while resend posts the mobile
 * number to a separate endpoint and shows the server's message.
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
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

public class OtpVerification extends AppCompatActivity implements TextWatcher
{

    /**
     * Four one-character inputs; the code sent to the server is their text joined in this order.
     */
    EditText digitOne, digitTwo, digitThree, digitFour;
    /**
     * sOtp is built in afterTextChanged and sID is filled from a successful verification reply;
     * the other values come from the launching intent.
     */
    String sOtp, sName, sEmail, sMobile, sPassword, sID;
    /**
     * sReferralCode starts as an empty string, which the sign-in flow keeps. Sign-up replaces it
     * with the EXTRA_REFERRAL_CODE extra, which is null if the intent does not carry it.
     */
    String sReferralCode = "", sCity;

    SessionManager sessionManager;

    /**
     * Holds "signIn" or "signUp" from the intent. It decides which extras are read and which
     * verify endpoint is called; any other value reads no extras and never sends a verification.
     */
    String loginType;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        sessionManager = new SessionManager(getApplicationContext());

        digitOne = findViewById(R.id.digit_one);
        digitTwo = findViewById(R.id.digit_two);
        digitThree = findViewById(R.id.digit_three);
        digitFour = findViewById(R.id.digit_four);

        // Extra from Activity
        loginType = getIntent().getStringExtra("EXTRA_TYPE");
        // equals is called on the extra itself, so the launching intent must supply EXTRA_TYPE; a
        // missing extra is null here and would throw a NullPointerException.
        if (loginType.equals("signIn"))
        {
            // Sign-in needs only the mobile number; the server reply later supplies name, email
            // and id.
            sMobile = getIntent().getStringExtra("EXTRA_CONTACT");
        } else if (loginType.equals("signUp"))
        {
            sName = getIntent().getStringExtra("EXTRA_NAME");
            sMobile = getIntent().getStringExtra("EXTRA_CONTACT");
            sEmail = getIntent().getStringExtra("EXTRA_EMAIL");
            sPassword = getIntent().getStringExtra("EXTRA_PASSWORD");
            sReferralCode = getIntent().getStringExtra("EXTRA_REFERRAL_CODE");
            sCity = getIntent().getStringExtra("EXTRA_CITY");
        }

        // One watcher serves all four fields, and afterTextChanged cannot tell which one changed,
        // so it checks every field each time.
        digitOne.addTextChangedListener(this);
        digitTwo.addTextChangedListener(this);
        digitThree.addTextChangedListener(this);
        digitFour.addTextChangedListener(this);
    }

    public void onClickBack(View v)
    {
        // Calls the superclass back handling directly, skipping this class's onBackPressed, which
        // only delegates to it anyway.
        super.onBackPressed();
    }

    public void onClickResend(View v)
    {
        // Resends to the mobile number taken from the intent extras in onCreate.
        resendOTP(sMobile);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Reacts only when the edited field now holds exactly one character. Clearing a field to
        // empty does nothing, so focus never moves back on its own.
        if (s.length() == 1)
        {
            // The checks run in order and each later requestFocus overrides an earlier one. For
            // example, with the first two fields filled, focus goes to digitTwo and then to
            // digitThree, so it ends on digitThree.
            if (digitOne.length() == 1)
            {
                digitTwo.requestFocus();
            }
            if (digitTwo.length() == 1)
            {
                digitThree.requestFocus();
            }
            if (digitThree.length() == 1)
            {
                digitFour.requestFocus();
            }
            // Only the fourth field is tested before sending, so an empty earlier field gives a
            // shorter code; for example, digits 1, empty, 3, 4 send "134". Once digitFour is
            // filled, any later one-character edit in any field sends the code again.
            if (digitFour.length() == 1)
            {
                // Each field is trimmed before joining, so surrounding whitespace is not part of
                // the code.
                sOtp = String.valueOf(new StringBuilder()
                        .append(digitOne.getText().toString().trim())
                        .append(digitTwo.getText().toString().trim())
                        .append(digitThree.getText().toString().trim())
                        .append(digitFour.getText().toString().trim()));

                if (loginType.equals("signIn"))
                {
                    verifySignInOtp(sMobile, sOtp);
                } else if (loginType.equals("signUp"))
                {
                    verifySignUpOtp(sName, sEmail, sPassword, sMobile, sOtp, sReferralCode, sCity);
                }
            }
        }
    }

    /**
     * Form-encoded POST to resendOtp.php carrying only the mobile number.
     */
    private interface ResendOtpInter
    {
        @FormUrlEncoded
        @POST("resendOtp.php")
        Call<String> STRING_CALL(@Field("mobile") String mobile);
    }

    /**
     * Asks the server to send a new code and shows its reply message; it reads no error flag, so
     * success and failure replies are both shown only as a toast.
     */
    private void resendOTP(String mobile)
    {
        final Dialog progressDialog = ProgressDialog.show(OtpVerification.this, "Please wait", "Loading...");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UrlJsonFile.URL_Main).addConverterFactory(ScalarsConverterFactory.create()).build();
        ResendOtpInter inter = retrofit.create(ResendOtpInter.class);

        Call<String> call = inter.STRING_CALL(mobile);
        call.enqueue(new retrofit2.Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                progressDialog.dismiss();
                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        String result = response.body();

                        try
                        {
                            JSONObject jObj = new JSONObject(result);
                            String message = jObj.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Form-encoded POST to verifyLoginOtp.php with the mobile number and the entered code.
     */
    private interface verifySignInOtpInter
    {
        @FormUrlEncoded
        @POST("verifyLoginOtp.php")
        Call<String> STRING_CALL(@Field("mobile") String mobile,
                                 @Field("otp") String otp);
    }

    /**
     * Verifies a sign-in code. On success it copies the server's user record into the session and
     * moves to Home; on a reported error only the message toast appears and the screen stays open.
     */
    private void verifySignInOtp(String mobile, String otp)
    {
        final Dialog progressDialog = ProgressDialog.show(OtpVerification.this, "Please wait", "Loading...");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UrlJsonFile.URL_Main).addConverterFactory(ScalarsConverterFactory.create()).build();
        verifySignInOtpInter inter = retrofit.create(verifySignInOtpInter.class);

        Call<String> call = inter.STRING_CALL(mobile, otp);
        call.enqueue(new retrofit2.Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                progressDialog.dismiss();
                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        String result = response.body();

                        try
                        {
                            JSONObject jObj = new JSONObject(result);

                            // Error Node
                            boolean error = jObj.getBoolean("error");

                            // Message Node
                            String message = jObj.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                            if (!error)
                            {
                                // A local sMobile shadows the field, so the session gets the
                                // mobile number from the reply while the field keeps the one from
                                // the intent.
                                sID = jObj.getString("ID");
                                sName = jObj.getString("Name");
                                sEmail = jObj.getString("Email");
                                String sMobile = jObj.getString("Mobile");

                                sessionManager.setLogin(true);
                                sessionManager.setUserId(sID);
                                sessionManager.setUserName(sName);
                                sessionManager.setUserEmail(sEmail);
                                sessionManager.setUserMobile(sMobile);

                                // referral_code is read after the login flag and user details are
                                // already stored, so if it is missing the session stays logged in
                                // but the catch skips the move to Home.
                                String referralCode = jObj.getString("referral_code");
                                sessionManager.setReferralCode(referralCode);

                                Intent home = new Intent(getApplicationContext(), Home.class);
                                // CLEAR_TOP together with NEW_TASK opens Home, and finish then
                                // removes this screen so back does not return to code entry.
                                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(home);
                                finish();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Form-encoded POST to verifyOtp.php that sends the whole registration along with the code;
     * the referral code travels as the referee field.
     */
    private interface verifyOtpInter
    {
        @FormUrlEncoded
        @POST("verifyOtp.php")
        Call<String> STRING_CALL(@Field("name") String name,
                                 @Field("email") String email,
                                 @Field("password") String password,
                                 @Field("mobile") String mobile,
                                 @Field("otp") String otp,
                                 @Field("referee") String referee,
                                 @Field("city") String city);
    }

    /**
     * Verifies a sign-up code. On success the session stores the name, email and mobile that were
     * entered in the earlier screen, and takes only the id and referral code from the reply.
     */
    private void verifySignUpOtp(String name, String email, String password, String mobile, String otp, String referee, String city)
    {
        final Dialog progressDialog = ProgressDialog.show(OtpVerification.this, "Please wait", "Loading...");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UrlJsonFile.URL_Main).addConverterFactory(ScalarsConverterFactory.create()).build();
        verifyOtpInter inter = retrofit.create(verifyOtpInter.class);

        Call<String> call = inter.STRING_CALL(name, email, password, mobile, otp, referee, city);
        call.enqueue(new retrofit2.Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                progressDialog.dismiss();
                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        String result = response.body();

                        try
                        {
                            JSONObject jObj = new JSONObject(result);

                            // Error Node
                            boolean error = jObj.getBoolean("error");

                            // Message Node
                            String message = jObj.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                            if (!error)
                            {
                                // Only the new user's id is taken from the reply; the other
                                // details come from this method's arguments.
                                sID = jObj.getString("ID");

                                sessionManager.setLogin(true);
                                sessionManager.setUserId(sID);
                                sessionManager.setUserName(name);
                                sessionManager.setUserEmail(email);
                                sessionManager.setUserMobile(mobile);

                                String referralCode = jObj.getString("referral_code");
                                sessionManager.setReferralCode(referralCode);

                                Intent home = new Intent(getApplicationContext(), Home.class);
                                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(home);
                                // Finishes this activity after Home starts, as the sign-in path
                                // does, so back does not return here.
                                OtpVerification.this.finish();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                // On a network failure only the dialog is dismissed. The digits stay in the
                // fields, so a retry needs a one-character edit or a tap on resend.
                progressDialog.dismiss();
            }
        });
    }
}
