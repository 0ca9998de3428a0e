/*
 * Shows a two-column grid of products for the sub-category id passed in the EXTRA_SUB_CATEGORY
 * extra. The list is fetched once in onCreate: getProduct posts the id to a form endpoint through
 * Retrofit and reads the reply back as a raw string. The reply's "result" array is turned into
 * Data items by parseResult, which refills the shared dataList and puts a fresh ArrivalsAdp on the
 * RecyclerView; an empty array shows the not-found text instead. The bottom bar and drawer
 * handlers move to other screens, and several of them check the SessionManager login flag first
 * and start Login when it is false.
 */
package com.fendalor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.adapter.ArrivalsAdp;
import com.fendalor.app.SessionManager;
import com.fendalor.getterSetter.Data;
import com.fendalor.manager.StaticMethod;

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

public class FestivalProduct extends AppCompatActivity {

    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerView;
    /**
     * Backing list shared with every ArrivalsAdp made here; parseResult clears and refills this
     * same instance rather than replacing it.
     */
    private ArrayList<Data> dataList = new ArrayList<>();
    GridLayoutManager gridLayoutManager;
    /**
     * Sub-category id read from the launching intent; null when the extra is absent, and handed as
     * is to getProduct.
     */
    String sSubCategory;
    BottomNavigationView navigation;
    /**
     * Created in onCreate and reassigned by the orders and profile tabs; the cart, wallet and
     * address handlers and the logout dialog read whichever instance is current.
     */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_product);

        session = new SessionManager(getApplicationContext());
        TextView txtWalletAmount = findViewById(R.id.txtWalletAmt);
        // The wallet amount is read once here and prefixed with the rupee sign; nothing else in
        // this class updates the text.
        txtWalletAmount.setText(String.format("\u20b9 %s", session.sessionWalletAmt()));

        // An adapter over the still empty list is attached first, so the grid has one before the
        // asynchronous reply arrives.
        mAdapter = new ArrivalsAdp(this, dataList);

        recyclerView = findViewById(R.id.recycler_view);
        // Two items per row.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mAdapter);

        sSubCategory = getIntent().getStringExtra("EXTRA_SUB_CATEGORY");
        // Starts the request now. Retrofit delivers the callbacks on the main thread, and they
        // fill the grid later.
        getProduct(sSubCategory);

        navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; only ids not listed here
                // return false.
                switch (item.getItemId()) {
                    case R.id.bn_arrival:
                        StaticMethod.onClickNewArrival(FestivalProduct.this);
                        return true;

                    case R.id.bn_home:
                        StaticMethod.onClickHome(FestivalProduct.this);
                        return true;

                    case R.id.bn_orders:
                        // A new SessionManager is built before the login flag is read, and it
                        // replaces the field used by the other handlers.
                        session = new SessionManager(getApplicationContext());
                        if (session.isLoggedIn()) {
                            StaticMethod.onClickOrders(FestivalProduct.this);
                            return true;
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;
                        }

                    case R.id.bn_profile:
                        session = new SessionManager(getApplicationContext());
                        if (session.isLoggedIn()) {
                            StaticMethod.onClickMyProfile(FestivalProduct.this);
                            return true;
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;
                        }

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Opens the cart only for a logged-in session; otherwise Login is started, without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void onClickCart(View view) {
        if (session.isLoggedIn()) {
            Intent iCart = new Intent(getApplicationContext(), CartTabs.class);
            iCart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(iCart);
        } else
            startActivity(new Intent(getApplicationContext(), Login.class));
    }

    public void onClickMenu(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
    }

    /**
     * Closes the start drawer only when it is open; otherwise nothing happens.
     */
    public void onClickNavLogo(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
    }

    public void onClickHome(View view) {
        Intent iHome = new Intent(getApplicationContext(), Home.class);
        iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iHome);
    }

    public void onClickWallet(View view) {
        if (session.isLoggedIn()) {
            Intent iWalletStatement = new Intent(getApplicationContext(), WalletStatement.class);
            iWalletStatement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(iWalletStatement);
        } else
            startActivity(new Intent(getApplicationContext(), Login.class));
    }

    public void onClickCertificates(View view) {
        Intent iCertificates = new Intent(getApplicationContext(), Certificates.class);
        iCertificates.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iCertificates);
    }

    public void onClickAboutUs(View view) {
        Intent iAboutUs = new Intent(getApplicationContext(), AboutUs.class);
        iAboutUs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iAboutUs);
    }

    public void onClickMyProfile(View view) {
        Intent iProfile = new Intent(getApplicationContext(), Profile.class);
        iProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iProfile);
    }

    public void onClickMyAddress(View view) {
        if (session.isLoggedIn()) {
            Intent iAddress = new Intent(getApplicationContext(), Address.class);
            iAddress.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(iAddress);
        } else
            startActivity(new Intent(getApplicationContext(), Login.class));
    }

    public void onClickTrackOrders(View view) {
        Intent iTrackOrders = new Intent(getApplicationContext(), TrackOrders.class);
        iTrackOrders.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iTrackOrders);
    }

    public void onClickEnquiry(View view) {
        Intent iEnquiry = new Intent(getApplicationContext(), Enquiry.class);
        iEnquiry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iEnquiry);
    }

    public void onClickFeedback(View view) {
        Intent iFeedback = new Intent(getApplicationContext(), Feedback.class);
        iFeedback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iFeedback);
    }

    public void onClickRate(View view) {
        // The market: URI is built from this app's package name. If no installed app handles it,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View view) {
        StaticMethod.onClickShare(FestivalProduct.this);
    }

    /**
     * Asks for confirmation first. Yes clears the login flag, starts Login, then calls
     * finishAffinity, which finishes this activity and those below it in the task that share its
     * affinity; Cancel only closes the dialog.
     */
    public void onClickLogout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                session.setLogin(false);
                Intent logoutIntent = new Intent(getApplicationContext(), Login.class);
                startActivity(logoutIntent);
                finishAffinity();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shuts the drawer when the screen is left, so it is closed when the user returns.
     */
    protected void onPause() {
        super.onPause();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
    }

    /**
     * Posts categoryID as "sub_category_id" and shows a modal progress dialog. The dialog is
     * dismissed on failure and on any reply.
     */
    private void getProduct(String categoryID) {
        final Dialog progressDialog = ProgressDialog.show(FestivalProduct.this,
                "Please wait",
                "Loading...");

        // The scalars converter hands the body over as a plain String, which is parsed by hand
        // below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        getCategoriesInter getDataInter = retrofit.create(getCategoriesInter.class);
        Call<String> call = getDataInter.STRING_CALL(categoryID);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Dismissed before any check, so the dialog goes away whatever the status or body.
                progressDialog.dismiss();
                // Non-2xx replies and null bodies are dropped without feedback, and the grid stays
                // as it was.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String str = response.body();
                        try {
                            JSONObject json_obj = new JSONObject(str);
                            // Expects a top-level object holding a "result" array, e.g.
                            // {"result":[{"ID":"7","name":"x",...}]}. A missing key or malformed
                            // text throws JSONException, which is only logged.
                            JSONArray arrayResult = json_obj.getJSONArray("result");
                            TextView notFound = findViewById(R.id.tv_not_found);
                            // With zero items the not-found label is shown, and dataList and the
                            // adapter keep their earlier contents.
                            if (arrayResult.length() == 0) {
                                notFound.setVisibility(View.VISIBLE);
                            } else {
                                notFound.setVisibility(View.GONE);
                                parseResult(arrayResult);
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

    /**
     * Clears first, so repeated loads do not append duplicates.
     */
    private void parseResult(JSONArray arrayResult) {
        dataList.clear();
        try {
            // Each element needs string values under ID, name, description, price and images. The
            // first element that lacks one ends the loop, so only the items before it are kept,
            // and the adapter below is still rebuilt with them.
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is attached instead of notifying the old one, so the grid rebinds from the
        // refilled list.
        mAdapter = new ArrivalsAdp(FestivalProduct.this, dataList);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Retrofit service: a form-encoded POST to getFestivalProducts.php, relative to
     * UrlJsonFile.URL_Main, that sends the sub-category as the sub_category_id field and returns
     * the body as text.
     */
    private interface getCategoriesInter {
        @FormUrlEncoded
        @POST("getFestivalProducts.php")
        Call<String> STRING_CALL(@Field("sub_category_id") String subCategory);
    }
}
