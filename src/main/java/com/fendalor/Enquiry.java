/*
 * Sends a free-text message with the session's user id to the endpoint that page() names, and
 * shows the server's answer as a toast. onClickSend rejects a blank message, and send posts the
 * message with page() as a dynamic URL. The callback clears the field only when the reply's
 * "error" flag is false. Feedback reuses all of this by overriding page().
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendalor.app.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * A message field and a send button: posts the message with the user's id to page() and shows
 * the server's answer.
 */
public class Enquiry extends AppCompatActivity {

    SessionManager session;
    EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        session = new SessionManager(getApplicationContext());
        etMessage = findViewById(R.id.et_message);
    }

    /**
     * The endpoint the message goes to.
     */
    protected String page() {
        // A relative path, resolved against UrlJsonFile.URL_Main through the @Url parameter;
        // subclasses such as Feedback override this to change only the target.
        return "enquiry.php";
    }

    public void onClickSend(View view) {
        // Trimming first means a message of only spaces becomes "" and is rejected with a toast
        // instead of being sent.
        String message = etMessage.getText().toString().trim();
        if (message.equals("")) {
            Toast.makeText(getApplicationContext(), "Please write your message", Toast.LENGTH_SHORT).show();
        } else {
            send(session.sessionUserId(), message);
        }
    }

    private void send(String userId, String message) {
        final Dialog progressDialog = ProgressDialog.show(this, "Please wait", "Loading...");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        messageInter client = retrofit.create(messageInter.class);
        client.STRING_CALL(page(), userId, message).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jObj = new JSONObject(response.body());
                        // getBoolean throws JSONException when "error" is missing, which skips the
                        // toast too. On an error reply the typed text stays in the field.
                        if (!jObj.getBoolean("error")) {
                            etMessage.setText("");
                        }
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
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

    private interface messageInter {
        @FormUrlEncoded
        @POST
        Call<String> STRING_CALL(@Url String page,
                                 @Field("user_id") String userId,
                                 @Field("message") String message);
    }
}
