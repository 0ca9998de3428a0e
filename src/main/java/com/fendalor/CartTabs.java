/*
 * Shows the user's cart split into a vegetable tab and a grocery tab, loaded from the server, and
 * starts checkout. onCreate binds both lists and picks the starting tab from the EXTRA_ITEM_TYPE
 * extra. getCart then posts the user id, and the JSON result flows through ParseCart into
 * parseVegetable and parseGrocery. Those fill the lists, pass each item to
 * databaseHelper.insertProduct, and store counts and minimum amounts in fields that selectVeg and
 * selectGrocery read later. Checkout reads databaseHelper.getAllCart(), posts it through
 * proceedFromCart, and ParseProductResult stores the server's revised lines with insertRevised
 * before opening PlaceOrder with the totals.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fendalor.adapter.CartAdp;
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

/**
 * Activity behind the cart screen; every network callback and click handler runs on its main
 * thread and shares the fields below.
 */
public class CartTabs extends AppCompatActivity {

    /**
     * tvNotFound and tvNotFoundGroceries are the empty-state messages for each tab, and txtMinAmt
     * shows the free-delivery threshold of whichever tab was selected last.
     */
    TextView tvNotFound, tvNotFoundGroceries, btCheckOut, tv_count_veg, tv_count_grocery, headVegetable,
            headGroceries, txtMinAmt;
    /**
     * Both adapters are replaced by new CartAdp instances each time a section is parsed, so a
     * reference held elsewhere can point at a stale adapter.
     */
    RecyclerView.Adapter mAdapter, mAdapter2;
    RecyclerView recycler_view_vegetable, recycler_view_groceries;
    /**
     * Backing lists for the two RecyclerViews; each is cleared at the start of its parse method so
     * a repeated load does not duplicate rows.
     */
    private ArrayList<Data> vegetableList = new ArrayList<>();
    private ArrayList<Data> groceriesList = new ArrayList<>();
    /**
     * Reassigned from databaseHelper.getAllCart() on every checkout tap, not from the on-screen
     * lists.
     */
    private ArrayList<Data> ordersList = new ArrayList<>();
    BottomNavigationView navigation;
    /**
     * Defaults to "vegetables"; any other string coming from the intent makes onCreate and
     * ParseCart choose the grocery tab.
     */
    String item_type = "vegetables";
    RelativeLayout rlVegetable, rlGrocery;
    //******************** Session Manager ********************//
    SessionManager session;
    /**
     * sMinVegAmt and sMinGrocAmt stay null until a non-empty section is parsed; the sProduct
     * fields and sImage are overwritten per item; sTotal to sTooltip end up holding the values of
     * the last checkout result element.
     */
    String sID, sMinGrocAmt, sMinVegAmt, sProductID, sProductName, sProductPrice,
            sProductQty, sImage, sTotal, sGrandTotal, sServiceCharge, sTooltip, sQtyArray;
    DatabaseHelper databaseHelper;
    /**
     * JSON form of ordersList, built on each checkout tap and sent as the products field.
     */
    JsonArray jsonOrderArray;
    /**
     * Item counts from the last cart response; both are 0 until it arrives, so selectVeg and
     * selectGrocery show the empty message before then.
     */
    int lVeg, lGroc;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar Up button, handled the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_tabs);

        session = new SessionManager(getApplicationContext());
        TextView txtWalletAmt = findViewById(R.id.txtWalletAmt);
        // Prefixes the session's wallet value with a rupee sign, e.g. "250" is shown as "₹ 250".
        txtWalletAmt.setText(String.format("\u20B9 %s", session.sessionWalletAmt()));

        databaseHelper = new DatabaseHelper(this);
        // Called before getCart starts, so it runs ahead of every insertProduct call made while
        // parsing the response.
        databaseHelper.deleteProduct();

        tvNotFound = findViewById(R.id.tv_not_found);
        tvNotFoundGroceries = findViewById(R.id.tv_not_found_groce);
        btCheckOut = findViewById(R.id.bt_check);
        rlVegetable = findViewById(R.id.rlVegetable);
        rlGrocery = findViewById(R.id.rlGrocery);
        tv_count_veg = findViewById(R.id.tv_count_veg);
        tv_count_grocery = findViewById(R.id.tv_count_grocery);
        headVegetable = findViewById(R.id.headVegetable);
        headGroceries = findViewById(R.id.headGroceries);
        txtMinAmt = findViewById(R.id.txtMinAmt);

        //******************** RECYCLER VEGETABLE ********************//
        mAdapter = new CartAdp(this, vegetableList);
        recycler_view_vegetable = findViewById(R.id.recycler_view_vegetable);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_view_vegetable.setLayoutManager(layoutManager);
        recycler_view_vegetable.setAdapter(mAdapter);

        //******************** RECYCLER GROCERIES ********************//
        mAdapter2 = new CartAdp(this, groceriesList);
        recycler_view_groceries = findViewById(R.id.recycler_view_groceries);
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(this);
        recycler_view_groceries.setLayoutManager(layoutManager1);
        recycler_view_groceries.setAdapter(mAdapter2);

        // The tab is only styled here when the extra is present; otherwise the layout's defaults
        // stay until ParseCart calls selectVeg or selectGrocery.
        if (getIntent().hasExtra("EXTRA_ITEM_TYPE")) {
            item_type = getIntent().getStringExtra("EXTRA_ITEM_TYPE");
            if (item_type.equals("vegetables")) {
                recycler_view_vegetable.setVisibility(View.VISIBLE);
                recycler_view_groceries.setVisibility(View.GONE);

                headGroceries.setTextColor(getResources().getColor(R.color.gray));
                headVegetable.setTextColor(getResources().getColor(R.color.colorPrimary));

                rlVegetable.setBackground(getResources().getDrawable(R.drawable.border_bottom_green));
                rlGrocery.setBackground(getResources().getDrawable(R.drawable.border_gray));

            } else {
                recycler_view_vegetable.setVisibility(View.GONE);
                recycler_view_groceries.setVisibility(View.VISIBLE);

                headGroceries.setTextColor(getResources().getColor(R.color.colorPrimary));
                headVegetable.setTextColor(getResources().getColor(R.color.gray));

                rlVegetable.setBackground(getResources().getDrawable(R.drawable.border_gray));
                rlGrocery.setBackground(getResources().getDrawable(R.drawable.border_bottom_green));
            }
        }

        // The user id is kept in a field because proceedFromCart sends it again at checkout.
        sID = session.sessionUserId();
        // getCart is asynchronous, so onCreate returns before either list is filled.
        getCart(sID);

        navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Intent i;
                        // Profile and orders require a login and otherwise open Login; home and
                        // new arrivals open directly. Returning true marks the item selected, and
                        // unknown ids return false.
                        switch (item.getItemId()) {
                            case R.id.bn_home:
                                StaticMethod.onClickHome(CartTabs.this);
                                return true;
                            case R.id.bn_profile:
                                session = new SessionManager(getApplicationContext());
                                if (session.isLoggedIn()) {
                                    StaticMethod.onClickMyProfile(CartTabs.this);
                                } else {
                                    i = new Intent(getApplicationContext(), Login.class);
                                    startActivity(i);
                                }
                                return true;
                            case R.id.bn_orders:
                                session = new SessionManager(getApplicationContext());
                                if (session.isLoggedIn()) {
                                    StaticMethod.onClickOrders(CartTabs.this);
                                } else {
                                    i = new Intent(getApplicationContext(), Login.class);
                                    startActivity(i);
                                }
                                return true;
                            case R.id.bn_arrival:
                                StaticMethod.onClickNewArrival(CartTabs.this);
                                return true;
                        }
                        return false;
                    }
                });
    }

    public void onClickProceedCheckOut(View view) {
        // The payload comes from the local database rather than from vegetableList or
        // groceriesList.
        ordersList = databaseHelper.getAllCart();
        // Gson turns an ArrayList into a JsonArray tree, so the cast holds; String.valueOf later
        // gives its JSON text, e.g. "[]" for an empty cart.
        jsonOrderArray = (JsonArray) new Gson().toJsonTree(ordersList);

        // With nothing stored, a non-cancelable dialog is shown and its OK button opens Home
        // instead of posting to the server.
        if (ordersList.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CartTabs.this);
            builder.setMessage("Please add product to proceed");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent i = new Intent(getApplicationContext(), Home.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            proceedFromCart(sID, String.valueOf(jsonOrderArray));
        }
    }

    public void onClickCart(View view) {
        // recreate runs onCreate again, so deleteProduct and getCart repeat and the tab from the
        // original intent extra is applied once more.
        recreate(); // refreshed the current Activity
    }

    public void onClickMenu(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
    }

    public void onClickNavLogo(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The logo only closes the drawer; it never opens it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    public void onClickHome(View view) {
        Intent i = new Intent(getApplicationContext(), Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onClickWallet(View view) {
        // Wallet and address screens need a login; the other drawer entries open without checking.
        if (session.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), WalletStatement.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(getApplicationContext(), Login.class);
            startActivity(i);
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
        if (session.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), Address.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(getApplicationContext(), Login.class);
            startActivity(i);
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
        // Uses the market: scheme; when no installed app handles it, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View view) {
        StaticMethod.onClickShare(this);
    }

    public void onClickLogout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setLogin(false) runs before Login starts, and finishAffinity then removes this
                // activity and the ones below it in the task, so back cannot return to the cart.
                session.setLogin(false);
                Intent i = new Intent(getApplicationContext(), Login.class);
                startActivity(i);
                finishAffinity();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the drawer on pause means the screen comes back with the drawer shut.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /* ********************** Calling MyCart ********************** */

    private interface cartInter {
        @FormUrlEncoded
        @POST("getCartDetail.php")
        Call<String> STRING_CALL(@Field("user_id") String sUserID);
    }

    /**
     * Shows a progress dialog that both callbacks dismiss. A non-2xx status, a null body or JSON
     * without a "result" object leaves the screen as onCreate set it, with only a stack trace
     * printed.
     */
    private void getCart(String sUserID) {
        final Dialog loading = ProgressDialog.show(CartTabs.this, "Please wait", "Loading...");
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();

        cartInter client = retrofit.create(cartInter.class);
        Call<String> call = client.STRING_CALL(sUserID);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, which is where ParseCart updates views.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String s = response.body();
                        try {
                            JSONObject objMain = new JSONObject(s);
                            // The expected shape is
                            // {"result":{"vegetable":[{...}],"grocery":[{...}]}}, and ParseCart
                            // receives the inner object.
                            JSONObject objRes = objMain.getJSONObject("result");

                            ParseCart(objRes);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
            }
        });
    }

    private void ParseCart(JSONObject objRes) {
        try {
            if (item_type.equals("vegetables")) {
                // Starts from the empty state: the active tab's not-found message is shown and
                // checkout is hidden, then each non-empty section reverses this.
                tvNotFound.setVisibility(View.VISIBLE);
                tvNotFoundGroceries.setVisibility(View.GONE);
            } else {
                tvNotFound.setVisibility(View.GONE);
                tvNotFoundGroceries.setVisibility(View.VISIBLE);
            }
            btCheckOut.setVisibility(View.GONE);
            JSONArray jaVegetable = objRes.getJSONArray("vegetable");
            // Only element 0 of each array is read, and its cart_item length becomes the count;
            // e.g. three vegetable items set tv_count_veg to "3" and call parseVegetable.
            lVeg = jaVegetable.getJSONObject(0).getJSONArray("cart_item").length();
            tv_count_veg.setText(String.valueOf(lVeg));
            // With a count of 0, parseVegetable is skipped, so vegetableList and sMinVegAmt keep
            // whatever values they held before.
            if (lVeg > 0) {
                parseVegetable(jaVegetable);
                tvNotFound.setVisibility(View.GONE);
                // Checkout becomes visible if either section has at least one item.
                btCheckOut.setVisibility(View.VISIBLE);
            }

            // A JSONException in the vegetable section jumps to the catch, so the grocery section
            // and the tab selection below are skipped.
            JSONArray jaGrocery = objRes.getJSONArray("grocery");
            lGroc = jaGrocery.getJSONObject(0).getJSONArray("cart_item").length();
            tv_count_grocery.setText(String.valueOf(lGroc));
            if (lGroc > 0) {
                parseGrocery(jaGrocery);
                tvNotFoundGroceries.setVisibility(View.GONE);
                btCheckOut.setVisibility(View.VISIBLE);
            }

            // Re-applies the active tab so its empty message and minimum amount match the new
            // counts.
            if (item_type.equals("vegetables")) {
                selectVeg();
            } else {
                selectGrocery();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* ********************** VEGETABLE ********************** */
    public void parseVegetable(JSONArray response) {
        vegetableList.clear();
        try {
            // The minimum order amount is read from element 0 as a string, whatever its JSON type.
            sMinVegAmt = response.getJSONObject(0).getString("min_order_amt");

            JSONArray jArray = response.getJSONObject(0).getJSONArray("cart_item");
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    Data gsonData = new Data();
                    JSONObject secondObj = jArray.getJSONObject(i);
                    sProductID = secondObj.getString("product_id");
                    sProductName = secondObj.getString("product_name");
                    sProductPrice = secondObj.getString("product_price");
                    sProductQty = secondObj.getString("product_qty");
                    sImage = secondObj.getString("product_img");

                    //set the item id, name, price, qty and image into the Data object
                    gsonData.setCartItemID(sProductID);
                    gsonData.setCartItemName(sProductName);
                    gsonData.setCartItemPrice(sProductPrice);
                    gsonData.setCartItemQty(sProductQty);
                    gsonData.setCartItemImage(sImage);

                    // Each item is also passed to insertProduct with the same five values used for
                    // the on-screen Data object.
                    databaseHelper.insertProduct(sProductID, sProductName, sProductPrice, sProductQty, sImage);
                    vegetableList.add(gsonData);
                }
            }
            // A new adapter replaces the one from onCreate; notifyDataSetChanged on it only
            // triggers a full rebind.
            mAdapter = new CartAdp(this, vegetableList);
            recycler_view_vegetable.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // The position passed is the item count, one past the last index, so the list scrolls
            // toward its end.
            recycler_view_vegetable.smoothScrollToPosition(recycler_view_vegetable.getAdapter().getItemCount());

            // This sets txtMinAmt even when the grocery tab is active; ParseCart's later selectVeg
            // or selectGrocery call overwrites it for the active tab.
            if (sMinVegAmt != null) {
                txtMinAmt.setVisibility(View.VISIBLE);
                // E.g. a value of "500" shows "Order above ₹ 500 to avail Free Delivery".
                txtMinAmt.setText("Order above \u20B9 " + sMinVegAmt + " to avail Free Delivery");
            } else {
                txtMinAmt.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /* ********************** GROCERY ********************** */

    public void parseGrocery(JSONArray response) {
        // Same steps as parseVegetable, except txtMinAmt is left alone; selectGrocery is what
        // shows sMinGrocAmt.
        groceriesList.clear();
        try {
            sMinGrocAmt = response.getJSONObject(0).getString("min_order_amt");

            JSONArray jArray = response.getJSONObject(0).getJSONArray("cart_item");
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    Data gsonData = new Data();
                    JSONObject secondObj = jArray.getJSONObject(i);
                    sProductID = secondObj.getString("product_id");
                    sProductName = secondObj.getString("product_name");
                    sProductPrice = secondObj.getString("product_price");
                    sProductQty = secondObj.getString("product_qty");
                    sImage = secondObj.getString("product_img");

                    //set the item id, name, price, qty and image into the Data object
                    gsonData.setCartItemID(sProductID);
                    gsonData.setCartItemName(sProductName);
                    gsonData.setCartItemPrice(sProductPrice);
                    gsonData.setCartItemQty(sProductQty);
                    gsonData.setCartItemImage(sImage);

                    databaseHelper.insertProduct(sProductID, sProductName, sProductPrice, sProductQty, sImage);
                    groceriesList.add(gsonData);
                }
            }
            mAdapter2 = new CartAdp(this, groceriesList);
            recycler_view_groceries.setAdapter(mAdapter2);
            mAdapter2.notifyDataSetChanged();
            recycler_view_groceries.smoothScrollToPosition(recycler_view_groceries.getAdapter().getItemCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Retrofit interface for the checkout POST to updateCartQty.php with the user id and the JSON
     * text of the stored cart lines.
     */
    private interface updateCartQtyInter {
        @FormUrlEncoded
        @POST("updateCartQty.php")
        Call<String> STRING_CALL(@Field("user_id") String sUserID, @Field("products") String sProducts);
    }

    /**
     * Sends the cart for checking and handles three outcomes: cart_error true shows the message
     * and stays on the cart; error true shows the message and continues on OK; neither continues
     * straight to ParseProductResult.
     */
    private void proceedFromCart(String sUserID, String sProducts) {
        final Dialog loading = ProgressDialog.show(CartTabs.this, "Please wait", "Loading...");
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();

        updateCartQtyInter client = retrofit.create(updateCartQtyInter.class);
        Call<String> call = client.STRING_CALL(sUserID, sProducts);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String s = response.body();
                        try {
                            JSONObject obj = new JSONObject(s);

                            // cart_error is read first; if the key is missing, getBoolean throws,
                            // the catch prints it, and nothing is shown to the user.
                            if (obj.getBoolean("cart_error")){
                                String message = obj.getString("message");
                                AlertDialog.Builder builder = new AlertDialog.Builder(CartTabs.this);
                                // Html.fromHtml renders any markup in the server message instead
                                // of showing the raw tags.
                                builder.setMessage(Html.fromHtml(message));
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                            } else if (obj.getBoolean("error")) {
                                String message = obj.getString("message");
                                // Declared final because the dialog's OK listener captures it and
                                // parses it only after the user confirms.
                                final JSONArray result_array = obj.getJSONArray("result");//stored item array

                                AlertDialog.Builder builder = new AlertDialog.Builder(CartTabs.this);
                                builder.setMessage(Html.fromHtml(message));
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                ParseProductResult(result_array);
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                final JSONArray result_array = obj.getJSONArray("result");//stored item array
                                ParseProductResult(result_array);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
            }
        });
    }

    private void ParseProductResult(JSONArray result_array) {
        // deleteRevised runs before any insertRevised call from this response.
        databaseHelper.deleteRevised();
        try {
            // Every product_list is inserted, but each result element overwrites the totals, so
            // PlaceOrder receives the values of the last element.
            for (int r = 0; r < result_array.length(); r++) {
                JSONObject main = result_array.getJSONObject(r);
                sTotal = main.getString("Total");
                sGrandTotal = main.getString("GrandTotal");
                sServiceCharge = main.getString("ServiceCharge");
                sTooltip = main.getString("Tooltip");

                JSONArray arry = main.getJSONArray("product_list");
                for (int a = 0; a < arry.length(); a++) {
                    JSONObject object = arry.getJSONObject(a);
                    // This local sID shadows the field, so the stored user id is left unchanged.
                    String sID = object.getString("product_id");
                    String qty = object.getString("Qty");
                    String pro_name = object.getString("product_name");
                    String price = object.getString("product_price");
                    // insertRevised takes id, name, price, qty, an order different from the one
                    // the keys are read in.
                    databaseHelper.insertRevised(sID, pro_name, price, qty);
                }
            }

            // Totals are passed as the strings read from JSON, with no parsing into numbers.
            Intent i = new Intent(this, PlaceOrder.class);
            i.putExtra("sTotal", sTotal);
            i.putExtra("sGrandTotal", sGrandTotal);
            i.putExtra("sServiceCharge", sServiceCharge);
            i.putExtra("sTooltip", sTooltip);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onClickContinueShoping(View view) {
        // Continue shopping behaves exactly like the back key.
        onBackPressed();
    }

    /**
     * SWITCH CLICK - Vegetables
     */
    public void onClickVegetables(View view) {
        selectVeg();
    }

    /**
     * Shows the vegetable list and styles its header; the grocery empty message is always hidden,
     * and the vegetable one appears only when lVeg is 0.
     */
    public void selectVeg() {
        tvNotFoundGroceries.setVisibility(View.GONE);
        if (lVeg > 0) {
            tvNotFound.setVisibility(View.GONE);
        } else {
            tvNotFound.setVisibility(View.VISIBLE);
        }
        recycler_view_vegetable.setVisibility(View.VISIBLE);
        recycler_view_groceries.setVisibility(View.GONE);

        headGroceries.setTextColor(getResources().getColor(R.color.gray));
        headVegetable.setTextColor(getResources().getColor(R.color.colorPrimary));

        rlVegetable.setBackground(getResources().getDrawable(R.drawable.border_bottom_green));
        rlGrocery.setBackground(getResources().getDrawable(R.drawable.border_gray));

        // sMinVegAmt stays null until a non-empty vegetable section is parsed, and in that case
        // the banner is hidden.
        if (sMinVegAmt != null) {
            txtMinAmt.setVisibility(View.VISIBLE);
            txtMinAmt.setText("Order above \u20B9 " + sMinVegAmt + " to avail Free Delivery");
        } else {
            txtMinAmt.setVisibility(View.GONE);
        }
    }


    /**
     * SWITCH CLICK - Groceries
     */
    public void onClickGroceries(View view) {
        selectGrocery();
    }

    /**
     * Mirror of selectVeg for the grocery tab, driven by lGroc and sMinGrocAmt.
     */
    public void selectGrocery() {
        tvNotFound.setVisibility(View.GONE);
        if (lGroc > 0) {
            tvNotFoundGroceries.setVisibility(View.GONE);
        } else {
            tvNotFoundGroceries.setVisibility(View.VISIBLE);
        }
        recycler_view_vegetable.setVisibility(View.GONE);
        recycler_view_groceries.setVisibility(View.VISIBLE);

        headGroceries.setTextColor(getResources().getColor(R.color.colorPrimary));
        headVegetable.setTextColor(getResources().getColor(R.color.gray));

        rlVegetable.setBackground(getResources().getDrawable(R.drawable.border_gray));
        rlGrocery.setBackground(getResources().getDrawable(R.drawable.border_bottom_green));

        // sMinGrocAmt stays null until a non-empty grocery section is parsed, and in that case the
        // banner is hidden.
        if (sMinGrocAmt != null) {
            txtMinAmt.setVisibility(View.VISIBLE);
            txtMinAmt.setText("Order above \u20B9 " + sMinGrocAmt + " to avail Free Delivery");
        } else {
            txtMinAmt.setVisibility(View.GONE);
        }
    }


}
