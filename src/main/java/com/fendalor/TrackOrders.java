/*
 * Looks up an order's delivery progress and shows it as a status image with dates, inside a screen
 * that also carries drawer and bottom navigation. Access needs a logged-in session; otherwise
 * onCreate opens Login and finishes. The order number comes either from the EXTRA_ORDER_NUMBER
 * extra, which is tracked at once, or from the text field after validation. trackOrder posts it to
 * getOrderTrack.php and hands a non-empty result array to parseResult, which sets the image and
 * reveals the date rows. The remaining handlers open other screens, share or rate the app, or log
 * out.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendalor.app.SessionManager;
import com.fendalor.manager.StaticMethod;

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

public class TrackOrders extends AppCompatActivity {

    /**
     * Created only in the logged-in branch of onCreate, and given its rule on each track click.
     */
    AwesomeValidation awesomeValidation;
    SessionManager session;
    /**
     * relativeMain holds the tracking details and noOrderFound the empty-result message;
     * trackOrder shows one and hides the other.
     */
    RelativeLayout relativeMain;
    EditText editText;
    TextView dateOne, dateTwo, dateThree, dateFour, noOrderFound;
    ImageView imageView;
    /**
     * The last order number tracked, plus the status and date of the entry parseResult read most
     * recently.
     */
    String sOrderName, sStatus, sDate;
    BottomNavigationView navigation;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar's home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_orders);

        session = new SessionManager(getApplicationContext());

        // View lookups, the validator and the navigation listener are all set up only in this
        // branch; for a logged-out user the else branch leaves these fields unset.
        if (session.isLoggedIn()) {

            TextView txtWalletAmount = findViewById(R.id.txtWalletAmt);
            // Prefixes the stored amount with the rupee sign, so a stored 250 shows as "₹ 250".
            String walletAmount = String.format("₹ %s", session.sessionWalletAmt());
            txtWalletAmount.setText(walletAmount);

            awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

            relativeMain = findViewById(R.id.relative_main);
            editText = findViewById(R.id.edit_text);
            dateOne = findViewById(R.id.date_one);
            dateTwo = findViewById(R.id.date_two);
            dateThree = findViewById(R.id.date_three);
            dateFour = findViewById(R.id.date_four);
            noOrderFound = findViewById(R.id.no_order);
            imageView = findViewById(R.id.image_view);

            Bundle extras = getIntent().getExtras();
            // When launched with an order number, fills the field and tracks it straight away,
            // without validation.
            if(getIntent().hasExtra("EXTRA_ORDER_NUMBER")) {
                sOrderName = extras.getString("EXTRA_ORDER_NUMBER");
                editText.setText(sOrderName);
                trackOrder(sOrderName);
            }

            navigation = findViewById(R.id.bottom_navigation);
            // Home and New Arrivals open directly. Orders and Profile build a fresh SessionManager
            // and check login again, sending a logged-out user to Login. Each handled item returns
            // true, so the tab is shown as selected, and any other id returns false.
            navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.bn_home:

                            StaticMethod.onClickHome(TrackOrders.this);
                            return true;
                        case R.id.bn_arrival:

                            StaticMethod.onClickNewArrival(TrackOrders.this);
                            return true;
                        case R.id.bn_orders:

                            session = new SessionManager(getApplicationContext());

                            if (session.isLoggedIn()) {
                                StaticMethod.onClickOrders(TrackOrders.this);
                                return true;
                            }

                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;

                        case R.id.bn_profile:

                            session = new SessionManager(getApplicationContext());

                            if (session.isLoggedIn()) {
                                StaticMethod.onClickMyProfile(TrackOrders.this);
                                return true;
                            }

                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;
                    }
                    return false;
                }
            });

        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
        }
    }

    public void onClickTrackOrder(View view) {

        // The pattern passes any text with at least one non-whitespace character. "   " fails and
        // shows invalid_order_number, while " A12 " passes and is trimmed to "A12" before
        // tracking.
        awesomeValidation.addValidation(this, R.id.edit_text, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.invalid_order_number);

        if (awesomeValidation.validate()) {
            sOrderName = editText.getText().toString().trim();
            trackOrder(sOrderName);
        }
    }

    /**
     * Cart and the drawer entries below start their screens without finishing this one.
     */
    public void onClickCart(View view) {
        Intent intent = new Intent(getApplicationContext(), CartTabs.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickMenu(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }

    public void onClickNavLogo(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    public void onClickHome(View view) {
        Intent intent = new Intent(getApplicationContext(), Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Wallet and Address check the session first and fall back to Login.
     */
    public void onClickWallet(View view) {

        if (session.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), WalletStatement.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickCertificates(View view) {
        Intent intent = new Intent(getApplicationContext(), Certificates.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickAboutUs(View view) {
        Intent intent = new Intent(getApplicationContext(), AboutUs.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickMyProfile(View view) {
        Intent intent = new Intent(getApplicationContext(), Profile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickMyAddress(View view) {

        if (session.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), Address.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickTrackOrders(View view) {
        // Restarts this activity with its original intent, so an order passed as an extra is
        // tracked again.
        recreate();
    }

    public void onClickEnquiry(View view) {
        Intent intent = new Intent(getApplicationContext(), Enquiry.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickFeedback(View view) {
        Intent intent = new Intent(getApplicationContext(), Feedback.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickRate(View view) {
        // Opens the store page through the market scheme; if no app handles it, startActivity
        // throws and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View view) {
        StaticMethod.onClickShare(this);
    }

    /**
     * Asks for confirmation. Yes clears the login flag, opens Login, and finishes this activity
     * and those below it in the task with the same affinity, so back cannot return to the
     * signed-in screens. Cancel only closes the dialog.
     */
    public void onClickLogout(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                session.setLogin(false);
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finishAffinity();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Closes the drawer when leaving, so the screen comes back with it shut.
     */
    @Override
    protected void onPause() {
        super.onPause();
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Posts the order number and reads a result array from the JSON reply. An empty array hides
     * the details and shows the no-order message; otherwise the details are shown and filled by
     * parseResult. An unsuccessful status, null body, missing result key or bad JSON leaves the
     * views as they were, once the progress dialog closes.
     */
    private void trackOrder(String orderNumber) {

        final Dialog progressDialog = ProgressDialog.show(this, "Please wait", "Loading...");

        // Ini konsep Retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());
        Retrofit retrofit = builder.build();
        TrackOrderInter request = retrofit.create(TrackOrderInter.class);

        Call<String> call = request.STRING_CALL(orderNumber);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    String jsonString = response.body();

                    try {
                        JSONObject jObj = new JSONObject(jsonString);
                        JSONArray jsonArrayResult = jObj.getJSONArray("result");

                        if (jsonArrayResult.length() == 0) {

                            relativeMain.setVisibility(View.GONE);
                            noOrderFound.setVisibility(View.VISIBLE);

                        } else {

                            relativeMain.setVisibility(View.VISIBLE);
                            noOrderFound.setVisibility(View.GONE);
                            parseResult(jsonArrayResult);
                        }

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
     * Each entry's status picks an image and a date row: "1" fills dateOne, and "2" to "4" reveal
     * and fill dateTwo to dateFour, while other values are skipped. The image is replaced each
     * time, so it shows the last matching entry in array order. For entries with status 1 then 3,
     * the image is status3, dateOne and dateThree hold dates, and dateTwo stays hidden.
     */
    private void parseResult(JSONArray jsonArrayResult) {

        // Rows two to four are hidden first so rows from a previous lookup do not remain; dateOne
        // is not hidden here, so it keeps earlier text if the new result has no status 1.
        dateTwo.setVisibility(View.GONE);
        dateThree.setVisibility(View.GONE);
        dateFour.setVisibility(View.GONE);

        try {

            for (int i = 0; i < jsonArrayResult.length(); i++) {
                JSONObject object = jsonArrayResult.getJSONObject(i);

                sStatus = object.getString("status");
                // Both keys are required; a missing one throws and ends the loop, with the earlier
                // entries already applied.
                sDate = object.getString("updatedon");

                if (sStatus.equals("1")) {
                    Glide.with(getApplicationContext()).load(R.drawable.status1).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    dateOne.setText(sDate);
                }

                if (sStatus.equals("2")) {
                    dateTwo.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(R.drawable.status2).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    dateTwo.setText(sDate);
                }

                if (sStatus.equals("3")) {
                    dateThree.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(R.drawable.status3).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    dateThree.setText(sDate);
                }

                if (sStatus.equals("4")) {
                    dateFour.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(R.drawable.status4).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    dateFour.setText(sDate);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Form-encoded POST that sends the order number under the key order_id.
     */
    private interface TrackOrderInter {
        @FormUrlEncoded
        @POST("getOrderTrack.php")
        Call<String> STRING_CALL(@Field("order_id") String orderNumber);
    }
}
