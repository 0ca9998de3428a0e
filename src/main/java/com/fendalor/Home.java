/*
 * Hosts the landing screen: a wallet balance in the toolbar, a bottom navigation bar, a side
 * drawer whose entries are public handlers taking the clicked View, and a button into Festivals.
 * onCreate first shows the balance cached in SessionManager. For a logged-in session,
 * getWalletAmount then replaces it with the server's figure and stores it back. Cart, orders,
 * wallet, address and the profile tab send a signed-out user to Login instead of their screen. The
 * drawer is closed whenever the activity pauses.
 */
package com.fendalor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.app.SessionManager;
import com.fendalor.manager.StaticMethod;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The screen after sign-in: the shared toolbar, drawer and bottom navigation, and the way into
 * the festival categories.
 */
public class Home extends AppCompatActivity {
    /**
     * Bottom bar; its listener routes tabs through StaticMethod or to Login.
     */
    BottomNavigationView navigation;
    /**
     * Reassigned in the orders and profile branches; the drawer handlers and the wallet callback
     * use whichever instance is current.
     */
    SessionManager sessionManager;
    /**
     * Holds the balance text, first the cached value and then the server's.
     */
    TextView txtWalletAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        sessionManager = new SessionManager(getApplicationContext());
        txtWalletAmount = findViewById(R.id.txtWalletAmt);
        // Shows the rupee sign followed by the cached amount, so a stored "250.00" displays as the
        // sign, a space and 250.00.
        txtWalletAmount.setText(String.format("\u20b9 %s", sessionManager.sessionWalletAmt()));
        // Sign-in stores no balance: the server's one replaces the cached amount when it arrives.
        if (sessionManager.isLoggedIn()) getWalletAmount(sessionManager.sessionUserId());

        navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; false, the result for any
                // unknown id, leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.bn_arrival:
                        StaticMethod.onClickNewArrival(Home.this);
                        return true;

                    case R.id.bn_home:
                        // Already on this screen, so only the selection changes.
                        return true;

                    case R.id.bn_orders:
                        // A new SessionManager is created before the login check, and it replaces
                        // the field the rest of this activity uses.
                        sessionManager = new SessionManager(getApplicationContext());
                        if (sessionManager.isLoggedIn()) {
                            StaticMethod.onClickOrders(Home.this);
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                        }
                        return true;

                    case R.id.bn_profile:
                        sessionManager = new SessionManager(getApplicationContext());
                        if (sessionManager.isLoggedIn()) {
                            StaticMethod.onClickMyProfile(Home.this);
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                        }
                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Stores and shows the balance from getWalletHistory.php. A failed call keeps the stored value.
     */
    private void getWalletAmount(String id) {
        // No progress dialog is shown; the cached balance stays visible while the request runs.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        getWalletInter apiService = retrofit.create(getWalletInter.class);
        Call<String> call = apiService.STRING_CALL(id);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // "balance" is read as a string and stored and shown as received, with no
                        // number parsing; a reply without it throws and leaves both the stored and
                        // the shown value unchanged.
                        String sBalance = new JSONObject(response.body()).getString("balance");
                        sessionManager.setWalletAmt(sBalance);
                        txtWalletAmount.setText(String.format("\u20b9 %s", sBalance));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Form-encoded POST of the user id; only the "balance" field of the reply is used.
     */
    private interface getWalletInter {
        @FormUrlEncoded
        @POST("getWalletHistory.php")
        Call<String> STRING_CALL(@Field("user_id") String id);
    }

    /**
     * No login check; Festivals opens for any session.
     */
    public void onClickFestivals(View view) {
        startActivity(new Intent(getApplicationContext(), Festivals.class));
    }


    /**
     * Cart, wallet and address require login. The other drawer entries open unconditionally.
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
        // Opens from the start edge: the left in left-to-right layouts and the right in
        // right-to-left ones.
        drawer.openDrawer(Gravity.START);
    }

    public void onClickNavLogo(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Only closes the drawer; tapping the logo while the drawer is shut does nothing.
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
    }

    public void onClickHome(View view) {
        Intent iHome = new Intent(getApplicationContext(), Home.class);
        iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iHome);
    }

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
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View view) {
        StaticMethod.onClickShare(Home.this);
    }

    public void onClickLogout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sessionManager.setLogin(false);
                Intent logoutIntent = new Intent(getApplicationContext(), Login.class);
                startActivity(logoutIntent);
                // finishAffinity finishes this activity and those beneath it with the same
                // affinity, so pressing back on Login does not return to the signed-in screens.
                finishAffinity();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; the session is untouched.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the drawer here means it is shut when the user comes back from any screen it
        // launched.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
    }
}
