/*
 * Shows festival categories in a three-column grid, loaded once in onCreate by a parameterless GET
 * whose raw string reply is parsed by hand. Two progress dialogs are up during the load:
 * loadingDialog, opened in onCreate, and a second one opened inside getFestivalSubCategory, and
 * the callbacks dismiss both. parseResult fills the shared dataList with each category's id, name,
 * image path and nextCat flag, then attaches a fresh FestivalAdp; an empty result hides the grid
 * and shows the no-result text. The navigation handlers mirror those of FestivalProduct, and the
 * login-gated targets send the user to Login when the session flag is false.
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

import com.fendalor.adapter.FestivalAdp;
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
import retrofit2.http.GET;

public class Festivals extends AppCompatActivity {
    RecyclerView.Adapter mAdapter;
    RecyclerView recycleView;
    GridLayoutManager gridLayoutManager;
    /**
     * Backing list shared with each FestivalAdp made here; parseResult clears and refills this
     * same instance.
     */
    private ArrayList<Data> dataList = new ArrayList<>();
    BottomNavigationView navigation;
    /**
     * Shown in onCreate and dismissed only in the request callbacks, so it must be assigned before
     * getFestivalSubCategory runs.
     */
    Dialog loadingDialog;
    SessionManager sessionManager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar home/up item (android.R.id.home) is treated as Back; other items fall through to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(mi);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festivals);

        sessionManager = new SessionManager(getApplicationContext());
        TextView txtWalletAmount = findViewById(R.id.txtWalletAmt);
        // The wallet amount is read once from the session and prefixed with the rupee sign.
        txtWalletAmount.setText(String.format("\u20b9 %s", sessionManager.sessionWalletAmt()));

        // The adapter starts over the empty list, so the grid has one before the reply arrives.
        mAdapter = new FestivalAdp(this, dataList);

        recycleView = findViewById(R.id.recycler_view);
        // Three columns, where FestivalProduct uses two.
        gridLayoutManager = new GridLayoutManager(Festivals.this, 3);
        recycleView.setLayoutManager(gridLayoutManager);

        recycleView.setAdapter(mAdapter);

        // Must come before getFestivalSubCategory, because the callbacks call dismiss on this
        // field and a null value there would throw NullPointerException.
        loadingDialog = ProgressDialog.show(Festivals.this,
                "Please wait",
                "Loading...");

        getFestivalSubCategory();

        navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; only ids not listed here
                // return false.
                switch (item.getItemId()) {
                    case R.id.bn_arrival:
                        StaticMethod.onClickNewArrival(Festivals.this);
                        return true;

                    case R.id.bn_home:
                        StaticMethod.onClickHome(Festivals.this);
                        return true;

                    case R.id.bn_orders:
                        // A new SessionManager replaces the field before the flag is read, so
                        // later cart, wallet and address checks use this instance.
                        sessionManager = new SessionManager(getApplicationContext());
                        if (sessionManager.isLoggedIn()) {
                            StaticMethod.onClickOrders(Festivals.this);
                            return true;
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;
                        }

                    case R.id.bn_profile:
                        sessionManager = new SessionManager(getApplicationContext());
                        if (sessionManager.isLoggedIn()) {
                            StaticMethod.onClickMyProfile(Festivals.this);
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
        if (sessionManager.isLoggedIn()) {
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
     * Closes the start drawer only when it is open.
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

    /**
     * Wallet statement for logged-in sessions only; otherwise Login.
     */
    public void onClickWallet(View view) {
        if (sessionManager.isLoggedIn()) {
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

    /**
     * Address screen for logged-in sessions only; otherwise Login.
     */
    public void onClickMyAddress(View view) {
        if (sessionManager.isLoggedIn()) {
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
        // The market: URI uses this app's package name. When nothing can open it,
        // ActivityNotFoundException is caught and a toast is shown.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View view) {
        StaticMethod.onClickShare(Festivals.this);
    }

    /**
     * Yes clears the login flag, starts Login and calls finishAffinity on this activity; Cancel
     * only closes the dialog.
     */
    public void onClickLogout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sessionManager.setLogin(false);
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
     * Shuts the drawer when the screen is left, so it is closed on return.
     */
    protected void onPause() {
        super.onPause();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
    }

    /**
     * Fetches the category list with no parameters and dismisses both dialogs on any reply or on
     * failure.
     */
    private void getFestivalSubCategory() {
        final Dialog progressDialog = ProgressDialog.show(Festivals.this,
                "Please wait",
                "Loading...");

        // The scalars converter delivers the body as a String for the hand parsing below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        getDataInter getDataInter = retrofit.create(getDataInter.class);
        Call<String> call = getDataInter.STRING_CALL();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Both dialogs are dismissed before the status or body is checked, so neither is
                // left showing after any reply.
                progressDialog.dismiss();
                loadingDialog.dismiss();
                // Unsuccessful status or a null body: nothing is shown, and the grid keeps its
                // earlier state and visibility.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String str = response.body();
                        try {
                            JSONObject json_obj = new JSONObject(str);
                            // Expects an object with a "result" array. A missing key or malformed
                            // text raises JSONException, which is only logged, and the visibility
                            // is then left unchanged.
                            JSONArray jsonArray = json_obj.getJSONArray("result");
                            TextView noResult = findViewById(R.id.no_result);
                            // Exactly one of the grid and the no-result label is visible after a
                            // parsed reply; e.g. an empty array gives grid GONE and label VISIBLE.
                            if (jsonArray.length() == 0) {
                                recycleView.setVisibility(View.GONE);
                                noResult.setVisibility(View.VISIBLE);
                            } else {
                                recycleView.setVisibility(View.VISIBLE);
                                noResult.setVisibility(View.GONE);
                                parseResult(jsonArray);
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
                loadingDialog.dismiss();
            }
        });
    }

    private void parseResult(JSONArray jsonArray) {
        // Clears first, so a repeated load does not duplicate entries.
        dataList.clear();
        try {
            // Each element must have ID, name and image_path as strings and nextCat as a boolean.
            // The first element that fails stops the loop, keeping the entries already added, and
            // the adapter is still rebuilt below.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Data data = new Data();

                data.setFestivalCategoryID(json.getString("ID"));
                data.setFestivalCategoryName(json.getString("name"));
                data.setFestivalCategoryImage(json.getString("image_path"));
                data.setFestivalNextSubCat(json.getBoolean("nextCat"));

                dataList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh adapter is attached instead of notifying the old one, so the grid rebinds from
        // the refilled list.
        mAdapter = new FestivalAdp(Festivals.this, dataList);
        recycleView.setAdapter(mAdapter);
    }

    /**
     * Retrofit service: a GET to newArrival.php relative to UrlJsonFile.URL_Main, with no
     * parameters, returning the body as text.
     */
    private interface getDataInter {
        @GET("newArrival.php")
        Call<String> STRING_CALL();
    }
}
