/*
 * Lists the delivery addresses saved for the signed-in user. onCreate attaches an adapter over
 * dataList while the list is still empty, then getAddress posts the session's user id to
 * getAddress.php. The callback refills dataList from the "result" array and tells the adapter to
 * redraw. A progress dialog covers the request and is dismissed on both success and failure, so
 * each callback path keeps that dismiss as its first step.
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fendalor.adapter.AddressAdp;
import com.fendalor.app.SessionManager;
import com.fendalor.getterSetter.Data;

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
import retrofit2.http.POST;

/**
 * The signed-in user's delivery addresses; each row can be edited or deleted through AddressAdp.
 */
public class Address extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Rows shown by the adapter; only the response callback changes this list, and it clears the
     * list before each refill.
     */
    private ArrayList<Data> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AddressAdp(this, dataList, getString(R.string.city_msg)));

        getAddress(new SessionManager(getApplicationContext()).sessionUserId());
    }

    /**
     * Builds a new Retrofit with the scalars converter, so the body arrives as a raw String and is
     * parsed with org.json here. A non-2xx response or a null body leaves the list and the
     * no_result label as they were.
     */
    private void getAddress(String userId) {
        final Dialog progressDialog = ProgressDialog.show(Address.this, "Please wait", "Loading...");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        addressInter client = retrofit.create(addressInter.class);
        client.STRING_CALL(userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONArray jsonArray = new JSONObject(response.body()).getJSONArray("result");
                        TextView noResult = findViewById(R.id.no_result);
                        // An empty array, as in {"result":[]}, shows the no_result text; the
                        // recycler view itself is not hidden.
                        noResult.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                        dataList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Data data = new Data();
                            // getString throws JSONException when a key is missing, which ends the
                            // loop early: rows already added stay in dataList, but the notify
                            // below is skipped.
                            data.setAddID(json.getString("address_id"));
                            data.setAddUserName(json.getString("username"));
                            data.setAddUserMobile(json.getString("contact"));
                            data.setAddUserAddress(json.getString("address"));
                            data.setAddUserLandmark(json.getString("landmark"));
                            data.setAddUserPinCode(json.getString("pincode"));
                            dataList.add(data);
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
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
     * Form-encoded POST of the user id; Retrofit resolves the relative path against
     * UrlJsonFile.URL_Main.
     */
    private interface addressInter {
        @FormUrlEncoded
        @POST("getAddress.php")
        Call<String> STRING_CALL(@Field("user_id") String userId);
    }
}
