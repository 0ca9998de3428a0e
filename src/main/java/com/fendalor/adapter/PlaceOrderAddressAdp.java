/*
 * Lists the user's saved addresses and lets one be picked, edited or deleted. Tapping a row passes
 * its position to the ProductItemClickListener and highlights it through selectedPosition; the
 * edit button opens a dialog prefilled from the row, and updateAddrs posts the changed values,
 * then writes them into the row's Data and rebinds it. Deleting, after confirmation, posts the
 * address id and drops the row locally through removeItem when a connection is reported. The edit
 * dialog, its inputs and the before and after values live in adapter fields shared by every row,
 * so each newly opened edit dialog replaces the previous one's references.
 */
package com.fendalor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.R;
import com.fendalor.UrlJsonFile;
import com.fendalor.app.ConnectivityReceiver;
import com.fendalor.app.SessionManager;
import com.fendalor.getterSetter.Data;
import com.fendalor.listeners.ProductItemClickListener;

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

public class PlaceOrderAddressAdp extends RecyclerView.Adapter<PlaceOrderAddressAdp.ViewHolder> {

    private ArrayList<Data> dataList;
    private Activity context;
    /**
     * Id of the address being edited, set when Update is tapped and passed to that update call.
     */
    private String addID;
    /**
     * -1 means no row is highlighted; otherwise it holds the adapter position last tapped.
     */
    int selectedPosition = -1;
    private SessionManager session;
    /**
     * Receives the tapped view and position before the highlight changes.
     */
    private ProductItemClickListener productItemClickListener;
    /**
     * sX hold the values shown before editing and uX the values typed in the dialog. They are
     * shared by all rows, so only one edit dialog can work correctly at a time. sID is the session
     * user id, read on every bind and sent as user_id with each update.
     */
    private String sName, sMobile, sAddress, sLandmark = "", sPinCode, sID;
    private String uName, uMobile, uAddress, uLandmark = "", uPinCode;
    private TextInputEditText etName, etMobile, etAddress, etLandmark, etPinCode;
    /**
     * The most recently opened edit dialog; updateAddrs dismisses this one on a successful reply.
     */
    Dialog alertDialog;

    public PlaceOrderAddressAdp(Activity context, ArrayList<Data> dataList, ProductItemClickListener productItemClickListener) {
        this.context = context;
        this.dataList = dataList;
        this.productItemClickListener = productItemClickListener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_address, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        // A new SessionManager is created on every bind, so each update sends the current user id.
        session = new SessionManager(context);
        sID = session.sessionUserId();

        final Data data = dataList.get(i);

        viewHolder.tvName.setText(data.getAddUserName());
        viewHolder.tvMobile.setText(data.getAddUserMobile());
        viewHolder.tvAddress.setText(data.getAddUserAddress());

        // This local shadows the sLandmark field for the rest of the method, which is why the
        // listener below reaches the field as PlaceOrderAddressAdp.this.sLandmark.
        String sLandmark = data.getAddUserLandmark();
        // A missing landmark hides the view and clears the text a reused row kept, since the edit
        // dialog is prefilled from it; a landmark shows the view again.
        if (sLandmark == null || sLandmark.equals("")) {
            viewHolder.tvLandmark.setVisibility(View.GONE);
            viewHolder.tvLandmark.setText("");
        } else {
            viewHolder.tvLandmark.setVisibility(View.VISIBLE);
            viewHolder.tvLandmark.setText(sLandmark);
        }

        viewHolder.tvPin.setText(data.getAddUserPinCode());

        viewHolder.btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog is built on each tap, and the shared input fields below are pointed
                // at its views.
                alertDialog = new Dialog(v.getContext());
                alertDialog.setContentView(R.layout.update_address_dialog);

                etName = alertDialog.findViewById(R.id.et_name);
                etMobile = alertDialog.findViewById(R.id.et_mobile);
                etAddress = alertDialog.findViewById(R.id.et_address);
                etLandmark = alertDialog.findViewById(R.id.et_landmark);
                etPinCode = alertDialog.findViewById(R.id.et_pin_code);
                TextView btAdd = alertDialog.findViewById(R.id.bt_add);
                TextView btCancel = alertDialog.findViewById(R.id.bt_cancel);

                // The before values come from the row's TextViews, not from Data, so they match
                // what the row shows; a hidden landmark reads as empty because the bind cleared
                // its text.
                sName = viewHolder.tvName.getText().toString();
                sMobile = viewHolder.tvMobile.getText().toString();
                sAddress = viewHolder.tvAddress.getText().toString();
                PlaceOrderAddressAdp.this.sLandmark = viewHolder.tvLandmark.getText().toString();
                sPinCode = viewHolder.tvPin.getText().toString();

                etName.setText(sName);
                etMobile.setText(sMobile);
                etAddress.setText(sAddress);
                etLandmark.setText(PlaceOrderAddressAdp.this.sLandmark);
                etPinCode.setText(sPinCode);

                btAdd.setText("Update");

                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                btAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The Data and its id are looked up by the holder's position at tap time,
                        // since the list may have shifted since the row was bound.
                        Data data = dataList.get(viewHolder.getAdapterPosition());

                        addID = data.getAddID();
                        uName = etName.getText().toString();
                        uMobile = etMobile.getText().toString();
                        uAddress = etAddress.getText().toString();
                        uLandmark = etLandmark.getText().toString();
                        uPinCode = etPinCode.getText().toString();

                        // Only send an update when something has changed
                        if (sName.equals(uName)) {
                            if (sMobile.equals(uMobile)) {
                                if (sAddress.equals(uAddress)) {
                                    // Pin code and landmark are compared only when name, mobile
                                    // and address all match; changing only the pin from 560001 to
                                    // 560002 reaches here and fails, so updateAddrs runs, while
                                    // unchanged fields close the dialog with no request.
                                    // Comparisons are exact, so an added trailing space counts as
                                    // a change.
                                    if (sPinCode.equals(uPinCode) && PlaceOrderAddressAdp.this.sLandmark.equals(uLandmark)) {
                                        alertDialog.dismiss();
                                    } else {
                                        updateAddrs(addID, sID, uName, uMobile, uAddress, uLandmark, uPinCode, viewHolder);
                                    }
                                } else {
                                    updateAddrs(addID, sID, uName, uMobile, uAddress, uLandmark, uPinCode, viewHolder);
                                }
                            } else {
                                updateAddrs(addID, sID, uName, uMobile, uAddress, uLandmark, uPinCode, viewHolder);
                            }
                        } else {
                            updateAddrs(addID, sID, uName, uMobile, uAddress, uLandmark, uPinCode, viewHolder);
                        }

                    }
                });

                // Widens the dialog to the full screen width, with its height fitting the content.
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.show();
            }
        });

        viewHolder.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Delete Address");
                builder.setMessage("Are you sure you want to delete?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when Yes is tapped, so it names the row this holder shows at that
                        // moment.
                        Data data = dataList.get(viewHolder.getAdapterPosition());

                        String addID = data.getAddID();

                        // Only enqueues the request; the outcome does not decide whether the row
                        // below is removed.
                        removeAddress(addID);

                        // The row is removed at once when a connection is reported, without
                        // waiting for the server reply, and is left in place when offline.
                        if (ConnectivityReceiver.isConnected()) {
                            removeItem(viewHolder.getAdapterPosition());
                        }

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
        });

        // Each bind sets its row's colour either way, so a recycled holder drops an old highlight;
        // with selectedPosition 2, only the row bound at position 2 is light green.
        if (selectedPosition == i) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.light_green));
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A tap anywhere on the row selects the address; the edit and delete icons have their own
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName, tvMobile, tvAddress, tvLandmark, tvPin;
        ImageView btEdit, btDelete;

        public ViewHolder(View v) {
            super(v);

            tvName = v.findViewById(R.id.tv_name);
            tvMobile = v.findViewById(R.id.tv_mobile);
            tvAddress = v.findViewById(R.id.tv_address);
            tvLandmark = v.findViewById(R.id.tv_landmark);
            tvPin = v.findViewById(R.id.tv_pin);
            btEdit = v.findViewById(R.id.bt_edit);
            btDelete = v.findViewById(R.id.bt_delete);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            productItemClickListener.onClick(v, position);
            // Stored after the listener has been told, then every row rebinds so the previous
            // highlight turns white; tapping row 2 while row 0 was selected recolours both.
            selectedPosition = position;
            PlaceOrderAddressAdp.this.notifyDataSetChanged();
        }
    }

    private void removeAddress(String addID) {
        // Closed in both callbacks; a failure shows no message to the user.
        final Dialog dialog = ProgressDialog.show(context, "Please wait", "Loading...");

        // Built per call; the scalars converter returns the raw body as a String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        paymentInter api = retrofit.create(paymentInter.class);

        api.STRING_CALL(addID).enqueue(new Callback<String>() {

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        String responseData = response.body();

                        try {
                            JSONObject jObj = new JSONObject(responseData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                dialog.dismiss();
            }
        });
    }

    private interface paymentInter {
        /**
         * Form-encoded POST to deleteAddress.php carrying the address id as add_id.
         */
        @FormUrlEncoded
        @POST("deleteAddress.php")
        Call<String> STRING_CALL(
                @Field("add_id") String aAddId
        );
    }

    /**
     * Posts the edited address. On success the row's Data object takes the uX fields and the row is
     * bound again from it, so a rebind keeps the new values.
     */
    private void updateAddrs(String addID, String userID, String userName, String userMobile, String userAddress, String userLandmark, String userPinCode, final ViewHolder viewHolder) {
        // Shown over the edit dialog until either callback closes it.
        final Dialog dialog = ProgressDialog.show(context, "Please wait", "Loading...");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlJsonFile.URL_Main)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        addNewAddressInter api = retrofit.create(addNewAddressInter.class);

        api.STRING_CALL(addID, userID, userName, userMobile, userAddress, userLandmark, userPinCode).enqueue(new Callback<String>() {

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        String responseData = response.body();

                        try {
                            JSONObject jObj = new JSONObject(responseData);

                            boolean error = jObj.getBoolean("error");
                            String serverMessage = jObj.getString("message");

                            // The server message is toasted whether error is true or false; on
                            // error the edit dialog stays open with the typed values.
                            Toast.makeText(context, serverMessage, Toast.LENGTH_SHORT).show();

                            if (!error) {
                                // alertDialog is the last opened edit dialog, the one whose values
                                // were sent.
                                alertDialog.dismiss();

                                // The uX fields, not this method's parameters, are written back;
                                // they hold the same values because every call above passes the uX
                                // fields in.
                                Data data = dataList.get(viewHolder.getAdapterPosition());
                                data.setAddUserName(uName);
                                data.setAddUserMobile(uMobile);
                                data.setAddUserAddress(uAddress);
                                // Binding again shows an added landmark and hides a removed one.
                                data.setAddUserLandmark(uLandmark);
                                data.setAddUserPinCode(uPinCode);
                                notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                dialog.dismiss();
            }
        });
    }

    private interface addNewAddressInter {
        /**
         * user_contact carries the mobile number and user_add the address line; landmark is sent
         * even when empty.
         */
        @FormUrlEncoded
        @POST("updateAddress.php")
        Call<String> STRING_CALL(
                @Field("add_id") String aAddId,
                @Field("user_id") String aUserId,
                @Field("user_name") String aUserName,
                @Field("user_contact") String aUserMobile,
                @Field("user_add") String aUserAddress,
                @Field("landmark") String aUserLandmark,
                @Field("pin_code") String aUserPinCode
        );
    }

    /**
     * Removes the row, then refreshes positions from i to the end so the remaining rows rebind
     * with correct indices, and the highlight follows a selected row below i. i must be a valid
     * position.
     */
    private void removeItem(int i) {
        // With selectedPosition 3 and row 1 removed, it becomes 2, the same address's new index,
        // so the highlight stays on it.
        if (selectedPosition > i) selectedPosition--;
        dataList.remove(i);
        notifyItemRemoved(i);
        notifyItemRangeChanged(i, dataList.size());
    }
}
