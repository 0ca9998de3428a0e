/*
 * Loads the newest products once, when the screen is created, and shows them as cards in a
 * two-column grid. getArrivals fetches getNewArrivals.php as raw text. A non-empty "result" array
 * goes through parseResult, which refills dataList and attaches a fresh ArrivalsAdp; an empty
 * array hides the grid behind the no_result text. The progress dialog is dismissed on both success
 * and failure.
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fendalor.adapter.ArrivalsAdp;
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
import retrofit2.http.GET;

/**
 * Shows the newest products in a two-column grid; a card opens ProductDetails.
 */
public class Arrivals extends AppCompatActivity {

    RecyclerView recyclerView;
    private ArrayList<Data> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrivals);

        recyclerView = findViewById(R.id.recycler_view);
        // Two columns, so five products take three rows, with the last row holding one card.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The grid starts with an empty adapter; parseResult swaps in a new one once data arrives.
        recyclerView.setAdapter(new ArrivalsAdp(this, dataList));

        getArrivals();
    }

    private void getArrivals() {
        final Dialog progressDialog = ProgressDialog.show(Arrivals.this, "Please wait", "Loading...");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        getArrivalsInter client = retrofit.create(getArrivalsInter.class);
        client.STRING_CALL().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONArray arrayResult = new JSONObject(response.body()).getJSONArray("result");
                        TextView noResult = findViewById(R.id.no_result);
                        // Both views are set in each branch, so after a parsed reply exactly one
                        // of the grid and the no_result text is visible.
                        if (arrayResult.length() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noResult.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noResult.setVisibility(View.GONE);
                            parseResult(arrayResult);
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
     * Maps each product object to a Data. "images" is kept as the raw string; ProductDetails
     * parses the same format from its sProductImage extra. A missing key throws out of the loop to
     * getArrivals' catch before the new adapter is set, so the grid keeps its previous adapter.
     */
    private void parseResult(JSONArray arrayResult) throws JSONException {
        dataList.clear();
        for (int i = 0; i < arrayResult.length(); i++) {
            JSONObject json = arrayResult.getJSONObject(i);
            Data data = new Data();
            data.setProductID(json.getString("ID"));
            data.setProductName(json.getString("name"));
            data.setProductDescription(json.getString("description"));
            data.setProductPrice(json.getString("price"));
            data.setProductImage(json.getString("images"));
            dataList.add(data);
        }
        // A new adapter rather than a notify, so the grid is rebuilt from the refilled list.
        recyclerView.setAdapter(new ArrivalsAdp(Arrivals.this, dataList));
    }

    /**
     * Plain GET with no parameters, relative to UrlJsonFile.URL_Main.
     */
    private interface getArrivalsInter {
        @GET("getNewArrivals.php")
        Call<String> STRING_CALL();
    }
}
