/*
 * Shows the signed-in user's orders in a list and refreshes the wallet balance, alongside drawer
 * and bottom-navigation shortcuts to other screens. onCreate first shows the wallet amount cached
 * in the session, attaches an adapter over the shared dataList, and then posts the session user id
 * to the orders endpoint. The asynchronous reply overwrites the cached wallet amount, switches
 * between the list and an empty-result label, and passes the array to parseResult, which refills
 * dataList and installs a fresh adapter. Most drawer handlers launch a screen with
 * FLAG_ACTIVITY_NEW_TASK, and some send the user to Login when the session is not logged in.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.adapter.OrdersAdp;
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

public class Orders extends AppCompatActivity
{

    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Backing list for every OrdersAdp created here. parseResult clears and refills it in place
     * and never reassigns it, so an adapter built in onCreate and one built later both wrap the
     * same list object.
     */
    private ArrayList<Data> dataList = new ArrayList<>();

    SessionManager session;

    /**
     * User id read from the session in onCreate and sent as the userId form field of the orders
     * request.
     */
    String sID;
    TextView txtWalletAmt;

    BottomNavigationView navigation;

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
        setContentView(R.layout.activity_orders);

        // SessionManager
        session = new SessionManager(getApplicationContext());

        // Wallet amount TextView
        txtWalletAmt = findViewById(R.id.txtWalletAmt);
        // Shows the amount cached in the session straight away, so the label has a value while the
        // request runs; a successful reply in getOrders replaces it with the server value.
        txtWalletAmt.setText(String.format("₹ %s", session.sessionWalletAmt()));

        // The adapter is attached while dataList is still empty, so rows appear only after
        // parseResult has run.
        mAdapter = new OrdersAdp(Orders.this, dataList);
        recyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        sID = session.sessionUserId();
        // The request is sent whether or not the session is logged in; it posts whatever id the
        // session currently holds.
        getOrders(sID);

        navigation = findViewById(R.id.bottom_navigation);
        // The orders tab is selected before the listener is attached, so this call does not reach
        // the listener, whose orders case would call recreate().
        navigation.setSelectedItemId(R.id.bn_orders);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.bn_home:
                        StaticMethod.onClickHome(Orders.this);
                        return true;
                    case R.id.bn_arrival:
                        StaticMethod.onClickNewArrival(Orders.this);
                        return true;
                    case R.id.bn_orders:
                        // Tapping the tab that is already shown rebuilds the activity, which runs
                        // onCreate again and fetches the orders afresh.
                        recreate();
                        return true;
                    case R.id.bn_profile:
                        // A new SessionManager is created before the login check, so the flag is
                        // read at tap time.
                        session = new SessionManager(getApplicationContext());
                        if (session.isLoggedIn())
                        {
                            StaticMethod.onClickMyProfile(Orders.this);
                        } else
                        {
                            Intent login = new Intent(getApplicationContext(), Login.class);
                            startActivity(login);
                        }
                        return true;
                }
                // Returning false for any other item tells the navigation view not to show it as
                // selected.
                return false;
            }
        });
    }

    public void onClickCart(View v)
    {
        // The cart needs a logged-in session; otherwise Login opens without the new-task flag.
        if (session.isLoggedIn())
        {
            Intent myCart = new Intent(getApplicationContext(), CartTabs.class);
            myCart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myCart);
        } else
        {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickMenu(View v)
    {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer slides in from the start edge, the same edge that onClickNavLogo and onPause
        // close.
        drawerLayout.openDrawer(Gravity.START);
    }

    public void onClickNavLogo(View v)
    {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer is closed only if it is open, so tapping the logo with the drawer closed does
        // nothing.
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void onClickHome(View v)
    {
        Intent home = new Intent(getApplicationContext(), Home.class);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    public void onClickWallet(View v)
    {
        if (session.isLoggedIn())
        {
            Intent wallet = new Intent(getApplicationContext(), WalletStatement.class);
            wallet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wallet);
        } else
        {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickCertificates(View v)
    {
        Intent certificates = new Intent(getApplicationContext(), Certificates.class);
        certificates.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(certificates);
    }

    public void onClickAboutUs(View v)
    {
        Intent aboutUs = new Intent(getApplicationContext(), AboutUs.class);
        aboutUs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(aboutUs);
    }

    public void onClickMyProfile(View v)
    {
        Intent profile = new Intent(getApplicationContext(), Profile.class);
        profile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(profile);
    }

    public void onClickMyAddress(View v)
    {
        if (session.isLoggedIn())
        {
            Intent address = new Intent(getApplicationContext(), Address.class);
            address.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(address);
        } else
        {
            Intent login = new Intent(getApplicationContext(), Login.class);
            startActivity(login);
        }
    }

    public void onClickTrackOrders(View v)
    {
        Intent trackOrders = new Intent(getApplicationContext(), TrackOrders.class);
        trackOrders.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(trackOrders);
    }

    public void onClickEnquiry(View v)
    {
        Intent enquiry = new Intent(getApplicationContext(), Enquiry.class);
        enquiry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(enquiry);
    }

    public void onClickFeedback(View v)
    {
        Intent feedback = new Intent(getApplicationContext(), Feedback.class);
        feedback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(feedback);
    }

    public void onClickRate(View v)
    {
        // The market: scheme asks an installed store app to show this package; if no app can
        // handle it, startActivity throws ActivityNotFoundException, which is caught below and
        // shown as a toast.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View v)
    {
        StaticMethod.onClickShare(Orders.this);
    }

    /**
     * Logging out needs a confirming tap; Cancel only dismisses the dialog.
     */
    public void onClickLogout(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // This handler sets only the login flag to false and touches no other session
                // value.
                session.setLogin(false);

                // Login Page
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                // finishAffinity closes this activity and every activity below it in the task, so
                // pressing back on Login cannot return to the screens that were open before
                // logout.
                finishAffinity();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Closing the drawer when the activity pauses means it is shown closed when the user comes
        // back.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Fetches the user's orders and wallet balance and updates the screen from the reply; it runs
     * once per onCreate, so a recreate() repeats it.
     */
    private void getOrders(String userID)
    {

        // The progress dialog is dismissed at the start of both callbacks, so every outcome,
        // including failure, removes it.
        final Dialog progressDialog = ProgressDialog.show(Orders.this, "Please wait", "Loading...");
        // The scalars converter returns the raw body as a String, which is then parsed by hand
        // with org.json.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UrlJsonFile.URL_Main).addConverterFactory(ScalarsConverterFactory.create()).build();
        dataInter inter = retrofit.create(dataInter.class);

        Call<String> call = inter.STRING_CALL(userID);
        // enqueue sends the request asynchronously; Retrofit on Android runs these callbacks on
        // the main thread, so they can change views directly.
        call.enqueue(new retrofit2.Callback<String>()
        {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response)
            {
                progressDialog.dismiss();
                // A non-2xx response or a null body does nothing beyond dismissing the dialog, so
                // the list and wallet label keep their earlier values.
                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        String result = response.body();
                        try
                        {
                            JSONObject jObj = new JSONObject(result);
                            // The reply must hold a result array and a wallet_amount string.
                            // "result" is read first, so if it is missing the JSONException skips
                            // the wallet update too. For example,
                            // {"result":[],"wallet_amount":"150"} sets the label to "₹ 150" and
                            // takes the empty branch.
                            JSONArray jsonArray = jObj.getJSONArray("result");
                            TextView txtNoOrders = findViewById(R.id.no_result);

                            String walletAmt = jObj.getString("wallet_amount");
                            txtWalletAmt.setText(String.format("₹ %s", walletAmt));
                            // Stored in the session so the next onCreate shows this amount as its
                            // initial value.
                            session.setWalletAmt(walletAmt);

                            // An empty array hides the list and shows the no_result label; this
                            // branch leaves dataList as it was.
                            if (jsonArray.length() == 0)
                            {
                                recyclerView.setVisibility(View.GONE);
                                txtNoOrders.setVisibility(View.VISIBLE);
                            } else
                            {
                                recyclerView.setVisibility(View.VISIBLE);
                                txtNoOrders.setVisibility(View.GONE);
                                parseResult(jsonArray);
                            }

                        } catch (JSONException e)
                        {
                            // A malformed reply is only logged; the screen keeps whatever it
                            // showed before.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t)
            {
                // On a network failure only the dialog is dismissed; no message is shown and the
                // list is unchanged.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds dataList from the reply with one Data per array element, in array order. Each field
     * is read with getString, which throws on a missing key. For example, if element 2 lacks
     * "status", elements 0 and 1 stay in the list, the loop stops at the catch, and the adapter
     * below still shows those two orders.
     */
    private void parseResult(JSONArray jsonArray)
    {
        dataList.clear();
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Data data = new Data();
                data.setOrdersID(jsonObject.getString("order_id"));
                data.setOrdersNumber(jsonObject.getString("order_number"));
                data.setOrdersUsername(jsonObject.getString("username"));
                data.setOrdersAddress(jsonObject.getString("address"));
                data.setOrdersContact(jsonObject.getString("contact"));
                data.setOrdersLandmark(jsonObject.getString("landmark"));
                data.setOrdersPincode(jsonObject.getString("pincode"));
                data.setOrdersTotal(jsonObject.getString("total"));
                data.setOrdersDiscount(jsonObject.getString("discount"));
                data.setOrdersFinaTotal(jsonObject.getString("final_total"));
                data.setOrdersDeliveryCharge(jsonObject.getString("DeliveryCharge"));
                data.setOrdersStatus(jsonObject.getString("status"));
                data.setOrdersDeliveryDate(jsonObject.getString("delivery_date"));
                data.setOrdersPlacementDate(jsonObject.getString("placement_date"));
                data.setOrdersProducts(jsonObject.getString("Products"));
                dataList.add(data);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A new adapter over the same dataList is installed instead of notifying the existing one,
        // so the RecyclerView binds all rows again.
        mAdapter = new OrdersAdp(Orders.this, dataList);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * One form-encoded POST to showUserOrder.php, resolved against UrlJsonFile.URL_Main, sending
     * the user id as the userId field and returning the raw body.
     */
    private interface dataInter
    {
        @FormUrlEncoded
        @POST("showUserOrder.php")
        Call<String> STRING_CALL(@Field("userId") String userId);
    }
}
