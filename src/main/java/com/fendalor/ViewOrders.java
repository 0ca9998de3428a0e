/*
 * Shows the details of one order, and every field arrives as a string extra on the Intent that
 * starts this screen; nothing is fetched from a server here. onCreate reads those extras and
 * writes the customer lines as HTML with bold labels. It turns the products extra from a JSON
 * array into Data rows for a ViewOrderAdp list, then prints the four money values behind a rupee
 * sign. The bottom bar and the drawer handlers only start other screens, a few of them after a
 * login check on the SessionManager held in session. Logout clears the login flag and closes every
 * activity in the task affinity.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.adapter.ViewOrderAdp;
import com.fendalor.app.SessionManager;
import com.fendalor.getterSetter.Data;
import com.fendalor.manager.StaticMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewOrders extends AppCompatActivity {

    /**
     * Views bound once in onCreate from activity_view_orders; none of them is rebound later.
     */
    TextView orderNumber, userName, mobile, address, pinCode, tvTotal, tvDeliveryCharge, tvDiscount, tvFinalTotal, name, qty,
            amount;
    BottomNavigationView navigation;
    SessionManager session;

    /**
     * Product rows parsed from the sOrdersProducts extra; the ViewOrderAdp built after parsing
     * receives this list.
     */
    private ArrayList<Data> dataList = new ArrayList<>();
    RecyclerView.Adapter mAdapter;
    /**
     * Copies of the Intent extras; a key the sender left out yields null, which string
     * concatenation below prints as the word null.
     */
    String sOrderNumber, sUserName, sMobile, sAddress, sLandmark, sPinCode, sProducts, sTotal, sDiscount, sDeliveryCharge, sFinalTotal,
            sDate, sName, sQty, sAmount;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_orders);

        // The session is kept in a field because the wallet, bottom bar and logout handlers all
        // read it after onCreate returns.
        session = new SessionManager(getApplicationContext());

        TextView txtWalletAmt = findViewById(R.id.txtWalletAmt);
        // Shows the wallet amount cached in the session with a rupee sign and a space, for example
        // a stored 250 shows as "₹ 250".
        txtWalletAmt.setText(String.format("₹ %s", session.sessionWalletAmt()));

        userName = findViewById(R.id.user_name);
        mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);
        pinCode = findViewById(R.id.pin_code);

        tvTotal = findViewById(R.id.total);
        tvDeliveryCharge = findViewById(R.id.delivery_charge);
        tvDiscount = findViewById(R.id.coupon_discount);
        tvFinalTotal = findViewById(R.id.final_total);

        name = findViewById(R.id.name);
        amount = findViewById(R.id.amount);
        qty = findViewById(R.id.qty);
        orderNumber = findViewById(R.id.order_number);

        // getExtras returns null when the Intent carried no extras, so this screen must always be
        // started with the order extras attached.
        Bundle bundle = getIntent().getExtras();
        sOrderNumber = bundle.getString("sOrderNumber");
        sUserName = bundle.getString("sOrdersUsername");
        sMobile = bundle.getString("sOrdersContact");
        sAddress = bundle.getString("sOrdersAddress");
        sLandmark = bundle.getString("sOrdersLandmark");
        sPinCode = bundle.getString("sOrdersPincode");
        sProducts = bundle.getString("sOrdersProducts");
        sTotal = bundle.getString("sOrdersTotal");
        sDiscount = bundle.getString("sOrdersDiscount");
        sDeliveryCharge = bundle.getString("sOrdersDeliveryCharge");
        // The key is read as sOrdersFinaTotal, so the sending screen must put the final total
        // under that exact spelling.
        sFinalTotal = bundle.getString("sOrdersFinaTotal");

        // Html.fromHtml parses the whole string, so only the label is bold and the value is
        // appended as received.
        orderNumber.setText(Html.fromHtml("<b>Order Number : </b>" + sOrderNumber));
        userName.setText(Html.fromHtml("<b>Name : </b>" + sUserName));
        mobile.setText(Html.fromHtml("<b>Mobile Number : </b>" + sMobile));
        // Address and landmark are joined by one space, for example "12 Lake Rd" and "Near school"
        // give "Address : 12 Lake Rd Near school".
        address.setText(Html.fromHtml("<b>Address : </b>" + sAddress + " " + sLandmark));
        pinCode.setText(Html.fromHtml("<b>Pin Code : </b>" + sPinCode));

        recyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        Data mData;
        try {
            // Every element must hold Product_img, Product_name, Product_qty and Product_price;
            // getString throws on a missing key, the catch ends the loop, and the list keeps only
            // the rows added before that element.
            JSONArray jsonArray = new JSONArray(sProducts);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                mData = new Data();
                mData.setProductImage(json_data.getString("Product_img"));
                mData.setProductName(json_data.getString("Product_name"));
                mData.setProductQty(json_data.getString("Product_qty"));
                mData.setProductPrice(json_data.getString("Product_price"));

                dataList.add(mData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is created after the loop, so it starts with all parsed rows; an empty or
        // unparseable products string gives an empty list instead of a crash.
        mAdapter = new ViewOrderAdp(ViewOrders.this, dataList);
        recyclerView.setAdapter(mAdapter);

        // The four amounts are shown exactly as passed in; no total is recomputed from the others.
        tvTotal.setText("₹" + sTotal);
        tvDiscount.setText("₹" + sDiscount);
        tvDeliveryCharge.setText("₹" + sDeliveryCharge);
        tvFinalTotal.setText("₹" + sFinalTotal);

        navigation = findViewById(R.id.bottom_navigation);
        // The orders tab is marked selected before the listener is attached, so this call cannot
        // trigger any of the navigation below.
        navigation.setSelectedItemId(R.id.bn_orders);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bn_home:
                        StaticMethod.onClickHome(ViewOrders.this);
                        return true;
                    case R.id.bn_orders:
                        // Rebuilds the session before the login check; a logged-out user is sent
                        // to Login, and the tap still counts as handled.
                        session = new SessionManager(getApplicationContext());
                        if (session.isLoggedIn()) {
                            StaticMethod.onClickOrders(ViewOrders.this);
                            return true;
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;
                        }
                    case R.id.bn_arrival:
                        StaticMethod.onClickNewArrival(ViewOrders.this);
                        return true;
                    case R.id.bn_profile:
                        session = new SessionManager(getApplicationContext());
                        if (session.isLoggedIn()) {
                            StaticMethod.onClickMyProfile(ViewOrders.this);
                            return true;
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                            return true;
                        }
                }
                // Returning false for any other item tells the bar not to move its selection.
                return false;
            }
        });

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the start goes through the application context rather
     * than this activity.
     */
    public void onClickCart(View view) {
        Intent i = new Intent(getApplicationContext(), CartTabs.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickMenu(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Opens the drawer from the start edge, which is left in left-to-right layouts.
        drawer.openDrawer(Gravity.START);
    }

    public void onClickNavLogo(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer only when it is open, so a tap while it is shut does nothing.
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
        // The wallet needs a logged-in user; otherwise Login is opened instead.
        if (session.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), WalletStatement.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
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
        Intent i = new Intent(getApplicationContext(), Address.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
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
        // Builds a market: link for this app's own package name so a store app can open its
        // listing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View view) {
        StaticMethod.onClickShare(ViewOrders.this);
    }

    public void onClickLogout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The login flag is cleared before Login starts, and finishAffinity then closes
                // this and the activities beneath it in the same affinity, so Back cannot return
                // to screens that were opened while logged in.
                session.setLogin(false);
                Intent i = new Intent(getApplicationContext(), Login.class);
                startActivity(i);
                finishAffinity();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the session unchanged.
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

}
