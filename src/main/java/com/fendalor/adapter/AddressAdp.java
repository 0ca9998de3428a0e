/*
 * Shows a user's saved delivery addresses in a RecyclerView and lets each row be edited or deleted
 * on the server. onBindViewHolder fills a row from a Data item and wires two buttons: edit opens a
 * dialog prefilled from the row's text views, and delete asks for confirmation first. Both actions
 * post form fields through Retrofit with a scalars converter and read back a JSON object holding
 * an "error" flag and a "message". Edit state (the open dialog, its input fields, and the before
 * and after values) lives in adapter fields shared by the click listeners and the network
 * callback, so each Update click works on the most recently opened dialog.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendalor.R;
import com.fendalor.UrlJsonFile;
import com.fendalor.app.ConnectivityReceiver;
import com.fendalor.app.SessionManager;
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

public class AddressAdp extends RecyclerView.Adapter<AddressAdp.ViewHolder> {

    /**
     * Used to build the SessionManager, progress dialogs, toasts and result dialogs, so these all
     * attach to this activity.
     */
    private Activity context;
    /**
     * The same list reference the caller passed in; removeItem deletes from it in place, so the
     * caller's list shrinks too.
     */
    private ArrayList< Data > dataList;
    /**
     * Re-pointed at the new dialog's views each time the edit dialog opens; the Update click reads
     * whichever dialog was opened last.
     */
    private TextInputEditText etName, etMobile, etPinCode, etAddress, etLandmark;
    private SessionManager session;
    /**
     * The s-prefixed values hold a row's text when its edit dialog opened, and the u-prefixed
     * values hold what was typed when Update was pressed. Comparing the two decides whether a
     * request is sent, and the update callback copies the u-prefixed values back onto the row; sID
     * is the session user id sent with every update.
     */
    private String sName, sMobile, sAddress, sLandmark="", sPinCode, sID, addID, uName, uMobile, uAddress, uLandmark="", uPinCode;
    /**
     * Text placed in the edit dialog's city_msg view.
     */
    private String cityMsg;
    /**
     * The edit dialog currently open; the update callback dismisses it only when the server
     * reports no error.
     */
    Dialog alertDialog;

    public AddressAdp( Activity context, ArrayList< Data > dataList, String cityMsg ) {
        this.context = context;
        this.dataList = dataList ;
        this.cityMsg = cityMsg;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's text views and the two action icons so binding does not repeat the view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvMobile, tvAddress, tvLandmark, tvPin;
        ImageView btEdit, btDelete;

        public ViewHolder( View view ) {
            super(view);
            tvName = view.findViewById( R.id.tv_name );
            tvMobile = view.findViewById( R.id.tv_mobile );
            tvAddress = view.findViewById( R.id.tv_address );
            tvLandmark = view.findViewById( R.id.tv_landmark );
            tvPin = view.findViewById( R.id.tv_pin );
            btEdit = view.findViewById( R.id.bt_edit );
            btDelete = view.findViewById( R.id.bt_delete );
        }

    }

    @NonNull
    @Override
    public AddressAdp.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        View itemView = LayoutInflater.from( parent.getContext())
                .inflate( R.layout.list_row_address, parent, false );
        return new ViewHolder( itemView );
    }

    @Override
    public void onBindViewHolder( @NonNull final AddressAdp.ViewHolder viewHolder, int position ) {

        // The user id is read again from the session on every bind, so each update uses the
        // current session value.
        session = new SessionManager( context );
        sID = session.sessionUserId();

        Data item = dataList.get( position );
        viewHolder.tvName.setText( item.getAddUserName() );
        viewHolder.tvMobile.setText( item.getAddUserMobile() );
        // Address and landmark go through Html.fromHtml, so any markup is rendered; the edit
        // dialog later reads this rendered text, not the stored string.
        viewHolder.tvAddress.setText( Html.fromHtml( item.getAddUserAddress() ));
        sLandmark = item.getAddUserLandmark();
        // An empty landmark hides the line entirely rather than showing a blank row, and clears
        // the text a recycled row kept, since the edit dialog is prefilled from it.
        if ( sLandmark.equals("") ) {
            viewHolder.tvLandmark.setVisibility( View.GONE );
            viewHolder.tvLandmark.setText( "" );
        } else {
            viewHolder.tvLandmark.setVisibility( View.VISIBLE );
            viewHolder.tvLandmark.setText( Html.fromHtml( sLandmark ));
        }
        viewHolder.tvPin.setText( item.getAddUserPinCode());

        viewHolder.btEdit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh dialog is built on every edit click, and the shared input fields are
                // re-bound to its views.
                alertDialog = new Dialog( view.getContext() );
                alertDialog.setContentView( R.layout.update_address_dialog );

                etName = alertDialog.findViewById( R.id.et_name );
                etMobile = alertDialog.findViewById( R.id.et_mobile );
                etAddress = alertDialog.findViewById( R.id.et_address );
                etLandmark = alertDialog.findViewById( R.id.et_landmark );
                etPinCode = alertDialog.findViewById( R.id.et_pin_code );
                TextView addButton = alertDialog.findViewById( R.id.bt_add );
                TextView cancelButton = alertDialog.findViewById( R.id.bt_cancel );
                TextView tvCityMsg = alertDialog.findViewById( R.id.city_msg );
                tvCityMsg.setText( cityMsg );

                // Prefilled from what the row displays, not from the Data item, so after a
                // successful update the next edit starts from the values written back by the
                // callback.
                sName = viewHolder.tvName.getText().toString();
                sMobile = viewHolder.tvMobile.getText().toString();
                sAddress = viewHolder.tvAddress.getText().toString();
                sLandmark = viewHolder.tvLandmark.getText().toString();
                sPinCode = viewHolder.tvPin.getText().toString();

                etName.setText( sName );
                etMobile.setText( sMobile );
                etAddress.setText( sAddress );
                etLandmark.setText( sLandmark );
                etPinCode.setText( sPinCode );
                addButton.setText( "Update" );

                cancelButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        alertDialog.dismiss();
                    }
                });

                addButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the correct item is found
                        // even if earlier rows were removed after this row was bound.
                        Data data = dataList.get( viewHolder.getAdapterPosition());
                        addID = data.getAddID();
                        uName = etName.getText().toString();
                        uMobile = etMobile.getText().toString();
                        uAddress = etAddress.getText().toString();
                        uLandmark = etLandmark.getText().toString();
                        uPinCode = etPinCode.getText().toString();
                        // A request goes out only if at least one field changed. For example,
                        // changing only the pin from "110001" to "110002" makes sPinCode differ
                        // and triggers updateAddrs; leaving all five fields as they were just
                        // closes the dialog with no network call.
                        if ( !sName.equals( uName ) || !sMobile.equals( uMobile ) || !sAddress.equals( uAddress ) || !sPinCode.equals( uPinCode ) || !sLandmark.equals( uLandmark )) {
                            updateAddrs( addID, sID, uName, uMobile, uAddress, uLandmark, uPinCode, viewHolder );
                        } else {
                            alertDialog.dismiss();
                        }
                    }
                });

                // Stretches the dialog to full screen width while letting its height fit the
                // content.
                alertDialog.getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );
                alertDialog.show();

            }
        });

        viewHolder.btDelete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
                builder.setTitle( "Delete Address" );
                builder.setMessage( "Are you sure you want to delete?" );

                builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is looked up by its current adapter position when Yes is
                        // tapped, then its id is sent to the server.
                        Data removeItem = dataList.get( viewHolder.getAdapterPosition() );
                        String addId = removeItem.getAddID();
                        removeAddress( addId );
                        // The row is removed locally right after the request is queued, without
                        // waiting for the reply, and only when ConnectivityReceiver reports a
                        // connection; the server's message appears later through removeAddress.
                        if ( ConnectivityReceiver.isConnected() ) {
                            removeItem( viewHolder.getAdapterPosition() );
                        }
                    }
                });

                builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Posts the single add_id field to deleteAddress.php, relative to UrlJsonFile.URL_Main, and
     * returns the raw body as a String.
     */
    private interface paymentInter {
        @FormUrlEncoded
        @POST( "deleteAddress.php" )
        Call< String > STRING_CALL(
                @Field("add_id") String add_id
        );
    }

    /**
     * Shows a progress dialog, builds a Retrofit client for this one call and queues the delete
     * request. A successful reply without the error flag shows the server message in an OK dialog;
     * a reply with the error flag shows it as a toast.
     */
    private void removeAddress( String addId ) {

        final Dialog progressDialog = ProgressDialog.show( context, "Please wait", "Loading...");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl( UrlJsonFile.URL_Main )
                .addConverterFactory( ScalarsConverterFactory.create())
                .build();

        paymentInter api = retrofit.create( paymentInter.class );
        Call< String > call= api.STRING_CALL( addId );

        call.enqueue( new Callback< String >() {
            @Override
            public void onResponse( @NonNull Call< String > call, @NonNull Response< String > response ) {

                progressDialog.dismiss();
                if ( response.isSuccessful() ) {
                    if ( response.body() != null ) {
                        String res = response.body();
                        try {
                            // The body is expected to look like {"error": boolean, "message":
                            // string}; a missing key or bad JSON throws JSONException, which is
                            // only printed, so the user sees nothing.
                            JSONObject jsonObject = new JSONObject( res );
                            boolean error = jsonObject.getBoolean( "error" );
                            final String message = jsonObject.getString( "message" );
                            if ( !error ) {
                                AlertDialog.Builder builder = new AlertDialog.Builder( context );
                                builder.setMessage( message );
                                builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                Toast.makeText( context, message, Toast.LENGTH_SHORT ).show();
                            }
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure( @NonNull Call< String > call, @NonNull Throwable t ) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Posts the address id, user id and the five edited fields to updateAddrs.php's endpoint,
     * updateAddress.php, under the server's field names.
     */
    private interface UpdateInter {
        @FormUrlEncoded
        @POST( "updateAddress.php" )
        Call< String > STRING_CALL(
                @Field("add_id") String add_id,
                @Field("user_id") String user_id,
                @Field("user_name") String user_name,
                @Field("user_contact") String user_contact,
                @Field("user_add") String user_add,
                @Field("landmark") String landmark,
                @Field("pin_code") String pin_code
        );
    }

    /**
     * Follows the same request pattern as removeAddress. The parameters hide the fields of the
     * same name, but the success branch writes the row's Data item from the adapter fields, which
     * the Update click set just before calling this method.
     */
    private void updateAddrs( String addID, String sID, String uName, String uMobile, String uAddress, String uLandmark, String uPinCode, final AddressAdp.ViewHolder viewHolder ) {

        final Dialog progressDialog = ProgressDialog.show( context, "Please wait", "Loading...");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl( UrlJsonFile.URL_Main )
                .addConverterFactory( ScalarsConverterFactory.create())
                .build();

        UpdateInter api = retrofit.create( UpdateInter.class);
        Call< String > call= api.STRING_CALL( addID, sID, uName, uMobile, uAddress, uLandmark, uPinCode );

        call.enqueue( new Callback< String >() {
            @Override
            public void onResponse( @NonNull Call< String > call, @NonNull Response< String > response ) {

                progressDialog.dismiss();
                if ( response.isSuccessful() ) {
                    if ( response.body() != null ) {
                        String res = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject( res );
                            boolean error = jsonObject.getBoolean( "error" );
                            String message = jsonObject.getString( "message" );
                            // The server message is shown as a toast whether or not the update
                            // succeeded.
                            Toast.makeText( context, message, Toast.LENGTH_SHORT ).show();

                            if ( !error ) {
                                alertDialog.dismiss();
                                // On success the row's Data item takes the new values and the
                                // row is bound again from it, so a later rebind keeps them.
                                Data data = dataList.get( viewHolder.getAdapterPosition() );
                                data.setAddUserName( AddressAdp.this.uName );
                                data.setAddUserMobile( AddressAdp.this.uMobile );
                                data.setAddUserAddress( AddressAdp.this.uAddress );
                                data.setAddUserLandmark( AddressAdp.this.uLandmark );
                                data.setAddUserPinCode( AddressAdp.this.uPinCode );
                                notifyItemChanged( viewHolder.getAdapterPosition() );
                            }
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onFailure( @NonNull Call< String > call, @NonNull Throwable t ) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Removes the item and animates its removal, then asks for every later row to rebind so their
     * positions stay current. For example, removing index 1 from five items leaves four and
     * rebinds the range starting at 1.
     */
    private void removeItem( int position ) {
        dataList.remove( position );
        notifyItemRemoved( position );
        notifyItemRangeChanged( position, dataList.size() );
    }
}
