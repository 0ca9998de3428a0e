/*
 * Runs the checkout screen: it shows the user's saved addresses fetched from the server and the
 * cart rows read from the local DatabaseHelper, lets the user pick or add an address, apply or
 * remove a coupon, and then pay by UPI or cash. Totals arrive as string extras from the starting
 * intent; sTotal, sServiceCharge and sGrandTotal keep those values, while sDialogTotal and sCoupon
 * change with coupon actions. Each server call builds its own Retrofit client with a scalars
 * converter, shows a progress dialog, and parses the raw reply text with org.json, reading an
 * error flag and a message. An order can be sent only once sAddID is set, either by tapping an
 * address or by adding a new one, and on a successful reply the Done button clears the local cart
 * and opens Orders. The other handlers open screens from the drawer and the bottom bar.
 */
package com.fendalor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.adapter.PlaceOrderAddressAdp;
import com.fendalor.adapter.PlaceOrderProductAdp;
import com.fendalor.app.SessionManager;
import com.fendalor.getterSetter.Data;
import com.fendalor.listeners.ProductItemClickListener;
import com.fendalor.manager.StaticMethod;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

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
 * Checkout activity whose state lives in fields shared by the click handlers and the Retrofit
 * callbacks. On Android those callbacks run on the main thread, so the fields are read and written
 * in the order the events arrive.
 */
public class PlaceOrder extends AppCompatActivity {

    /**
     * Reassigned with a fresh SessionManager by the profile and orders cases of the bottom bar
     * before their login check; the other handlers use the instance made in onCreate.
     */
    SessionManager session;
    /**
     * Amount labels are written as the ₹ sign followed by the raw string value. tvNoResult is
     * shown only when the address fetch returns an empty list and is hidden again once an address
     * is added.
     */
    TextView add_address, tvDiscount, tvTotal, tvDeliveryCharge, tvFinalTotal, tvNoResult;
    EditText etCoupon;
    ImageView ivApply, ivUnApply;
    /**
     * Rebuilt each time onClickPlaceOrder opens the payment dialog. createOrder dismisses it on a
     * successful reply, which works because createOrder is called only from that dialog's Pay
     * button.
     */
    Dialog dialogPayment;
    /**
     * The add-address form. addNewAddress dismisses it only when the server accepts the address,
     * so a rejected entry leaves the form open with its text still in place.
     */
    Dialog alertDialog;
    /**
     * Bound again from the form layout every time onClickAddNewAddress runs, so they always refer
     * to the currently open form.
     */
    TextInputEditText etName, etMobile, etAddress, etLandmark, etPinCode;
    DatabaseHelper databaseHelper;
    RecyclerView recycleView, productRecycleView;
    BottomNavigationView navigation;
    RecyclerView.Adapter mAdapter, productAdapter;
    LinearLayoutManager linearLayoutManager;
    LinearLayoutManager productLinearLayoutManager;
    ProductItemClickListener productItemClickListener;
    /**
     * dataList backs the address list: rows are appended by parseResult and after a successful
     * add, and the same list is handed to each new PlaceOrderAddressAdp. ordersList holds the cart
     * rows returned by getRevisedCart.
     */
    private ArrayList<Data> dataList = new ArrayList<>(), ordersList;
    /**
     * Holds the last address row the user tapped; only its id is copied on, into sAddID.
     */
    Data d = new Data();

    /**
     * An empty sAddID blocks ordering, and an empty sCoupon sends no coupon code. sLandmark starts
     * empty because the form does not require it. sDialogTotal is the amount the payment dialog
     * shows: sGrandTotal at first, and final_amount plus the service charge after a coupon is
     * accepted.
     */
    String sName, sMobile, sAddress, sLandmark = "", sPin, sID, sAddID = "", sCoupon = "", sTotal, sGrandTotal, sFinalAmount, sDialogTotal, sPayAmount, sPaymentType, sServiceCharge, sTooltip, sDiscount = "0";
    /**
     * Mirrors the wallet checkbox of the open payment dialog and is sent to the next step as the
     * text "true" or "false".
     */
    private boolean wallet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);

        session = new SessionManager(getApplicationContext());

        TextView txtAmt = findViewById(R.id.txtWalletAmt);
        // The balance is read from the session once, at creation, and nothing here refreshes it
        // later. For example, a stored value of 250 is shown as "₹ 250".
        txtAmt.setText(String.format("₹ %s", session.sessionWalletAmt()));

        // Given an empty list first; the line that reads the local cart below replaces it.
        ordersList = new ArrayList<>();
        ivApply = findViewById(R.id.iv_apply);
        etCoupon = findViewById(R.id.et_coupon);
        ivUnApply = findViewById(R.id.iv_un_apply);
        tvTotal = findViewById(R.id.total);
        tvDeliveryCharge = findViewById(R.id.delivery_charge);
        tvDiscount = findViewById(R.id.coupon_discount);
        tvFinalTotal = findViewById(R.id.final_total);
        add_address = findViewById(R.id.add_address);
        tvNoResult = findViewById(R.id.no_result);



        // One listener is shared by every address adapter built in this class, so taps keep
        // selecting rows even after parseResult or addNewAddress swaps in a new adapter.
        productItemClickListener = new ProductItemClickListener() {
            public void onClick(View view, int position) {
                mAdapter.getItemId(position);
                // position indexes dataList, the same list the adapter displays, so the tapped row
                // and the stored address stay in step.
                d = dataList.get(position);
                sAddID = d.getAddID();
            }
        };

        etCoupon.setFocusable(true);
        // Only the keyboard's GO action submits the coupon. Returning false leaves the event
        // unconsumed, so the input method's default handling still runs.
        etCoupon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    applyCoupon((etCoupon.getText().toString()).trim(), sTotal, sID);
                }
                return false;
            }
        });

        // Code for Address...

        mAdapter = new PlaceOrderAddressAdp(this, dataList, productItemClickListener);
        // The address list starts empty; getAddress fills dataList later, when its reply arrives.
        recycleView = findViewById(R.id.address_recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(mAdapter);

        // The session user id is kept in sID and reused for every server call here: fetching
        // addresses, adding one, checking a coupon and placing the order.
        sID = session.sessionUserId();
        // The fetch is asynchronous, so its reply is handled after onCreate returns. Until then
        // dataList stays empty and no address can be tapped.
        getAddress(sID);


        // Code for Product...

        databaseHelper = new DatabaseHelper(this);
        // The local cart is read once; the product list is not reloaded while this screen is open.
        ordersList = databaseHelper.getRevisedCart();

        productRecycleView = findViewById(R.id.recycler_view);
        productLinearLayoutManager = new LinearLayoutManager(this);
        productRecycleView.setLayoutManager(productLinearLayoutManager);
        productAdapter = new PlaceOrderProductAdp(this, ordersList);
        productRecycleView.setAdapter(productAdapter);

        // The starting intent must carry extras. Each of the four keys below is read as a string,
        // and a missing key yields null, which the labels then print as "₹null".
        Bundle extras = getIntent().getExtras();
        sTotal = extras.getString("sTotal");
        sGrandTotal = extras.getString("sGrandTotal");
        // The payment dialog shows this value until a coupon is accepted, and it is set back to it
        // when a coupon is removed.
        sDialogTotal = sGrandTotal;
        sServiceCharge = extras.getString("sServiceCharge");
        sTooltip = extras.getString("sTooltip");

        tvTotal.setText("₹" + sTotal);
        tvDeliveryCharge.setText("₹" + sServiceCharge);
        // The discount label reads "₹0" until a coupon is accepted.
        tvDiscount.setText("₹" + sDiscount);

        tvFinalTotal.setText("₹" + sGrandTotal);

        // For bottom Navigation Menu...
        navigation = findViewById(R.id.bottom_navigation);
        // Each handled item returns true, which marks it as selected in the bar; any other id
        // returns false.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bn_home:
                        StaticMethod.onClickHome(PlaceOrder.this);
                        return true;
                    case R.id.bn_arrival:
                        StaticMethod.onClickNewArrival(PlaceOrder.this);
                        return true;
                    case R.id.bn_profile:
                        // A new SessionManager is built before the check so that a login made on
                        // another screen is seen here.
                        session = new SessionManager(getApplicationContext());
                        if (session.isLoggedIn()) {
                            StaticMethod.onClickMyProfile(PlaceOrder.this);
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                        }
                        return true;
                    case R.id.bn_orders:
                        session = new SessionManager(getApplicationContext());
                        if (session.isLoggedIn()) {
                            StaticMethod.onClickOrders(PlaceOrder.this);
                        } else {
                            startActivity(new Intent(getApplicationContext(), Login.class));
                        }
                        return true;
                }
                return false;
            }
        });

    }


    /**
     * Uses the same path as the keyboard GO action. The coupon text is trimmed, so leading or
     * trailing spaces never reach the server. sCoupon takes the code only once the server accepts
     * it.
     */
    public void onClickApplyCoupon(View v) {
        applyCoupon((etCoupon.getText().toString()).trim(), sTotal, sID);
    }

    /**
     * Undoes a coupon. Totals and discount return to the caller's values, sDialogTotal is reset so
     * the payment dialog shows the un-discounted amount again, and no coupon goes with the order.
     */
    public void onClickUnApplyCoupon(View v) {
        sCoupon = "";
        etCoupon.setEnabled(true);
        etCoupon.setText("");
        // Undoes the gray text colour that an accepted coupon sets on the field.
        etCoupon.setTextColor(getResources().getColor(R.color.colorPrimary));
        ivApply.setVisibility(View.VISIBLE);
        ivUnApply.setVisibility(View.GONE);

        tvTotal.setText("₹" + sTotal);
        tvDeliveryCharge.setText("₹" + sServiceCharge);
        sDiscount = "0";
        tvDiscount.setText("₹" + sDiscount);
        tvFinalTotal.setText("₹" + sGrandTotal);

        sDialogTotal = sGrandTotal;
    }

    /**
     * Opens a fresh add-address form. Its fields are checked when Add is tapped, and the server
     * call starts only after that check passes; Cancel just closes the form.
     */
    public void onClickAddNewAddress(View v) {
        alertDialog = new Dialog(PlaceOrder.this);
        alertDialog.setContentView(R.layout.update_address_dialog);
        etName = alertDialog.findViewById(R.id.et_name);
        etMobile = alertDialog.findViewById(R.id.et_mobile);
        etAddress = alertDialog.findViewById(R.id.et_address);
        etLandmark = alertDialog.findViewById(R.id.et_landmark);
        etPinCode = alertDialog.findViewById(R.id.et_pin_code);
        TextView bt_add = alertDialog.findViewById(R.id.bt_add);
        TextView bt_cancel = alertDialog.findViewById(R.id.bt_cancel);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values go into fields rather than locals because the success dialog in
                // addNewAddress later builds the new list row from them.
                sName = etName.getText().toString();
                sMobile = etMobile.getText().toString();
                sAddress = etAddress.getText().toString();
                sLandmark = etLandmark.getText().toString();
                sPin = etPinCode.getText().toString();
                // Name, mobile, address and pin are required; an empty landmark passes this check.
                if (sName.equals("") || sMobile.equals("") || sAddress.equals("") || sPin.equals("")) {
                    Toast.makeText(getApplicationContext(), "All Fields Required", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the length is checked: "9876543210" passes, while "987654321" shows the
                    // toast. The characters themselves are not inspected.
                    if (sMobile.length() == 10)
                        addNewAddress(sID, sName, sMobile, sAddress, sLandmark, sPin);
                    else
                        Toast.makeText(getApplicationContext(), "Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Called after setContentView so the form spans the screen width and wraps its height.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
    }

    public void onClickPlaceOrder(View v) {
        // Until an address has been tapped or added, this shows a toast and opens no dialog.
        if (sAddID.equals("")) {
            Toast.makeText(getApplicationContext(), "Please Select Address", Toast.LENGTH_SHORT).show();
        } else {


            // A new dialog is built on every tap, with the wallet flag read again from its own
            // checkbox.
            dialogPayment = new Dialog(PlaceOrder.this);
            dialogPayment.setContentView(R.layout.dialog_place_order);
            TextView tvAmount = dialogPayment.findViewById(R.id.tv_amount);
            RadioGroup rgPayment = dialogPayment.findViewById(R.id.rg_payment_type);
            CheckBox cb = dialogPayment.findViewById(R.id.cb_wallet);

            // Stores the checkbox state now and on every change. The value in effect when Pay is
            // tapped is the one sent.
            wallet = cb.isChecked();
            cb.setOnCheckedChangeListener((compoundButton, b) -> {
                wallet = b;
            });

            // Shows sDialogTotal, so an accepted coupon changes this figure; with the example in
            // applyCoupon the dialog reads "Total: ₹490.0".
            tvAmount.setText(String.format("Total: ₹%s", sDialogTotal));
            TextView bt_pay = dialogPayment.findViewById(R.id.bt_pay);

            bt_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RadioGroup returns -1 when no button is checked. The lookup on the next line
                    // runs first, but its result is used only in the else branch.
                    int selectedId = rgPayment.getCheckedRadioButtonId();
                    RadioButton payment = rgPayment.findViewById(selectedId);
                    if (selectedId == -1) {
                        Toast.makeText(PlaceOrder.this, "Please Select Payment Type", Toast.LENGTH_SHORT).show();
                    } else {
                        // The text of the checked button chooses the path: "UPI" opens UPIOptions,
                        // and any other button takes the cash path.
                        if (payment.getText().equals("UPI")) {
                            // Hands checkout over to UPIOptions with the address, amounts, coupon
                            // and wallet flag. This screen and its payment dialog stay where they
                            // are.
                            Intent intentUPI = new Intent(PlaceOrder.this, UPIOptions.class);
                            intentUPI.putExtra("EXTRA_AddId", sAddID);
                            intentUPI.putExtra("EXTRA_ServiceCharge", sServiceCharge);
                            intentUPI.putExtra("EXTRA_Total", sTotal);
                            intentUPI.putExtra("EXTRA_Coupon", sCoupon);
                            intentUPI.putExtra("EXTRA_Wallet", String.valueOf(wallet));
                            startActivity(intentUPI);
                        } else {
                            // sPaymentType is set before the call because createOrder's callback
                            // reads it again to choose its branch.
                            sPaymentType = "cash";
                            createOrder(sID, sAddID, sServiceCharge, sTotal, sCoupon, sPaymentType, String.valueOf(wallet));
                        }
                    }
                }
            });

            dialogPayment.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialogPayment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogPayment.show();
        }
    }

    /**
     * Posts the order to make_payment.php. The reply holds error, message and, on success, amount.
     * A non-success HTTP status or an empty body only closes the progress dialog, and a reply that
     * is not valid JSON is logged with no message to the user.
     */
    private void createOrder(String userId, String addId, String serviceCharge, String total, String coupon, String paymentType, String wallet) {
        // The progress dialog is dismissed on every reply and on failure.
        final Dialog progressDialog = ProgressDialog.show(PlaceOrder.this, "Please wait", "Loading...");
        paymentInter orderResponse;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // Retrofit builds the call from the annotations on paymentInter; the scalars converter
        // returns the body as plain text for org.json to parse.
        orderResponse = retrofit.create(paymentInter.class);
        Call<String> call = orderResponse.STRING_CALL(userId, addId, serviceCharge, total, coupon, paymentType, wallet);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> responseCall, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String responseBody = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);

                            boolean error = jsonObject.getBoolean("error");
                            String message = jsonObject.getString("message");

                            if (!error) {
                                // The payment dialog is closed only on success. On an error reply
                                // it stays behind the Failed dialog until that dialog's Done
                                // clears the stack.
                                dialogPayment.dismiss();
                                // amount is kept as text. In the online branch it is compared with
                                // the exact text "0"; any other text goes to onlinePayment, which
                                // parses it as a number.
                                sPayAmount = jsonObject.getString("amount");
                                // This branch runs only when sPaymentType is "online". The Pay
                                // button sets "cash", so orders started there take the else
                                // branch.
                                if (sPaymentType.equals("online")) {
                                    if (sPayAmount.equals("0")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PlaceOrder.this);
                                        builder.setMessage(message)
                                                .setTitle(Html.fromHtml(getResources().getString(R.string.success)))
                                                .setCancelable(false)
                                                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The local cart is cleared first, then
                                                        // finishAffinity closes this screen and those below
                                                        // it in the task, and Orders starts in a new task,
                                                        // so Back cannot return to checkout.
                                                        databaseHelper.deleteProduct();
                                                        finishAffinity();
                                                        Intent intent = new Intent(PlaceOrder.this, Orders.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        PlaceOrder.this.startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        onlinePayment(sID, sAddID, sServiceCharge, sTotal, sCoupon, sPayAmount, wallet);
                                    }

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PlaceOrder.this);
                                    builder.setMessage(message)
                                            .setTitle(Html.fromHtml(getResources().getString(R.string.success)))
                                            .setCancelable(false)
                                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // As in the online branch, the stack is cleared
                                                    // before Orders starts, so Back cannot return to
                                                    // checkout for the same cart.
                                                    databaseHelper.deleteProduct();
                                                    finishAffinity();
                                                    Intent intent = new Intent(PlaceOrder.this, Orders.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    PlaceOrder.this.startActivity(intent);
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }

                            } else {
                                // An error reply keeps the local cart, because deleteProduct is
                                // not called, and sends the user back to CartTabs with the stack
                                // cleared.
                                AlertDialog.Builder builder = new AlertDialog.Builder(PlaceOrder.this);
                                builder.setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finishAffinity();
                                                Intent intent = new Intent(PlaceOrder.this, CartTabs.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                PlaceOrder.this.startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .setTitle("Failed");
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            // A reply without the error or message keys lands here. The progress
                            // dialog is already closed and the payment dialog stays open, so Pay
                            // can be tapped again.
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> responseCall, @NonNull Throwable t) {
                // On a network failure only the progress dialog closes; no message is shown, and
                // the payment dialog stays open for another try.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Form fields for make_payment.php. deliveryamount carries the service charge, type is "cash"
     * from the Pay button, and wallet is "true" or "false".
     */
    private interface paymentInter {
        @FormUrlEncoded
        @POST("make_payment.php")
        Call<String> STRING_CALL(@Field("user_id") String user_id,
                                 @Field("address_id") String address_id,
                                 @Field("deliveryamount") String deliveryamount,
                                 @Field("total") String total,
                                 @Field("coupon_code") String coupon_code,
                                 @Field("type") String type,
                                 @Field("wallet") String wallet);
    }

    public void onlinePayment(String sID, String sAddID, String sServiceCharge, String sTotal, String sCoupon, String sPayAmount, String wallet) {
        // The amount must parse as a number, or Float.parseFloat throws NumberFormatException. A
        // value that parses to zero, such as "0.0", starts nothing; "125.50" starts Payment.
        Float grandTotal = Float.parseFloat(sPayAmount);
        if (!(grandTotal == 0)) {
            Intent intent = new Intent(getApplicationContext(), Payment.class);
            intent.putExtra("sID", sID);
            intent.putExtra("sAddID", sAddID);
            intent.putExtra("sServiceCharge", sServiceCharge);
            intent.putExtra("sCoupon", sCoupon);
            intent.putExtra("sTotal", sTotal);
            intent.putExtra("sFinalAmount", sGrandTotal);
            intent.putExtra("sWallet", wallet);
            // Launched with FLAG_ACTIVITY_NEW_TASK and without finishing this screen, so checkout
            // stays below Payment.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * A logged-in user goes to CartTabs; anyone else is sent to Login without the new-task flag.
     */
    public void onClickCart(View v) {
        if (session.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), CartTabs.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    // NAVIGATION DRAWER...

    public void onClickMenu(View v) {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Opens the drawer from its start edge, which is the left side in left-to-right layouts.
        drawer.openDrawer(GravityCompat.START);
    }

    public void onClickNavLogo(View view) {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Tapping the logo closes the drawer only if it is open; otherwise nothing happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * The drawer entries below start their screen with FLAG_ACTIVITY_NEW_TASK and leave this
     * screen in place. Cart, Wallet and Address send a logged-out user to Login instead.
     */
    public void onClickHome(View v) {
        Intent intent = new Intent(getApplicationContext(), Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickWallet(View v) {
        // Only a logged-in user reaches the wallet statement.
        if (session.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), WalletStatement.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickCertificates(View v) {
        Intent intent = new Intent(getApplicationContext(), Certificates.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickAboutUs(View v) {
        Intent intent = new Intent(getApplicationContext(), AboutUs.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickMyProfile(View v) {
        Intent intent = new Intent(getApplicationContext(), Profile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickMyAddress(View v) {
        // Saved addresses open only for a logged-in user; anyone else is sent to Login.
        if (session.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), Address.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
    }

    public void onClickTrackOrders(View v) {
        Intent intent = new Intent(getApplicationContext(), TrackOrders.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickEnquiry(View v) {
        Intent intent = new Intent(getApplicationContext(), Enquiry.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickFeedback(View v) {
        Intent intent = new Intent(getApplicationContext(), Feedback.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickRate(View v) {
        // The market scheme names this app's own package. If no installed app can handle it,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickShare(View v) {
        StaticMethod.onClickShare(PlaceOrder.this);
    }

    public void onClickLogout(View v) {
        // Yes clears the login flag, opens Login and then closes every activity in the task;
        // Cancel only closes the dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                session.setLogin(false);
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finishAffinity();// Close all activities
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The drawer is shut when the screen pauses, so it is closed when the user comes back.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    // FETCH ADDRESS...

    private void getAddress(final String sID) {
        // Fetches the user's saved addresses from getAddress.php. The reply must hold a "result"
        // array; an empty array switches the screen to its no-address state, and otherwise the
        // rows are handed to parseResult.
        final Dialog progressDialog = ProgressDialog.show(PlaceOrder.this, "Please wait", "Loading...");
        dataInter addressResponse;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        addressResponse = retrofit.create(dataInter.class);
        // Only the user id is sent; the server chooses which addresses to return.
        Call<String> call = addressResponse.STRING_CALL(sID);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> responseCall, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String responseBody = response.body();

                        try {
                            /**Creating a JSONObject from the JSON string**/
                            JSONObject jsonObject = new JSONObject(responseBody);

                            /**Fetch the JSONArray named result**/
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            // tvNoResult, looked up in onCreate, is also used by addNewAddress.
                            TextView def_address = findViewById(R.id.add_select);

                            // With no saved addresses, both address headers are hidden and the
                            // no-result text is shown; dataList is left as it is.
                            if (jsonArray.length() == 0) {
                                def_address.setVisibility(View.GONE);
                                add_address.setVisibility(View.GONE);
                                tvNoResult.setVisibility(View.VISIBLE);
                            } else {
                                def_address.setVisibility(View.VISIBLE);
                                add_address.setVisibility(View.VISIBLE);
                                tvNoResult.setVisibility(View.GONE);

                                /**Calling method parseResult to parse the JSON Array**/
                                parseResult(jsonArray);
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing "result" key is only logged, and the
                            // view visibilities stay as the layout set them.
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> responseCall, @NonNull Throwable t) {
                // On failure only the progress dialog closes; the address list stays empty.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * A single form field, user_id, posted to getAddress.php.
     */
    private interface dataInter {
        @FormUrlEncoded
        @POST("getAddress.php")
        Call<String> STRING_CALL(@Field("user_id") String user_id);
    }

    /**
     * Each object must have all six keys, or getString throws. The catch sits outside the loop, so
     * rows read before a bad one stay in dataList, but the adapter is not rebuilt for them.
     */
    private void parseResult(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                /**Getting json object**/
                JSONObject json = array.getJSONObject(i);
                Data data = new Data();

                /**Adding the address fields to an array list**/
                data.setAddID(json.getString("address_id"));
                data.setAddUserName(json.getString("username"));
                data.setAddUserMobile(json.getString("contact"));
                data.setAddUserAddress(json.getString("address"));
                data.setAddUserLandmark(json.getString("landmark"));
                data.setAddUserPinCode(json.getString("pincode"));
                // Rows are appended to dataList, not put in its place, so the list keeps anything
                // already in it.
                dataList.add(data);
            }

            /** Setting an adapter to show the list**/
            mAdapter = new PlaceOrderAddressAdp(this, dataList, productItemClickListener);
            recycleView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            recycleView.smoothScrollToPosition(recycleView.getAdapter().getItemCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addNewAddress(String userId, String name, String mobile, String address, String landmark, String pin) {
        // Posts the form values to addAddress.php. On success the reply gives add_id; on an error
        // reply the server's message is shown as a toast and the form stays open.
        final Dialog progressDialog = ProgressDialog.show(PlaceOrder.this, "Please wait", "Loading...");
        addNewAddressInter addressResponse;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        addressResponse = retrofit.create(addNewAddressInter.class);
        Call<String> call = addressResponse.STRING_CALL(userId, name, mobile, address, landmark, pin);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> responseCall, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String responseBody = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);

                            boolean error = jsonObject.getBoolean("error");
                            String message = jsonObject.getString("message");

                            if (!error) {
                                // The server's new id becomes the selected address at once, so
                                // Place Order can go ahead without tapping the new row.
                                sAddID = jsonObject.getString("add_id");
                                alertDialog.dismiss();
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PlaceOrder.this);
                                builder.setMessage(message);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Switches out of the no-address state in case this is the
                                        // user's first address.
                                        recycleView.setVisibility(View.VISIBLE);
                                        add_address.setVisibility(View.VISIBLE);
                                        tvNoResult.setVisibility(View.GONE);
                                        // The new row is built from the values captured when Add
                                        // was tapped, not from a fresh fetch, so it shows exactly
                                        // what the user typed.
                                        Data data = new Data();
                                        data.setAddID(sAddID);
                                        data.setAddUserName(sName);
                                        data.setAddUserMobile(sMobile);
                                        data.setAddUserAddress(sAddress);
                                        data.setAddUserLandmark(sLandmark);
                                        data.setAddUserPinCode(sPin);
                                        dataList.add(data);

                                        // As in parseResult, the adapter is rebuilt over the same
                                        // list with the shared listener.
                                        mAdapter = new PlaceOrderAddressAdp(PlaceOrder.this, dataList, productItemClickListener);
                                        recycleView.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                        recycleView.smoothScrollToPosition(recycleView.getAdapter().getItemCount());
                                        dialog.dismiss();
                                    }
                                });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                // A rejected address shows the server's message as a toast, and
                                // the form stays open with its values.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> responseCall, @NonNull Throwable t) {
                // A network failure only closes the progress dialog; the form stays open, so Add
                // can be tapped again.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Form fields for addAddress.php; the landmark may be an empty string.
     */
    private interface addNewAddressInter {
        @FormUrlEncoded
        @POST("addAddress.php")
        Call<String> STRING_CALL(@Field("user_id") String user_id,
                                 @Field("user_name") String user_name,
                                 @Field("user_contact") String user_contact,
                                 @Field("user_add") String user_add,
                                 @Field("landmark") String landmark,
                                 @Field("pin_code") String pin_code);
    }

    // CHECK COUPON:

    private void applyCoupon(final String sCouponName, final String sOrderTotal, final String userId) {
        // Sends the coupon, the item total sTotal and the user id to varifyCoupon.php. The reply
        // holds error and message, and on success final_amount and discount_amount, which the OK
        // button of the success dialog applies.
        final Dialog progressDialog = ProgressDialog.show(PlaceOrder.this, "Please wait", "Loading...");
        verifyCouponInter orderResponse;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        orderResponse = retrofit.create(verifyCouponInter.class);
        Call<String> call = orderResponse.STRING_CALL(sCouponName, sOrderTotal, userId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> responseCall, @NonNull Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String responseBody = response.body();

                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);

                            boolean error = jsonObject.getBoolean("error");
                            String message = jsonObject.getString("message");

                            if (!error) {
                                // These locals hide the fields of the same name, so the
                                // sGrandTotal and sDiscount fields keep their values; only the
                                // labels, sCoupon and sDialogTotal change below.
                                String sGrandTotal = jsonObject.getString("final_amount");
                                String sDiscount = jsonObject.getString("discount_amount");

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PlaceOrder.this);
                                builder.setTitle(Html.fromHtml("<font color=#509324>Successful</font>"));
                                builder.setMessage(message);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Nothing changes until OK is tapped. If the dialog is
                                        // dismissed with Back, which this builder allows by
                                        // default, the coupon stays unapplied and the field stays
                                        // editable.
                                        sCoupon = sCouponName;
                                        etCoupon.setEnabled(false);
                                        etCoupon.setTextColor(Color.GRAY);
                                        ivApply.setVisibility(View.GONE);
                                        ivUnApply.setVisibility(View.VISIBLE);
                                        tvDiscount.setText("₹" + sDiscount);

                                        // The service charge is added on the device: a
                                        // final_amount of "450" and a service charge of "40" give
                                        // 490.0, so the label shows "₹490.0" and sDialogTotal
                                        // becomes "490.0". Both strings must parse as numbers.
                                        float f1 = Float.parseFloat(sGrandTotal);
                                        float f2 = Float.parseFloat(sServiceCharge);
                                        float res = f1 + f2;

                                        tvFinalTotal.setText("₹" + res);
                                        sDialogTotal = String.valueOf(res);
                                    }
                                });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                // A rejected coupon changes no state; the field stays editable, so
                                // another code can be tried.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PlaceOrder.this);
                                builder.setTitle(Html.fromHtml("<font color=#FF0000>Failed</font>"));
                                builder.setMessage(message);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> responseCall, @NonNull Throwable t) {
                // A network failure only closes the progress dialog; no coupon state changes.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Form fields for varifyCoupon.php; order_amt carries sTotal, the amount before the service
     * charge.
     */
    private interface verifyCouponInter {
        @FormUrlEncoded
        @POST("varifyCoupon.php")
        Call<String> STRING_CALL(@Field("coupon_name") String coupon_name,
                                 @Field("order_amt") String order_amt,
                                 @Field("user_id") String user_id);
    }

    public void onClickInfo(View v) {
        // Shows the HTML text from the sTooltip extra above the tapped view; a missing extra
        // leaves sTooltip null.
        new SimpleTooltip.Builder(this)
                .anchorView(v)
                .text(Html.fromHtml(sTooltip))
                .gravity(Gravity.TOP)
                .build()
                .show();
    }

}
