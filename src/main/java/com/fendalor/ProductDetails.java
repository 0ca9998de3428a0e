/*
 * Shows one product from the extras the screen is started with, and lets a signed-in user add it
 * to the server's cart. onCreate copies the id and the optional quantity into fields and fills in
 * the name, price and description. It parses the image extra into images: the first entry is
 * drawn, and the full list goes to FullScreen on a tap. onClickAddToCart posts user, product and
 * quantity to addToCart.php and toasts whatever message comes back, or sends a signed-out user to
 * Login.
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import retrofit2.http.POST;

/**
 * One product, from the extras that ArrivalsAdp puts: name, price, description and images. The
 * image opens FullScreen; Add to cart adds the quantity passed in (one when none) to the server's
 * cart.
 */
public class ProductDetails extends AppCompatActivity {

    SessionManager session;
    /**
     * Read once in onCreate and reused by onClickAddToCart.
     */
    String sProductID, sProductQty;
    /**
     * Image URLs in the order of the extra's array; stays empty when the extra does not parse.
     */
    ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        session = new SessionManager(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        sProductID = extras.getString("sProductID");
        // The catalogue sends no quantity, so this is null and the server adds one more.
        sProductQty = extras.getString("sProductQty");
        TextView name = findViewById(R.id.name);
        TextView price = findViewById(R.id.price);
        TextView description = findViewById(R.id.description);
        ImageView imageView = findViewById(R.id.image_view);

        // Html.fromHtml renders markup in the name, so tags such as <b> show as styling rather
        // than as text.
        name.setText(Html.fromHtml(extras.getString("sProductName")));
        // The price string is shown as given, after the rupee sign, with no number formatting.
        price.setText("\u20B9 " + extras.getString("sProductPrice"));
        description.setText(Html.fromHtml(extras.getString("sProductDescription")));

        // Same format as in ArrivalsAdp: a JSON array of objects with an "img_product" URL.
        try {
            // Example: [{"img_product":"a.jpg"},{"img_product":"b.jpg"}] gives images
            // ["a.jpg","b.jpg"]. An entry without "img_product" throws and stops the loop, keeping
            // the URLs already added.
            JSONArray imageDataArray = new JSONArray(extras.getString("sProductImage"));
            for (int i = 0; i < imageDataArray.length(); i++) {
                images.add(imageDataArray.getJSONObject(i).getString("img_product"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!images.isEmpty()) {
            // Only the first image is drawn here; the progress_bar drawable shows until Glide has
            // loaded it.
            Glide.with(this).load(images.get(0)).placeholder(R.drawable.progress_bar).into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetails.this, FullScreen.class);
                // The ArrayList goes as a Serializable extra under "Extra_DescImages", with all
                // URLs, even when the list is empty.
                intent.putExtra("Extra_DescImages", images);
                startActivity(intent);
            }
        });
    }

    public void onClickAddToCart(View view) {
        if (session.isLoggedIn()) {
            // When sProductQty is null, Retrofit leaves the qty field out of the form, since it
            // skips null @Field values.
            addToCart(session.sessionUserId(), sProductID, sProductQty);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    private void addToCart(String userId, String productId, String qty) {
        final Dialog progressDialog = ProgressDialog.show(ProductDetails.this, "Please wait", "Loading...");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        addToCartInter client = retrofit.create(addToCartInter.class);
        client.STRING_CALL(userId, productId, qty).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The message is shown whether or not the server reports an error; no
                        // other field of the reply is read.
                        String message = new JSONObject(response.body()).getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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
     * Form-encoded POST of user id, product id and quantity.
     */
    private interface addToCartInter {
        @FormUrlEncoded
        @POST("addToCart.php")
        Call<String> STRING_CALL(@Field("user_id") String userId,
                                 @Field("product_id") String productId,
                                 @Field("qty") String qty);
    }
}
