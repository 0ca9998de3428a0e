/*
 * Shows a list of orders as cards and drives two actions on each card: cancelling a placed order
 * or opening its tracking screen, and opening a detail screen with every field of the order. Each
 * row's text, visibility and button label come from the order's status string at bind time, while
 * the click listeners read the Data for the holder's current adapter position when tapped.
 * Cancelling asks for confirmation, then posts the order id through a Retrofit call built for that
 * request. A reply with error false shows the server message in a dialog whose OK recreates the
 * hosting activity, and error true shows it as a toast.
 */
package com.fendalor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.R;
import com.fendalor.TrackOrders;
import com.fendalor.UrlJsonFile;
import com.fendalor.ViewOrders;
import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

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
 * Keeps the list reference the caller passed, not a copy, so any change the caller makes to that
 * list needs a matching notify call on this adapter before the RecyclerView sees it.
 */
public class OrdersAdp extends RecyclerView.Adapter<OrdersAdp.ViewHolder> {

    private ArrayList<Data> dataList;
    /**
     * An Activity rather than a plain Context is held because dialogs are built on it and
     * recreate() is called on it after a successful cancellation.
     */
    private Activity context;

    public OrdersAdp(Activity context, ArrayList<Data> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_orders, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        final Data data = dataList.get(i);

        // The status is read once per bind and captured by the track button's listener, so the
        // action chosen on tap matches the label shown; every comparison below is exact and
        // case-sensitive.
        final String sStatus = data.getOrdersStatus();

        viewHolder.orderNumber.setText(Html.fromHtml("<b>Order Number : </b>" + data.getOrdersNumber()));

        // Views are recycled, so each branch sets the visibility and button text it needs, and a
        // row reused for a different status keeps nothing the previous order left behind.
        if (sStatus.equals("Ordered")) {
            // Only a status of exactly "Ordered" offers cancellation; for example "ordered" in
            // lower case matches neither test and falls to the last branch, showing Track Order.
            viewHolder.deliveryDate.setVisibility(View.GONE);
            viewHolder.btTrack.setVisibility(View.VISIBLE);
            viewHolder.btTrack.setText("Cancel Order");
        } else if (sStatus.equals("Cancelled") || sStatus.equals("refunded")) {
            // These two statuses get no action button at all, so the listener attached below
            // cannot be reached for them.
            viewHolder.deliveryDate.setVisibility(View.GONE);
            viewHolder.btTrack.setVisibility(View.GONE);
        } else {
            // Every status not matched above shows Track Order, and tapping it opens the tracking
            // screen.
            viewHolder.btTrack.setVisibility(View.VISIBLE);
            viewHolder.btTrack.setText("Track Order");
            // An empty delivery date string hides the field; any other value is shown after its
            // bold label.
            if (data.getOrdersDeliveryDate().equals("")) {
                viewHolder.deliveryDate.setVisibility(View.GONE);
            } else {
                viewHolder.deliveryDate.setVisibility(View.VISIBLE);
                viewHolder.deliveryDate.setText(Html.fromHtml("<b>Delivery Date : </b>\n\n" + data.getOrdersDeliveryDate()));
            }
        }

        viewHolder.placementDate.setText(Html.fromHtml("<b>Placement Date : </b>\n\n" + data.getOrdersPlacementDate()));
        // The card shows only the final total with a rupee sign; the separate total, discount and
        // delivery charge reach the detail screen through the view button.
        viewHolder.orderAmount.setText(Html.fromHtml("<b>Amount : </b>₹" + data.getOrdersFinaTotal()));
        viewHolder.orderStatus.setText(Html.fromHtml("<b>Status : </b>" + data.getOrdersStatus()));

        // Placed orders can be cancelled; the others open the tracking screen
        viewHolder.btTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bound index, because
                // inserts or removals since binding can shift which item this holder shows.
                Data data = dataList.get(viewHolder.getAdapterPosition());
                // Declared final so the confirmation dialog's listener can capture it after this
                // method returns.
                final String sOrderID = data.getOrdersID();
                if (sStatus.equals("Ordered")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Cancel Order");
                    builder.setMessage("Are you sure you want to cancel this order?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request runs only after Yes; No just closes the dialog and sends
                            // nothing.
                            cancelOrder(sOrderID);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    String orderNumber = data.getOrdersNumber();
                    Intent intent = new Intent(context, TrackOrders.class);
                    // TrackOrders receives the order number, not the order id, under the
                    // EXTRA_ORDER_NUMBER key.
                    intent.putExtra("EXTRA_ORDER_NUMBER", orderNumber);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.btView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = dataList.get(viewHolder.getAdapterPosition());

                String orderNumber = data.getOrdersNumber();
                String orderUserName = data.getOrdersUsername();
                String orderUserAddress = data.getOrdersAddress();
                String orderUserContact = data.getOrdersContact();
                String orderUserLandmark = data.getOrdersLandmark();
                String orderUserPincode = data.getOrdersPincode();
                String orderTotal = data.getOrdersTotal();
                String orderDiscount = data.getOrdersDiscount();
                String orderDeliveryCharge = data.getOrdersDeliveryCharge();
                String orderFinaTotal = data.getOrdersFinaTotal();
                String orderStatus = data.getOrdersStatus();
                String orderDeliveryDate = data.getOrdersDeliveryDate();
                String orderProducts = data.getOrdersProducts();

                // Each field travels as its own string extra, so the keys used here must match the
                // ones ViewOrders reads.
                Intent intent = new Intent(context, ViewOrders.class);
                intent.putExtra("sOrderNumber", orderNumber);
                intent.putExtra("sOrdersUsername", orderUserName);
                intent.putExtra("sOrdersContact", orderUserContact);
                intent.putExtra("sOrdersAddress", orderUserAddress);
                intent.putExtra("sOrdersLandmark", orderUserLandmark);
                intent.putExtra("sOrdersPincode", orderUserPincode);
                intent.putExtra("sOrdersTotal", orderTotal);
                intent.putExtra("sOrdersDiscount", orderDiscount);
                intent.putExtra("sOrdersDeliveryCharge", orderDeliveryCharge);
                intent.putExtra("sOrdersFinaTotal", orderFinaTotal);
                intent.putExtra("sOrdersStatus", orderStatus);
                intent.putExtra("sOrdersDeliveryDate", orderDeliveryDate);
                intent.putExtra("sOrdersProducts", orderProducts);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets text, visibility
     * and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderNumber, deliveryDate, placementDate, orderAmount, orderStatus;
        /**
         * Both buttons are TextViews used as buttons; btTrack's label and visibility change with
         * the order status.
         */
        TextView btTrack, btView;

        public ViewHolder(View v) {
            super(v);

            orderNumber = v.findViewById(R.id.order_number);
            deliveryDate = v.findViewById(R.id.delivery_date);
            placementDate = v.findViewById(R.id.placement_date);
            orderAmount = v.findViewById(R.id.amount);
            orderStatus = v.findViewById(R.id.status);
            btTrack = v.findViewById(R.id.bt_track);
            btView = v.findViewById(R.id.bt_view);
        }
    }

    private void cancelOrder(String orderID) {
        // The progress dialog is shown before the request is enqueued and is closed in both
        // callbacks.
        final Dialog dialog = ProgressDialog.show(context, "Please wait", "Loading...");

        // A Retrofit instance is built on each cancellation; the scalars converter hands the raw
        // response body back as a String, which is parsed with org.json below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        removeFromCartInter api = retrofit.create(removeFromCartInter.class);

        // enqueue runs the request off the main thread and, on Android, delivers the callbacks on
        // the main thread, so they can touch dialogs and views directly.
        api.STRING_CALL(orderID).enqueue(new Callback<String>() {

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The progress dialog is dismissed on every reply and on onFailure.
                dialog.dismiss();
                // A non-2xx status or an empty body ends here with only the progress dialog closed
                // and nothing shown to the user.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        String responseData = response.body();

                        try {
                            JSONObject jObj = new JSONObject(responseData);

                            // The reply must be a JSON object holding a boolean error and a string
                            // message; if either key is missing or the body is not JSON, the
                            // JSONException is only logged.
                            boolean error = jObj.getBoolean("error");
                            String serverMessage = jObj.getString("message");

                            // The server message is shown once: in the success dialog, or as a
                            // toast on an error.
                            if (!error) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // The title is built as HTML so the word Successful appears in
                                // green.
                                builder.setTitle(Html.fromHtml("<font color=" + "#509324>Successful</font>"));
                                builder.setMessage(serverMessage);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // recreate() destroys and rebuilds the activity, so the
                                        // whole screen is built again after the cancellation.
                                        context.recreate();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                Toast.makeText(context, serverMessage, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A network failure only closes the progress dialog; no message is shown.
                dialog.dismiss();
            }
        });
    }

    private interface removeFromCartInter {
        /**
         * Form-encoded POST to cancelOrder.php, resolved against URL_Main, carrying the single
         * field order_id.
         */
        @FormUrlEncoded
        @POST("cancelOrder.php")
        Call<String> STRING_CALL(
                @Field("order_id") String aOrderID
        );
    }
}
