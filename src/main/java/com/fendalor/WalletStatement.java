/*
 * Shows the signed-in user's wallet balance and transaction history, loaded from the server.
 * onCreate first attaches an adapter over the empty dataList, then calls getHistory with the
 * session user id. When the reply arrives, the balance is saved back into SessionManager and shown
 * in two views, and the walletHistory array goes to parseResult, which refills dataList and sets a
 * fresh adapter. loadingDialog is shared between getHistory, its callbacks and onDestroy. The rest
 * are bottom bar and drawer handlers that start other screens, several of them only after a login
 * check.
 */
package com.fendalor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.adapter.WalletStatementAdp;
import com.fendalor.app.SessionManager;
import com.fendalor.getterSetter.Data;
import com.fendalor.manager.StaticMethod;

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
import retrofit2.http.POST;

public class WalletStatement extends AppCompatActivity {

    /**
     * Header view with the wallet amount; it first shows the session's cached value and is
     * overwritten by the fetched balance.
     */
    TextView txtWalletAmt;
    BottomNavigationView navigation;
    SessionManager sessionManager;
    /**
     * sID is the session user id sent as user_id; sBalance holds the balance string from the last
     * successful reply.
     */
    String sID, sBalance;
    /**
     * Rows for the history list; parseResult clears and refills it on each load.
     */
    private ArrayList<Data> dataList = new ArrayList<>();
    RecyclerView recycleView;
    TextView tvBalance;
    /**
     * Assigned only when getHistory runs with Progress true; the callbacks dismiss it only under
     * the same flag.
     */
    ProgressDialog loadingDialog;
    SwipeRefreshLayout refresh;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's Up arrow, handled the same as the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_statement);

        sessionManager = new SessionManager(getApplicationContext());
        sID = sessionManager.sessionUserId();

        txtWalletAmt = findViewById(R.id.txtWalletAmt);
        // Shows the cached amount at once so the header is not blank while the request runs.
        txtWalletAmt.setText(String.format("₹ %s", sessionManager.sessionWalletAmt()));

        recycleView = findViewById(R.id.recycler_view);
        tvBalance = findViewById(R.id.tvBalance);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(layoutManager);
        // An adapter over the still empty list is set first so the RecyclerView has one before any
        // data arrives.
        RecyclerView.Adapter adapter = new WalletStatementAdp(WalletStatement.this, dataList);
        recycleView.setAdapter(adapter);

        // Passing true shows the loading dialog for this first load.
        getHistory(sID, true);

        navigation = findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.bn_orders);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bn_home:
                        StaticMethod.onClickHome(WalletStatement.this);
                        return true;
                    case R.id.bn_orders:
                        // Orders and new arrivals open without a login check here; only the
                        // profile tab checks it.
                        StaticMethod.onClickOrders(WalletStatement.this);
                        return true;
                    case R.id.bn_arrival:
                        StaticMethod.onClickNewArrival(WalletStatement.this);
                        return true;
                    case R.id.bn_profile:
                        sessionManager = new SessionManager(getApplicationContext());
                        if (sessionManager.isLoggedIn()) {
                            StaticMethod.onClickMyProfile(WalletStatement.this);
                            return true;
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;
                        }
                }
                return false;
            }
        });
    }

    /**
     * Posts id as the user_id form field and fills the balance and list from the reply; Progress
     * decides both whether the dialog is shown and whether the callbacks dismiss it, so a single
     * flag keeps the two in step.
     */
    private void getHistory(final String id, final boolean Progress) {
        if (Progress)
            loadingDialog = ProgressDialog.show(WalletStatement.this, "Please wait", "Loading...");

        // The scalars converter returns the body as a raw String, which is parsed below with
        // org.json rather than mapped to objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        getDataInter apiService = retrofit.create(getDataInter.class);
        Call<String> call = apiService.STRING_CALL(id);
        // enqueue sends the request on a background thread; on Android, Retrofit delivers these
        // callbacks on the main thread, so they may touch views.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Dismissed first so the dialog closes whether or not the body parses.
                if (Progress)
                    loadingDialog.dismiss();
                // A non-2xx status or an empty body changes nothing: the balance and list keep
                // their earlier values and no message is shown.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String responseData = response.body();
                        try {
                            JSONObject jsonObj = new JSONObject(responseData);
                            // A missing balance key throws here and skips every update below,
                            // including the list.
                            sBalance = jsonObj.getString("balance");

                            // Stored in the session so other screens that show the wallet amount
                            // read this fresh value.
                            sessionManager.setWalletAmt(sBalance);
                            txtWalletAmt.setText(String.format("₹ %s", sBalance));
                            tvBalance.setText(String.format("₹ %s", sBalance));

                            // If walletHistory is missing, the exception comes after the balance
                            // has already been updated.
                            JSONArray resultArray = jsonObj.getJSONArray("walletHistory");

                            TextView no_result = findViewById(R.id.no_result);
                            // An empty array shows no_result and skips parseResult, so dataList
                            // keeps its earlier rows, which on the first load means none.
                            if (resultArray.length() == 0) {
                                no_result.setVisibility(View.VISIBLE);
                            } else {
                                no_result.setVisibility(View.GONE);
                                parseResult(resultArray);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // On a network failure the dialog is closed; there is no message and no retry.
                if (Progress)
                    loadingDialog.dismiss();
            }
        });
    }

    /**
     * Clears first so a repeat load replaces rows instead of appending; each element needs ID,
     * amount, status, date, orderId and from, and a missing key throws, leaving the rows parsed so
     * far and no new adapter set.
     */
    private void parseResult(JSONArray array) {
        Data mData;
        dataList.clear();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json_data = array.getJSONObject(i);
                mData = new Data();
                mData.setId(json_data.getString("ID"));
                mData.setsAmt(json_data.getString("amount"));
                mData.setsStatus(json_data.getString("status"));
                mData.setsDate(json_data.getString("date"));
                mData.setOrdersID(json_data.getString("orderId"));
                mData.setsFromName(json_data.getString("from"));
                dataList.add(mData);
            }


            // A new adapter over the refilled list replaces the one set in onCreate.
            RecyclerView.Adapter adapter = new WalletStatementAdp(WalletStatement.this, dataList);
            recycleView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrofit turns this into a form-encoded POST to getWalletHistory.php under
     * UrlJsonFile.URL_Main, with one field user_id taken from the parameter name.
     */
    private interface getDataInter {
        @FormUrlEncoded
        @POST("getWalletHistory.php")
        Call<String> STRING_CALL(@Field("user_id") String name);
    }

    public void onClickCart(View view) {
        // The cart needs a logged-in user; otherwise Login is opened instead.
        if (sessionManager.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), CartTabs.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickMenu(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
    }

    public void onClickNavLogo(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    public void onClickHome(View view) {
        Intent i = new Intent(getApplicationContext(), Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickWallet(View view) {
       // recreate reruns onCreate, which calls getHistory again with the loading dialog.
       recreate();
    }

    public void onClickCertificates(View view) {
        Intent i = new Intent(getApplicationContext(), Certificates.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickAboutUs(View view) {
        Intent i = new Intent(getApplicationContext(), AboutUs.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickMyProfile(View view) {
        Intent i = new Intent(getApplicationContext(), Profile.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickMyAddress(View view) {
        // The address screen needs a logged-in user; otherwise Login is opened instead.
        if (sessionManager.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), Address.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickTrackOrders(View view) {
        Intent i = new Intent(getApplicationContext(), TrackOrders.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickEnquiry(View view) {
        Intent i = new Intent(getApplicationContext(), Enquiry.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickFeedback(View view) {
        Intent i = new Intent(getApplicationContext(), Feedback.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickRate(View view) {
        // Opens this app's store listing through the market scheme; with no app to handle it, a
        // toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View view) {
        StaticMethod.onClickShare(WalletStatement.this);
    }

    public void onClickLogout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The login flag is cleared before Login starts; finishAffinity then closes this
                // and the activities below it in the same affinity.
                sessionManager.setLogin(false);
                Intent i = new Intent(getApplicationContext(), Login.class);
                startActivity(i);
                finishAffinity();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; the session is untouched.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void onPause() {
        // Shuts an open drawer on pause so the screen comes back with it closed.
        super.onPause();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Closes the loading dialog with the screen, so a history that arrives later finds it closed.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

}
